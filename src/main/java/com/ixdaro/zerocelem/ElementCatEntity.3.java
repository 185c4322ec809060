package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
    private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;
    private static final ParticleOptions P_SPLASH = ParticleTypes.f_123792_;
    public Element element = Element.FIRE;

    /**
     * Non-zero starting values delay the first skill by 20 ticks and the special by 200.
     */
    private int skillCd = 20;
    private int specialCd = 200;

    private int chargeCd = 0;
    private int thornsCd = 0;
    private int clawSpinCd = 0;
    private int auraCd = 0;
    private int dashCd = 0;
    private int shockCd = 0;
    private int pierceCd = 0;
    private int guardCd = 0;
    private int guardWindow = 0; // 格挡窗口剩余 tick
    private int breathCd = 0;
    private int iceHeavyBreathCd = 0;
    private int iceWallCd = 0;
    private int iceWallLife = 0;
    private int iceBeamCd = 0;
    private int iceJumpCd = 0;
    private int iceLaserCd = 0;
    private int iceDomainCd = 0;
    private int woodThrowCd = 0;
    private int woodWallLife = 0;
    private int waterTornadoCd = 0;
    private int waterAlliesCd = 0;
    private int downedTicks = 0;

    // 连击：目标 / 计数 / 剩余窗口
    private LivingEntity comboTarget = null;
    private int comboCount = 0;
    private int comboWindow = 0;
    // 寒霜叠层：目标 id → 层数
    private final java.util.Map<Integer, Integer> frostStacks = new java.util.HashMap<>();

    // 分身标记与剩余存活 tick
    private boolean isClone = false;
    private int cloneLife = 0;
    /** 仅协助模式：不释放元素技能。 */
    private boolean assistOnly = false;

    /** 按元素应用本体攻击命中效果。 */
    private void applyOnHit(ServerLevel level, LivingEntity t, boolean big) {
        // low selects the stronger branch of each element. For FIRE, the chance rises from 0.40 to
        // 0.85 and the damage from 4.5 to 8.
        boolean low = this.m_21223_() / this.m_21233_() < 0.5f;
        switch (element) {
            case FIRE -> {
                float fogMul = zcDomainMul();
                if (f_19796_.m_188500_() < (low ? 0.85 : 0.40)) {
                    // FIRE damage is scaled by zcDomainMul; a multiplier of 1.5 turns 8 into 12.
                    t.m_6469_(zcTrueDamage(), (low ? 8.0F : 4.5F) * fogMul);
                    t.m_20254_(low ? 5 : 3);
                    zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 14, 0.25, 0.4, 0.25, 0.03);
                }
            }
            case ICE -> {
                // 每次命中叠加寒霜；30% 几率冰冻重击（减速 + 挖掘疲劳 + 虚弱 + 击退）
                zcFrostStack(level, t, big ? 2 : 1);
                if (f_19796_.m_188500_() < 0.3F) {
                    ZcRules.fx(t, "slowness", 110, 4, false, true, true);
                    ZcRules.fx(t, "mining_fatigue", 110, 2, false, true, true);
                    ZcRules.fx(t, "weakness", 90, 0, false, true, true);
                    t.m_6469_(zcTrueDamage(), big ? 30.0F : 21.0F);
                    Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                    t.m_20334_(dir.f_82479_ * 1.45, 0.55, dir.f_82481_ * 1.45);
                    zcParticles(P_SNOW, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 30, 0.45, 0.45, 0.45, 0.08);
                    zcParticles(P_CLOUD, t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 14, 0.4, 0.2, 0.4, 0.04);
                    level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), net.minecraft.sounds.SoundEvents.f_12313_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.35f);
                }
            }
            case METAL -> {
                // 虚弱 + 挖掘疲劳
                ZcRules.fx(t, "weakness", 80, low ? 2 : 1, false, true, true);
                ZcRules.fx(t, "mining_fatigue", 80, 1, false, true, true);
                t.m_6469_(zcTrueDamage(), low ? 7.0F : 3.5F);
                zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 14, 0.25, 0.3, 0.25, 0.05);
            }
            case WOOD -> {
                // 中毒 + 自身回血
                float heal = zcDomainMul();
                ZcRules.fx(t, "poison", 100, low ? 2 : 1, false, true, true);
                t.m_6469_(zcTrueDamage(), 3.0F * heal);
                this.m_5634_(low ? 4.0F : 2.0F);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 10, 0.2, 0.3, 0.2, 0.02);
            }
            case WATER -> {
                // 涡流：击退 + 缓速
                float fogMul2 = zcDomainMul();
                ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                t.m_6469_(zcTrueDamage(), 2.0F * fogMul2);
                Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                t.m_20334_(dir.f_82479_ * 0.55, 0.26, dir.f_82481_ * 0.55);
                zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 14, 0.25, 0.25, 0.25, 0.05);
                // 普通攻击附带水雷
                if (level != null) zcWaterGrenade(level, t);
            }
            case COSMIC -> {
                // 55% 几率召唤落雷
                boolean strike = f_19796_.m_188500_() < 0.55;
                // 火：点燃
                t.m_20254_(4);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 8, 0.3, 0.35, 0.3, 0.04);
                // 冰：缓速 + 寒霜叠层
                ZcRules.fx(t, "slowness", 80, 2, false, true, true);
                // COSMIC adds 2 stacks per hit, so stacks go 2, then 4, and the third hit on the
                // same target bursts.
                zcFrostStack(level, t, 2);
                // 虚弱 + 挖掘疲劳 + 中毒
                ZcRules.fx(t, "weakness", 80, 0, false, true, true);
                ZcRules.fx(t, "mining_fatigue", 60, 1, false, true, true);
                ZcRules.fx(t, "poison", 60, 0, false, true, true);
                // 自身回血
                this.m_5634_(2.0F);
                // 击退 + 失明
                Vec3 dir2 = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                t.m_20334_(dir2.f_82479_ * 0.55, 0.55, dir2.f_82481_ * 0.55);
                if (zcCanBlind()) ZcRules.fx(t, "blindness", 40, 0, false, true, true);
                // Together with the heal above, COSMIC restores 3.5 per hit.
                this.m_5634_(1.5F);
                // With zcAttack at 20, this gives 2.5 + 3 = 5.5, or 8 on a big hit.
                float pDmg = (big ? 5.0F : 2.5F) + zcAttack() * 0.15F;
                t.m_6469_(zcTrueDamage(), pDmg);
                if (strike) {
                    // Any failure while spawning the bolt is swallowed so the rest of the hit
                    // still runs. A null bolt is skipped.
                    try {
                        net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
                        if (bolt != null) {
                            bolt.m_6027_(t.m_20185_(), t.m_20186_(), t.m_20189_());
                            bolt.m_20331_(true);
                            level.m_7967_(bolt);
                        }
                    } catch (Throwable ignored) {}
                }
                zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 14, 0.4, 0.4, 0.4, 0.08);
            }
            default -> {}
        }
    }

    /** 寒霜叠层：叠满 5 层时爆发（重度减速 + 挖掘疲劳 + 虚弱 + 30 点真实伤害）并清零，否则按层数减速并造成伤害。 */
    private void zcFrostStack(ServerLevel level, LivingEntity t, int add) {
        int key = t.m_19879_();
        // Stacks are keyed by entity id. A hit of 2 on 3 stacks gives 5, which triggers the burst
        // and resets that id to 0.
        int n = frostStacks.getOrDefault(key, 0) + add;
        double px = t.m_20185_(), py = t.m_20186_() + 0.8, pz = t.m_20189_();
        if (n >= 5) {
            frostStacks.put(key, 0);
            ZcRules.fx(t, "slowness", 100, 4, false, true, true);
            ZcRules.fx(t, "mining_fatigue", 100, 2, false, true, true);
            ZcRules.fx(t, "weakness", 100, 1, false, true, true);
            t.m_6469_(zcTrueDamage(), 30.0F);
            zcParticles(P_SNOW, px, py, pz, 34, 0.4, 0.5, 0.4, 0.05);
            zcParticles(P_CLOUD, px, py, pz, 16, 0.3, 0.3, 0.3, 0.03);
            level.m_6263_(null, px, py, pz, net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.4f);
        } else {
            frostStacks.put(key, n);
            // Below 5 stacks, the slowness amplifier is capped at 3 and damage grows with stacks.
            // For example, n = 3 gives 13.5 damage and 15 particles.
            ZcRules.fx(t, "slowness", 80, Math.min(3, n), false, true, true);
            t.m_6469_(zcTrueDamage(), 4.5F * n);
            zcParticles(P_SNOW, px, py, pz, 6 + n * 3, 0.25, 0.25, 0.25, 0.02);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only on the server level.
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // 不以自身为目标
        if (this.m_5448_() == this) this.m_6710_(null);
        zcStealthTick(serverLevel);

        // 分身到期消散
        if (isClone) {
            // A clone with cloneLife 0 never expires here. Only a positive count is decremented
            // and checked.
            if (cloneLife > 0 && --cloneLife <= 0) {
                zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.6, m_20189_(), 16, 0.3, 0.3, 0.3, 0.04);
                this.m_146870_();
                return;
            }
        }

        // 倒地：原地不动，超时后死亡
        if (isDowned()) {
            this.m_6710_(null);
            this.m_20334_(0, m_20184_().f_82480_, 0);
            downedTicks++;
            int dmax = 600;
            // 600 downed ticks is 30 seconds at 20 ticks per second. The flag is cleared first,
            // then the super call deals damage exceeding the current value by 100. Calling super
            // skips any override in this class.
            if (downedTicks >= dmax) {
                setDowned(false);
                super.m_6469_(zcTrueDamage(), this.m_21223_() + 100.0f);
            } else {
                if (this.f_19797_ % 20 == 0) zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.4, m_20189_(), 3, 0.2, 0.15, 0.2, 0.01);
            }
            return;
        }

        // 坐下时不索敌
        if (isSitting()) {
            this.m_6710_(null);
            if (f_19797_ % 30 == 0) {
                zcParticles(P_POOF, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 0.15, 0.1, 0.15, 0.01);
            }
            return;
        }

        // Cooldowns only tick when the cat is neither downed nor sitting, so both states freeze
        // every timer.
        if (skillCd > 0) skillCd--;
        if (specialCd > 0) specialCd--;
        if (chargeCd > 0) chargeCd--;
        if (thornsCd > 0) thornsCd--;
        if (clawSpinCd > 0) clawSpinCd--;
        if (auraCd > 0) auraCd--;
        if (dashCd > 0) dashCd--;
        if (shockCd > 0) shockCd--;
        if (pierceCd > 0) pierceCd--;
        if (guardCd > 0) guardCd--;
        if (guardWindow > 0) guardWindow--;
        if (breathCd > 0) breathCd--;
        if (iceHeavyBreathCd > 0) iceHeavyBreathCd--;
        if (iceWallCd > 0) iceWallCd--;
        if (iceBeamCd > 0) iceBeamCd--;
        if (iceJumpCd > 0) iceJumpCd--;
        if (iceLaserCd > 0) iceLaserCd--;
        if (iceDomainCd > 0) iceDomainCd--;
        if (woodThrowCd > 0) woodThrowCd--;
        if (waterTornadoCd > 0) waterTornadoCd--;
        if (waterAlliesCd > 0) waterAlliesCd--;
        // A wall is cleared on the tick its life reaches zero. A life set to 0 elsewhere never
        // triggers this clear.
        if (iceWallLife > 0) { iceWallLife--; if (iceWallLife <= 0) zcIceWallClear(serverLevel); }
        if (woodWallLife > 0) { woodWallLife--; if (woodWallLife <= 0) zcWoodWallClear(serverLevel); }
        if (comboWindow > 0) { comboWindow--; if (comboWindow <= 0) { comboCount = 0; comboTarget = null; } }
        // 每 20 秒在叠层记录过多时清空，防止 Map 堆积
        if (f_19797_ % 400 == 0 && frostStacks.size() > 16) frostStacks.clear();

        ZcRules.regen(this, f_19797_, 2.0F, isDowned());

        // 火元素被动
        if (element == Element.FIRE) zcFirePassiveTick(serverLevel);
        // 冰元素站在冰面上：速度 + 抗性
        if (element == Element.ICE && zcOnIceSurface()) {
            ZcRules.fx(this, "speed", 50, 1, true, false, false);
            ZcRules.fx(this, "resistance", 50, 1, true, false, false);
            if (f_19797_ % 16 == 0) zcParticles(P_SNOW, m_20185_(), m_20186_() + 0.2, m_20189_(), 8, 0.4, 0.1, 0.4, 0.01);
        }
        zcDomainTick(serverLevel);

        LivingEntity t = this.m_5448_();
        boolean hasFoe = t != null && t.m_6084_();
        // 协助模式不释放技能
        if (assistOnly) return;
        if (zcUseElementSkills()) {
            zcElementAura(serverLevel);
            zcClawSpin(serverLevel);
            if (hasFoe) { zcDash(serverLevel, t); zcShockwave(serverLevel); zcPierce(serverLevel, t); }
            switch (element) {
                case FIRE -> fireSkill(serverLevel, t);
                case ICE -> iceSkill(serverLevel, t);
                case METAL -> metalSkill(serverLevel, t);
                case WOOD -> woodSkill(serverLevel, t);
                case WATER -> waterSkill(serverLevel, t);
                case COSMIC -> cosmicAllSkills(serverLevel, t);
                default -> {}
            }
        }
    }

    protected boolean zcUseElementSkills() { return true; }
    /**
     * ICE gets 40% instead of 30%, for both dodge and block.
     */
    protected float zcDodgeChance() { return this.element == Element.ICE ? 0.40f : 0.30f; }
    protected float zcBlockChance() { return this.element == Element.ICE ? 0.40f : 0.30f; }

    protected boolean zcParryDetailed() { return false; }
    /** 完美格挡减伤比例。 */
    protected double zcParryReduction() { return 0.70; }
    /** 完美格挡击退强度。 */
    protected double zcParryKnockback() { return 1.0; }
    /** 完美格挡硬直 tick。 */
    protected int zcParryStun() { return 10; }
    /** 完美格挡冷却 tick。 */
    protected int zcParryCooldown() { return 40; }

    /** 宇宙级：每 30 tick 轮换起始元素，每次依次释放六种元素技能。 */
    protected void cosmicAllSkills(ServerLevel level, LivingEntity t) {
        // The rotation advances every 30 ticks. At tick 95, 95 / 30 = 3, so the order is wood,
        // water, shadow, fire, ice, metal.
        int rot = (f_19797_ / 30) % 6;
        for (int i = 0; i < 6; i++) {
            switch ((rot + i) % 6) {
                case 0 -> fireSkill(level, t);
                case 1 -> iceSkill(level, t);
                case 2 -> metalSkill(level, t);
                case 3 -> woodSkill(level, t);
                case 4 -> waterSkill(level, t);
                default -> shadowSkill(level, t);
            }
        }
    }

    /** 冲刺：距离合适时向目标突进约 4 格，沿途破坏较软方块并伤害敌人。 */
    private void zcDash(ServerLevel level, LivingEntity t) {
        if (dashCd > 0) return;
        double d = m_20280_(t);
        // The dash only fires when d lies within [6, 400]. Outside that range the cooldown is left
        // unspent.
        if (d < 6.0 || d > 400.0) return;
        // The cooldown is set before any effect, so the 70-tick wait applies even when nothing is
        // hit.
        dashCd = 70;
        this.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        guardWindow = 14;
        Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
        // When the target lies straight above or below, both horizontal parts are zero. The
        // fallback direction keeps the push from being purely vertical.
        if (dir.f_82479_ == 0 && dir.f_82481_ == 0) dir = this.m_20154_().m_82541_();
        this.m_20334_(dir.f_82479_ * 1.45, 0.18, dir.f_82481_ * 1.45);
        this.f_19812_ = true;
        float obHard = zcObsidianHardness(level);
        int breaks = 0;
        int hit = 0;
        // The loop samples eight points at 0.5 to 4.0. The 4.001 bound keeps the final step
        // included.
        for (double s = 0.5; s <= 4.001; s += 0.5) {
            Vec3 pos = m_20182_().m_82549_(dir.m_82490_(s));
            zcElementParticles(pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, 4);
            // 沿途破坏比黑曜石软的方块（最多 24 个）
            if (breaks < 24) {
                // Each sample checks two heights, at +0.3 and +1.1, so the path is cleared at foot
                // and head level.
                if (zcBreakIfSofter(level, BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_), obHard)) breaks++;
                BlockPos upBlk = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + 1.1, pos.f_82481_);
                if (breaks < 24 && zcBreakIfSofter(level, upBlk, obHard)) breaks++;
            }
            // 沿途伤害敌人（最多 6 次）
            AABB box = new AABB(pos.f_82479_ - 1.6, pos.f_82480_ - 0.6, pos.f_82481_ - 1.6,
                    pos.f_82479_ + 1.6, pos.f_82480_ + 2.2, pos.f_82481_ + 1.6);
            // Besides itself, every ElementCatEntity and MemeBeastEntity is excluded, so none of
            // them is hit by this dash.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    other -> other != this && other.m_6084_() && !other.m_5833_() && !(other instanceof ElementCatEntity) && !(other instanceof MemeBeastEntity))) {
                // The hit counter covers the whole dash, so at most 6 hits land per dash. The
                // boxes are 3.2 wide and only 0.5 apart, so the same entity can be counted again
                // in several steps.
                if (hit >= 6) break;
                hit++;
                float coreDmg = zcAttack() * 0.85F;
                e.m_6469_(zcMobDamage(), coreDmg);
                // Each hit applies two damage calls: 0.85 times zcAttack, plus a flat 12 for ICE
                // or 4 otherwise.
                e.m_6469_(zcTrueDamage(), element == Element.ICE ? 12.0F : 4.0F);
                ZcRules.fx(e, "mining_fatigue", 60, 2, false, true, true);
                ZcRules.fx(e, "weakness", 50, 0, false, true, true);
                if (element == Element.WATER) ZcRules.fx(e, "slowness", 60, 4, false, true, true);
                else if (element == Element.ICE) {
                    ZcRules.fx(e, "slowness", 60, 4, false, true, true);
                    ZcRules.fx(e, "slowness", 120, 1, false, true, true);
                    zcFrostStack(level, e, 2);
                }
                Vec3 kb = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                e.m_20334_(kb.f_82479_ * 0.9, 0.4, kb.f_82481_ * 0.9);
                zcElementParticles(e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 14);
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.3f, 1.25f);
        if (breaks > 0) zcParticles(P_POOF, m_20185_(), m_20186_() + 0.5, m_20189_(), 10 + breaks, 0.4, 0.4, 0.4, 0.06);
    }

    /** 黑曜石硬度，取不到时为 50。 */
    private float zcObsidianHardness(ServerLevel level) {
        try {
            BlockPos p = BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
            float h = net.minecraft.world.level.block.Blocks.f_50080_.m_49966_().m_60792_(level, p);
            // A non-positive hardness or any exception falls back to 50.
            return h > 0 ? h : 50.0F;
        } catch (Throwable t) { return 50.0F; }
    }

    /** 破坏硬度低于 thr 的非空气、可破坏方块；成功时返回 true。 */
    protected boolean zcBreakIfSofter(ServerLevel level, BlockPos pos, float thr) {
        try {
            BlockState st = level.m_8055_(pos);
            if (st == null || st.m_60795_()) return false;
            if (zcIsUnbreakable(level, pos, st)) return false;
            float h = st.m_60792_(level, pos);
            // Negative hardness is rejected. Hardness equal to thr is also rejected, so a block
            // exactly as hard as the threshold stays.
            if (h < 0 || h >= thr) return false;
            zcParticles(P_POOF, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.04);
            // The result comes from the level call, so a refused removal does not count as a
            // break.
            return level.m_7471_(pos, false);
        } catch (Throwable ignored) {
            // Any exception while reading or breaking the block counts as no break.
            return false;
        }
    }

}
