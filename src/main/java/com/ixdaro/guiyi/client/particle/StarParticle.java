/*
 * Client-side sparkle particle that drifts upward, spins at a constant rate and fades out over 16
 * to 29 ticks. The provider builds each particle from the spawn position and velocity and picks
 * its sprite once from the set.
 */
package com.ixdaro.guiyi.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * 星芒粒子：缓慢上浮 + 旋转 + 淡出，使用半透明粒子贴图层渲染。
 */
public class StarParticle extends TextureSheetParticle {
    protected StarParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        super(level, x, y, z, vx, vy, vz);
        this.f_107226_ = 0.0F;
        // Velocity damping applied each tick; combined with the 0.004 lift in m_5989_, the upward
        // speed converges to 0.036 per tick, since (v + 0.004) * 0.9 = v gives v = 0.036.
        this.f_172258_ = 0.9F;
        this.f_107219_ = false;
        // nextInt(14) yields 0..13, so the lifetime is 16 to 29 ticks.
        this.f_107225_ = 16 + f_107223_.m_188503_(14);
        this.f_107663_ *= 0.55F + f_107223_.m_188501_() * 0.7F;
        // Tint: full red, green 0.9 to 1.0, blue 0.55 to 0.85.
        this.f_107227_ = 1.0F;
        this.f_107228_ = 0.90F + f_107223_.m_188501_() * 0.10F;
        this.f_107229_ = 0.55F + f_107223_.m_188501_() * 0.30F;
        this.f_107231_ = f_107223_.m_188501_() * (float) Math.PI * 2;
        // The previous roll matches the current one so the first frame does not interpolate from
        // zero.
        this.f_107204_ = f_107231_;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        // Age is compared before it increments, so a 16-tick particle moves on 16 ticks and is
        // removed on the 17th call.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        f_107216_ += 0.004;
        this.m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        f_107204_ = f_107231_;
        // A constant 0.22 rad of spin per tick.
        f_107231_ += 0.22F;
        // Computed after the increment: with lifetime 16, alpha is 0.9375 on the first tick and 0
        // on the last moving tick.
        float lifeRatio = 1.0F - (float) f_107224_ / f_107225_;
        f_107230_ = Math.max(0.0F, lifeRatio);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            StarParticle p = new StarParticle(level, x, y, z, vx, vy, vz);
            // The sprite is picked at random once here and is not changed afterwards.
            p.m_108335_(sprites);
            return p;
        }
    }
}
