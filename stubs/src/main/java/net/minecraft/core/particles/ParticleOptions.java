// Stand-in for Minecraft 1.20.1: what a particle spawn carries (at least its type).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
