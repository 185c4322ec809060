package com.ixdaro.zerocelem;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 宇宙哈基米 boss: cosmic slap, ice bomb, cosmic orbs and the comet plunge.
 */
public class CosmicHajimiEntity extends ElementCatEntity {

    private int clawSwingAnim = 0;
    private int zcIceBombCd, zcOrbCd, zcSlapCd;
    /**
     * Comet stage 0 is idle, 1 rise, 2 plunge, 3 rush; zcCometTicks restarts at 0 on every stage
     * change.
     */
    private int zcCometStage, zcCometTicks;
    private double zcCometX, zcCometY, zcCometZ;
    private LivingEntity zcCometTarget = null;

    // ================= BOSS ATTACK PATTERNS =================

    /** 宇宙猫掌 — melee slap in a forward cone with knockback. */
    private void zcCosmicSlap(ServerLevel sl) {
        zcSlapCd = 140;
        m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 14;
        double ox = this.m_20185_(), oy = this.m_20186_(), oz = this.m_20189_();
        float yaw = this.m_146908_() * ((float) Math.PI / 180f);
        Vec3 dir = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        AABB box = new AABB(ox - 7, oy - 2, oz - 7, ox + 7, oy + 4, oz + 7);
        List<LivingEntity> hit = sl.m_6443_(LivingEntity.class, box, this::isUltimateTarget);
        for (LivingEntity t : hit) {
            // A failure on one target is swallowed so the rest of the list still gets hit.
            try {
                Vec3 to = t.m_20182_().m_82546_(this.m_20182_());
                double d = to.m_82553_();
                // Skipping near-zero distance avoids normalizing a zero vector; the box reaches 7
                // but only targets within 6 count.
                if (d > 6 || d < 0.01) continue;
                Vec3 n = to.m_82541_();
                // n is the full 3D unit vector, so a target well above or below loses horizontal
                // length and can fail this test; 0.25 on level ground is a cone of about 75
                // degrees to each side.
                if (n.f_82479_ * dir.f_82479_ + n.f_82481_ * dir.f_82481_ < 0.25) continue;
                t.m_6469_(this.zcMobDamage(), 14f);
                t.m_6469_(this.zcTrueDamage(), 4f);
                int pick = this.f_19796_.m_188503_(3);
                // The three-way pick swings the knockback 0.7 rad, about 40 degrees, left,
                // straight, or right of facing.
                double dx = yaw + (pick == 0 ? 0.7 : (pick == 1 ? 0.0 : -0.7));
                double kx = -Math.sin(dx), kz = Math.cos(dx);
                t.m_147240_(1.9, kx, kz);
                t.m_20334_(kx * 0.5, 0.55, kz * 0.5);
                ZcRules.fx(t, "slowness", 30, 8, false, false, false);
            } catch (Throwable ignored) {}
        }
        zcBreakMediumLine(sl, new Vec3(ox, oy + 0.6, oz),
                new Vec3(ox + dir.f_82479_ * 6, oy + 0.6, oz + dir.f_82481_ * 6), 18);
        ParticleOptions s = ZcRules.particle("enchant");
        if (s != null) for (int i = 0; i < 30; i++) {
            // i from 0 to 29 sweeps the angle from yaw - 0.65 to yaw + 0.65; distance cycles 1.0
            // to 5.4, e.g. i = 29 gives d = 1 + 4 × 1.1 = 5.4.
            double a = yaw - 0.65 + (i / 29.0) * 1.3, d = 1 + (i % 5) * 1.1;
            sl.m_8767_(s, ox + -Math.sin(a) * d, oy + 0.6 + (i % 3) * 0.3, oz + Math.cos(a) * d, 1, 0, 0, 0, 0);
        }
        sl.m_6263_(null, ox, oy, oz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.7f, 0.6f);
    }

    /** 冰爆轰炸 — particle pillars around the target, heavy damage and slowness. */
    private void zcIceBomb(ServerLevel sl, LivingEntity main) {
        // Returning before the cooldown is set means a missing or dead target costs no cooldown;
        // the same holds for the orbs.
        if (main == null || !main.m_6084_()) return;
        zcIceBombCd = 240;
        double tx = main.m_20185_(), ty = main.m_20186_(), tz = main.m_20189_();
        for (int i = 0; i < 3; i++) {
            double ox = tx + (this.f_19796_.m_188500_() - 0.5) * 2.2;
            double oz = tz + (this.f_19796_.m_188500_() - 0.5) * 2.2;
            for (double h = 14; h >= 0; h -= 0.7)
                sl.m_8767_(ParticleTypes.f_175821_, ox, ty + h, oz, 1, 0.12, 0, 0.12, 0.05);
            sl.m_8767_(ParticleTypes.f_123796_, ox, ty + 0.2, oz, 18, 0.8, 0.3, 0.8, 0.12);
        }
        try {
            main.m_6469_(this.zcMobDamage(), 60f);
            main.m_6469_(this.zcTrueDamage(), 20f);
            ZcRules.fx(main, "slowness", 40, 6, false, true, true);
            Vec3 kb = main.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            main.m_147240_(1.0, kb.f_82479_, kb.f_82481_);
        } catch (Throwable ignored) {}
        sl.m_6263_(null, tx, ty, tz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.7f);
    }

