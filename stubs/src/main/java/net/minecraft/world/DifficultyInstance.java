// Stand-in for Minecraft 1.20.1: the local difficulty handed to finalizeSpawn (grows with day time).
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;

    public DifficultyInstance(long dayTime) { this.effective = 2.0F + Math.min(dayTime / 24000F, 1.0F); }
}
