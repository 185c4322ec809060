/*
 * Short-lived spark particle with a blue-dominant tint that jitters randomly, spins erratically
 * and fades over 8 to 15 ticks. It keeps its sprite set and re-selects the frame from its age,
 * both on construction and on every tick, so the sprite animates through the set over its life.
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
 * 蓝色雷光火花：随机抖动扩散、旋转并淡出。
 */
public class ThunderParticle extends TextureSheetParticle {
    /**
     * Kept so that m_5989_ can advance the sprite frame on each tick.
     */
    private final SpriteSet sprites;

    protected ThunderParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.f_107226_ = 0.0F;
        // Each tick scales the speed to 86% of its value, so the random kicks die out within a few
        // ticks.
        this.f_172258_ = 0.86F;
        this.f_107219_ = false;
        // nextInt(8) gives 0..7, so the lifetime is 8 to 15 ticks.
        this.f_107225_ = 8 + f_107223_.m_188503_(8);
        this.f_107663_ *= 0.5F + f_107223_.m_188501_() * 0.9F;
        // Tint: red 0.35 to 0.55, green 0.65 to 0.9, blue full.
        this.f_107227_ = 0.35F + f_107223_.m_188501_() * 0.20F;
        this.f_107228_ = 0.65F + f_107223_.m_188501_() * 0.25F;
        this.f_107229_ = 1.0F;
        this.f_107231_ = f_107223_.m_188501_() * (float) Math.PI * 2;
        this.f_107204_ = f_107231_;
        // Sets the first frame now so the particle has a sprite before its first tick.
        this.m_108339_(sprites);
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
        // Checked before moving so a particle past its lifetime is not advanced; with lifetime 8,
        // it moves on 8 ticks.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.m_108339_(sprites);
        // Each axis gets a random kick of up to ±0.025 per tick, added before the move so it takes
        // effect immediately.
        f_107215_ += (f_107223_.m_188500_() - 0.5) * 0.05;
        f_107216_ += (f_107223_.m_188500_() - 0.5) * 0.05;
        f_107217_ += (f_107223_.m_188500_() - 0.5) * 0.05;
        this.m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        f_107204_ = f_107231_;
        // Roll changes by a random amount within ±0.3 rad each tick, so the spin direction
        // wanders.
        f_107231_ += (f_107223_.m_188501_() - 0.5F) * 0.6F;
        float lifeRatio = 1.0F - (float) f_107224_ / f_107225_;
        // Alpha falls linearly to 0 on the last moving tick, and the max keeps it from going below
        // zero.
        f_107230_ = Math.max(0.0F, lifeRatio);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new ThunderParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