    /** 宇宙能量弹 x2 — two orb trails to the target, each striking with damage, fire and lightning. */
    private void zcCosmicOrbs(ServerLevel sl, LivingEntity t) {
        if (t == null || !t.m_6084_()) return;
        zcOrbCd = 130;
        m_6674_(InteractionHand.MAIN_HAND);
        double fx = this.m_20185_(), fy = this.m_20186_() + 0.9, fz = this.m_20189_();
        // Both orbs apply their full effect, so one cast deals 60 true damage and four lightning
        // strikes.
        for (int i = 0; i < 2; i++) {
            double ex = fx + (this.f_19796_.m_188500_() - 0.5) * 0.6, ez = fz + (this.f_19796_.m_188500_() - 0.5) * 0.6;
            Vec3 a = new Vec3(ex, fy, ez);
            Vec3 b = new Vec3(t.m_20185_(), t.m_20186_() + 0.5, t.m_20189_());
            // s / 16 runs 0 to 1 inclusive, 17 points; the second particle shows only at s = 0, 3
            // … 15, six points.
            for (int s = 0; s <= 16; s++) {
                Vec3 p = a.m_165921_(b, s / 16.0);
                ParticleOptions pe = ZcRules.particle("end_rod");
                if (pe != null) sl.m_8767_(pe, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0);
                ParticleOptions pp = ZcRules.particle("witch");
                if (s % 3 == 0 && pp != null) sl.m_8767_(pp, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.15, 0.15, 0.15, 0.02);
            }
            zcBreakMediumAround(sl, BlockPos.m_274561_(b.f_82479_, b.f_82480_, b.f_82481_), 1, 6);
            sl.m_8767_(ParticleTypes.f_123796_, b.f_82479_, b.f_82480_, b.f_82481_, 24, 0.7, 0.6, 0.7, 0.15);
            sl.m_8767_(ParticleTypes.f_123797_, b.f_82479_, b.f_82480_, b.f_82481_, 24, 0.7, 0.6, 0.7, 0.15);
            try {
                t.m_6469_(this.zcTrueDamage(), 30f);
                ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                t.m_20254_(4);
                strikeLightning(sl, t.m_20185_(), t.m_20186_(), t.m_20189_());
                strikeLightning(sl, t.m_20185_() + 1.2, t.m_20186_(), t.m_20189_() - 1.2);
            } catch (Throwable ignored) {}
        }
        sl.m_6263_(null, fx, fy, fz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5f, 1.2f);
    }

    // ================= COMET DISASTER =================

    /** 宇宙彗星坠落 — rise into the sky, then plunge onto the target. */
    private void zcStartComet(ServerLevel sl, LivingEntity target) {

        zcCometStage = 1;
        zcCometTicks = 0;
        this.zcCometTarget = target;
        this.zcCometX = this.m_20185_();
        this.zcCometY = this.m_20186_();
        this.zcCometZ = this.m_20189_();
        m_6710_(null);
        m_20334_(0, 0, 0);
        broadcast(sl, "§d【宇宙彗星坠落】§7 宇宙哈基米升入高空，化作彗星陨落！");
    }

