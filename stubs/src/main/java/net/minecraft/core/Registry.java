// Stand-in for Minecraft 1.20.1: marker for registry keys (the host's registries are Forge's IForgeRegistry).
package net.minecraft.core;

public interface Registry<T> {
}
