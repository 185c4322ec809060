package com.ixdaro.zerocelem;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CosmicHajimiEntity extends ElementCatEntity {
    private int eatCd = 0;
    private int guardStance = 0;
    private int phase = 0;          // 终结技阶段（0=未进行）
    private int phaseTick = 0;
    private int finisherCd = 60;
    private final Set<UUID> allyIds = new HashSet<>();
    private boolean halfCloneUsed = false; // 半血分身只一次
    private int domainTicks = 0;
    private int beamAirTicks = 0;
    private int beamAirCd = 0;
    private int diffuseCd = 0;
    private int diffuseRadius = 0;
    private boolean beamHovering = false;
    private int clawSwingAnim = 0;      // 爪击挥击动画
    private int clawBlockWindow = 0;
    private int clawBlockCd = 0;
    private int cDashCd = 0;
    private int cShockCd = 0;
    private int cPierceCd = 0;
    private int cSpinCd = 0;
    private int cSlamCd = 0;
    private int crushCd = 0;
    private int crushTicks = 0;
    private int slamAir = 0;
    private int cAuraCd = 0;
    private int zcKills = 0;     // 击杀数（成长）
    private double zcBaseAtk = -1.0; // 成长基准攻击（<0=未记录）
    private double zcBaseHp = -1.0;  // 成长基准最大血（<0=未记录）
    private boolean zcGrowthApplied = false;
    private LivingEntity zcComboTarget = null;
    private int zcComboHits = 0;
    private int zcComboCd = 0;
    private int blackHoleCd = 240;   // 黑洞CD
    private int blackHoleTicks = 0;  // 黑洞残留tick
    private double blackHoleX;
    private double blackHoleY;
    private double blackHoleZ;
    private int cannonCd = 0;
    private boolean eternalUsed = false; // 永恒领域只一次(<20%)
    private int eternalTicks = 0;
    private int zcPhaseTicks = 0;
    private boolean zcPhaseSetNoGrav = false;
    private int zcLungeCd = 0;
    private int zcIceBombCd = 0;
    private int zcRollCd = 0;
    private int zcOrbCd = 0;
    private int zcSlapCd = 0;
    private boolean zcCometUsed = false;
    private int zcCometStage = 0;
    private int zcCometTicks = 0;
    private LivingEntity zcCometTarget = null;
    private int zcSkillLuckTicks = 0;
    private int finisherGuard = 0;  // 各技能卡死兜底计时
    private int airBeamGuard = 0;
    private int slamGuard = 0;
    private int cometGuard = 0;
    private int pitGuard = 0;
    private int blackHoleGuard = 0;
    private int phaseGuard = 0;
    private int reTargetCd = 0;
    private final Set<UUID> zcGolemIds = new HashSet<>();
    private int pitCheckCd = 0;
    private int pitEscapeTicks = 0;

    public boolean inGuardStance() { return guardStance > 0; }
    public int zcClawAnim() { return clawSwingAnim; }

    // 向64格内玩家发送消息
    private void broadcast(ServerLevel level, String s) {
        try {
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20280_(this) < 64 * 64) p.m_5661_(Component.m_237113_(s), false);
            }
        } catch (Throwable ignored) {}
    }

    private void cosmicClaw(ServerLevel level, LivingEntity t) {
        double tx = t.m_20185_(), ty = t.m_20186_(), tz = t.m_20189_();
        ZcRules.fx(t, "slowness", 80, 3, false, true, true);
        ZcRules.fx(t, "weakness", 70, 1, false, true, true);
        // The mining fatigue, lightning and block-breaking rolls are independent, so any
        // combination can occur on one claw.
        if (f_19796_.m_188500_() < 0.35) ZcRules.fx(t, "mining_fatigue", 70, 2, false, true, true);
        Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        // Horizontal knockback follows the unit direction away from the cat, with a fixed upward
        // push.
        t.m_20334_(d.f_82479_ * 1.15, 0.62, d.f_82481_ * 1.15);
        ParticleOptions endRod = ZcRules.particle("end_rod");
        if (endRod != null) zcParticles(endRod, tx, ty + 0.8, tz, 16, 0.3, 0.4, 0.3, 0.06);
        zcParticles(ParticleTypes.f_175830_, tx, ty + 0.8, tz, 12, 0.3, 0.3, 0.3, 0.05);
        if (f_19796_.m_188500_() < 0.30) strikeLightning(level, tx, ty, tz);
        if (f_19796_.m_188500_() < 0.30) breakColumn(level, BlockPos.m_274561_(tx, ty, tz), 1, 2, 50f, 60);
    }

    // ===== 击杀成长：每击杀+1%攻击与最大HP(按基准计算) =====
    @SubscribeEvent
    public void zcOnLivingDeath(LivingDeathEvent e) {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        if (isAssistOnly() || e.getEntity() == this) return;
        // 本体直接或间接造成的死亡才计数
        DamageSource src = e.getSource();
        if (src == null) return;
        Entity direct = src.m_7640_();
        Entity causer = src.m_7639_();
        // Checking both the direct entity and the causer also counts kills made through something
        // this entity launched.
        if (direct != this && causer != this) return;
        zcRegisterKill();
    }

    private void zcRegisterKill() {
        zcKills++;
        zcEnsureBase();
        zcApplyGrowth(true);
        ParticleOptions endRod = ZcRules.particle("end_rod");
        if (endRod != null) zcParticles(endRod, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.6, 0.7, 0.6, 0.06);
    }

    // 首次记录基准 攻击/最大血
    private void zcEnsureBase() {
        try {
            // A negative value marks the base as not yet taken. Each base is read once, at the
            // first kill or the first post-load growth, and then kept.
            if (zcBaseAtk < 0) { AttributeInstance ai = m_21051_(Attributes.f_22281_); if (ai != null) zcBaseAtk = ai.m_22135_(); }
            if (zcBaseHp < 0) { AttributeInstance hi = m_21051_(Attributes.f_22276_); if (hi != null) zcBaseHp = hi.m_22135_(); }
        } catch (Throwable ignored2) {}
    }

    // 读档后按 zcKills 补一次成长
    private void zcGrowthTick(ServerLevel level) {
        if (!zcGrowthApplied && zcKills > 0) { zcEnsureBase(); zcApplyGrowth(false); zcGrowthApplied = true; }
    }

    // 应用 +1%×kills 攻击+HP。grantHeal=按最大血增量回血
    private void zcApplyGrowth(boolean grantHeal) {
        try {
            // The multiplier always applies to the recorded base, so growth never compounds. With
            // a base attack of 20 and 5 kills, attack becomes 20 × 1.05 = 21.
            double mult = 1.0 + 0.01 * zcKills;
            if (zcBaseAtk > 0) { AttributeInstance ai = m_21051_(Attributes.f_22281_); if (ai != null) ai.m_22100_(zcBaseAtk * mult); }
            if (zcBaseHp > 0) {
                AttributeInstance hi = m_21051_(Attributes.f_22276_);
                if (hi != null) {
                    double newMax = zcBaseHp * mult, oldMax = hi.m_22135_();
                    hi.m_22100_(newMax);
                    // Only heal by the gain in max HP. With a base of 200 at 1 kill, max goes
                    // 200→202 and 2 HP is restored. Replays after loading pass false, so a reload
                    // never heals.
                    if (grantHeal && newMax > oldMax) m_5634_((float)(newMax - oldMax));
                }
            }
        } catch (Throwable ignored2) {}
    }

    // 持久化：击杀数+构装id(最多2个)
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("zcKills", zcKills);
        int n = 0;
        // Only the first two ids in set iteration order are saved, and the count written is the
        // number actually saved.
        for (UUID u : zcGolemIds) { if (n >= 2) break; tag.m_128362_("zcGolem" + n, u); n++; }
        tag.m_128405_("zcGolemCount", n);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        zcKills = Math.max(0, tag.m_128451_("zcKills"));
        // Growth is not re-applied here; the next server tick does it once through zcGrowthTick,
        // without healing.
        zcGrowthApplied = false; // 下个 tick 按读出的击杀数重新应用成长
        zcGolemIds.clear();
        int n = Math.max(0, tag.m_128451_("zcGolemCount"));
        // At most two golem ids are read back, matching the cap on save. A negative count reads
        // nothing, and missing keys are skipped.
        for (int i = 0; i < n && i < 2; i++) {
            String k = "zcGolem" + i;
            if (tag.m_128403_(k)) zcGolemIds.add(tag.m_128342_(k));
        }
    }

    // 连砍：每tick一刀，直到次数用完；目标失效或超出9格立即结束
    private void zcComboTick(ServerLevel level) {
        try {
            // The combo cooldown counts down every tick, even when no combo is running.
            if (zcComboCd > 0) zcComboCd--;
            if (zcComboHits <= 0 || zcComboTarget == null) return;
            LivingEntity t = zcComboTarget;
            // Both distance limits here compare against squared values, so 9 * 9 means 9 blocks.
            if (!t.m_6084_() || this.m_20280_(t) > 9 * 9) { zcComboHits = 0; zcComboTarget = null; return; }
            // atan2(-dx, dz) in degrees gives yaw with 0 facing +Z, so the cat turns to face the
            // target before each cut.
            float fty = (float)(Math.atan2(-(t.m_20185_() - this.m_20185_()), t.m_20189_() - this.m_20189_()) * 180.0 / Math.PI);
            this.m_146922_(fty);
            clawSwingAnim = 6;
            this.m_6674_(InteractionHand.MAIN_HAND);
            // Each cut deals a quarter of base attack, with a floor of 2. An attack of 20 deals 5,
            // and an attack of 6 deals 2.
            float wd = (float)Math.max(2.0, this.attackBase() * 0.25);
            t.m_6469_(zcTrueDamage(), wd);
            // 每刀命中粒子+小击退
            double hx = t.m_20185_(), hy = t.m_20186_() + 0.7, hz = t.m_20189_();
            ParticleOptions endRod = ZcRules.particle("end_rod");
            if (endRod != null) zcParticles(endRod, hx, hy, hz, 10, 0.25, 0.3, 0.25, 0.08);
            zcParticles(ParticleTypes.f_175830_, hx, hy, hz, 8, 0.25, 0.3, 0.25, 0.08);
            Vec3 k = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            t.m_20334_(k.f_82479_ * 0.35, 0.25, k.f_82481_ * 0.35);
            zcComboHits--;
            if (zcComboHits <= 0) {
                zcComboTarget = null;
                level.m_6263_(null, hx, t.m_20186_(), hz, SoundEvents.f_12049_, SoundSource.HOSTILE, 1.2f, 1.4f);
            }
        } catch (Throwable ignored) { zcComboHits = 0; zcComboTarget = null; }
    }


    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;
        zcEnsureVisible();

        try {
            cosmicStateTick(level);

            if (phase != 0) finisherControl(level);
        } catch (Throwable z) { /* 吞掉异常，防止 tick 崩溃 */ }
        // These calls sit outside the try, so they still run when the skill tick throws.
        zcShieldTick(level);
        zcGolemTick(level);
        zcTrySummonGolems(level);

        // 技能状态兜底：计时卡死时强制复位
        zcSkillStateGuard(level);
    }

    // 技能卡死兜底：各技能计时超阈值强制复位+解除悬浮
    private void zcSkillStateGuard(ServerLevel level) {
        try {
            // 终结技：持续超过600tick则强制结束并进入冷却
            if (phase != 0) { finisherGuard++; if (finisherGuard > 600) { broadcast(level, "§c【宇宙哈基米】§7 终结技异常中断，已强制落地复位。"); phase = 0; phaseTick = 0; finisherGuard = 0; finisherCd = 1200; allyIds.clear(); this.m_20331_(false); this.m_20334_(0, 0, 0); } } else finisherGuard = 0;
            if (beamAirTicks > 0 || beamHovering) { airBeamGuard++; if (airBeamGuard > 240) { endAirBeam(level); airBeamGuard = 0; } } else airBeamGuard = 0;
            if (slamAir > 0) { slamGuard++; if (slamGuard > 160) { slamImpact(level); slamGuard = 0; } } else slamGuard = 0;
            if (zcCometStage > 0) { cometGuard++; if (cometGuard > 400) { zcCometStage = 0; zcCometTicks = 0; zcCometTarget = null; this.m_20242_(false); cometGuard = 0; } } else cometGuard = 0;
            if (pitEscapeTicks > 0) { pitGuard++; if (pitGuard > 200) { pitEscapeTicks = 0; this.m_20242_(false); pitGuard = 0; } } else pitGuard = 0;
            if (blackHoleTicks > 0) { blackHoleGuard++; if (blackHoleGuard > 240) { blackHoleTicks = 0; blackHoleGuard = 0; } } else blackHoleGuard = 0;
            if (zcPhaseTicks > 0) { phaseGuard++; if (phaseGuard > 90) { zcEndPhase(level); phaseGuard = 0; } } else phaseGuard = 0;

            // 无任何技能进行时才解除悬浮/无敌/隐身等状态
            boolean busy = phase != 0 || beamAirTicks > 0 || beamHovering || slamAir > 0
                    || zcCometStage > 0 || pitEscapeTicks > 0 || zcPhaseTicks > 0;
            if (!busy) { f_19794_ = false; zcPhaseSetNoGrav = false; this.m_20242_(false); this.m_20331_(false); this.m_6842_(false); }
        } catch (Throwable ignored) {
            // 复位本身异常也吃掉并清状态
            phase = 0; beamHovering = false; f_19794_ = false; zcPhaseSetNoGrav = false;
            try { this.m_20242_(false); this.m_20331_(false); this.m_6842_(false); } catch (Throwable ignored2) {}
        }
    }

    private void cosmicStateTick(ServerLevel level) {
        // Assist-only instances only regenerate. None of their cooldowns or timers advance.
        if (isAssistOnly()) {
            ZcRules.regen(this, f_19797_, 2f, isDowned()); return;
        }
        if (clawSwingAnim > 0) clawSwingAnim--;
        if (clawBlockWindow > 0) clawBlockWindow--;
        if (clawBlockCd > 0) clawBlockCd--;
        if (cDashCd > 0) cDashCd--;
        if (cShockCd > 0) cShockCd--;
        if (cPierceCd > 0) cPierceCd--;
        if (cSpinCd > 0) cSpinCd--;
        if (cSlamCd > 0) cSlamCd--;
        if (cAuraCd > 0) cAuraCd--;
        if (beamAirCd > 0) beamAirCd--;
        if (diffuseCd > 0) diffuseCd--;
        if (reTargetCd > 0) reTargetCd--;
        if (eatCd > 0) eatCd--;
        if (blackHoleCd > 0) blackHoleCd--;
        if (cannonCd > 0) cannonCd--;
        if (zcLungeCd > 0) zcLungeCd--;
        if (zcIceBombCd > 0) zcIceBombCd--;
        if (zcRollCd > 0) zcRollCd--;
        if (zcOrbCd > 0) zcOrbCd--;
        if (zcSlapCd > 0) zcSlapCd--;
        if (zcSkillLuckTicks > 0) zcSkillLuckTicks--;

        if (crushCd > 0) crushCd--;
        if (crushTicks > 0) crushTick(level);
        zcGrowthTick(level);
        zcComboTick(level);
        ZcRules.regen(this, f_19797_, 3f, isDowned());
        // The 120-tick regeneration is refreshed every 100 ticks, so it never lapses.
        if (f_19797_ % 100 == 0) ZcRules.fx(this, "regeneration", 120, 0, true, false, false);

        // A max HP of 0 is treated as full health, which avoids dividing by zero.
        double hp = m_21233_() > 0 ? (m_21223_() / m_21233_()) : 1.0;
        // This fires once, below 20%. If a finisher is running, it waits until the finisher ends,
        // provided HP is still under 20%.
        if (hp < 0.2f && !eternalUsed && phase == 0) { eternalUsed = true; startEternalDomain(level); }
        if (eternalTicks > 0) eternalDomainTick(level);
        if (blackHoleTicks > 0) blackHoleTick(level);
        combatDecide(level, hp);

        // 半血以下：持续刷新领域，首次召唤分身
        if (hp < 0.50) {
            // This resets to 100 every tick while below half. After healing above 50%, the domain
            // lingers for up to 100 more ticks.
            domainTicks = 100;
            if (!halfCloneUsed) { halfCloneUsed = true; summonHalfClones(level); }
        }
        if (domainTicks > 0) { domainTicks--; cosmicDomainTick(level); }

        if (this.m_20069_()) waterSprint(level);
        if (reTargetCd <= 0) { reTargetCd = 10; autoRetarget(level); }

        if (beamAirTicks > 0) airBeamTrack(level);
        if (slamAir > 0) slamAirTick(level);
        if (diffuseRadius > 0) diffuseShockwaveTick(level);
        // 地形脱困：冷却到期且无技能进行时才检测；已在脱困中则继续
        if (pitCheckCd > 0) pitCheckCd--;
        // An escape already under way keeps ticking. A new check runs at most every 20 ticks, and
        // only while no finisher, air beam or slam is active and not in water.
        if (pitEscapeTicks > 0) pitEscapeTick(level);
        else if (pitCheckCd <= 0 && phase == 0 && beamAirTicks <= 0 && slamAir <= 0
                && !this.m_20069_()) { pitCheckCd = 20; pitEscapeDetect(level); }
        // The comet runs once per entity, at 30% HP or below. It needs a live target and no
        // finisher in progress.
        if (!zcCometUsed && hp <= 0.3f && phase == 0 && m_5448_() != null && m_5448_().m_6084_()) { zcCometUsed = true; zcStartComet(level, m_5448_()); }

        LivingEntity tgt = m_5448_();
        if (tgt != null && tgt.m_6084_()) {
            cosmicJumpSlam(level, tgt);
            cosmicDash(level, tgt);
            cosmicShockwave(level);
            cosmicPierce(level, tgt);
            cosmicClawSpin(level);
            cosmicCannon(level, tgt);
            if (zcLungeCd <= 0 && f_19796_.m_188500_() < zcLuck(0.36f)) zcCosmicLunge(level, tgt);
            if (zcIceBombCd <= 0 && f_19796_.m_188500_() < zcLuck(0.03f)) zcIceBomb(level, tgt);
            if (zcOrbCd <= 0 && this.m_20280_(tgt) > 6.0 && f_19796_.m_188500_() < zcLuck(0.10f)) zcCosmicOrbs(level, tgt);
        }
        if (phase == 0) idleCosmic(level);
        cosmicAura(level);
    }


    // 黑洞：在前方6~10格处生成，10%概率触发
    private void tryStartBlackHole(ServerLevel level) {
        // The 10% roll happens on every call. The cooldown of 360 is set only when a black hole
        // actually spawns.
        if (blackHoleCd > 0 || blackHoleTicks > 0 || f_19796_.m_188500_() >= 0.1f) return;
        blackHoleCd = 360;
        // Converts degrees to radians; (-sin, cos) is the horizontal forward vector for that yaw.
        float yaw = m_146908_() * 0.017453292f;
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The black hole is placed 6 to 10 blocks ahead, 1 block above the cat's feet, and lasts
        // 100 ticks.
        double dist = 6.0 + f_19796_.m_188500_() * 4.0;
        blackHoleX = m_20185_() + fx * dist;
        blackHoleY = m_20186_() + 1.0;
        blackHoleZ = m_20189_() + fz * dist;
        blackHoleTicks = 100;
        level.m_6263_(null, blackHoleX, blackHoleY, blackHoleZ, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.5f);
    }

}
