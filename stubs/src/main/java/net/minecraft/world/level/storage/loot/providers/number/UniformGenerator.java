// Stand-in for Minecraft 1.20.1: a uniform loot number in [min, max].
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public class UniformGenerator implements NumberProvider {
    private final float min, max;

    private UniformGenerator(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static UniformGenerator m_165780_(float min, float max) { return new UniformGenerator(min, max); }

    /**
     * Vanilla returns min when min exceeds max; this interpolates.
     */
    @Override public float hostRoll(RandomSource random) { return min + random.m_188501_() * (max - min); }
}
