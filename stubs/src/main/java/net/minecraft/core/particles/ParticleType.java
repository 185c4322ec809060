// Stand-in for Minecraft 1.20.1: a particle type (registered in ForgeRegistries.PARTICLE_TYPES).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {}
}
