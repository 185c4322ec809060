/*
 * Defines a mob that hunts hostile creatures, blows a cone-shaped huff shortly after being hurt,
 * heals itself when out of combat and follows the nearest player once its affection is high
 * enough. Each server tick, m_8107_ counts down every timer field and then acts on them. The
 * damage override either cancels the hit with a sideways roll or records combat, lowers affection
 * and opens a short huff window that the tick consumes. Feeding raises affection, which is saved
 * with the follow UUID. Dodges are packed into one synced integer exposed through ZcCatVisual.
 */
package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 哈基米（HajimiEntity）。
 * <p>
 *  - 狩猎：主动攻击敌对生物（Enemy），不攻击同类。
 *  - 喷气：受伤后在冷却结束时向前方扇形喷气，造成伤害、击退并施加减益。
 *  - 翻滚：在地面受击时有几率翻滚躲闪，免除本次伤害。
 *  - 呼噜：非战斗时定时回复生命。
 *  - 投喂：提升亲密度；亲密度达门槛后跟随最近玩家，更高时强化喷气。
 */
public class HajimiEntity extends PathfinderMob implements ZcCatVisual {

    // 最近一次躲闪：高位为序号，低 2 位为类型（DODGE_BACKFLIP / DODGE_LEFT / DODGE_RIGHT）。
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DODGE =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(HajimiEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135028_);

    /**
     * Feeding caps affection at 100 and damage floors it at 0, but the load path does not clamp
     * it.
     */
    private int affection = 0;
    /**
     * Remaining ticks before another huff may fire. releaseHuff resets it to at least 10.
     */
    private int huffCd = 0;
    /**
     * Set to 5 on a qualifying hit. A huff fires only if huffCd reaches zero while this window is
     * still open.
     */
    private int huffTriggerWindow = 0;
    /**
     * Set to 20 after a successful roll, which blocks another roll for that many ticks.
     */
    private int rollCd = 0;
    private int purrCd = 0;
    /**
     * Set to 100 on each hit that lands. While it is above zero, purring and ambient sounds are
     * suppressed.
     */
    private int combatTicks = 0;
    /**
     * Starts at 100, so the first ambient purr waits about five seconds. Later waits are
     * randomised in m_8107_.
     */
    private int ambientCd = 100;
    /**
     * UUID of the player last chosen by followNearestPlayer. It is cleared when no candidate is
     * found and is persisted in the save tag.
     */
    private java.util.UUID followTarget = null;