    private void zcCometTick(ServerLevel sl) {
        try {
            zcCometTicks++;
            if (zcCometStage == 1) { // rise
                m_20242_(true);
                m_20334_(0, 0.85, 0);
                double hx = m_20185_(), hy = m_20186_(), hz = m_20189_();
                if (this.f_19797_ % 2 == 0) strikeLightning(sl, hx, hy, hz);
                sl.m_8767_(ParticleTypes.f_123797_, hx, hy, hz, 6, 0.4, 0.2, 0.4, 0.05);
                // Rise ends after 27 ticks or once 15 blocks above the starting Y, whichever comes
                // first.
                if (zcCometTicks > 26 || (hy - zcCometY) >= 15.0) {
                    zcCometStage = 2;
                    zcCometTicks = 0;
                    m_20334_(0, 0, 0);
                }
            } else if (zcCometStage == 2) { // plunge at resolved target
                LivingEntity t = zcCometTarget;
                // With the target dead or null, the plunge falls back to the X and Z saved when
                // the comet began.
                double txx = (t != null && t.m_6084_()) ? t.m_20185_() : zcCometX;
                double tzz = (t != null && t.m_6084_()) ? t.m_20189_() : zcCometZ;
                double ground = zcColumnSurface(sl, (int) Math.floor(txx), (int) Math.floor(tzz),
                        (int) Math.floor(m_20186_()), 260);
                double dx = txx - m_20185_(), dz = tzz - m_20189_(), dy = (ground + 1.0) - m_20186_();
                Vec3 dv = new Vec3(dx, dy, dz).m_82541_();
                m_20334_(dv.f_82479_ * 2.6, dv.f_82480_ * 2.6, dv.f_82481_ * 2.6);
                ParticleOptions pe = ZcRules.particle("end_rod");
                if (pe != null) sl.m_8767_(pe, m_20185_(), m_20186_() + 0.6, m_20189_(), 20, 0.8, 0.6, 0.8, 0.3);
                sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.6, m_20189_(), 12, 0.6, 0.4, 0.6, 0.2);
                // The tick cap makes the plunge end even if the ground is never reached, so impact
                // always fires and stage 3 always follows.
                if (m_20186_() <= ground + 1.2 || zcCometTicks > 30) {
                    zcCometImpact(sl, ground);
                    zcCometStage = 3;
                    zcCometTicks = 0;
                    m_20242_(false);
                    m_20334_(0, 0, 0);
                }
            } else if (zcCometStage == 3) {
                LivingEntity t = zcCometTarget;
                // Stage 3 starts at zcCometTicks 1, so hits land on ticks 2, 4 … 26: 13 strikes of
                // 5 true damage, 65 in all, before tick 27 ends the stage.
                if (zcCometTicks % 2 == 0 && t != null && t.m_6084_()) { // rush and strike the target
                    m_6674_(InteractionHand.MAIN_HAND);
                    t.m_6469_(this.zcTrueDamage(), 5f);
                    ZcRules.fx(t, "slowness", 40, 2, false, true, true);
                    strikeLightning(sl, t.m_20185_(), t.m_20186_(), t.m_20189_());
                    Vec3 k = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20334_(k.f_82479_ * 1.6, 0.4, k.f_82481_ * 1.6);
                    this.f_19812_ = true;
                }
                if (zcCometTicks > 26) {
                    zcCometStage = 0;
                    zcCometTicks = 0;
                    zcCometTarget = null;
                }
            }
        } catch (Throwable t) {
            zcCometStage = 0;
            zcCometTicks = 0;
            zcCometTarget = null;
            m_20242_(false);
        }
    }

    /** Comet impact: crater at ground level, area damage and knockback, lightning ring. */
    private void zcCometImpact(ServerLevel sl, double ground) {
        try {
            double hx = m_20185_(), hz = m_20189_();


            zcBreakMediumAround(sl, BlockPos.m_274561_(hx, ground, hz), 8, 160);
            // The box is centred on the ground level found for the impact, not the boss's own
            // height.
            AABB box = new AABB(hx - 8, ground - 3, hz - 8, hx + 8, ground + 6, hz + 8);
            for (LivingEntity t : sl.m_6443_(LivingEntity.class, box, this::isUltimateTarget)) {
                try {
                    t.m_6469_(this.zcMobDamage(), 45f);
                    t.m_6469_(this.zcTrueDamage(), 15f);
                    ZcRules.fx(t, "slowness", 100, 2, false, true, true);
                    // Knockback points away from the ground impact point, so targets are pushed
                    // outward from the crater centre.
                    Vec3 k = t.m_20182_().m_82546_(new Vec3(hx, ground, hz)).m_82541_();
                    t.m_147240_(2.4, k.f_82479_, k.f_82481_);
                    t.m_20334_(k.f_82479_ * 0.8, 0.9, k.f_82481_ * 0.8);
                } catch (Throwable ignored) {}
            }
            sl.m_8767_(ParticleTypes.f_123796_, hx, ground + 0.4, hz, 160, 7, 1.0, 7, 0.4);
            ParticleOptions pe = ZcRules.particle("end_rod");
            if (pe != null) for (int i = 0; i < 60; i++) {
                // 60 points 6 degrees apart on a radius-8 ring, matching the damage box
                // half-width.
                double a = i * Math.PI * 2.0 / 60.0;
                sl.m_8767_(pe, hx + Math.cos(a) * 8, ground + 0.4, hz + Math.sin(a) * 8, 1, 0, 0, 0, 0);
            }
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI * 2.0 / 8.0;
                strikeLightning(sl, hx + Math.cos(a) * 4, ground, hz + Math.sin(a) * 4);
            }
            sl.m_6263_(null, hx, ground, hz, SoundEvents.f_12090_, SoundSource.HOSTILE, 2.4f, 0.45f);
            // heal self up to 40% of max health
            double heal = m_21233_() * 0.4;
            // Health is only raised to the 40% mark, never lowered; with 500 as the first value it
            // becomes 200 only when below 200.
            if (m_21223_() < heal) m_21153_((float) heal);
        } catch (Throwable ignored) {}
    }

    // ================= MISC =================

    @Override
    public void m_6667_(DamageSource src) {
        // boss death cleanup
        if (this.m_9236_() instanceof ServerLevel sl) {
            zcEndPhase(sl);
            // ===== Boss 死亡清理：彗星/飞行状态回滚 =====
            this.zcCometStage = 0;
            this.zcCometTarget = null;
            this.m_20242_(false);
        }
        super.m_6667_(src);
    }

}
