// Stand-in for Minecraft 1.20.1: a random source backed by java.util.Random, seeded in creation order so runs repeat.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    private static long hostNextSeed;

    public static RandomSource m_216327_() { return new RandomSource(new Random(hostNextSeed++ * 0x9E3779B97F4A7C15L)); }

    /** Restarts the creation-order seeds and this source's own sequence, so what follows repeats run after run. */
    public void hostReseed(long seed) {
        hostNextSeed = seed;
        random.setSeed(~seed);
    }


    public int m_188503_(int bound) { return random.nextInt(bound); }
    public double m_188500_() { return random.nextDouble(); }
    public float m_188501_() { return random.nextFloat(); }
    public boolean m_188499_() { return random.nextBoolean(); }
}
