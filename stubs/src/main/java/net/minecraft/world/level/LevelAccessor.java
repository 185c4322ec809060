// Stand-in for Minecraft 1.20.1: read/write access to a level (Level implements it).
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
