// Stand-in for Minecraft 1.20.1: a biome (the host's level reports its biome only by key).
package net.minecraft.world.level.biome;

public class Biome {
}
