package com.ixdaro.zerocelem;

import com.ixdaro.zerocelem.projectile.CosmicMissileEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectileEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;
import com.ixdaro.zerocelem.projectile.ProjKind;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class CosmicHajimiEntity extends ElementCatEntity {

    private int phase = 0;
    private int beamAirTicks = 0;
    private int diffuseCd = 0;
    private int diffuseRadius = 0;
    private double diffuseX, diffuseY, diffuseZ;
    private final Set<UUID> diffuseHit = new HashSet<>();
    private double beamBaseX, beamBaseY, beamBaseZ;
    private boolean beamHovering = false;
    private int clawSwingAnim = 0;
    private int cDashCd = 0;
    private int cShockCd = 0;
    private int cSlamCd = 0;
    private int slamAir = 0;
    private boolean slamLeftGround = false;

    /**
     * Missiles spawn at step and fly toward mid-body of each target. Any throwable aborts the rest
     * of the volley silently, including the launch sound.
     */
    private void fireCosmicMissiles(ServerLevel l, Vec3 step) {
        try {
            // 查找 20 格内的终极目标
            AABB box = new AABB(
                    this.m_20185_() - 20, this.m_20186_() - 14, this.m_20189_() - 20,
                    this.m_20185_() + 20, this.m_20186_() + 14, this.m_20189_() + 20);
            List<LivingEntity> targets = l.m_6443_(LivingEntity.class, box,
                    e -> this.isUltimateTarget(e) && e.m_20280_(this) <= 400.0D);
            // With no target there is no missile, no legacy bolt and no sound.
            if (targets.isEmpty()) return;
            // 最多 6 发
            if (targets.size() > 6) targets = targets.subList(0, 6);

            EntityType<?> type = (EntityType<?>) HajimiProjectiles.COSMIC_MISSILE.get();
            if (type == null) return;
            // Every missile in one volley shares this damage, e.g. attackBase 40 gives 22 per
            // missile.
            float damage = (float) (this.attackBase() * 0.55D); // 单发伤害
            UUID shooter = this.m_20148_();

            for (LivingEntity t : targets) {
                if (t == null || !t.m_6084_()) continue;
                Vec3 aim = new Vec3(t.m_20185_(), t.m_20186_() + t.m_20192_() * 0.5, t.m_20189_())
                        .m_82546_(step);
                // A target whose aim vector is nearly zero is skipped, so no missile is launched
                // without a usable direction.
                if (aim.m_82556_() < 1.0E-6) continue;
                boolean special = this.f_19796_.m_188500_() < 0.20f;
                CosmicMissileEntity missile = (CosmicMissileEntity) type.m_20615_(l);
                if (missile == null) continue;
                missile.m_6034_(step.f_82479_, step.f_82480_, step.f_82481_);
                missile.zcInit(aim.m_82541_(), special, damage, shooter);
                l.m_7967_(missile);
            }
            // 5% 概率额外发射一发旧版宇宙弹
            if (this.f_19796_.m_188500_() < 0.05f) {
                // targets cannot be empty here because of the early return, so index 0 always
                // exists. It is the first of the at most six listed targets, and may be a target
                // the loop skipped.
                zcFireLegacyCosmicBolt(l, step, targets.get(0));
            }
            HajimiSounds.play(l, HajimiSounds.COSMIC_MISSILE_LAUNCH,
                    step.f_82479_, step.f_82480_, step.f_82481_, 1.1f, 1.25f);
        } catch (Throwable ignored) {
        }
    }

    /** 旧版 Cosmic 单发宇宙弹，朝目标身体中部发射。 */
    private void zcFireLegacyCosmicBolt(ServerLevel l, Vec3 step, LivingEntity target) {
        try {
            // A dead target gets no bolt, but the volley it belongs to has already been fired.
            if (target == null || !target.m_6084_()) return;
            HajimiProjectileEntity proj = new HajimiProjectileEntity(
                    HajimiProjectiles.entityType(ProjKind.COSMIC_BOLT), l, this, ProjKind.COSMIC_BOLT);
            proj.m_6034_(step.f_82479_, step.f_82480_, step.f_82481_);
            proj.m_6686_(target.m_20185_() - step.f_82479_,
                    target.m_20186_() + target.m_20192_() * 0.5 - step.f_82480_,
                    target.m_20189_() - step.f_82481_, 1.2f, 0.6f);
            l.m_7967_(proj);
        } catch (Throwable ignored) {
        }
    }

    // ===================== 【零色】机制：跳宇宙砸地 / 利爪宇宙冲刺 / 宇宙冲击波（低血）=====================

    /** 角度归一化到 [-180°, 180°)。 */
    private static float wrapDeg(float d) {
        // Java's % keeps the sign of the dividend, so d is in (-360, 360) before folding. For
        // example, 190 becomes -170, -190 becomes 170, and 540 becomes -180.
        d = d % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** 结束空中光束悬停：复位到起点、清零速度，并放出落地云环与音效。 */
    private void endAirBeam(ServerLevel l) {
        // The hover flag is cleared before the try block, so the hover ends even if the reset
        // below throws, and a second call does nothing.
        if (!this.beamHovering) return;
        this.beamHovering = false;
        this.beamAirTicks = 0;
        try {
            this.m_20331_(false);
            this.m_6034_(this.beamBaseX, this.beamBaseY, this.beamBaseZ);
            this.m_20334_(0, 0, 0);
            spawnRing(l, this.beamBaseX, this.beamBaseY + 0.2, this.beamBaseZ, "cloud", 26);
            l.m_6263_(null, this.beamBaseX, this.beamBaseY, this.beamBaseZ,
                    SoundEvents.f_12513_, SoundSource.HOSTILE, 1.0f, 1.3f);
        } catch (Throwable ignored) {
        }
    }

    /** 跳宇宙砸地：朝目标跃起 → 空中跟踪 → 落地砸击（AoE + 击飞 + 虚弱 + 破坏方块）。 */
    private void cosmicJumpSlam(ServerLevel l, LivingEntity t) {
        // The slam cannot start during its cooldown, during a slam already in flight, during a
        // beam hover, or outside phase 0.
        if (cSlamCd > 0 || slamAir > 0 || beamHovering || phase != 0) return;
        if (isDowned() || isSitting() || !m_20096_()) return;
        if (t == null || !t.m_6084_()) return;
        double d = m_20280_(t);
        // d must lie in [9, 64]. Targets nearer or farther are ignored without using the cooldown.
        if (d < 9.0D || d > 64.0D) return;

        cSlamCd = 140;
        // slamAir is a 34-tick safety limit. slamAirTick forces the impact when it reaches 0, even
        // if the leap never leaves the ground.
        slamAir = 34;
        // The guard requires m_20096_() at launch. Clearing this flag stops slamAirTick from
        // counting that first grounded tick as a landing.
        slamLeftGround = false;
        clawSwingAnim = 10;

        Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
        m_20334_(dir.f_82479_ * 0.92, 0.92, dir.f_82481_ * 0.92);
        this.f_19812_ = true;

        l.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11787_, SoundSource.HOSTILE, 1.0f, 0.8f);
        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) zcParticles(cl, m_20185_(), m_20186_() + 0.2, m_20189_(), 22, 0.4, 0.1, 0.4, 0.05D);
    }

    /** 跳宇宙砸地空中阶段：向仇恨目标漂移，落地触发 {@link #slamImpact}。 */
    private void slamAirTick(ServerLevel l) {
        // The countdown runs before the landing check, so the 34th tick always ends the slam.
        slamAir--;
        if (!m_20096_()) slamLeftGround = true;

        LivingEntity t = m_5448_();
        // Steering only starts once the leap has left the ground, so the launch impulse is not
        // overwritten on the first tick.
        if (t != null && t.m_6084_() && slamLeftGround) {
            Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            Vec3 cur = m_20184_();
            // Horizontal velocity blends 0.55 toward the target with 0.35 of the current velocity.
            // For example, current x 0.92 and direction x 1 gives 0.872. Vertical velocity loses
            // 0.04 per tick.
            m_20334_(dir.f_82479_ * 0.55 + cur.f_82479_ * 0.35, cur.f_82480_ - 0.04,
                    dir.f_82481_ * 0.55 + cur.f_82481_ * 0.35);
            this.f_19812_ = true;
        }

        if (f_19797_ % 2 == 0) {
            ParticleOptions er = ZcRules.particle("end_rod");
            if (er != null) zcParticles(er, m_20185_(), m_20186_() + 0.5, m_20189_(), 6, 0.25, 0.2, 0.25, 0.02D);
            ParticleOptions sp = ZcRules.particle("electric_spark");
            if (sp != null) zcParticles(sp, m_20185_(), m_20186_() + 0.4, m_20189_(), 3, 0.3, 0.3, 0.3, 0.02D);
        }

        boolean landed = slamLeftGround && m_20096_();
        if (landed || slamAir <= 0) slamImpact(l);
    }

    /** 砸地落点：破坏方块 + AoE 伤害 + 击飞 + 减速/虚弱 + 落雷。 */
    private void slamImpact(ServerLevel l) {
        // Slam state is cleared first, so slamAirTick cannot trigger the impact again.
        slamAir = 0;
        slamLeftGround = false;
        double x = m_20185_(), y = m_20186_(), z = m_20189_();

        breakAround(l, BlockPos.m_274561_(x, y, z), 1, 50.0f, 40);

        double r = 4.5;
        // r = 4.5 makes a 9 × 5 × 9 box, reaching from 2 below to 3 above the landing point.
        AABB box = new AABB(x - r, y - 2.0, z - r, x + r, y + 3.0, z + r);
        for (LivingEntity le : l.m_6443_(LivingEntity.class, box, e -> isUltimateTarget(e))) {
            try {
                le.m_6469_(zcMobDamage(), 12.0f);
                le.m_6469_(zcTrueDamage(), 6.0f);
                ZcRules.fx(le, "slowness", 80, 2, false, true, true);
                ZcRules.fx(le, "weakness", 60, 1, false, true, true);
                // The target's own height is used as the centre's y, so knockback direction is
                // horizontal only. Lift comes from the fixed 0.75.
                Vec3 kd = le.m_20182_().m_82546_(new Vec3(x, le.m_20186_(), z)).m_82541_();
                le.m_20334_(kd.f_82479_ * 0.85, 0.75, kd.f_82481_ * 0.85);
                // 命中目标也落雷
                strikeLightning(l, le.m_20185_(), le.m_20186_(), le.m_20189_());
            } catch (Throwable ignored) {
            }
        }

        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) l.m_8767_(cl, x, y + 0.3, z, 90, 3.6, 0.4, 3.6, 0.16D);
        ParticleOptions er = ZcRules.particle("end_rod");
        if (er != null) {
            for (int i = 0; i < 48; i++) {
                double ang = (Math.PI * 2.0 * i) / 48.0;
                l.m_8767_(er, x + Math.cos(ang) * 4.0, y + 0.5, z + Math.sin(ang) * 4.0,
                        1, 0.0, 0.0, 0.0, 0.0D);
            }
        }
        ParticleOptions sp = ZcRules.particle("electric_spark");
        if (sp != null) l.m_8767_(sp, x, y + 0.6, z, 40, 2.2, 0.5, 2.2, 0.12D);
        l.m_6263_(null, x, y, z, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.7f, 0.6f);

        strikeLightning(l, x, y, z);
        // After landing, the caster gets a small upward bounce.
        m_20334_(0.0, 0.32, 0.0);
        this.f_19812_ = true;
    }

    /** 利爪宇宙冲刺：短距冲向目标 + 斩击 + 击退。 */
    private void cosmicDash(ServerLevel l, LivingEntity t) {
        if (cDashCd > 0) return;
        double d = m_20280_(t);
        // d must lie in [0.6, 9]. The cooldown is only set when the dash actually happens.
        if (d > 9.0 || d < 0.6) return;
        // The cooldown is set before the hit, so a throwing hit still uses up the 40 ticks.
        cDashCd = 40;
        this.m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 10;

        Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
        m_20334_(dir.f_82479_ * 1.2, 0.22, dir.f_82481_ * 1.2);
        this.f_19812_ = true;

        try {
            t.m_6469_(zcMobDamage(), 12.0f);
            t.m_6469_(zcTrueDamage(), 4.0f);
            t.m_20334_(dir.f_82479_ * 0.85, 0.42, dir.f_82481_ * 0.85);
            // 短暂附加减速 + 虚弱
            ZcRules.fx(t, "slowness", 70, 2, false, true, true);
            ZcRules.fx(t, "weakness", 50, 1, false, true, true);
            // 命中目标也落雷
            strikeLightning(l, t.m_20185_(), t.m_20186_(), t.m_20189_());
            ZcRules.fx(t, "glowing", 50, 0, false, true, true);
        } catch (Throwable ignored) {
        }

        ParticleOptions sp = ZcRules.particle("electric_spark");
        if (sp != null) l.m_8767_(sp, m_20185_(), m_20186_() + 0.6, m_20189_(), 18, 0.5, 0.4, 0.5, 0.06D);
        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) zcParticles(cl, m_20185_(), m_20186_() + 0.4, m_20189_(), 16, 0.5, 0.3, 0.5, 0.05D);
        l.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2f, 1.3f);
    }

    /** 宇宙冲击波（低血触发）：大半径冲击 + 强击飞 + 减速/虚弱 + 雷。 */
    private void cosmicShockwave(ServerLevel l) {
        // 触发条件门槛：低血
        if (cShockCd > 0) return;
        // A zero maximum gives a ratio of 1.0, so the shockwave never fires. For example, 20 of
        // 100 gives 0.2, which fires.
        double hpRatio = this.m_21233_() > 0 ? this.m_21223_() / this.m_21233_() : 1.0;
        if (hpRatio > 0.25) return;
        // The cooldown is only taken once the low-health test passes.
        cShockCd = 300;

        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        double r = 8.0;
        AABB box = new AABB(x - r, y - 2.0, z - r, x + r, y + 4.0, z + r);
        for (LivingEntity le : l.m_6443_(LivingEntity.class, box, e -> isUltimateTarget(e))) {
            try {
                le.m_6469_(zcMobDamage(), 14.0f);
                le.m_6469_(zcTrueDamage(), 6.0f);
                ZcRules.fx(le, "slowness", 80, 3, false, true, true);
                ZcRules.fx(le, "weakness", 80, 1, false, true, true);
                Vec3 kd = le.m_20182_().m_82546_(m_20182_()).m_82541_();
                le.m_20334_(kd.f_82479_ * 1.2, 0.6, kd.f_82481_ * 1.2);
                // 命中目标也落雷
                strikeLightning(l, le.m_20185_(), le.m_20186_(), le.m_20189_());
            } catch (Throwable ignored) {
            }
        }
        // Blocks break after entities are hit, so the damage loop sees the terrain as it was.
        breakAround(l, BlockPos.m_274561_(x, y, z), 3, 50.0f, 24);

        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) l.m_8767_(cl, x, y + 0.3, z, 80, 4.0, 0.5, 4.0, 0.12D);
        ParticleOptions er = ZcRules.particle("end_rod");
        if (er != null) {
            for (int i = 0; i < 60; i++) {
                double ang = (Math.PI * 2.0 * i) / 60.0;
                l.m_8767_(er, x + Math.cos(ang) * 5.0, y + 0.4, z + Math.sin(ang) * 5.0,
                        1, 0.0, 0.0, 0.0, 0.0D);
            }
        }
        l.m_6263_(null, x, y, z, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.8f, 0.5f);
    }

    // ===================== 扩散衍射波（diffuse shockwave）=====================
    // 电波环逐 tick 向外扩散（endRod + portal + 蓝色 dust），被环扫过的终极目标每波各命中一次。

    // 环扩散主题：蓝色 dust
    private static final Vector3f DIFFUSE_DUST_RGB = new Vector3f(0.35f, 0.55f, 1.0f);

    /** 启动扩散衍射波：挥爪动画 + 音效 + 起始爆发粒子。命中在每 tick {@link #diffuseShockwaveTick} 内判定。 */
    private void startDiffuseShockwave(ServerLevel l) {
        try {
            // 圆心取施放者当前位置
            diffuseX = m_20185_();
            diffuseY = m_20186_();
            diffuseZ = m_20189_();
            // 半径从 1 格起，每 tick 外扩 1 格，超过 5 格时结束
            diffuseRadius = 1;
            diffuseHit.clear();
            // diffuseCd is only set here. Nothing in this method reads it.
            diffuseCd = 200;
            // 挥爪动画
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.clawSwingAnim = 10;
            // 起波音效，扩散阶段循环补音
            HajimiSounds.play(l, HajimiSounds.COSMIC_SHOCKWAVE,
                    diffuseX, diffuseY + 0.6, diffuseZ, 1.6f, 0.75f);
            // 起始爆发：endRod + portal + 蓝色 dust
            ParticleOptions er = ZcRules.particle("end_rod");
            if (er != null) {
                l.m_8767_(er, diffuseX, diffuseY + 0.6, diffuseZ,
                        40, 0.7, 0.7, 0.7, 0.15D);
            }
            ParticleOptions portal = ZcRules.particle("portal");
            if (portal != null) {
                l.m_8767_(portal, diffuseX, diffuseY + 0.6, diffuseZ,
                        30, 0.9, 0.6, 0.9, 0.10D);
            }
            try {
                l.m_8767_(
                        new DustParticleOptions(DIFFUSE_DUST_RGB, 1.6f),
                        diffuseX, diffuseY + 0.6, diffuseZ,
                        34, 0.8, 0.5, 0.8, 0.0D);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
            // If setup fails, the wave is left inactive so a half-initialised wave never ticks.
            diffuseRadius = 0;
            diffuseHit.clear();
        }
    }

    /** 扩散衍射波逐 tick 推进：画当前半径的环 + 命中"刚好被环扫过"的目标各一次，然后半径外推 1 格。 */
    private void diffuseShockwaveTick(ServerLevel l) {
        try {
            if (diffuseRadius <= 0) return;
            // This guards against entering with a radius left above 5.
            if (diffuseRadius > 5) {
                endDiffuseShockwave();
                return;
            }

            double r = (double) diffuseRadius;
            double cx = diffuseX, cy = diffuseY, cz = diffuseZ;

            // 1) 画环：沿圆周均匀采样，endRod + 薄 dust 带；采样点数随半径增加
            int pointsOnRing = Math.max(24, (int) (r * 16));
            ParticleOptions er = ZcRules.particle("end_rod");
            for (int i = 0; i < pointsOnRing; i++) {
                double ang = (Math.PI * 2.0 * i) / pointsOnRing;
                double px = cx + Math.cos(ang) * r;
                double pz = cz + Math.sin(ang) * r;
                if (er != null) l.m_8767_(er, px, cy + 0.5, pz, 1, 0.0, 0.0, 0.0, 0.0D);
                try {
                    l.m_8767_(
                            new DustParticleOptions(DIFFUSE_DUST_RGB, 1.25f),
                            px, cy + 0.55, pz, 2, 0.05, 0.05, 0.05, 0.0D);
                } catch (Throwable ignored) {
                }
            }

            // 2) 命中"刚好扫过"当前半径环的目标（厚度 ±0.75 格），每目标每波只命中一次
            AABB box = new AABB(cx - r - 1.0, cy - 3.0, cz - r - 1.0,
                    cx + r + 1.0, cy + 5.0, cz + r + 1.0);
            for (LivingEntity le : l.m_6443_(
                    LivingEntity.class, box, e -> isUltimateTarget(e))) {
                try {
                    if (le == null || !le.m_6084_()) continue;
                    UUID lid = le.m_20148_();
                    double ddx = le.m_20185_() - cx;
                    double ddz = le.m_20189_() - cz;
                    double dh = Math.sqrt(ddx * ddx + ddz * ddz);
                    // Only horizontal distance counts. At r = 3 the band is 2.25 to 3.75.
                    // Neighbouring bands overlap, and anything within 0.25 of the centre is never
                    // swept.
                    if (Math.abs(dh - r) > 0.75) continue;
                    // add() returns false for a UUID already hit this wave. A null UUID is never
                    // recorded, so it does not limit that entity to one hit.
                    if (lid != null && !diffuseHit.add(lid)) continue;

                    float base = (float) (this.attackBase());
                    le.m_6469_(zcMobDamage(), ZcRules.capHit(base * 0.90f));
                    // Each later hit only happens if the target is still alive after the one
                    // before.
                    if (le.m_6084_()) le.m_6469_(zcTrueDamage(), ZcRules.capHit(base * 0.60f));
                    if (le.m_6084_()) {
                        // This is 1% of the target's maximum health, at least 1. A maximum of 500
                        // gives 5, and a maximum of 40 gives 1.
                        float trueMax = (float) (le.m_21233_() * 0.010);
                        le.m_6469_(zcTrueDamage(), ZcRules.capHit(Math.max(1.0f, trueMax)));
                    }
                    if (le.m_6084_()) {
                        Vec3 kd;
                        // At the exact centre there is no radial direction, so knockback points
                        // away from the caster instead.
                        if (dh < 0.001) {
                            kd = le.m_20182_().m_82546_(m_20182_()).m_82541_();
                        } else {
                            kd = new Vec3(ddx / dh, 0.0, ddz / dh);
                        }
                        le.m_20334_(kd.f_82479_ * 2.2, 0.75, kd.f_82481_ * 2.2);
                        le.f_19812_ = true;
                        ZcRules.fx(le, "glowing", 40, 0, false, true, true);
                        ZcRules.fx(le, "slowness", 60, 1, false, true, true);
                    }
                } catch (Throwable ignored) {
                }
            }

            // 循环电波环音（每 2 tick 一次）
            if (f_19797_ % 2 == 0) {
                // Pitch rises with the radius: 0.68 at radius 1 and 1.0 at radius 5.
                HajimiSounds.play(l, HajimiSounds.COSMIC_SHOCKWAVE,
                        diffuseX, diffuseY + 0.6, diffuseZ, 0.7f, 0.6f + (float) diffuseRadius * 0.08f);
            }
            diffuseRadius++;

            // Checking right after the increment ends the wave once radius 5 has been drawn, with
            // no extra empty tick.
            if (diffuseRadius > 5) endDiffuseShockwave();
        } catch (Throwable ignored) {
            endDiffuseShockwave();
        }
    }

    private void endDiffuseShockwave() {
        // A radius of 0 is the inactive marker that diffuseShockwaveTick tests first.
        diffuseRadius = 0;
        diffuseHit.clear();
    }

}