    public HajimiEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // 常驻，不会自然消失
        this.m_21530_();
    }

    // ===== 存续 =====
    @Override
    public boolean m_8023_() {
        return true;
    }

    /**
     * The dist argument is ignored, so the result is the same at every distance.
     */
    @Override
    public boolean m_6785_(double dist) {
        return false;
    }

    // ===== 属性构建 =====
    public static AttributeSupplier.Builder createAttributes() {
        // Values are read from HajimiConfig when this builder runs. The final attribute is fixed
        // at 32.0 and is not configurable.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, HajimiConfig.HAJIMI_HEALTH.get())
                .m_22268_(Attributes.f_22279_, HajimiConfig.HAJIMI_SPEED.get())
                .m_22268_(Attributes.f_22281_, HajimiConfig.HAJIMI_ATTACK.get())
                .m_22268_(Attributes.f_22284_, HajimiConfig.HAJIMI_ARMOR.get())
                .m_22268_(Attributes.f_22278_, HajimiConfig.HAJIMI_KB_RESIST.get())
                .m_22268_(Attributes.f_22286_, 32.0);
    }

    // ===== AI：移动 + 战斗 + 索敌 =====
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(HajimiEntity.class));
        // Only Mob instances within 16 blocks are considered, and validPrey narrows them to Enemy
        // implementers. Players never qualify because Player is not a Mob.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, 16, true, false,
                this::validPrey));
    }

    // 只把存活、非旁观的敌对生物作为猎物，排除自身与同类
    private boolean validPrey(LivingEntity t) {
        // Any exception during the check rejects the candidate instead of breaking target
        // selection.
        try {
            if (t == null || t == this) return false;
            if (t instanceof HajimiEntity) return false;
            if (!t.m_6084_() || t.m_5833_()) return false;
            return t instanceof net.minecraft.world.entity.monster.Enemy;
        } catch (Throwable x) {
            return false;
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The parent registration must run first. Initial value 0 means sequence 0 with type
        // DODGE_BACKFLIP.
        this.f_19804_.m_135372_(DODGE, 0);
    }

    /** zcDodgeData：同步的躲闪数据（高位序号，低 2 位类型）。 */
    @Override public int zcDodgeData() { return this.f_19804_.m_135370_(DODGE); }

    /** 翻转时调用：序号加一并记录翻转类型（DODGE_*）。 */
    @Override public void zcTriggerDodge(int dir) {
        // The value is shifted by 4, so bits 2 and 3 stay unused. Example: stored 81 is sequence
        // 5, type 1; calling with dir 2 gives sequence 6 and stores 98. The 28-bit mask makes the
        // sequence wrap to 0 instead of overflowing when shifted. Because the sequence changes,
        // two dodges of the same type in a row still produce different values.
        int seq = ((this.f_19804_.m_135370_(DODGE) >>> 4) + 1) & 0x0FFFFFFF;
        this.f_19804_.m_135381_(DODGE, (seq << 4) | (dir & 0x3));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // All logic below is server-side only, and the pattern cast supplies the ServerLevel used
        // for particles and sounds.
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        try {
            if (huffCd > 0) huffCd--;
            if (huffTriggerWindow > 0) huffTriggerWindow--;
            if (rollCd > 0) rollCd--;
            if (purrCd > 0) purrCd--;
            if (combatTicks > 0) combatTicks--;
            if (ambientCd > 0) ambientCd--;

            // Timers are decremented before this test. Example: hit with huffCd 3 gives a huff
            // three ticks later while the window is at 2. With huffCd 7, the window closes first
            // and no huff fires.
            if (huffTriggerWindow > 0 && huffCd <= 0) { huffTriggerWindow = 0; releaseHuff(level); }

            // Combat means being hit within the last 100 ticks or holding a living target from
            // m_5448_.
            boolean inCombat = combatTicks > 0 || (m_5448_() != null && m_5448_().m_6084_());
            // Heals only when m_21223_ is below m_21233_. Resetting purrCd makes the heal repeat
            // once per PURR_INTERVAL ticks at most.
            if (!inCombat && purrCd <= 0 && m_21223_() < m_21233_()) {
                purrCd = HajimiConfig.PURR_INTERVAL.get();
                m_5634_(HajimiConfig.PURR_HEAL.get().floatValue());
                net.minecraft.core.particles.ParticleOptions heart = ZcRules.particle("heart");
                if (heart != null) level.m_8767_(heart, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
            }
            // Following only runs without a target, so hunting takes precedence over following.
            if (affection >= HajimiConfig.AFFECT_FOLLOW.get() && m_5448_() == null) {
                followNearestPlayer(level);
            }
            if (ambientCd <= 0 && !inCombat) {
                // The next ambient purr comes 160 to 299 ticks later, and its pitch varies between
                // 0.9 and 1.2.
                ambientCd = 160 + f_19796_.m_188503_(140);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        HajimiSounds.HAJIMI_PURR.get(), SoundSource.NEUTRAL, 0.6f,
                        0.9f + f_19796_.m_188501_() * 0.3f);
            }
        } catch (Throwable ignored) { /* 单 tick 异常不扩散 */ }
    }

    private void followNearestPlayer(ServerLevel level) {
        try {
            ServerPlayer nearest = null;
            // Starting at 256 with a strict comparison ignores any player 256 or more blocks away.
            double dist = 256.0;
            for (ServerPlayer p : level.m_6907_()) {
                if (!p.m_6084_()) continue;
                double d = p.m_20182_().m_82554_(this.m_20182_());
                if (d < dist) { dist = d; nearest = p; }
            }
            if (nearest == null) { followTarget = null; return; }
            followTarget = nearest.m_20148_();
            // Example: a player 30 blocks away gets a new path request on every tick count
            // divisible by 20. At 2 blocks no request is made. At 100 blocks the player is
            // recorded in followTarget but not approached.
            if (dist > 2.5 && dist < 48.0) {
                if (f_19797_ % 20 == 0) {
                    this.m_21573_().m_26519_(nearest.m_20185_(), nearest.m_20186_(), nearest.m_20189_(), 1.0);
                }
            }
        } catch (Throwable ignored) {}
    }

    private void releaseHuff(ServerLevel level) {
        try {
            double range = HajimiConfig.HUFF_RANGE.get();
            // HUFF_ANGLE is the full cone width, so each side allows half of it from the look
            // direction.
            double cone = HajimiConfig.HUFF_ANGLE.get() / 2.0;
            boolean bonus = affection >= HajimiConfig.AFFECT_BONUS.get();
            float dmg = HajimiConfig.HUFF_DAMAGE.get().floatValue()
                    + (bonus ? HajimiConfig.AFFECT_BONUS_DMG.get().floatValue() : 0f);
            // Example: cooldown 40 with bonus reduction 15 gives 25. A reduction of 50 would give
            // -10, which the floor raises to 10.
            huffCd = Math.max(10, HajimiConfig.HUFF_COOLDOWN.get() - (bonus ? HajimiConfig.AFFECT_BONUS_CD.get() : 0));

            net.minecraft.world.phys.Vec3 look = this.m_20154_();
            net.minecraft.world.phys.Vec3 from = this.m_20182_();
            // The box is grown by range on every side, so its corners lie farther than range. The
            // true distance is rechecked below.
            net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(range);
            int hits = 0;
            for (LivingEntity t : level.m_6443_(LivingEntity.class, box,
                    e -> e != null && e.m_6084_() && e != this && !(e instanceof HajimiEntity))) {
                net.minecraft.world.phys.Vec3 toT = t.m_20182_().m_82546_(from);
                double d = toT.m_82553_();
                // Near-zero offsets are skipped because they cannot be normalised into a
                // direction.
                if (d > range || d < 0.0001) continue;
                net.minecraft.world.phys.Vec3 ndir = toT.m_82541_();
                // Clamping keeps rounding error from sending acos outside its domain. The look
                // vector includes pitch, so a target straight ahead gives 0 degrees, while one
                // level with the mob but looked over at 90 degrees gives 90.
                double dot = Math.max(-1.0, Math.min(1.0, look.f_82479_ * ndir.f_82479_ + look.f_82480_ * ndir.f_82480_ + look.f_82481_ * ndir.f_82481_));
                double ang = Math.toDegrees(Math.acos(dot));
                if (ang > cone) continue;
                // 先造成伤害，再按击退抗性施加水平击退
                t.m_6469_(level.m_269111_().m_269425_(), dmg);
                double kbRes = 0;
                AttributeInstance kAtt = t.m_21051_(Attributes.f_22278_);
                if (kAtt != null) kbRes = kAtt.m_22135_();
                // Example: HUFF_KB_HORIZONTAL 1.5 and resistance 0.6 give 0.6. If HUFF_KB_MIN is
                // 0.8, that minimum wins. Resistance of 1 or more zeroes the multiplier, but the
                // minimum still applies. Vertical push ignores resistance.
                double mult = Math.max(0.0, 1.0 - kbRes);
                double kh = Math.max(HajimiConfig.HUFF_KB_MIN.get(), HajimiConfig.HUFF_KB_HORIZONTAL.get() * mult);
                double kv = HajimiConfig.HUFF_KB_VERTICAL.get();
                t.m_20334_(ndir.f_82479_ * kh, kv, ndir.f_82481_ * kh);
                t.m_7292_(new MobEffectInstance(HajimiEffects.HUFF.get(), HajimiConfig.HUFF_DEBUFF_TICKS.get(), 0, false, true, true));
                hits++;
            }
            net.minecraft.core.particles.ParticleOptions cloud = ZcRules.particle("cloud");
            net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
            // Twenty cloud particles are placed at growing distances along randomly rotated
            // horizontal directions inside the cone. With range 6, the last one lands about 4.5
            // blocks out. An end-rod particle is added at every third index, seven in total.
            for (int i = 0; i < 20; i++) {
                double f = i / 20.0;
                double spread = (f_19796_.m_188500_() - 0.5) * Math.toRadians(HajimiConfig.HUFF_ANGLE.get());
                double cs = Math.cos(spread);
                double sn = Math.sin(spread);
                double dx = look.f_82479_ * cs - look.f_82481_ * sn;
                double dz = look.f_82479_ * sn + look.f_82481_ * cs;
                double px = m_20185_() + dx * (0.5 + f * range * 0.7);
                double pz = m_20189_() + dz * (0.5 + f * range * 0.7);
                double py = m_20186_() + 0.6 + (f_19796_.m_188500_() - 0.5) * 0.4;
                if (cloud != null) level.m_8767_(cloud, px, py, pz, 1, dx * 0.1, 0.02, dz * 0.1, 0.0);
                if (rod != null && i % 3 == 0)
                    level.m_8767_(rod, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
            }
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    HajimiSounds.HAJIMI_HUFF.get(), SoundSource.NEUTRAL, 1.0f, 1.3f);
        } catch (Throwable ignored) {}
    }

    // ===== 受击：翻滚躲闪 + 亲密度 + 喷气触发 =====
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        try {
            // Damage whose causing entity is this mob is dropped entirely.
            if (src != null && src.m_7639_() == this) return false;
            boolean isVoid = src != null && src.m_269533_(DamageTypeTags.f_268738_);
            // A roll needs the server side, an expired rollCd, m_20096_ being true and a source
            // without the bypass tag. A successful roll cancels the whole hit. If this block
            // throws, the hit proceeds normally.
            if (!isVoid && !this.m_9236_().f_46443_ && rollCd <= 0 && this.m_20096_()) {
                if (f_19796_.m_188500_() < HajimiConfig.ROLL_DODGE_CHANCE.get().floatValue()) {
                    rollCd = 20;
                    doRollDodge();
                    return false;
                }
            }
        } catch (Throwable ignored) {}
        // The amount passes through ZcRules.capHit before the parent applies it. Affection, combat
        // state and the huff window below only change when the hit lands.
        boolean hurt = super.m_6469_(src, ZcRules.capHit(amount));
        if (hurt && !this.m_9236_().f_46443_) {
            try {
                affection = Math.max(0, affection - HajimiConfig.AFFECT_HURT.get());
                combatTicks = 100;
                // Besides the tag, a source equal to the one from m_269341_ also counts here and
                // opens no huff window.
                boolean isVoid = src != null && (src.m_269533_(DamageTypeTags.f_268738_) || src == this.m_9236_().m_269111_().m_269341_());
                if (!isVoid && src != null && src.m_7639_() != null) {
                    huffTriggerWindow = 5;
                }
                Entity atk = src == null ? null : src.m_7639_();
                // The attacker becomes the target unless it is this mob or another HajimiEntity.
                if (atk instanceof LivingEntity le && le != this && !(atk instanceof HajimiEntity))
                    m_6710_(le);
            } catch (Throwable ignored) {}
        }
        return hurt;
    }

    private void doRollDodge() {
        try {
            if (!(this.m_9236_() instanceof ServerLevel level)) return;
            double dist = HajimiConfig.ROLL_DISTANCE.get();
            // 随机向左或向右横滚（各 50%），并同步翻转动画类型。
            int dir = (f_19796_.m_188500_() < 0.5) ? 1 : 2;
            net.minecraft.world.phys.Vec3 lk = this.m_20154_();
            // These components form a horizontal vector perpendicular to the look. Example:
            // looking along +z, dir 1 gives (-1, 0) and dir 2 gives (1, 0). The speed is half of
            // ROLL_DISTANCE, with a fixed 0.25 upward component.
            double rx = dir == 1 ? -lk.f_82481_ : lk.f_82481_;
            double rz = dir == 1 ? lk.f_82479_ : -lk.f_82479_;
            this.m_20334_(rx * dist * 0.5, 0.25, rz * dist * 0.5);
            // dir 1 and 2 match DODGE_LEFT and DODGE_RIGHT, so the synced type agrees with the
            // direction moved.
            zcTriggerDodge(dir == 1 ? 1 : 2);
            net.minecraft.core.particles.ParticleOptions poof = ZcRules.particle("poof");
            if (poof != null) level.m_8767_(poof, m_20185_(), m_20186_() + 0.3, m_20189_(), 12, 0.3, 0.2, 0.3, 0.05);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    HajimiSounds.HAJIMI_ROLL.get(), SoundSource.NEUTRAL, 0.8f, 1.5f);
        } catch (Throwable ignored) {}
    }

    // ===== 交互：投喂 → 亲密度 =====
    @Override
    protected InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only these three items count as food. Any other item falls through to the parent
        // interaction.
        boolean isFeed = stack.m_41720_() == net.minecraft.world.item.Items.f_42526_
                || stack.m_41720_() == net.minecraft.world.item.Items.f_42527_
                || stack.m_41720_() == net.minecraft.world.item.Items.f_42455_;
        if (!isFeed) return super.m_6071_(player, hand);
        if (!this.m_9236_().f_46443_) {
            // Example: affection 95 with AFFECT_FEED 10 gives 100. The item is kept when the
            // player's f_35937_ ability flag is set.
            affection = Math.min(100, affection + HajimiConfig.AFFECT_FEED.get());
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            if (player instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237113_("哈基米亲密度：" + affection + "/100").m_130940_(ChatFormatting.AQUA), true);
            if (this.m_9236_() instanceof ServerLevel level) {
                net.minecraft.core.particles.ParticleOptions heart = ZcRules.particle("heart");
                if (heart != null) level.m_8767_(heart, m_20185_(), m_20186_() + 1.0, m_20189_(), 8, 0.3, 0.3, 0.3, 0.0);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        HajimiSounds.HAJIMI_EAT.get(), SoundSource.NEUTRAL, 1.0f, 1.2f);
            }
        }
        // For food items, CONSUME is returned on both sides, even though changes happen only on
        // the server.
        return InteractionResult.CONSUME;
    }

    // ===== 声音 =====
    @Override protected SoundEvent m_7515_() { return HajimiSounds.HAJIMI_AMBIENT.get(); }
    @Override protected SoundEvent m_7975_(DamageSource src) { return HajimiSounds.HAJIMI_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return HajimiSounds.HAJIMI_DEATH.get(); }

    // ===== 持久化 =====
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("hajimiAffection", affection);
        // The follow entry is written only when it is non-null, so the loader checks for its
        // presence.
        if (followTarget != null) tag.m_128362_("hajimiFollow", followTarget);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys leave the defaults in place: affection 0 and no follow target.
        if (tag.m_128441_("hajimiAffection")) affection = tag.m_128451_("hajimiAffection");
        if (tag.m_128403_("hajimiFollow")) followTarget = tag.m_128342_("hajimiFollow");
    }
}
