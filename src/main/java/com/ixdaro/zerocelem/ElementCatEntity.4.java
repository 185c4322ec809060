package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {
    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;

    public Element element = Element.FIRE;

    private int skillCd = 20;
    private int specialCd = 200;
    private int clawSpinCd = 0;
    private int auraCd = 0;
    private int shockCd = 0;
    private int pierceCd = 0;
    private int breathCd = 0;
    private boolean domainActive = false;
    // 火版：跳跃火焰与火焰轨迹/吐息
    private boolean fireJumpPending = false;
    private boolean fireJumpAirborne = false;
    private int fireTrailCd = 0;
    private int fireBreathCd = 0;

    // ===== 元素特技：地震波/穿刺/爪风轮/元素气场 =====

    /** 地震波：对周围敌人造成伤害并击飞，产生扩散震荡*/
    private void zcShockwave(ServerLevel level) {
        if (shockCd > 0) return;
        AABB area = m_20191_().m_82400_(6.5);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
            p -> p != this && p.m_6084_() && !p.m_5833_()
                && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity));
        if (targets.isEmpty()) return;
        // The cooldown is set only once at least one target is found, so an empty area costs
        // nothing.
        shockCd = 130;
        m_6674_(InteractionHand.MAIN_HAND);
        for (LivingEntity t : targets) {
            double dist = m_20280_(t);
            // The weight falls linearly from 1 at a distance value of 0 to the 0.3 floor at 42.
            // For example, 30 gives 0.5, and anything above 42 stays at 0.3.
            double w = Math.max(0.3, 1.0 - dist / 60.0);
            t.m_6469_(zcMobDamage(), (float)(zcAttack() * 0.7 * w));
            t.m_6469_(zcTrueDamage(), (float)((element == Element.ICE ? 9F : 3F) * w));
            // 击飞效果：从中心向外推，产生击飞
            Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            t.m_20334_(dir.f_82479_ * 1.25, 0.5, dir.f_82481_ * 1.25);
            zcElementParticles(t.m_20185_(), t.m_20186_() + 0.7, t.m_20189_(), 10);
        }
        // 扩散震荡环（三层环）
        for (int ring = 1; ring <= 3; ring++) {
            double r = ring * 1.8;
            for (int i = 0; i < 26; i++) {
                double a = (double) i / 26 * Math.PI * 2;
                zcElementParticles(m_20185_() + Math.cos(a) * r, m_20186_() + 0.35, m_20189_() + Math.sin(a) * r, 2);
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.5F, 0.65F);
    }

    /** 穿刺：沿目标方向直线穿透，最多命中5次，威力递减*/
    private void zcPierce(ServerLevel level, LivingEntity target) {
        if (pierceCd > 0) return;
        // Beyond 100 the call does nothing and no cooldown is spent.
        if (m_20280_(target) > 100.0) return;
        pierceCd = 100;
        m_6674_(InteractionHand.MAIN_HAND);
        Vec3 start = m_146892_();
        Vec3 dir = target.m_20182_().m_82546_(start).m_82541_();
        float baseDmg = zcAttack();
        int hit = 0;
        // 沿直线前进，每0.7格探测一次
        for (double d = 1.0; d <= 9.0; d += 0.7) {
            Vec3 center = start.m_82549_(dir.m_82490_(d));
            zcElementParticles(center.f_82479_, center.f_82480_, center.f_82481_, 3);
            AABB line = new AABB(center.f_82479_ - 1.1, center.f_82480_ - 1.1, center.f_82481_ - 1.1,
                                 center.f_82479_ + 1.1, center.f_82480_ + 1.1, center.f_82481_ + 1.1);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, line,
                p -> p != this && p.m_6084_() && !p.m_5833_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity));
            for (LivingEntity t : targets) {
                // This break only leaves the inner loop. Later steps still query and draw
                // particles, but they deal no more damage.
                if (hit >= 5) break;
                hit++;
                // 威力按0.8^(n-1)递减
                float power = (float) Math.pow(0.8, hit - 1);
                t.m_6469_(zcMobDamage(), baseDmg * power);
                t.m_6469_(zcTrueDamage(), (element == Element.ICE ? 9F : 3F) * power);
                zcElementParticles(t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 12);
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 1.2F, 0.7F);
    }

    /** 爪风轮：旋转飞刀般的圆形AOE，对周围≥2体立即发动*/
    private void zcClawSpin(ServerLevel level) {
        if (clawSpinCd > 0) return;
        AABB area = m_20191_().m_82400_(6.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
            p -> p != this && p.m_6084_() && !p.m_5833_()
                && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity));
        // This needs at least 2 targets. A single enemy never triggers it, and the cooldown is
        // left untouched.
        if (targets.size() < 2) return;
        clawSpinCd = 110;
        m_6674_(InteractionHand.MAIN_HAND);
        // True damage is half the mob damage: 22.5 + 45 for ICE, and 7.5 + 15 otherwise.
        float dmg = element == Element.ICE ? 45F : 15F;
        for (LivingEntity t : targets) {
            t.m_6469_(zcTrueDamage(), dmg * 0.5F);
            t.m_6469_(zcMobDamage(), dmg);
            Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            t.m_20334_(dir.f_82479_ * 0.85, 0.36, dir.f_82481_ * 0.85);
            zcElementParticles(t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 12);
            if (element == Element.ICE) zcFrostStack(level, t, 1);
        }
        // 旋转环粒子（半径2.2~3.6格）
        for (int i = 0; i < 30; i++) {
            double a = (double) i / 30 * Math.PI * 2;
            double r = 2.2 + f_19796_.m_188500_() * 1.4;
            zcElementParticles(m_20185_() + Math.cos(a) * r, m_20186_() + 0.5, m_20189_() + Math.sin(a) * r, 2);
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.3F, 1.1F);
    }

    /** 元素气场：5格内生效（队友增益，敌人减益）*/
    private void zcElementAura(ServerLevel level) {
        if (auraCd > 0) return;
        // Unlike the other skills, the cooldown is spent before the target check. An empty area
        // still waits 40 ticks.
        auraCd = 40;
        AABB area = m_20191_().m_82400_(5.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
            p -> p != this && p.m_6084_() && !p.m_5833_());
        if (targets.isEmpty()) return;
        for (LivingEntity t : targets) {
            // This filter keeps allies, because the switch needs them for buffs. Players and every
            // other living entity count as enemies.
            final boolean ally = t instanceof ElementCatEntity || t instanceof MemeBeastEntity;
            // An element with no case here has no aura effect.
            switch (element) {
                case FIRE:
                    if (!ally) {
                        t.m_6469_(zcTrueDamage(), 1.8F);
                        zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 3, 0.2, 0.3, 0.2, 0.02);
                    }
                    break;
                case ICE:
                    if (!ally) {
                        ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                        zcParticles(P_SNOW, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 3, 0.2, 0.2, 0.2, 0.01);
                    }
                    break;
                case METAL:
                    if (ally) ZcRules.fx(t, "resistance", 60, 0, false, true, true);
                    break;
                case WOOD:
                    if (ally) {
                        t.m_5634_(1.2F);
                        zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 2, 0.2, 0.3, 0.2, 0.01);
                    }
                    break;
                case WATER:
                    if (ally) ZcRules.fx(t, "regeneration", 60, 0, false, true, true);
                    else ZcRules.fx(t, "slowness", 40, 0, false, true, true);
                    break;
                case SHADOW:
                    if (ally) ZcRules.fx(t, "speed", 60, 0, false, true, true);
                    else if (zcCanBlind()) ZcRules.fx(t, "blindness", 40, 0, false, true, true);
                    break;
                case COSMIC:
                    if (ally) {
                        ZcRules.fx(t, "resistance", 80, 1, false, true, true);
                        ZcRules.fx(t, "strength", 80, 1, false, true, true);
                        ZcRules.fx(t, "regeneration", 60, 0, false, true, true);
                        ZcRules.fx(t, "speed", 80, 0, false, true, true);
                    } else {
                        t.m_6469_(zcTrueDamage(), 3F);
                        ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                        ZcRules.fx(t, "weakness", 60, 0, false, true, true);
                        if (zcCanBlind()) ZcRules.fx(t, "blindness", 40, 0, false, true, true);
                        t.m_20254_(3);
                        zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
                    }
                    break;
            }
        }
    }

    // ==================== 火系猫咪技能 ====================

    protected void fireSkill(ServerLevel level, LivingEntity target) {
        float hpRate = m_21223_() / m_21233_();
        boolean hasTgt = target != null && target.m_6084_();
        // 999 lies outside every distance band below, so no targeted skill fires without a live
        // target.
        double distSq = hasTgt ? m_20280_(target) : 999D;
        // 移动时留下火焰轨迹
        if (fireTrailCd > 0) fireTrailCd--;
        // Horizontal speed squared above 0.04 means moving faster than 0.2 blocks per tick. The
        // trail fires at most every 4 ticks.
        if (hasTgt && fireTrailCd <= 0 && m_20184_().f_82479_ * m_20184_().f_82479_ + m_20184_().f_82481_ * m_20184_().f_82481_ > 0.04) {
            fireTrailCd = 4;
            zcFireTrail(level);
        }
        // 炎之吐息（8格内）
        if (fireBreathCd > 0) fireBreathCd--;
        if (hasTgt && fireBreathCd <= 0 && distSq <= 64.0) {
            fireBreathCd = 80;
            zcFireBreath(level, target);
        }
        // The fireball band is 3 to 16 blocks (9 < distSq <= 256).
        if (hasTgt && skillCd <= 0 && distSq > 9.0 && distSq <= 256.0) {
            double dx = target.m_20185_() - m_20185_();
            // This aims at the target's mid-height from y + 1.0, the same height the fireball is
            // placed at below.
            double dy = target.m_20186_() + target.m_20206_() * 0.5 - (m_20186_() + 1.0);
            double dz = target.m_20189_() - m_20189_();
            // 领域展开中：火球改为5发，加扩散
            boolean domain = domainActive;
            int shots = domain ? 5 : 1;
            for (int i = 0; i < shots; i++) {
                // In the domain, each shot is jittered by up to ±0.45 on x and z and ±0.25 on y.
                double jx = domain ? f_19796_.m_188500_() * 0.9 - 0.45 : 0;
                double jy = domain ? f_19796_.m_188500_() * 0.5 - 0.25 : 0;
                double jz = domain ? f_19796_.m_188500_() * 0.9 - 0.45 : 0;
                SmallFireball fb = new SmallFireball(level, this, dx + jx, dy + jy, dz + jz);
                fb.m_6034_(m_20185_(), m_20186_() + 1.0, m_20189_());
                level.m_7967_(fb);
            }
            m_6674_(InteractionHand.MAIN_HAND);
            // The cooldown is 16 ticks in the domain and 22 otherwise. The direct hit below lands
            // in addition to the fireballs.
            skillCd = domain ? 16 : 22;
            // 直接伤害并点燃目标
            try {
                if (target.m_6084_()) {
                    target.m_6469_(zcMobDamage(), zcAttack() * 2.0F);
                    target.m_20254_(domain ? 8 : 5);
                }
            } catch (Throwable ignored) { }
            zcParticles(P_FLAME, m_20185_(), m_20186_() + 1.0, m_20189_(), domain ? 34 : 16, 0.4, 0.4, 0.4, 0.08);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL,
                domain ? 1.2F : 0.9F, domain ? 0.8F : 1.2F);
            if (domain) {
                // 领域：以目标为中心额外范围伤害
                AABB area = target.m_20191_().m_82400_(5.0);
                for (LivingEntity t : level.m_6443_(LivingEntity.class, area,
                        p -> p != this && p.m_6084_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity))) {
                    t.m_6469_(zcTrueDamage(), 12F);
                    t.m_20254_(6);
                    zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 18, 0.35, 0.45, 0.35, 0.05);
                }
            }
        }
        // 【3~8格跳跃火焰】落地时造成AOE
        if (hasTgt && breathCd <= 0 && distSq > 9.0 && distSq <= 64.0 && m_20096_() && !fireJumpPending) {
            breathCd = 120; fireJumpPending = true; fireJumpAirborne = false;
            Vec3 d = target.m_20182_().m_82546_(m_20182_()).m_82541_();
            m_20334_(d.f_82479_ * 1.1, 0.85, d.f_82481_ * 1.1);
            f_19812_ = true;
            m_5496_(SoundEvents.f_11862_, 1.0F, 1.3F);
            zcParticles(P_FLAME, m_20185_(), m_20186_() + 0.5, m_20189_(), 20, 0.35, 0.4, 0.35, 0.05);
        }
        // The jump needs two stages: it starts on the ground, so without the airborne flag the
        // landing blast would fire on the same tick as the jump. While pending, no new jump can
        // start.
        if (fireJumpPending) {
            if (!m_20096_()) {
                fireJumpAirborne = true;
            } else if (fireJumpAirborne) {
                fireJumpPending = false; fireJumpAirborne = false;
                AABB blast = m_20191_().m_82400_(4.5);
                for (LivingEntity t : level.m_6443_(LivingEntity.class, blast,
                        p -> p != this && p.m_6084_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity))) {
                    t.m_6469_(zcMobDamage(), zcAttack() * 0.6F);
                    t.m_6469_(zcTrueDamage(), 6F);
                    t.m_20254_(4);
                    t.m_20334_(t.m_20184_().f_82479_, 0.6, t.m_20184_().f_82481_);
                    zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 16, 0.35, 0.45, 0.35, 0.05);
                }
                // 落地AOE环形火焰特效
                for (int i = 0; i < 34; i++) {
                    double a = (double) i / 34 * Math.PI * 2;
                    zcParticles(P_FLAME, m_20185_() + Math.cos(a) * 3.0, m_20186_() + 0.3, m_20189_() + Math.sin(a) * 3.0, 3);
                }
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.5F, 0.7F);
            }
        }
        // Below 40% health this fires every 200 ticks, whether or not a target exists.
        if (hpRate < 0.4F && specialCd <= 0) {
            specialCd = 200;
            AABB blast = m_20191_().m_82400_(7.0);
            for (LivingEntity t : level.m_6443_(LivingEntity.class, blast,
                    p -> p != this && p.m_6084_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity))) {
                t.m_6469_(zcTrueDamage(), 16F);
                t.m_20254_(6);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 20, 0.35, 0.5, 0.35, 0.05);
            }
            for (int i = 0; i < 56; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = f_19796_.m_188500_() * 6;
                zcParticles(P_FLAME, m_20185_() + Math.cos(a) * r, m_20186_() + 0.4, m_20189_() + Math.sin(a) * r, 2);
            }
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.6F, 0.7F);
        }
    }

}
