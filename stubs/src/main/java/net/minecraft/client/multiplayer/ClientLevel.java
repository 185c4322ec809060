// Stand-in for Minecraft 1.20.1: the client's level: records sounds and particles, spawns particles through the registered providers and ticks them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers;
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(Map<ParticleType<?>, ParticleProvider<?>> providers) {
        super(true);
        this.providers = providers;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        super.m_7106_(options, x, y, z, vx, vy, vz);
        ParticleProvider<ParticleOptions> p = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        // Each call spawns at once with no distance or particle-setting check; Minecraft queues
        // particles until the engine's next tick.
        Particle particle = p == null ? null : p.m_6966_(options, this, x, y, z, vx, vy, vz);
        if (particle != null) particles.add(particle);
    }

    public void hostTick() {
        for (Particle p : new ArrayList<>(particles)) p.m_5989_();
        particles.removeIf(p -> !p.hostAlive());
    }

    public List<Particle> hostActiveParticles() { return particles; }
}
