// Stand-in for Minecraft 1.20.1: a client particle with position, motion, colour and lifetime, ticked by the ClientLevel.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected double f_107209_, f_107210_, f_107211_, f_107212_, f_107213_, f_107214_, f_107215_, f_107216_, f_107217_;
    protected boolean f_107219_ = true;
    protected final RandomSource f_107223_;
    protected int f_107224_, f_107225_;
    protected float f_107226_, f_107227_ = 1f, f_107228_ = 1f, f_107229_ = 1f, f_107230_ = 1f, f_107231_, f_107204_;
    protected float f_172258_ = 0.98f;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        f_107223_ = RandomSource.m_216327_();
        f_107209_ = f_107212_ = x;
        f_107210_ = f_107213_ = y;
        f_107211_ = f_107214_ = z;
        // Lifetime is 20 to 39 ticks here, unlike Minecraft's formula.
        f_107225_ = 20 + f_107223_.m_188503_(20);
    }

    protected Particle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        this(level, x, y, z);
        // Velocity is kept exactly; Minecraft's constructor adds random spread and rescales it.
        f_107215_ = vx;
        f_107216_ = vy;
        f_107217_ = vz;
    }

    public abstract ParticleRenderType m_7556_();

    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    public void m_6257_(double dx, double dy, double dz) {
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
        // The floor is a flat plane at y 64; Minecraft's move collides with block shapes.
        if (f_107219_ && f_107213_ < 64) {
            f_107213_ = 64;
            f_107216_ = 0;
        }
    }

    public void m_107274_() { removed = true; }

    public boolean hostAlive() { return !removed; }

    @Override
    public String toString() {
        return String.format("%s at %.2f,%.2f,%.2f age %d/%d alpha %.2f", getClass().getSimpleName(), f_107212_, f_107213_, f_107214_, f_107224_, f_107225_, f_107230_);
    }
}
