/*
 * A large hostile boss whose server-side living tick drives nearly all of its behaviour. Each tick
 * it re-equips its sword, regenerates, may start a hovering ultimate that fires sword-qi
 * projectiles, and then runs panic fleeing, burst thrusts, sitting and sleeping, stuck escape and
 * weapon pickup, dash, jump and beam combat, a damaging aura and the timed signature skills, in
 * that order. Each skill keeps its own counter in a field, which its tick method decrements and
 * resets when the skill fires. Incoming damage passes immunity, dodge and guard checks before it
 * is halved and capped, and accepted hits then drive retaliation, target locking and the panic
 * streak. Clones are ordinary instances flagged isClone, which skips the signature skills, the
 * aura, the automatic ultimate, stuck escape, weapon pickup and the corpse on death.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.ai.AIController;
import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.ai.AIControlGoal;
import com.ixdaro.guiyi.registry.ModBlocks;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.zerocelem.ZcRules;

import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GuiyiNinjaEntity extends PathfinderMob {

    /**
     * Synced to clients so they can animate the ultimate. tryStartUltimate sets it, and
     * ultimateTick clears it on the tick ultTicks reaches zero.
     */
    private static final EntityDataAccessor<Boolean> ULTIMATE = SynchedEntityData.m_135353_(GuiyiNinjaEntity.class, EntityDataSerializers.f_135035_);
    /** 当前正在播放的动作 style（-1=无）。 */
    private static final EntityDataAccessor<Integer> ATTACK_STYLE = SynchedEntityData.m_135353_(GuiyiNinjaEntity.class, EntityDataSerializers.f_135028_);
    /** 是否处于格挡姿态。 */
    private static final EntityDataAccessor<Boolean> GUARDING = SynchedEntityData.m_135353_(GuiyiNinjaEntity.class, EntityDataSerializers.f_135035_);
    /** 是否处于狂逃。 */
    private static final EntityDataAccessor<Boolean> PANICKING = SynchedEntityData.m_135353_(GuiyiNinjaEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Checked by isIcy at spawn. A position whose biome is in this set or in DESERT_BIOMES uses
     * the ice keep chance, and any other biome uses the other keep chance.
     */
    private static final java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome>> ICE_BIOMES = java.util.Set.of(
            net.minecraft.world.level.biome.Biomes.f_186761_, net.minecraft.world.level.biome.Biomes.f_48182_,
            net.minecraft.world.level.biome.Biomes.f_186757_, net.minecraft.world.level.biome.Biomes.f_186758_,
            net.minecraft.world.level.biome.Biomes.f_186756_, net.minecraft.world.level.biome.Biomes.f_186755_,
            net.minecraft.world.level.biome.Biomes.f_48211_, net.minecraft.world.level.biome.Biomes.f_48172_,
            net.minecraft.world.level.biome.Biomes.f_48148_, net.minecraft.world.level.biome.Biomes.f_48212_,
            net.minecraft.world.level.biome.Biomes.f_48152_);
    /**
     * Second biome set read only by isDesert, and it has the same effect on the spawn keep roll as
     * ICE_BIOMES.
     */
    private static final java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome>> DESERT_BIOMES = java.util.Set.of(
            net.minecraft.world.level.biome.Biomes.f_48203_, net.minecraft.world.level.biome.Biomes.f_48159_,
            net.minecraft.world.level.biome.Biomes.f_48194_, net.minecraft.world.level.biome.Biomes.f_186753_,
            net.minecraft.world.level.biome.Biomes.f_48157_, net.minecraft.world.level.biome.Biomes.f_48158_);

    /**
     * Created once per entity with a back-reference to it and handed out through getAI. Nothing
     * else in this class calls it.
     */
    private final AIController ai = new AIController(this);

    /**
     * Counts up to 40 ticks. Each time it gets there, the mob heals 3 if it is below maximum,
     * which is about 1.5 health per second at 20 ticks per second.
     */
    private int healTimer = 0;
    /**
     * Ultimate state. ultTicks is the number of ticks left, qiLeft the shots left, shotTimer the
     * countdown to the next shot, ultCooldownUntil the absolute tick count before which no new
     * ultimate may start, and ultTargetId the aimed entity's id, or -1 for none.
     */
    private int ultTicks = 0, qiLeft = 0, shotTimer = 0, ultCooldownUntil = 0, ultTargetId = -1;
    private int reviveCount = 0;
    /**
     * cloneSummoned latches after the half-health summon, so there is at most one pair of clones
     * until health climbs back above 85%. isClone is saved to NBT, so a reloaded clone keeps its
     * limits.
     */
    private boolean cloneSummoned = false, isClone = false;
    /**
     * Counts low-health hops that prepare a ground slam. It is capped at 3 and reset to 0 once
     * health is above 85%.
     */
    private int slamUsed = 0;

    // ===== 5大核心技能计时 =====
    private int fingerCannonTimer = 0;     // 弹指剑气炮 CD
    /**
     * Set to 100 when the thunder slash fires, decremented each skillTick, and the slash may fire
     * again once it reaches 0.
     */
    private int thunderSlashCd = 0;         // 雷神断魂斩 CD
    /** 时停凝爪锁定目标ID */
    private int timeCannonLockId = -1;

    // ===== 动作（攻击/格挡/逃跑）计时 =====
    private int attackStartTick = -999;
    /**
     * Set to 70 after a burst thrust and decremented each living tick, so thrusts come at least
     * 3.5 seconds apart.
     */
    private int thrustCd = 0;
    /**
     * Counts down the 14-tick guard pose. On the tick it hits 0 the synced GUARDING flag is
     * cleared.
     */
    private int guardTicks = 0;
    /**
     * Remaining ticks of fleeing. enterPanic sets it to 60, and panicTick decrements it and clears
     * PANICKING at 0.
     */
    private int panicTicks = 0;
    /**
     * Runs only while panicking. Because it starts at or below 0, the first panic tick places a
     * stone right away, and after that one is placed every 12 ticks.
     */
    private int blockStoneCd = 0;
    /**
     * Rises on every hit the mob accepts and is reset by landing a melee hit or by entering panic.
     * At 6 or more, each further accepted hit has a 35% chance to start a panic.
     */
    private int losingStreak = 0;
    /**
     * Horizontal flee direction taken from a normalised vector. panicTick scales it by 12 for the
     * move target, and placeBarrierStone walks against it to put stones behind the mob.
     */
    private double panicDirX = 0, panicDirZ = 1;

    // ===== 飞身燎原击 / 猛虎蓄力 / 坐下-睡觉 =====
    /** 攻击动画时长(tick) */
    public static final int ATTACK_ANIM_TICKS = 16;

    /**
     * Set while rising fast after a low-health hop and consumed on the first grounded skillTick,
     * which then calls doGroundSlam.
     */
    private boolean slamPending = false;              // 起跳后落地触发砸地

    /**
     * Starts at 200, so the first flying dash cannot happen within 10 seconds of creation. The
     * counter keeps dropping below zero while the range check fails, so once it has run out the
     * dash fires on the first tick the target is 10 to 30 blocks away.
     */
    private int fuseDashCd = 200;                     // 飞身燎原击 CD（≈10s）
    /**
     * Same scheme as fuseDashCd, starting at 120 and reset to 160. Once it has run out there is
     * also a 50% roll on every qualifying tick.
     */
    private int fuseChargeCd = 120;                   // 燎原猛虎蓄力冲击 CD（≈6s）
    /**
     * Remaining ticks of sitting after eating. zcPoseSkillTick decrements it, and while it is
     * above 0 the mob counts as sitting and stops moving.
     */
    private int sitTicks = 0;                         // 进食后坐下剩余 tick
    /**
     * True once the mob is close enough to its cached bed at night. It stays true until daylight
     * or until a live target comes within 8 blocks.
     */
    private boolean sleepingNow = false;

    /** 破界爪雷 CD */
    private int clawThunderCd = 80;
    /** 跳跃重砸 计时 */
    private int slamSkillTimer = 200;
    /** 睡觉：锁定的床位置 */
    private int zcSleepBedX = 0, zcSleepBedY = 0, zcSleepBedZ = 0;
    /**
     * Whether the bed coordinates are valid. Daytime clears it, so a new bed search starts each
     * night.
     */
    private boolean zcHasBed = false;
    /** 跳跃重砸 落地待触发 */
    private boolean zcPeriodicSlamPending = false;
    /** 找床冷却 */
    private int zcBedSearchCd = 0;
    /** 攻击动作 style（id） */
    public static final int STYLE_SLASH = 0, STYLE_JUMP = 1, STYLE_HOOK = 2, STYLE_THRUST = 3;
    /**
     * Cycles ground melee through slash, hook and thrust. Only ground hits advance it, so an
     * airborne jump slash does not skip a step.
     */
    private int styleCursor = 0; // 地面普攻轮换 斩→探爪→突刺

    // ===== 零星·武器嘴 / 卡墙逃拔 / 找武器 =====
    private boolean zcHasWeaponMouth = false;   // 嘴里是否叼着武器
    /**
     * Sum of the picked-up weapon's attack modifiers, at least 2. It is added flat to melee damage
     * after the style multipliers and to dash damage, and it is saved to NBT, so the bonus
     * survives a reload.
     */
    private float zcMouthWeaponDmg = 0f;        // 嘴里武器的伤害加成
    /**
     * Weapon scans run every 20 ticks until one weapon is held, and after that never again.
     */
    private int zcWeaponSearchCd = 0;           // 找武器冷却
    /**
     * Consecutive grounded ticks with almost no horizontal movement. Reaching 12 triggers the
     * block-blasting escape.
     */
    private int zcStuckTicks = 0;               // 卡墙检测
    /**
     * Set to 40 after an escape blast. While it is above 0, stuck detection is off and the counter
     * stays at 0.
     */
    private int zcEscapeCd = 0;                 // 逃拔触发冷却
    /**
     * Position from the previous zcSmartTick. Clones still update it every tick, even though they
     * skip the stuck logic.
     */
    private double zcLastX = 0, zcLastZ = 0;    // 上 tick 坐标

    // ===== 聪明/战斗：方向性打击 + 碎地 =====
    private int zcWallCd = 0;                    // 受击起矿石墙冷却
    /**
     * Set to 60 when a dash resolves, not when it starts.
     */
    private int zcDashCd = 0;
    /**
     * True from the dash launch until zcResolveDash runs.
     */
    private boolean zcDashPending = false;
    /**
     * Upper limit of 12 ticks on a dash. The dash resolves when this runs out or when the target
     * comes within about 2 blocks, whichever happens first.
     */
    private int zcDashTimer = 0;
    /**
     * Set to 70 when a jump strike lands.
     */
    private int zcJumpCd = 0;
    /**
     * True from the jump strike's launch until the first grounded combat tick, which then applies
     * the landing damage.
     */
    private boolean zcJumpPending = false;

    // ===== 光线 / 绝境 / 神级苹果 =====
    private int zcBeamTicks = 0;                 // 光线照射剩余 tick
    /**
     * Set to 240 whenever a 40-tick beam starts, so beam starts are at least 240 ticks apart.
     */
    private int zcBeamCd = 0;
    /**
     * Set to 300 by the desperation shockwave and decremented in zcCombatTick. It is not what
     * gates the shockwave; zcShockArmed is.
     */
    private int zcShockCd = 0;                   // 绝境震荡 CD
    /**
     * The shockwave fires when health is below 10% and this is true. Firing clears it, and it is
     * re-armed once health goes above 30%, so one wave fires per deep dip.
     */
    private boolean zcShockArmed = true;        // 绝境震荡是否可用
    /**
     * Recomputed from the live target on every combat tick that is not spent sitting or sleeping.
     */
    private int zcEnemyTier = 0;                 // 敌人实力（0平庸,1中,2强,3顶尖）
    /**
     * Set to 200 after eating an enchanted golden apple. While it is above 0 the mob reports pose
     * 3 and stops moving.
     */
    private int zcProneTicks = 0;                // 吃神级苹果后躺下剩余 tick
    /**
     * Set to 80 after a disengage jump, so at most one backstep happens every 4 seconds.
     */
    private int zcDisengageCd = 0;
    /**
     * The apple scan runs every 31 ticks. The counter is set to 30 after a scan, and the 30 ticks
     * spent counting it down each return early.
     */
    private int zcAppleSearchCd = 0;

    // ===== 战斗域：反噬/冰刺/闪雷锁链/神力 =====
    private int zcCounterCd = 0, zcFieldCd = 0, zcIceSpikeCd = 0, zcChainCd = 0, zcBuffCd = 0;

    /**
     * Public read of whether a weapon is held in the mouth, for code outside this class.
     */
    public boolean zcHasMouthWeapon() {
        return zcHasWeaponMouth;
    }

    public boolean isClone() { return isClone; }

    public void setClone(boolean isClone) { this.isClone = isClone; }

    /**
     * Both the base constructor and this one run for every instance, clones included.
     */
    public GuiyiNinjaEntity(EntityType<? extends GuiyiNinjaEntity> type, Level level) {
        super(type, level);
        // The same call is repeated after spawn finalisation and on each new clone.
        this.m_21530_();
        this.f_21364_ = 25;
    }

    // 碰撞盒 1.8×2.2，与姿态无关
    private static final net.minecraft.world.entity.EntityDimensions BIG_DIMS =
            net.minecraft.world.entity.EntityDimensions.m_20395_(1.8f, 2.2f);

    /**
     * Returns one 1.8 by 2.2 box for every pose, so sitting or lying down does not shrink the
     * hitbox.
     */
    @Override
    public net.minecraft.world.entity.EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
        return BIG_DIMS;
    }

    public AIController getAI() { return ai; }

    /**
     * Default attribute values registered for the entity type. applyConfigStats later replaces
     * health and attack with config-derived numbers and writes the remaining five back to these
     * same defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Seven attributes in total. The first, at 225, is the one applyConfigStats scales from
        // the config health, and the third, at 21, is the one it derives from the config melee
        // damage.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 225.0)
                .m_22268_(Attributes.f_22279_, 0.42).m_22268_(Attributes.f_22281_, 21.0).m_22268_(Attributes.f_22283_, 1.7).m_22268_(Attributes.f_22278_, 0.75).m_22268_(Attributes.f_22284_, 16.0).m_22268_(Attributes.f_22285_, 55.0);
    }
    
    /**
     * Called only from spawn finalisation. Clones built in summonClones skip it and keep the type
     * defaults until their own 40 and 8 overrides.
     */
    private void applyConfigStats() {
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        // Config health times 1.25, so a configured 100 gives 125.
        if (hp != null) hp.m_22100_(NinjaConfig.MAX_HEALTH.get() * 1.25);
        
        AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        // Config melee damage plus 6, so a configured 15 gives 21. m_7327_ starts the boss's own
        // melee from the config value, so this attribute feeds dash damage instead.
        if (atk != null) atk.m_22100_(NinjaConfig.NORMAL_DAMAGE.get() + 6.0);
        
        AttributeInstance spd = this.m_21051_(Attributes.f_22279_);
        if (spd != null) spd.m_22100_(0.42);
        
        AttributeInstance str = this.m_21051_(Attributes.f_22283_);
        if (str != null) str.m_22100_(1.7);
        
        AttributeInstance kb = this.m_21051_(Attributes.f_22278_);
        if (kb != null) kb.m_22100_(0.75);
        
        AttributeInstance flw = this.m_21051_(Attributes.f_22284_);
        if (flw != null) flw.m_22100_(16.0);
        
        AttributeInstance jmp = this.m_21051_(Attributes.f_22285_);
        if (jmp != null) jmp.m_22100_(55.0);

        // Sets current health to the new maximum, so a freshly spawned mob starts full under the
        // config values.
        this.m_21153_(this.m_21233_());
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11785_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_11791_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11787_; }

    /**
     * The lower number wins when goals compete. AIControlGoal outranks melee, and eating outranks
     * wandering and looking around.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new AIControlGoal(this));
        this.f_21345_.m_25352_(2, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.15, true));
        this.f_21345_.m_25352_(3, new com.ixdaro.guiyi.entity.ai.EatAppleGoal(this));
        // 次为巡游（杀完接着到处找）
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.85));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Retaliation comes first in target selection. The nearest-target goal only considers Mob
        // subclasses, so players become targets only by hurting the mob or through
        // aiAttackNearest.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // 锁定附近的 Mob 追击
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, 12, true, false, o -> this.isValidPrey((LivingEntity) o)));
    }

    /**
     * 判断一个活体是否值得追击：排除自身、同族与盔甲架，且须存活、非旁观者。
     */
    private boolean isValidPrey(LivingEntity e) {
        // Any exception while inspecting a candidate counts as not prey, so one odd entity cannot
        // break target selection.
        try {
            if (e == this) return false;
            if (e instanceof GuiyiNinjaEntity) return false;
            if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return false;
            return e.m_6084_() && !e.m_5833_();
        } catch (Throwable ex) { return false; }
    }

    /**
     * Registers the four synced values with their defaults. ATTACK_STYLE starts at -1, meaning no
     * style is playing.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ULTIMATE, false);
        this.f_19804_.m_135372_(ATTACK_STYLE, -1);
        this.f_19804_.m_135372_(GUARDING, false);
        this.f_19804_.m_135372_(PANICKING, false);
    }

    public boolean isUltimating() { return this.f_19804_.m_135370_(ULTIMATE); }
    /**
     * Private, so only the ultimate start and end change the synced flag.
     */
    private void setUltimating(boolean v) { this.f_19804_.m_135381_(ULTIMATE, v); }
    /** 当前播放中的动作 style（-1=无）。 */
    public int getAttackStyle() { return this.f_19804_.m_135370_(ATTACK_STYLE); }
    /** 动作开始的 tickCount（距 f_19797_ 算进度）。 */
    public int getAttackStartTick() { return this.attackStartTick; }
    /**
     * Read from synced data, so clients see the guard pose that m_6469_ sets on the server.
     */
    public boolean isGuarding() { return this.f_19804_.m_135370_(GUARDING); }
    public boolean isPanicking() { return this.f_19804_.m_135370_(PANICKING); }

    /** 姿态 ID：0=站、2=坐下、3=睡觉/躺下。 */
    public int zcGetPose() {
        // The checks run in priority order. Sleeping and lying after an apple both report 3, and
        // sitting reports 2 only when neither of them is active.
        if (sleepingNow) return 3;
        if (zcProneTicks > 0) return 3;
        if (sitTicks > 0) return 2;
        return 0;
    }

    /** 进食后坐下 6~10 秒。 */
    public void zcNotifyAte() {
        // Server side only. It gives 120 plus 0 to 79, so 120 to 199 ticks, about 6 to 10 seconds.
        if (!this.m_9236_().f_46443_) sitTicks = 120 + new java.util.Random().nextInt(80);
    }
    /** 是否正在坐下/睡觉（AI 暂停行动）。 */
    public boolean zcIsSittingOrSleeping() { return sitTicks > 0 || sleepingNow || zcProneTicks > 0; }

    /**
     * Writes the synced style and records the tick it began. tickAttackStyle uses that tick to
     * clear the style once the animation window has passed.
     */
    private void playAttackStyle(int style) {
        this.f_19804_.m_135381_(ATTACK_STYLE, style);
        this.attackStartTick = this.f_19797_;
    }

    private void tickAttackStyle() {
        // Clears the style once more than 18 ticks have passed. A style started on tick 100 is
        // reset on tick 119.
        if (this.f_19804_.m_135370_(ATTACK_STYLE) >= 0 && (this.f_19797_ - this.attackStartTick) > 18) {
            this.f_19804_.m_135381_(ATTACK_STYLE, -1);
        }
    }

    @Override
    protected void m_213945_(RandomSource r, DifficultyInstance d) {
        // Every newly populated mob gets the custom sword in its main hand.
        this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WEIXIN_SWORD.get()));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only on the server. Clients just run the base living tick.
        if (this.m_9236_().f_46443_) return;
        // If anything other than the custom sword is in the main hand, a fresh sword replaces it,
        // so losing or swapping the weapon never lasts.
        if (!this.m_21120_(InteractionHand.MAIN_HAND).m_150930_(ModItems.WEIXIN_SWORD.get())) {
            this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WEIXIN_SWORD.get()));
        }
        if (++this.healTimer >= 40) {
            this.healTimer = 0;
            // Heals only when below maximum, so the timer still resets at full health.
            if (this.m_21223_() < this.m_21233_()) this.m_5634_(3.0F);
        }
        // 低血且冷却结束时自动放大招
        if (!this.isClone && this.ultTicks <= 0 && this.f_19797_ >= this.ultCooldownUntil) {
            // Health as a fraction of maximum. With the config ratio at 0.4, a mob at 80 of 225
            // health (0.36) qualifies.
            double r = this.m_21223_() / this.m_21233_();
            LivingEntity tgt = this.m_5448_();
            if (tgt != null && tgt.m_6084_() && r <= NinjaConfig.LOW_HP_RATIO.get()) {
                // tryStartUltimate repeats the cooldown check and records the target. Clones skip
                // this automatic start.
                tryStartUltimate(tgt);
            }
        }
        // Runs even when no ultimate is active, because it returns immediately when ultTicks is 0.
        this.ultimateTick();
        this.tickAttackStyle();
        if (this.thrustCd > 0) this.thrustCd--;
        // The guard counter is decremented only while positive, and the synced flag is cleared on
        // the exact tick it reaches 0.
        if (this.guardTicks > 0 && --this.guardTicks == 0) this.f_19804_.m_135381_(GUARDING, false);

        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s) {
            // The per-tick helpers run in a fixed order. Panic movement goes first, and
            // zcPoseSkillTick stops navigation before the combat helpers, so a sitting mob does
            // not drift.
            panicTick(s);
            tryBurstThrust(s, this.m_5448_());
            zcPoseSkillTick(s);
            zcSmartTick(s);
            zcCombatTick(s);
            zcFieldTick(s);
        }
        // Signature skills run last and do their own server and clone checks.
        skillTick();
    }

    private void zcFieldTick(net.minecraft.server.level.ServerLevel s) {
        // These cooldowns are decremented before the clone check, so clones still count down the
        // counter-attack cooldown that m_6469_ uses.
        if (zcCounterCd > 0) zcCounterCd--;
        if (zcIceSpikeCd > 0) zcIceSpikeCd--;
        if (zcChainCd > 0) zcChainCd--;
        if (zcBuffCd > 0) zcBuffCd--;

        // Clones get neither the buffs nor the aura.
        if (this.isClone) return;
        // 常驻抗性/吸收 Buff
        if (zcBuffCd <= 0) {
            // Refreshed every 40 ticks with a 100-tick duration, so both effects overlap and never
            // lapse while the boss ticks.
            zcBuffCd = 40;
            // Amplifier 1 is the second level of the effect.
            this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("resistance"), 100, 1, false, true));
            this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("absorption"), 100, 1, false, true));
        }
        // Every third tick, three particles 120 degrees apart orbit at radius 3 and heights 0.6,
        // 1.1 and 1.6. The phase grows 0.35 radians per tick, so each drawing is rotated 1.05
        // radians from the previous one.
        if (this.f_19797_ % 3 == 0) {
            double a = this.f_19797_ * 0.35;
            for (int i = 0; i < 3; i++) {
                double rr = a + i * Math.PI * 2 / 3;
                s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_,
                        this.m_20185_() + Math.cos(rr) * 3.0, this.m_20186_() + 0.6 + i * 0.5, this.m_20189_() + Math.sin(rr) * 3.0,
                        1, 0, 0, 0, 0);
            }
        }

        // Pre-decrement from 0 gives -1, so the first aura pulse happens immediately and later
        // pulses come every 40 ticks.
        if (--zcFieldCd > 0) return;
        zcFieldCd = 40;
        // 雷域：周围非玩家生物 减速/挖掘疲劳/虚弱 + 额外伤害
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(6.0);
        // Players, other ninjas, spectators and dead entities are excluded, so only non-player
        // mobs take the aura.
        java.util.List<LivingEntity> li = s.m_6443_(LivingEntity.class, b, e -> e != this && e.m_6084_() && !e.m_5833_() && !(e instanceof GuiyiNinjaEntity) && !(e instanceof net.minecraft.world.entity.player.Player));
        int dong = 0;
        for (LivingEntity e : li) {
            dong++;
            // Amplifier 4 on the first effect is its fifth level, and 2 on mining fatigue is its
            // third. Every effect lasts 60 ticks, longer than the 40-tick pulse, so they stay on
            // while a victim remains in range.
            e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("slowness"), 60, 4, false, true));
            e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("mining_fatigue"), 60, 2, false, true));
            e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("weakness"), 60, 0, false, true));
            e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 60, 0, false, true));
            // Uses the self-sourced damage from zcTrueDamage, 5 per pulse, with no lightning,
            // frost or block breaking attached.
            e.m_6469_(this.zcTrueDamage(), 5.0f);
            // The 50% roll is made separately for each victim.
            if (f_19796_.m_188500_() < 0.5) this.strikeLightning(s, e.m_20182_());
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 8, 0.25, 0.4, 0.25, 0.05);
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + 0.4, e.m_20189_(), 6, 0.25, 0.3, 0.25, 0.03);
        }
        // The ring at radius 5 and the sound play only when at least one victim was found.
        if (dong > 0) {
            for (int i = 0; i < 20; i++) {
                double rr = i / 20.0 * Math.PI * 2;
                s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, this.m_20185_() + Math.cos(rr) * 5.0, this.m_20186_() + 0.3, this.m_20189_() + Math.sin(rr) * 5.0, 1, 0, 0, 0, 0);
            }
            s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 1.25f);
        }
    }

    /**
     * Signature skills run in this order: finger cannon, flying dash, tiger charge, resets, clone
     * summon, hop slam, time cannon and thunder slash. All read the same target and health ratio,
     * taken once at the start.
     */
    private void skillTick() {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s)) return;
        // Clones never reach any skill below.
        if (this.isClone) return; // 分身不放大技，只原生攻击
        LivingEntity t = this.m_5448_();
        double r = this.m_21223_() / this.m_21233_();

        // ===== 5大核心技能自动释放 =====
        // 弹指剑气炮 每 20s
        if (--this.fingerCannonTimer <= 0) {
            // Reset to 400 whether or not it fires. If the target is more than 40 blocks away, or
            // missing, on that tick, the next attempt is 20 seconds later.
            this.fingerCannonTimer = 400;
            // 1600 is 40 squared, but the beam itself only samples 16 blocks along its line.
            if (t != null && t.m_6084_() && this.m_20280_(t) < 1600) fireFingerCannon(s, t);
        }
        // 雷神断魂斩 每 5s
        if (this.thunderSlashCd > 0) this.thunderSlashCd--;
        // 飞身燎原击（自动往目标猛冲一段）
        if (--this.fuseDashCd <= 0 && t != null && t.m_6084_()
                && this.m_20280_(t) > 100 && this.m_20280_(t) < 900 && this.m_20096_()) {
            // Fires at a distance of 10 to 30 blocks (squared 100 to 900) while on the ground.
            this.fuseDashCd = 240; fuseDash(s, t);
        }
        // 燎原猛虎蓄力冲击
        if (--this.fuseChargeCd <= 0 && t != null && t.m_6084_()
                && this.m_20280_(t) > 16 && this.m_20280_(t) < 196 && this.m_20096_() && f_19796_.m_188500_() < 0.5) {
            // Fires at a distance of 4 to 14 blocks (squared 16 to 196).
            this.fuseChargeCd = 160; fuseCharge(s, t);
        }
        // 血量回到 85% 以上时重置状态
        if (r > 0.85) { cloneSummoned = false; slamUsed = 0; zcShockArmed = true; }

        // 半血召唤分身
        if (!cloneSummoned && r <= 0.5 && t != null && t.m_6084_()) {
            // Latched before spawning, so the pair appears once per drop below half health.
            cloneSummoned = true;
            summonClones(s, t);
        }
        // 近身起跳，为砸地做准备
        if (r <= 0.7 && slamUsed < 3 && this.m_20096_() && t != null && t.m_6084_() && this.m_20280_(t) < 16 && f_19797_ % 60 == 0) {
            // A hop happens at or below 70% health, on the ground, within 4 blocks, and only on
            // ticks that are multiples of 60. slamUsed caps it at 3 per recovery.
            slamUsed++;
            // 0.95 upward is above the 0.5 threshold that marks a pending slam on the next
            // airborne tick.
            this.m_20334_(0, 0.95, 0); this.f_19812_ = true;
            this.m_5496_(net.minecraft.sounds.SoundEvents.f_11862_, 1.0f, 1.4f);
        } else if (!this.m_20096_() && this.m_20184_().f_82480_ < -0.2 && slamPending) {
            // 下落中（落地执行在下段）
        }
        // 落地砸地
        if (slamPending && this.m_20096_()) { slamPending = false; doGroundSlam(s); }
        // 上升中标记待砸地
        if (!this.m_20096_() && this.m_20184_().f_82480_ > 0.5 && r <= 0.7 && slamUsed > 0) {
            // Any jump rising faster than 0.5 qualifies while health is at most 70% and a hop has
            // been used, including the leap-slam and jump-strike launches.
            slamPending = true;
        }
        // 三成血以下：时停凝爪追击
        if (r <= 0.3 && t != null && t.m_6084_()) {
            // Records the locked target's id. Only this method reads or writes it.
            if (timeCannonLockId != t.m_19879_()) timeCannonLockId = t.m_19879_();
            // At or below 30% health a time cannon fires every 10 ticks for as long as the target
            // lives.
            if (f_19797_ % 10 == 0) fireTimeCannon(s, t);
        } else timeCannonLockId = -1;
        // 雷神断魂斩
        if (thunderSlashCd <= 0 && t != null && t.m_6084_() && this.m_20280_(t) < 36 && f_19796_.m_188500_() < 0.3) {
            // Once ready, the slash has a 30% chance per tick while the target is within 6 blocks
            // (squared 36).
            thunderSlashCd = 100; thunderSlash(s, t);
        }

    }

    /** 登场：雷暴天气 + 周围雷击 + 光环粒子。 */
    public void arrivalStorm(net.minecraft.server.level.ServerLevel s) {
        // Client-side calls return, because the weather, damage and particles all act on the
        // server level.
        if (this.m_9236_().f_46443_) return;
        // Sets the server weather to a storm for 6000 ticks, about 5 minutes.
        s.m_8606_(0, 6000, true, true);
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(4.0);
        // Everything alive within 4 blocks is hit for 20, players and other ninjas included.
        // m_6469_ refuses damage attributed to a ninja, so ninjas take none.
        for (LivingEntity e : s.m_6443_(LivingEntity.class, b, e -> e.m_6084_() && e != this)) {
            thunderHit(s, e, 20f);
        }
        // Eight rings at radii 0.5 to 4.0, 24 particles each, 192 in total.
        for (int l = 1; l <= 8; l++) {
            double r = l * 0.5;
            for (int i = 0; i < 24; i++) {
                double a = i / 24.0 * Math.PI * 2;
                s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.2, this.m_20189_() + Math.sin(a) * r, 1, 0, 0, 0, 0.05);
            }
        }
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 0.8f);
    }

    private void summonClones(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        for (int i = 0; i < 2; i++) {
            // Each clone is a full instance of this class. The overrides below replace the type
            // defaults before it is added to the world.
            GuiyiNinjaEntity clone = new GuiyiNinjaEntity(ModEntities.GUIYI_NINJA.get(), s);
            double a = f_19796_.m_188500_() * Math.PI * 2;
            // Each clone lands at its own random angle, 1.6 blocks from the boss, at the boss's
            // height.
            clone.m_6034_(this.m_20185_() + Math.cos(a) * 1.6, this.m_20186_(), this.m_20189_() + Math.sin(a) * 1.6);
            // 分身：40HP/8攻，不放大技
            var h = clone.m_21051_(Attributes.f_22276_);
            if (h != null) h.m_22100_(40.0);
            var atk = clone.m_21051_(Attributes.f_22281_);
            if (atk != null) atk.m_22100_(8.0);
            // Fills the clone's health to the new 40 maximum.
            clone.m_21153_(clone.m_21233_());
            clone.m_6710_(t);
            // Flagged before being added, so even the clone's first tick already skips the skills
            // reserved for the boss.
            clone.setClone(true);
            clone.m_6593_(net.minecraft.network.chat.Component.m_237113_("零星·分身"));
            clone.m_21530_();
            s.m_7967_(clone);
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, clone.m_20185_(), clone.m_20186_() + 1, clone.m_20189_(), 20, 0.4, 0.6, 0.4, 0.1);
        }
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12049_, 1.2f, 0.7f);
    }

    // ================= 睡觉/坐下 + 跳跃重砸 + 爪雷 =================
    private void zcPoseSkillTick(net.minecraft.server.level.ServerLevel s) {
        // 坐下倒计时
        if (sitTicks > 0) sitTicks--;
        // 夜晚找床睡觉
        zcSleepLogic(s);
        // 坐下/睡觉时停止移动
        if (zcIsSittingOrSleeping()) { this.m_21573_().m_26573_(); this.m_20334_(0, this.m_20184_().f_82480_, 0); }

        // The target is read after zcSleepLogic has run, and zcPose includes a sleep that just
        // started this tick.
        LivingEntity t = this.m_5448_();
        boolean zcPose = zcIsSittingOrSleeping();

        // —— 跳跃重砸 落地待触发 ——
        if (zcPeriodicSlamPending && this.m_20096_()) { zcPeriodicSlamPending = false; zcDoPeriodicSlam(s); }
        // 破界爪雷
        if (clawThunderCd > 0) clawThunderCd--;
        // Once ready, there is a 20% chance per tick within 6 blocks. It is suppressed while
        // sitting or sleeping, and while a leap slam is airborne.
        if (!zcPose && !zcPeriodicSlamPending && clawThunderCd <= 0 && t != null && t.m_6084_() && this.m_20280_(t) < 36 && f_19796_.m_188501_() < 0.2f) {
            zcClawThunder(s);
        }
        // 跳跃重砸 每 10s
        if (--slamSkillTimer <= 0) {
            // Reset every 200 ticks whether or not the leap happens, so a failed check waits
            // another 10 seconds.
            slamSkillTimer = 200;
            // Requires the target within 8 blocks, solid ground underfoot, and a 50% roll.
            if (!zcPose && !zcPeriodicSlamPending && t != null && t.m_6084_() && this.m_20280_(t) < 64 && this.m_20096_() && f_19796_.m_188501_() < 0.5f) zcLeapSlam(t);
        }
    }

    /** 破界爪雷：向前方扇形劈开地面，并雷击范围内的生物。 */
    private void zcClawThunder(net.minecraft.server.level.ServerLevel s) {
        // The cooldown is set first. fwd is the look direction flattened to horizontal, and right
        // is that direction turned 90 degrees, the two used to lay out the fan.
        clawThunderCd = 160;
        playAttackStyle(STYLE_HOOK);
        this.m_6674_(InteractionHand.MAIN_HAND);
        net.minecraft.world.phys.Vec3 eye = this.m_146892_();
        net.minecraft.world.phys.Vec3 look = this.m_20154_();
        net.minecraft.world.phys.Vec3 fwd = new net.minecraft.world.phys.Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-fwd.f_82481_, 0, fwd.f_82479_);

        // —— 前方 5 格扇形破坏方块 ——
        for (int step = 1; step <= 5; step++) {
            // Row step has 2·step+1 columns spaced 0.75 apart, so the rows hold 3, 5, 7, 9 and 11
            // columns, 35 in all.
            for (int w = -step; w <= step; w++) {
                net.minecraft.world.phys.Vec3 base = eye.m_82549_(fwd.m_82490_(step)).m_82549_(right.m_82490_(w * 0.75));
                // Three samples per column at 0.2, 0.8 and 1.4 below eye height, so the cut
                // follows eye level, not the ground.
                for (int depth = 0; depth <= 2; depth++) {
                    net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274446_(base.m_82520_(0, -depth * 0.6 - 0.2, 0));
                    net.minecraft.world.level.block.state.BlockState st = s.m_8055_(bp);
                    float h = st.m_60800_(s, bp);
                    boolean center = (w == 0);
                    // Air and blocks with negative hardness are skipped in every column, including
                    // the centre line.
                    if (st.m_60795_() || h < 0) continue;
                    if (!center && h >= 50) continue;   // 中线不限硬度，两侧只破硬度 < 50 的方块
                    s.m_46961_(bp, false);
                }
            }
        }
        // 前方 6 格范围内雷击
        net.minecraft.world.phys.Vec3 tip = eye.m_82549_(fwd.m_82490_(6)).m_82520_(0, 1.0, 0);
        // Box spanning from the eyes to a point 6 ahead and 1 up, grown by 2.4. Every living
        // entity inside gets a 20-damage thunder hit.
        net.minecraft.world.phys.AABB tb = new net.minecraft.world.phys.AABB(eye, tip).m_82400_(2.4);
        for (LivingEntity e : s.m_6443_(LivingEntity.class, tb, e -> e.m_6084_() && e != this)) thunderHit(s, e, 20f);
        // Forty-four particles at 1 to 5 blocks ahead, with sideways spread proportional to
        // distance, so they form a widening cone.
        for (int i = 0; i < 44; i++) {
            double d = 1 + f_19796_.m_188500_() * 4;
            double rr = (f_19796_.m_188501_() - 0.5) * 1.3 * d;
            net.minecraft.world.phys.Vec3 p = eye.m_82549_(fwd.m_82490_(d)).m_82549_(right.m_82490_(rr));
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05, 0.05, 0.05, 0.06);
        }
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 1.7f, (float) (0.7 + f_19796_.m_188500_() * 0.2));
    }

    /** 朝目标跳再重砸（落地触发范围伤害）。 */
    private void zcLeapSlam(LivingEntity t) {
        // Full 3D direction normalised but only its horizontal parts used, so a target above or
        // below shortens the horizontal push.
        net.minecraft.world.phys.Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        this.m_20334_(d.f_82479_ * 0.95, 0.92, d.f_82481_ * 0.95); this.f_19812_ = true;
        // The landing effect waits for zcPoseSkillTick to see the mob grounded again.
        zcPeriodicSlamPending = true;
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_11862_, 1.0f, 1.3f);
    }

    /** 跳跃重砸落地：破坏脚下 3×3 一层方块 + 范围伤害。 */
    private void zcDoPeriodicSlam(net.minecraft.server.level.ServerLevel s) {
        // Breaks the 3 by 3 layer one below the feet block, but only blocks with hardness from 0
        // up to 50, excluding 50.
        net.minecraft.core.BlockPos bp = this.m_20183_();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            net.minecraft.core.BlockPos q = bp.m_7918_(dx, -1, dz);
            net.minecraft.world.level.block.state.BlockState st = s.m_8055_(q);
            float h = st.m_60800_(s, q);
            if (!st.m_60795_() && h >= 0 && h < 50) s.m_46961_(q, false);
        }
        // Box covering a 3 by 3 footprint, two blocks tall, centred on the feet block. Each entity
        // in it takes a 10-damage thunder hit.
        net.minecraft.world.phys.AABB b = new net.minecraft.world.phys.AABB(bp.m_123341_() - 1, bp.m_123342_(), bp.m_123343_() - 1, bp.m_123341_() + 2, bp.m_123342_() + 2, bp.m_123343_() + 2);
        for (LivingEntity e : s.m_6443_(LivingEntity.class, b, e -> e.m_6084_() && e != this)) thunderHit(s, e, 10f);
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 18, 0.5, 0.3, 0.5, 0.15);
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.8f);
    }

    /** 夜晚找床睡觉；目标在附近时不睡。 */
    private void zcSleepLogic(net.minecraft.server.level.ServerLevel s) {
        // Day time wrapped to one day. Night here is 13000 to 22999.
        long dayTime = s.m_6106_().m_6792_() % 24000;
        boolean night = dayTime >= 13000 && dayTime < 23000;
        LivingEntity t = this.m_5448_();
        // 64 is 8 squared. A living target that close prevents sleep, but the cached bed is kept.
        boolean hostileNear = t != null && t.m_6084_() && this.m_20280_(t) < 64;

        // Daylight wakes the mob and forgets the bed, so each night starts a fresh search.
        if (!night) { sleepingNow = false; zcHasBed = false; return; }
        if (hostileNear) { sleepingNow = false; return; }
        if (!zcHasBed) {
            net.minecraft.core.BlockPos bed = zcFindBed(s, this.m_20183_());
            // With no bed in range the method returns, and the search repeats on the next tick.
            if (bed == null) return;
            // The coordinates are copied into plain ints right away, so only these fields carry
            // the bed between ticks.
            zcSleepBedX = bed.m_123341_(); zcSleepBedY = bed.m_123342_(); zcSleepBedZ = bed.m_123343_();
            zcHasBed = true;
        }
        // Horizontal squared distance to the bed's block centre. Height is ignored.
        double d2 = (this.m_20185_() - (zcSleepBedX + 0.5)) * (this.m_20185_() - (zcSleepBedX + 0.5)) + (this.m_20189_() - (zcSleepBedZ + 0.5)) * (this.m_20189_() - (zcSleepBedZ + 0.5));
        // 3.2 squared is about 1.79 blocks. Beyond that the mob walks to the bed; within it, it
        // falls asleep where it stands.
        if (d2 > 3.2) {
            // 走向床
            this.m_21573_().m_26519_(zcSleepBedX + 0.5, zcSleepBedY, zcSleepBedZ + 0.5, 1.0);
        } else {
            sleepingNow = true;
        }
    }

    private net.minecraft.core.BlockPos zcFindBed(net.minecraft.server.level.ServerLevel s, net.minecraft.core.BlockPos c) {
        // Scans a 21 by 9 by 21 block box around the mob, 3969 positions.
        int R = 10;
        for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.m_121940_(c.m_7918_(-R, -4, -R), c.m_7918_(R, 4, R))) {
            // Returns the first bed in iteration order, which is not necessarily the nearest.
            if (s.m_8055_(bp).m_60734_() instanceof net.minecraft.world.level.block.BedBlock) return bp;
        }
        return null;
    }

    /** 砸地：破坏脚下 2×2 方块 + 范围雷击。 */
    private void doGroundSlam(net.minecraft.server.level.ServerLevel s) {
        // Starts from the block directly below the feet.
        net.minecraft.core.BlockPos bp = this.m_20183_().m_7495_();
        // dx and dz run over -1 and 0 only, so the slam covers that block and its neighbours
        // toward negative x and z, a 2 by 2 patch.
        for (int dx = -1; dx <= 0; dx++) for (int dz = -1; dz <= 0; dz++) {
            net.minecraft.core.BlockPos q = bp.m_7918_(dx, 0, dz);
            net.minecraft.world.level.block.state.BlockState st = s.m_8055_(q);
            // Skips air, unbreakable blocks (negative hardness) and anything with hardness 50 or
            // more.
            if (st.m_60795_() || st.m_60800_(s, q) < 0 || st.m_60800_(s, q) >= 50) continue;
            s.m_46961_(q, false);
        }
        // Box two blocks tall over the same 2 by 2 patch. Entities in it take 24-damage thunder
        // hits.
        net.minecraft.world.phys.AABB b = new net.minecraft.world.phys.AABB(bp.m_123341_() - 1, bp.m_123342_(), bp.m_123343_() - 1, bp.m_123341_() + 1, bp.m_123342_() + 2, bp.m_123343_() + 1);
        for (LivingEntity e : s.m_6443_(LivingEntity.class, b, e -> e.m_6084_() && e != this)) {
            thunderHit(s, e, 24f);
        }
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.4, 0.3, 0.4, 0.1);
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.9f);
    }

    // 弹指剑气炮：朝目标发射穿透光线
    private void fireFingerCannon(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        // Fires from the eyes toward the target's mid-height.
        net.minecraft.world.phys.Vec3 from = this.m_146892_();
        net.minecraft.world.phys.Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
        net.minecraft.world.phys.Vec3 d = to.m_82546_(from).m_82541_();
        // 沿途逐格破坏软方块并雷击
        for (int i = 1; i <= 16; i++) {
            // Sixteen samples one block apart along the line.
            net.minecraft.world.phys.Vec3 p = from.m_82549_(d.m_82490_(i * 1.0));
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274446_(p);
            net.minecraft.world.level.block.state.BlockState st = s.m_8055_(bp);
            float h = st.m_60800_(s, bp);
            // Only soft blocks, with hardness from 0 up to 5, excluding 5, are broken along the
            // way.
            if (!st.m_60795_() && h >= 0 && h < 5) s.m_46961_(bp, false);
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.02, 0.02, 0.02, 0.02);
            // An entity overlapping several sample boxes is passed to thunderHit once per sample.
            for (LivingEntity e : s.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(p, p).m_82400_(0.7), e -> e.m_6084_() && e != this)) {
                thunderHit(s, e, 6f);
            }
        }
        this.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12089_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.5f);
    }

    public boolean dodgeRoll() {
        // Public. m_6469_ calls it for grounded hits not in the excluded tag, giving a 20% chance
        // to avoid the hit with a backflip.
        return f_19796_.m_188500_() < 0.2;   // 20% 概率闪避
    }

    // 雷神断魂斩：朝目标猛斩+雷
    private void thunderSlash(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        // The lunge and the 30 damage happen on the same tick, so the hit lands at once, whatever
        // distance the caller checked.
        net.minecraft.world.phys.Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        this.m_20334_(d.f_82479_ * 0.9, 0.55, d.f_82481_ * 0.9); this.f_19812_ = true;
        thunderHit(s, t, 30f);
        for (int i = 0; i < 12; i++) {
            // Twelve particles from the mob's position toward the target, 0.35 apart, about 3.9
            // blocks in all, at height 1.
            net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82549_(d.m_82490_(i * 0.35)).m_82520_(0, 1, 0);
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.03, 0.03, 0.03, 0.02);
        }
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12313_, 1.2f, 0.7f);
    }

    // 时停凝爪：朝目标发射星光弹，命中附加时停
    private void fireTimeCannon(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        net.minecraft.world.phys.Vec3 from = this.m_146892_();
        net.minecraft.world.phys.Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
        net.minecraft.world.phys.Vec3 d = to.m_82546_(from).m_82541_();
        // Like the finger cannon but 12 samples long, with smaller 0.6-radius hit boxes and no
        // block breaking.
        for (int i = 1; i <= 12; i++) {
            net.minecraft.world.phys.Vec3 p = from.m_82549_(d.m_82490_(i * 1.0));
            s.m_8767_((net.minecraft.core.particles.SimpleParticleType) ModParticles.STAR.get(), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.02, 0.02, 0.02, 0.01);
            for (LivingEntity e : s.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(p, p).m_82400_(0.6), e -> e.m_6084_() && e != this)) {
                // The freeze effect is applied only when the thunder hit's damage was accepted.
                if (thunderHit(s, e, 5f)) {
                    e.m_7292_(new MobEffectInstance(ModEffects.TIME_FROZEN.get(), 30, 0, false, true, true));
                }
            }
        }
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11739_, net.minecraft.sounds.SoundSource.HOSTILE, 0.7f, 1.8f);
    }

    private void strikeLightning(net.minecraft.server.level.ServerLevel s, net.minecraft.world.phys.Vec3 p) {
        // Creates a bolt entity. When one is created it is moved to p and added; the particles and
        // sound follow in every case.
        net.minecraft.world.entity.LightningBolt bolt = EntityType.f_20465_.m_20615_(s);
        if (bolt != null) {
            bolt.m_6027_(p.f_82479_, p.f_82480_, p.f_82481_);
            bolt.m_20874_(true);
            s.m_7967_(bolt);
        }
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, p.f_82479_, p.f_82480_ + 0.4, p.f_82481_, 14, 0.4, 0.5, 0.4, 0.22);
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 5, 0.25, 0.3, 0.25, 0.06);
        s.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 1.7f, 0.82f + f_19796_.m_188501_() * 0.2f);
    }

    /** 施加冰冻：缓慢 + 冰冻粒子。 */
    private void applyFrost(LivingEntity e, int ticks, int amp) {
        // Effect duration and amplifier come from the caller. thunderHit uses 80 ticks at 2, and
        // the melee and heavy hits use 60 at 1.
        e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, ticks, amp, false, true));
        ((net.minecraft.server.level.ServerLevel) this.m_9236_()).m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(), 12, e.m_20205_() * 0.5f, 0.25, e.m_20205_() * 0.5f, 0.0);
    }

    /** 雷击命中：伤害 + 闪电 + 冰冻 + 碎地。 */
    private boolean thunderHit(net.minecraft.server.level.ServerLevel s, LivingEntity e, float dmg) {
        // The damage source names this mob as attacker, so other ninjas refuse it in their
        // m_6469_.
        boolean hurt = e.m_6469_(s.m_269111_().m_269333_(this), dmg);
        net.minecraft.world.phys.Vec3 p = e.m_20182_();
        // Lightning, frost and block breaking follow only accepted damage. Callers such as the
        // time cannon and burst thrust rely on the returned flag to add their own extras.
        if (hurt) { strikeLightning(s, p); applyFrost(e, 80, 2); zcBlastBlocks(s, p, 1.2, 2); }
        return hurt;
    }

    /** 碎地：破坏中心点下方 depth 层、圆形半径内硬度 0~50 的方块。 */
    private void zcBlastBlocks(net.minecraft.server.level.ServerLevel s, net.minecraft.world.phys.Vec3 c, double radius, int depth) {
        // Centre block taken by flooring each coordinate, so negative coordinates round down
        // correctly.
        int cx = (int) Math.floor(c.f_82479_), cy = (int) Math.floor(c.f_82480_), cz = (int) Math.floor(c.f_82481_);
        int n = (int) Math.ceil(radius);
        int dong = 0;
        double r2 = radius * radius;
        for (int dx = -n; dx <= n; dx++) for (int dz = -n; dz <= n; dz++) {
            // The circle test allows 0.4 of slack. With radius 1.2, n is 2 and the limit is 1.84,
            // so the 9 columns where both offsets are -1, 0 or 1 pass and offsets of 2 fail. With
            // radius 1.0 the limit is 1.4, leaving a plus of 5 columns.
            if (dx * dx + dz * dz > r2 + 0.4) continue;   // 圆形
            // Depth counts down from the centre's own layer. A depth of 2 covers the centre layer
            // and the one below it.
            for (int dy = 0; dy < depth; dy++) {
                net.minecraft.core.BlockPos bp = new net.minecraft.core.BlockPos(cx + dx, cy - dy, cz + dz);
                net.minecraft.world.level.block.state.BlockState st = s.m_8055_(bp);
                if (st.m_60795_()) continue;
                float h = st.m_60800_(s, bp);
                // The hardness bound of 50 is inclusive here, while the slams and claw stop below
                // 50.
                if (h < 0 || h > 50) continue;
                if (s.m_46961_(bp, false)) dong++;
            }
        }
        // Two particles per block actually destroyed. Nothing shows if no block broke.
        if (dong > 0) s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, dong * 2, 0.3, 0.3, 0.3, 0.05);
    }

    // ===== 卡墙逃脱 + 找武器 =====
    private void zcSmartTick(net.minecraft.server.level.ServerLevel s) {
        // Clones only record their position, so if the flag ever changed the next movement delta
        // would still be one tick's worth.
        if (this.isClone) { zcLastX = this.m_20185_(); zcLastZ = this.m_20189_(); return; }

        // --- 卡墙逃拔：有目标或路径时在原地卡住则炸开前方 ---
        double dx = this.m_20185_() - zcLastX, dz = this.m_20189_() - zcLastZ;
        zcLastX = this.m_20185_(); zcLastZ = this.m_20189_();
        if (zcEscapeCd > 0) zcEscapeCd--;
        LivingEntity t = this.m_5448_();
        // Counts as having somewhere to go when a live target exists or navigation holds a path.
        boolean hasTarget = (t != null && t.m_6084_()) || (this.m_21573_().m_26570_() != null);
        boolean onGround = this.m_20096_();
        if (onGround && hasTarget && !zcIsSittingOrSleeping() && zcEscapeCd <= 0) {
            // 0.0016 is 0.04 squared. Moving less than 0.04 blocks horizontally in a tick counts
            // as stuck.
            if (dx * dx + dz * dz < 0.0016) {                   // 卡在原地
                if (++zcStuckTicks >= 12) {                     // ~0.6 秒卡死 => 拔路
                    zcStuckTicks = 0; zcEscapeCd = 40;
                    // Blasts 1.4 blocks toward the target, or along the facing when there is none.
                    // Radius 1 and depth 3 give a plus of 5 columns through the feet layer and the
                    // two below it.
                    net.minecraft.world.phys.Vec3 fwd = zcFacingOrToward(t);
                    net.minecraft.world.phys.Vec3 wp = this.m_20182_().m_82549_(fwd.m_82490_(1.4));
                    zcBlastBlocks(s, wp, 1.0, 3);
                    this.m_5496_(net.minecraft.sounds.SoundEvents.f_12090_, 1.2f, 0.8f);
                }
            } else {
                zcStuckTicks = 0;
            }
        } else {
            zcStuckTicks = 0;
        }

        // --- 找武器：嘴里有武器=永久加成 ---
        if (zcWeaponSearchCd > 0) zcWeaponSearchCd--;
        // Searches only while no weapon is held. Once a weapon is held, the search stops for good,
        // even after a reload, because the flag is saved.
        if (!zcHasWeaponMouth && zcWeaponSearchCd <= 0) {
            zcWeaponSearchCd = 20;
            zcTryPickupWeapon(s);
        }
    }

    /** 目标方向（无目标时用朝向）。 */
    private net.minecraft.world.phys.Vec3 zcFacingOrToward(LivingEntity t) {
        // The horizontal part of the offset to the target, or the yaw direction when there is no
        // target.
        net.minecraft.world.phys.Vec3 d;
        if (t != null) {
            net.minecraft.world.phys.Vec3 to = t.m_20182_().m_82546_(this.m_20182_());
            d = new net.minecraft.world.phys.Vec3(to.f_82479_, 0, to.f_82481_);
        } else d = net.minecraft.world.phys.Vec3.m_82498_(0, this.m_146908_());
        // If the target stands exactly above or below, the vector has no length, and +z is used so
        // normalising gives a usable direction.
        if (d.m_82556_() < 1e-4) d = new net.minecraft.world.phys.Vec3(0, 0, 1);
        return d.m_82541_();
    }

    /** 找附近掉落的剑/斧/三叉戟：走过去叼在嘴里，永久增加伤害。 */
    private void zcTryPickupWeapon(net.minecraft.server.level.ServerLevel s) {
        // Looks 8 blocks around the bounding box for dropped swords, axes and tridents and picks
        // the nearest by squared distance.
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(8.0);
        net.minecraft.world.entity.item.ItemEntity best = null;
        double bd = Double.MAX_VALUE;
        for (net.minecraft.world.entity.item.ItemEntity ie : s.m_6443_(net.minecraft.world.entity.item.ItemEntity.class, b, e -> e.m_6084_())) {
            net.minecraft.world.item.Item it = ie.m_32055_().m_41720_();
            if (!(it instanceof net.minecraft.world.item.SwordItem) && !(it instanceof net.minecraft.world.item.AxeItem) && !(it instanceof net.minecraft.world.item.TridentItem)) continue;
            double dd = this.m_20280_(ie);
            if (dd < bd) { bd = dd; best = ie; }
        }
        if (best == null) return;
        this.m_21563_().m_24960_(best, 30f, 30f);
        // A new path is started only when navigation is idle, so an existing chase path is not
        // replaced every 20 ticks.
        if (this.m_21573_().m_26570_() == null) this.m_21573_().m_5624_(best, 1.2);
        // 1.7 is a squared distance, about 1.3 blocks. Until then the mob just keeps heading
        // toward the item.
        if (bd < 1.7) {
            net.minecraft.world.item.ItemStack stack = best.m_32055_();
            float weaponDmg = zcWeaponAttack(stack);
            // The whole dropped stack is removed, whatever its count.
            best.m_146870_();
            zcHasWeaponMouth = true;
            zcMouthWeaponDmg = weaponDmg;
            this.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            this.m_5496_(net.minecraft.sounds.SoundEvents.f_12317_, 1.0f, 1.0f);
        }
    }
    /** 取物品主手攻击伤害修饰之和（至少 2）。 */
    private float zcWeaponAttack(net.minecraft.world.item.ItemStack st) {
        float d = 0f;
        // Sums the amounts of every main-hand modifier on the attack-damage attribute, whatever
        // their operation.
        for (java.util.Map.Entry<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> e
                : st.m_41638_(net.minecraft.world.entity.EquipmentSlot.MAINHAND).entries()) {
            if (e.getKey() == Attributes.f_22281_) d += (float) e.getValue().m_22218_();
        }
        // A weapon whose modifiers sum to 5 gives 5. One with none, or with a sum below 2, gives
        // 2.
        return Math.max(d, 2f);
    }

    private static net.minecraft.world.effect.MobEffect zcEffect(String name) {
        // Looks the name up in the vanilla namespace of the effect registry.
        return net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", name));
    }
    private static net.minecraft.world.item.Item zcItem(String name) {
        // Same lookup in the item registry, used to recognise the enchanted golden apple.
        return net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", name));
    }
    /** 自身造成的额外伤害来源。 */
    private net.minecraft.world.damagesource.DamageSource zcTrueDamage() {
        // Names this mob as both the direct and the causing entity. The aura, the extra melee hit
        // and the counter thunder use it.
        return this.m_9236_().m_269111_().m_269036_(this, this);
    }
    /** 敌人实力（按最大生命与护甲粗判：0平庸 1中 2强 3顶尖）。 */
    private int zcAssessTier(LivingEntity e) {
        // A null entity rates 0.
        if (e == null) return 0;
        double hp = e.m_21233_();
        var rng = e.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
        double fol = rng != null ? rng.m_22135_() : 0;
        int tier = 0;
        // Maximum health of 20, 40 and 80 moves the rating to 1, 2 and 3.
        if (hp >= 20) tier = 1; if (hp >= 40) tier = 2; if (hp >= 80) tier = 3;
        // A value of 15 or more in the second attribute read raises the rating one step, capped at
        // 3. A 50-health mob with 16 rates 3, and a 10-health one with 16 rates 1.
        if (fol >= 15 && tier < 3) tier++;                   // 护甲高加一档
        return tier;
    }

    /** 受击时概率在自己与攻击者之间立起一面矿石墙。 */
    private void zcTryOreWall(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        if (zcWallCd > 0) return;
        // A 10% roll on each accepted hit. A miss does not start the cooldown.
        if (f_19796_.m_188500_() >= 0.1) return;
        zcWallCd = 200;
        // Wall direction is the horizontal line from this mob to the attacker.
        Vec3 d = new Vec3(t.m_20185_() - this.m_20185_(), 0, t.m_20189_() - this.m_20189_()).m_82541_();
        Vec3 base = this.m_20182_().m_82549_(d.m_82490_(1.6));
        Vec3 right = new Vec3(-d.f_82481_, 0, d.f_82479_);
        net.minecraft.world.level.block.state.BlockState ore = ModBlocks.WEIXIN_ORE.get().m_49966_();
        // Three columns 0.95 apart across that line, each three blocks high from feet level, 1.6
        // blocks toward the attacker.
        for (int w = -1; w <= 1; w++) for (int h = 0; h <= 2; h++) {
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274446_(base.m_82549_(right.m_82490_(w * 0.95)).m_82520_(0, h, 0));
            // Only air is replaced, so the wall never overwrites existing blocks.
            if (s.m_8055_(bp).m_60795_()) s.m_46597_(bp, ore);
        }
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12447_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    // ▅▅ 战斗机动：冲刺 / 跳砍 / 光线 ▅▅
    private void zcCombatTick(net.minecraft.server.level.ServerLevel s) {
        // All combat cooldowns, the prone timer included, count down here even while the mob sits,
        // so they keep running during rest.
        if (zcDashCd > 0) zcDashCd--; if (zcJumpCd > 0) zcJumpCd--; if (zcBeamCd > 0) zcBeamCd--;
        if (zcShockCd > 0) zcShockCd--; if (zcDisengageCd > 0) zcDisengageCd--; if (zcProneTicks > 0) zcProneTicks--;
        if (zcWallCd > 0) zcWallCd--;
        LivingEntity t = this.m_5448_();
        double hpRatio = this.m_21223_() / this.m_21233_();
        // 绝境震荡 解锁/触发
        if (hpRatio > 0.3) zcShockArmed = true;
        // Below 10% health with the wave armed, it fires. Above 30% it re-arms, and skillTick also
        // re-arms it above 85%.
        if (hpRatio < 0.1 && zcShockArmed) zcDesperationShockwave(s);

        // —— 吃附近的神级苹果 ——
        zcSeekEnchantedApple(s);
        // Apple search and the beam keep running while sitting or sleeping. zcBeamTicks is
        // decremented before zcBeamTick reads it.
        if (zcBeamTicks > 0) { zcBeamTicks--; zcBeamTick(s); }

        // Dash, jump strike, new beams and pending landings all wait until sitting or sleeping
        // ends.
        if (zcIsSittingOrSleeping()) return;   // 坐下/睡觉暂停机动

        if (t != null && t.m_6084_()) {
            zcEnemyTier = zcAssessTier(t);
            // Real distance, so the ranges below are in blocks.
            double dist = Math.sqrt(this.m_20280_(t));

            // 近距猛冲
            if (zcBeamTicks <= 0 && !zcDashPending && zcDashCd <= 0 && dist >= 2.4 && dist <= 4.2 && this.m_20096_()) {
                // Starts when 2.4 to 4.2 blocks away, on the ground, with no beam running and no
                // dash pending.
                zcStartDash(t);
            }
            // 跳砍
            if (zcBeamTicks <= 0 && !zcJumpPending && zcJumpCd <= 0 && dist >= 1.8 && dist <= 3.2 && this.m_20096_() && f_19796_.m_188500_() < 0.6) {
                // Its range of 1.8 to 3.2 overlaps the dash range. When both start on one tick,
                // the jump's velocity replaces the dash's.
                zcStartJumpStrike(t);
            }
            // 近距光线
            if (zcBeamTicks <= 0 && zcBeamCd <= 0 && dist < 6.0 && f_19796_.m_188500_() < 0.3) {
                // Starts a 40-tick beam within 6 blocks with a 30% chance per ready tick. The
                // cooldown begins now.
                zcBeamTicks = 40; zcBeamCd = 240;
            }
        }
        // 冲刺结算
        if (zcDashPending && (--zcDashTimer <= 0 || (t != null && this.m_20280_(t) < 4.2))) zcResolveDash(s, t);
        // 跳砍落地结算
        if (zcJumpPending && this.m_20096_()) { zcJumpPending = false; zcResolveJump(s); }
    }

    /** 冲刺：朝目标猛冲，结算时范围重击。 */
    private void zcStartDash(LivingEntity t) {
        // Horizontal speed 1.9 with a low 0.18 lift. The timer gives the dash at most 12 ticks to
        // reach the target.
        net.minecraft.world.phys.Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        this.m_20334_(d.f_82479_ * 1.9, 0.18, d.f_82481_ * 1.9);
        this.f_19812_ = true; zcDashPending = true; zcDashTimer = 12;
        playAttackStyle(STYLE_THRUST);
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12518_, 1.0f, 1.3f);
    }
    private void zcResolveDash(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        // The cooldown starts at resolution, so dashes are at least 60 ticks apart after each hit.
        zcDashPending = false; zcDashCd = 60;
        var atk = this.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        // Damage is the attack attribute's value, or 4 without one, plus 10 plus any mouth bonus.
        // An attribute of 21 with a bonus of 7 gives 38.
        float dmg = (atk != null ? (float) atk.m_22135_() : 4f) + 10f + (zcHasWeaponMouth ? zcMouthWeaponDmg : 0f);
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(2.2);
        // Every living thing within 2.2 blocks of the bounding box is hit, players included.
        for (LivingEntity e2 : s.m_6443_(LivingEntity.class, b, e2 -> e2.m_6084_() && e2 != this)) {
            zcHeavyHit(s, e2, dmg, 1.7, 0.45);
        }
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 24, 0.4, 0.3, 0.4, 0.1);
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12518_, 0.9f, 1.0f);
    }

    /** 跳砍：朝目标跳起，落地触发范围伤害。 */
    private void zcStartJumpStrike(LivingEntity t) {
        net.minecraft.world.phys.Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        // A high arc. zcCombatTick applies the landing damage on the first grounded tick.
        this.m_20334_(d.f_82479_ * 0.85, 0.78, d.f_82481_ * 0.85);
        this.f_19812_ = true; zcJumpPending = true;
        playAttackStyle(STYLE_JUMP);
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_11862_, 1.0f, 1.3f);
    }
    private void zcResolveJump(net.minecraft.server.level.ServerLevel s) {
        // The cooldown starts on landing.
        zcJumpCd = 70;
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(1.8);
        for (LivingEntity e2 : s.m_6443_(LivingEntity.class, b, e2 -> e2.m_6084_() && e2 != this)) {
            // Slowness and nausea are added only for victims whose damage was accepted.
            if (zcHeavyHit(s, e2, 9f, 1.2, 0.4)) {
                e2.m_7292_(new MobEffectInstance(zcEffect("slowness"), 60, 4, false, true));
                e2.m_7292_(new MobEffectInstance(zcEffect("nausea"), 40, 0, false, true));
            }
        }
        // Depth 1 breaks only the feet-level layer, in a plus of 5 columns.
        zcBlastBlocks(s, this.m_20182_(), 1.0, 1);   // 落地只碎脚下 1 层
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.9f);
    }

    /** 重击：伤害 + 水平击退（horiz 水平 / vert 垂直）+ 冰冻。 */
    private boolean zcHeavyHit(net.minecraft.server.level.ServerLevel s, LivingEntity e, float dmg, double horiz, double vert) {
        // The source names this mob as attacker, so ninjas refuse it.
        boolean ok = e.m_6469_(s.m_269111_().m_269333_(this), dmg);
        if (ok) {
            net.minecraft.world.phys.Vec3 v = e.m_20182_().m_82546_(this.m_20182_());
            net.minecraft.world.phys.Vec3 h = new net.minecraft.world.phys.Vec3(v.f_82479_, 0, v.f_82481_).m_82541_();
            // Replaces the victim's velocity with a horizontal push away from this mob plus the
            // given lift, so earlier momentum is lost.
            e.m_20334_(h.f_82479_ * horiz, vert, h.f_82481_ * horiz);
            applyFrost(e, 60, 1);
        }
        return ok;
    }

    /** 绝境震荡：血量低于 10% 时触发一次；自身获得增益，周围非玩家生物受重击。 */
    private void zcDesperationShockwave(net.minecraft.server.level.ServerLevel s) {
        // Disarmed until health goes back above 30%.
        zcShockArmed = false; zcShockCd = 300;
        // 600 ticks is 30 seconds for every buff below.
        int gift = 600;
        this.m_7292_(new MobEffectInstance(zcEffect("resistance"), gift, 1, false, true));
        this.m_7292_(new MobEffectInstance(zcEffect("regeneration"), gift, 1, false, true));
        this.m_7292_(new MobEffectInstance(zcEffect("fire_resistance"), gift, 0, false, true));
        this.m_7292_(new MobEffectInstance(zcEffect("speed"), gift, 2, false, true));
        this.m_7292_(new MobEffectInstance(zcEffect("absorption"), gift, 4, false, true));
        this.m_7292_(new MobEffectInstance(zcEffect("jump_boost"), gift, 2, false, true));
        // 碎地
        zcBlastBlocks(s, this.m_20182_(), 4.0, 1);
        // 冲击：敌对怪 24，其余 12
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(5.0);
        // Victims within 5 blocks, excluding players. Ninjas pass the filter but refuse the
        // damage.
        java.util.List<LivingEntity> victims = s.m_6443_(LivingEntity.class, b, e -> e.m_6084_() && e != this && !(e instanceof net.minecraft.world.entity.player.Player));
        for (LivingEntity e : victims) {
            boolean hostile = e instanceof net.minecraft.world.entity.monster.Enemy;
            // Entities implementing Enemy take 24. Everything else takes 12.
            float dmg = hostile ? 24f : 12f;
            if (zcHeavyHit(s, e, dmg, 2.2, 0.6)) {
                this.strikeLightning(s, e.m_20182_());
                e.m_7292_(new MobEffectInstance(zcEffect("slowness"), 100, 4, false, true));
                e.m_7292_(new MobEffectInstance(zcEffect("nausea"), 60, 0, false, true));
            }
        }
        // Eight rings at radii 0.6 to 4.8, 28 particles each, 224 in total.
        for (int k = 1; k <= 8; k++) {
            double rr = k * 0.6;
            for (int i = 0; i < 28; i++) {
                double a = i / 28.0 * Math.PI * 2;
                s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, this.m_20185_() + Math.cos(a) * rr, this.m_20186_() + 0.25, this.m_20189_() + Math.sin(a) * rr, 1, 0, 0, 0, 0.04);
            }
        }
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 0.7f);
    }

    /** 吃附近掉落的附魔金苹果：躺下 10 秒、回血并获得抗性。 */
    private void zcSeekEnchantedApple(net.minecraft.server.level.ServerLevel s) {
        // While counting down it returns at once, so a scan happens every 31 ticks.
        if (zcAppleSearchCd > 0) { zcAppleSearchCd--; return; }
        zcAppleSearchCd = 30;
        net.minecraft.world.phys.AABB b = this.m_20191_().m_82400_(6.0);
        for (net.minecraft.world.entity.item.ItemEntity ie : s.m_6443_(net.minecraft.world.entity.item.ItemEntity.class, b, e -> e.m_6084_())) {
            // Matches only the enchanted golden apple, by item identity.
            if (ie.m_32055_().m_41720_() != zcItem("enchanted_golden_apple")) continue;
            // Eats the first match in the list, whole stack and all, and returns, so only one
            // apple is used per scan.
            ie.m_146870_();
            // 200 ticks (10 seconds) of lying down, during which movement and combat manoeuvres
            // stop.
            zcProneTicks = 200;
            this.m_5634_(8f); // 回 4 颗心
            // 2400 ticks is 2 minutes, at amplifier 0.
            this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("resistance"), 2400, 0, false, true));
            this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(zcEffect("fire_resistance"), 2400, 0, false, true));
            this.m_5496_(net.minecraft.sounds.SoundEvents.f_12317_, 1.0f, 1.0f);
            return;
        }
    }

    /** 光线：沿视线逐格破坏方块、伤害并击退。 */
    private void zcBeamTick(net.minecraft.server.level.ServerLevel s) {
        net.minecraft.world.phys.Vec3 from = this.m_146892_();
        // Uses the full look vector, pitch included, so the beam can angle up or down.
        net.minecraft.world.phys.Vec3 dir = this.m_20154_();
        // Fourteen samples 0.9 apart reach 12.6 blocks from the eyes.
        for (int i = 1; i <= 14; i++) {
            net.minecraft.world.phys.Vec3 p = from.m_82549_(dir.m_82490_(i * 0.9));
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274446_(p);
            net.minecraft.world.level.block.state.BlockState st = s.m_8055_(bp);
            // Breaks blocks with hardness from 0 to 50 inclusive at each sample.
            if (!st.m_60795_()) { float h = st.m_60800_(s, bp); if (h >= 0 && h <= 50) s.m_46961_(bp, false); }
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.03, 0.03, 0.03, 0.0);
            s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
            java.util.List<LivingEntity> hit = s.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(p, p).m_82400_(0.8), e -> e.m_6084_() && e != this);
            // 3 damage per accepted hit per sample per tick. Knockback is applied only when the
            // damage is accepted.
            for (LivingEntity e : hit) if (e.m_6469_(s.m_269111_().m_269333_(this), 3f)) {
                net.minecraft.world.phys.Vec3 v = e.m_20182_().m_82546_(this.m_20182_());
                net.minecraft.world.phys.Vec3 hh = new net.minecraft.world.phys.Vec3(v.f_82479_, 0, v.f_82481_).m_82541_();
                e.m_20334_(hh.f_82479_ * 1.4, 0.55, hh.f_82481_ * 1.4);
            }
        }
        // zcBeamTicks runs from 39 down to 0 during a beam, so the sound plays at 30, 20, 10 and
        // 0, four times per beam.
        if (zcBeamTicks % 10 == 0) s.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, net.minecraft.sounds.SoundEvents.f_12089_, net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 1.6f);
    }

    /** 飞身燎原击：朝目标冲刺，沿途落雷。 */
    private void fuseDash(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        // Lightning and particles are placed from the position before the lunge moves the mob.
        net.minecraft.world.phys.Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        this.m_20334_(d.f_82479_ * 1.6, 0.35, d.f_82481_ * 1.6); this.f_19812_ = true;
        for (int i = 0; i < 5; i++) {
            net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82549_(d.m_82490_(i * 1.2)).m_82520_(0, 0.5, 0);
            s.m_8767_((net.minecraft.core.particles.SimpleParticleType) ModParticles.STAR.get(), p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
            // Bolts at steps 0, 2 and 4, that is 0, 2.4 and 4.8 blocks toward the target.
            if (i % 2 == 0) strikeLightning(s, p);
        }
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12518_, net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 1.6f);
    }

    /** 燎原猛虎蓄力冲击：低跳撞向目标并雷击。 */
    private void fuseCharge(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        net.minecraft.world.phys.Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        // A low lunge with 0.1 lift. The 12-damage hit lands this same tick, whatever distance the
        // lunge covers.
        this.m_20334_(d.f_82479_ * 1.1, 0.1, d.f_82481_ * 1.1); this.f_19812_ = true;
        this.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        thunderHit(s, t, 12f);
        s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12357_, net.minecraft.sounds.SoundSource.HOSTILE, 0.7f, 1.5f);
    }

    @Override
    public boolean m_6785_(double dist) { return false; }

    @Override
    public boolean m_7327_(Entity target) {
        // The boss's melee starts from the config value, not its attack attribute. A clone's starts
        // from its base attack, which the summon sets to 8. Neither counts the sword in hand.
        float dmg = this.isClone ? (float) this.m_21051_(Attributes.f_22281_).m_22115_() : NinjaConfig.NORMAL_DAMAGE.get().floatValue();
        // 普攻：空中为跳斩，地面轮换 斩→探爪→突刺
        int st;
        // Airborne hits are jump slashes at 1.6 times damage, so a configured 15 becomes 24.
        if (!this.m_20096_()) {
            st = STYLE_JUMP; dmg *= 1.6f;          // 空中跳斩
        } else {
            // The cursor advances on every ground hit. Values 0, 1 and 2 mod 3 give slash, hook
            // and thrust.
            switch (styleCursor++ % 3) {
                case 1: st = STYLE_HOOK; break;    // 探爪
                case 2: st = STYLE_THRUST; break;  // 突刺猛冲
                default: st = STYLE_SLASH; break;  // 斩
            }
            // With a configured 15, the hook deals 18.75, and the thrust is raised to 20 because
            // it has a floor of 20.
            if (st == STYLE_HOOK) { dmg *= 1.25f; }
            if (st == STYLE_THRUST) dmg = Math.max(dmg, 20f);
        }
        this.playAttackStyle(st);
        this.m_6674_(InteractionHand.MAIN_HAND); // 触发挥手动画
        // The mouth bonus is added after the style multipliers, so it is never scaled.
        if (zcHasWeaponMouth) dmg += zcMouthWeaponDmg;
        boolean ok = target.m_6469_(this.m_269291_().m_269333_(this), dmg);
        if (ok) {
            // 命中附加额外伤害（伤害的 20%，至少 3）
            if (target instanceof LivingEntity le && !this.m_9236_().f_46443_) {
                // 20% of the hit, at least 3. A 24-damage jump slash adds 4.8, and a 10-damage hit
                // adds 3.
                float toxin = Math.max(3f, dmg * 0.20f);
                le.f_19802_ = 0; // 清除无敌时间，确保追加伤害命中
                le.m_6469_(zcTrueDamage(), toxin);
                if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl2) {
                    sl2.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, le.m_20185_(), le.m_20186_() + 0.9, le.m_20189_(), 10, 0.25, 0.35, 0.25, 0.06);
                }
            }
            // Played for every accepted hit, living target or not.
            this.m_5496_(SoundEvents.f_12317_, 1.0F, 0.9f + f_19796_.m_188501_() * 0.2f);
            if (target instanceof LivingEntity le2) {
                // 按动作施加击退
                double ax = this.m_20185_() - target.m_20185_();
                // ax and az point from the target toward this mob, the same pair tryBurstThrust
                // passes for its knockback.
                double az = this.m_20189_() - target.m_20189_();
                switch (st) {
                    case STYLE_JUMP -> {
                        // After the knockback, the vertical velocity is overwritten with -0.35,
                        // driving the target down.
                        le2.m_147240_(0.15, ax, az); le2.m_20334_(le2.m_20184_().f_82479_, -0.35, le2.m_20184_().f_82481_); // 轻击往下砸
                    }
                    case STYLE_HOOK -> {
                        // The hook overwrites the vertical velocity with 0.62, lifting the target
                        // after the push.
                        le2.m_147240_(0.45, ax, az); le2.m_20334_(le2.m_20184_().f_82479_, 0.62, le2.m_20184_().f_82481_); le2.f_19864_ = true;
                    }
                    case STYLE_THRUST -> {
                        // The thrust pushes hardest of the four styles and ends with the
                        // attacker's own backflip.
                        le2.m_147240_(0.60, ax, az); le2.f_19864_ = true; this.doBackflip(); // 突刺：强击退 + 后空翻
                    }
                    default -> {
                        le2.m_147240_(0.55, ax, az);
                    }
                }
                // Every style finishes with 60 ticks of frost at amplifier 1.
                applyFrost(le2, 60, 1);
            }
            // Landing a hit clears the count of hits taken that leads to panic.
            losingStreak = 0;
            // 命中后一半概率后撤
            if (zcDisengageCd <= 0 && f_19796_.m_188500_() < 0.50) zcDisengage(target);
        }
        // Reports whether the main damage was accepted. The extra self-sourced hit does not affect
        // the result.
        return ok;
    }

    /** 后撤：向远离目标的方向跳开。 */
    private void zcDisengage(net.minecraft.world.entity.Entity t) {
        // Horizontal direction away from the target, with 1.25 horizontal speed and 0.32 lift.
        net.minecraft.world.phys.Vec3 away = this.m_20182_().m_82546_(t.m_20182_());
        net.minecraft.world.phys.Vec3 h = new net.minecraft.world.phys.Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
        this.m_20334_(h.f_82479_ * 1.25, 0.32, h.f_82481_ * 1.25); this.f_19812_ = true;
        zcDisengageCd = 80;
        ((net.minecraft.server.level.ServerLevel) this.m_9236_()).m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 10, 0.3, 0.2, 0.3, 0.04);
    }

    private void doBackflip() {
        // Look vector negated with y zeroed, giving a horizontal backward direction. When looking
        // straight up or down this has no length, and the flip is a pure hop.
        net.minecraft.world.phys.Vec3 back = this.m_20154_().m_82542_(-1, 0, -1).m_82541_();
        this.m_20334_(back.f_82479_ * 0.62, 0.58, back.f_82481_ * 0.62);
        this.f_19812_ = true;
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s2)
            s2.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 8, 0.25, 0.1, 0.25, 0.03);
        this.m_5496_(SoundEvents.f_12317_, 0.5f, 1.8f);
    }

    /** 突刺：目标在正前方 5.5 格内时概率冲刺雷击，然后后空翻。 */
    private void tryBurstThrust(net.minecraft.server.level.ServerLevel s, LivingEntity t) {
        // Needs the thrust cooldown clear and a live target.
        if (this.thrustCd > 0 || t == null || !t.m_6084_()) return;
        double dist = this.m_20280_(t);
        // 5.5 blocks, compared as squares.
        if (dist > 5.5 * 5.5) return;
        net.minecraft.world.phys.Vec3 toT = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        net.minecraft.world.phys.Vec3 look = this.m_20154_();
        // The dot product of unit vectors must be at least 0.55, so the target must lie within
        // about 57 degrees of the look direction.
        if (toT.m_82526_(look) < 0.55) return;
        // A 30% roll per qualifying tick. The cooldown starts only when the thrust fires.
        if (f_19796_.m_188500_() >= 0.3) return;
        this.thrustCd = 70;
        this.m_21563_().m_24960_(t, 60F, 60F);
        // Keeps the current vertical speed and adds 0.1 on top of it, so a falling mob still gets
        // a small lift.
        this.m_20334_(toT.f_82479_ * 0.55, this.m_20184_().f_82480_ + 0.1, toT.f_82481_ * 0.55);
        this.f_19812_ = true;
        playAttackStyle(STYLE_THRUST);
        this.m_6674_(InteractionHand.MAIN_HAND);
        t.f_19802_ = 0; // 清除无敌时间，确保命中
        // Knockback is applied only when the 20-damage thunder hit was accepted.
        if (thunderHit(s, t, 20f)) {
            t.m_147240_(0.6, this.m_20185_() - t.m_20185_(), this.m_20189_() - t.m_20189_());
            t.f_19864_ = true;
        }
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12313_, 1.0f, 1.25f);
        s.m_8767_((net.minecraft.core.particles.SimpleParticleType) ModParticles.STAR.get(), t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 12, 0.25, 0.4, 0.25, 0.06);
        doBackflip();
    }

    @Override
    public boolean m_6469_(DamageSource s, float a) {
        // 免疫该类伤害与同类伤害
        if (s.m_269533_(DamageTypeTags.f_268725_)) return false;
        // Refuses any damage attributed to a ninja, this mob or a clone, which is what protects
        // ninjas from each other's and their own area attacks.
        if (s.m_7639_() instanceof GuiyiNinjaEntity) return false;
        // 闪避 + 格挡
        if (!this.m_9236_().f_46443_ && !s.m_269533_(DamageTypeTags.f_268738_) && this.m_20096_() && this.dodgeRoll()) {
            // The dodge needs the server, solid ground, and a source outside the second tag, and
            // then the dodgeRoll chance.
            this.doBackflip();
            return false;
        }
        // Blockable damage is refused at the config guard chance, with the synced guard pose shown
        // for 14 ticks.
        if (!this.m_9236_().f_46443_ && blockable(s) && f_19796_.m_188500_() < NinjaConfig.GUARD_CHANCE.get()) {
            // 格挡姿态保持 14 tick
            guardTicks = 14; this.f_19804_.m_135381_(GUARDING, true);
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_5496_(net.minecraft.sounds.SoundEvents.f_12346_, 1.0f, 0.75f + f_19796_.m_188501_() * 0.3f);
            if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 12, 0.25, 0.3, 0.25, 0.15);
                sl.m_8767_((net.minecraft.core.particles.SimpleParticleType) ModParticles.STAR.get(), this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 6, 0.2, 0.2, 0.2, 0.04);
            }
            return false;
        }
        // Damage is halved before capping, so 30 incoming becomes 15 before ZcRules.capHit limits
        // it.
        float dmg = a * 0.5f;
        boolean ok = super.m_6469_(s, ZcRules.capHit(dmg));
        if (ok && !this.m_9236_().f_46443_) {
            // Counts only hits the base method accepted.
            losingStreak++;
            // Retaliation targets only living attackers that are neither this mob nor a ninja.
            if (s.m_7639_() instanceof LivingEntity a2 && a2 != this && !(a2 instanceof GuiyiNinjaEntity)) {
                this.m_6710_(a2); // 锁定攻击者
                zcCounterThunder(a2);             // 反击雷
            }
            // Panic needs at least 6 accepted hits, no panic already running, and a 35% roll.
            if (losingStreak >= 6 && panicTicks <= 0 && f_19796_.m_188500_() < 0.35) enterPanic();
            // 概率立起矿石墙
            if (s.m_7639_() instanceof LivingEntity a3) zcTryOreWall((net.minecraft.server.level.ServerLevel) this.m_9236_(), a3);
        }
        return ok;
    }

    /** 反击：对攻击者造成伤害 + 落雷 + 缓慢。 */
    private void zcCounterThunder(LivingEntity a2) {
        // At most once every 20 ticks, and only on the server.
        if (zcCounterCd > 0 || !(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel)) return;
        zcCounterCd = 20;
        net.minecraft.server.level.ServerLevel s = (net.minecraft.server.level.ServerLevel) this.m_9236_();
        // Self-sourced 8 damage, plus lightning and 60 ticks of slowness at amplifier 2, whether
        // or not the damage was accepted.
        a2.m_6469_(zcTrueDamage(), 8f);
        strikeLightning(s, a2.m_20182_());
        a2.m_7292_(new MobEffectInstance(zcEffect("slowness"), 60, 2, false, true));
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, a2.m_20185_(), a2.m_20186_() + 1, a2.m_20189_(), 16, 0.3, 0.5, 0.3, 0.08);
    }

    /**
     * 判断伤害能否被格挡。
     */
    private boolean blockable(DamageSource s) {
        // Sources in either of these two tags can never be guarded.
        if (s.m_269533_(DamageTypeTags.f_268738_) || s.m_269533_(DamageTypeTags.f_268437_)) return false;
        // Otherwise guardable if the source is in the third tag or has a living attacker.
        return s.m_269533_(DamageTypeTags.f_268524_) || s.m_7639_() instanceof LivingEntity;
    }

    private void enterPanic() {
        // Resets the losing streak so the next panic needs a fresh run of 6 hits.
        panicTicks = 60; this.f_19804_.m_135381_(PANICKING, true); losingStreak = 0;
        LivingEntity t = this.m_5448_();
        if (t != null) {
            // Direction away from the current target. When the two positions coincide, the
            // normalised vector has no length and +z is used instead.
            net.minecraft.world.phys.Vec3 away = this.m_20182_().m_82546_(t.m_20182_()).m_82541_();
            if (away.m_82556_() < 1.0E-4) { away = new net.minecraft.world.phys.Vec3(0, 0, 1); }
            panicDirX = away.f_82479_; panicDirZ = away.f_82481_;
        } else {
            // With no target, the mob flees opposite its horizontal look.
            net.minecraft.world.phys.Vec3 back = this.m_20154_().m_82542_(-1, 0, -1).m_82541_();
            panicDirX = back.f_82479_; panicDirZ = back.f_82481_;
        }
        // Drops the target, so retaliation and skills pause until a target is chosen again.
        this.m_6710_(null);
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12507_, 1.0f, 1.3f);
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + 2.2, this.m_20189_(), 5, 0.2, 0.1, 0.2, 0.0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 10, 0.3, 0.1, 0.3, 0.03);
        }
    }

    private void panicTick(net.minecraft.server.level.ServerLevel s) {
        if (panicTicks <= 0) return;
        panicTicks--;
        // Re-issues the move every tick to a point 12 blocks out along the flee direction at speed
        // 1.55, so the destination slides with the mob.
        this.m_21573_().m_26519_(this.m_20185_() + panicDirX * 12, this.m_20186_(), this.m_20189_() + panicDirZ * 12, 1.55);
        // Yaw from atan2(-x, z). The direction (0, 1) gives 0 degrees, and (1, 0) gives -90.
        this.m_146922_((float) Math.toDegrees(Math.atan2(-panicDirX, panicDirZ)));
        if (--blockStoneCd <= 0) { blockStoneCd = 12; placeBarrierStone(s); }
        // On the last tick the synced flag is cleared and navigation is stopped.
        if (panicTicks == 0) { this.f_19804_.m_135381_(PANICKING, false); this.m_21573_().m_26573_(); }
    }

    private void placeBarrierStone(net.minecraft.server.level.ServerLevel s) {
        // Tries 1 and then 2 blocks behind the mob, against the flee direction, to block pursuers.
        for (int d = 1; d <= 2; d++) {
            net.minecraft.core.BlockPos b = net.minecraft.core.BlockPos.m_274561_(m_20185_() - panicDirX * d, m_20186_(), m_20189_() - panicDirZ * d);
            // From body height down to 3 below, the first air block with a non-air block under it
            // gets the stone.
            for (int dy = 0; dy >= -3; dy--) {
                net.minecraft.core.BlockPos p = b.m_7918_(0, dy, 0);
                if (s.m_8055_(p).m_60795_() && !s.m_8055_(p.m_7495_()).m_60795_()) {
                    s.m_46597_(p, Blocks.f_50652_.m_49966_());
                    s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.03);
                    s.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_12447_, net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 0.85f);
                    // Returns after one stone, so each call places at most one.
                    return;
                }
            }
        }
    }

    /**
     * 死亡：生成尸体 + 粒子，并提示附近玩家可复活。
     */
    @Override
    public void m_6667_(DamageSource src) {
        // Clients just run the base death handling.
        if (this.m_9236_().f_46443_) { super.m_6667_(src); return; }
        super.m_6667_(src);
        // 该类伤害致死不留尸体
        boolean bedrock = src.m_269533_(DamageTypeTags.f_268738_);
        // No corpse is left by a clone or by a death from a source in the second tag.
        if (bedrock || this.isClone) return;
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s) {
            LingxingCorpseEntity.spawnAt(s, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_());
            s.m_8767_((net.minecraft.core.particles.SimpleParticleType) ModParticles.STAR.get(), this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 26, 0.45, 0.6, 0.45, 0.08);
            s.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12563_, net.minecraft.sounds.SoundSource.HOSTILE, 0.5F, 1.6F);
            // Players within 64 blocks (squared 4096) get a gray chat line that says the body can
            // be revived with the crystal.
            for (net.minecraft.server.level.ServerPlayer p : s.m_6907_()) {
                if (p.m_20280_(this) < 64 * 64)
                    p.m_5661_(net.minecraft.network.chat.Component.m_237113_("零星倒下了\u2026\u2026手持【维新水晶】右键他的躯体即可复活")
                            .m_130940_(net.minecraft.ChatFormatting.GRAY), false);
            }
        }
    }

    private void removeHarmfulEffects() {
        java.util.ArrayList<MobEffect> bad = new java.util.ArrayList<>();
        // Harmful effects are collected first and removed afterwards, so the active-effect
        // collection is not changed while it is being iterated.
        for (MobEffectInstance e : this.m_21220_()) if (e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) bad.add(e.m_19544_());
        for (MobEffect e : bad) this.m_21195_(e);
    }

    /** 开始大招；冷却中或正在进行时返回 false。 */
    public boolean tryStartUltimate(LivingEntity target) {
        // Refuses during cooldown or while an ultimate is already running, and then fixes every
        // timer from the config.
        if (this.f_19797_ < this.ultCooldownUntil || this.ultTicks > 0) return false; // 冷却中
        this.qiLeft = NinjaConfig.ULTIMATE_SHOTS.get();
        this.shotTimer = 8;
        // Length is shots times interval plus 24. With 5 shots every 10 ticks, that is 74 ticks.
        this.ultTicks = this.qiLeft * NinjaConfig.SHOT_INTERVAL.get() + 24;
        this.ultTargetId = target != null && target.m_6084_() ? target.m_19879_() : -1;
        // The cooldown is measured from the start, not the end, so a long ultimate uses up part of
        // it.
        this.ultCooldownUntil = this.f_19797_ + NinjaConfig.ULT_COOLDOWN_TICKS.get();
        setUltimating(true);
        // Keeps 20% of horizontal speed and launches upward at 0.92. ultimateTick then damps this
        // into a hover.
        this.m_20334_(this.m_20184_().f_82479_ * 0.2, 0.92, this.m_20184_().f_82481_ * 0.2);
        this.f_19812_ = true;
        this.m_5496_(SoundEvents.f_11862_, 1.3F, 0.6F);
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s) {
            s.m_8767_((SimpleParticleType) ModParticles.STAR.get(), this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 30, 0.3, 0.1, 0.3, 0.35);
        }
        return true;
    }

    private void ultimateTick() {
        if (ultTicks <= 0) return;
        ultTicks--;
        Level level = this.m_9236_();
        // The level is null on clients, so the target lookup, particles and shots are skipped
        // there while the hover damping still runs.
        net.minecraft.server.level.ServerLevel s = level instanceof net.minecraft.server.level.ServerLevel ? (net.minecraft.server.level.ServerLevel) level : null;
        LivingEntity target = null;
        if (s != null && this.ultTargetId >= 0) {
            // The target is looked up by id each tick. A dead or missing target leaves it null,
            // and shots then go along the look direction.
            Entity e = s.m_6815_(this.ultTargetId);
            if (e instanceof LivingEntity le && le.m_6084_()) target = le;
        }

        // 减速悬停，朝向目标
        Vec3 v = this.m_20184_();
        // Horizontal speed shrinks by 18% per tick, upward speed by 10%, and any downward motion
        // becomes a slow -0.02 sink.
        this.m_20334_(v.f_82479_ * 0.82, v.f_82480_ > 0 ? v.f_82480_ * 0.9 : -0.02, v.f_82481_ * 0.82);
        if (target != null) this.m_21563_().m_24960_(target, 60F, 60F);

        if (s != null) {
            // Every 5 ticks nearby entities are slowed. Their effect lasts 12 ticks, so it stays
            // on throughout.
            if (this.f_19797_ % 5 == 0) this.slowTimeAround(s);
            this.ringParticles(s);
            if (this.qiLeft > 0) {
                // The first shot comes 8 ticks in, then one every interval. With 5 shots at 10
                // they fire on ticks 8, 18, 28, 38 and 48 of 74, and the remaining ticks only
                // hover.
                this.shotTimer--;
                if (this.shotTimer <= 0) {
                    this.fireSwordQi(s, target);
                    this.qiLeft--;
                    this.shotTimer = NinjaConfig.SHOT_INTERVAL.get();
                }
            }
        }
        // On the final tick the synced flag and the target id are cleared.
        if (ultTicks == 0) { setUltimating(false); this.ultTargetId = -1; }
    }

    private void slowTimeAround(net.minecraft.server.level.ServerLevel s) {
        // Scales the velocity of every living entity within 8 blocks by the config factor, players
        // and other ninjas included.
        double f = NinjaConfig.TIME_SLOW_FACTOR.get();
        AABB box = this.m_20191_().m_82400_(8.0);
        List<LivingEntity> list = s.m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_());
        for (LivingEntity e : list) {
            e.m_20256_(e.m_20184_().m_82490_(f));
            // Applied with no particles or icon shown, for 12 ticks at amplifier 4.
            e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19597_, 12, 4, false, false, false));
        }
    }

    private void ringParticles(net.minecraft.server.level.ServerLevel s) {
        double r = 1.1;
        for (int i = 0; i < 6; i++) {
            // Six points 60 degrees apart at radius 1.1, turning 0.5 radians per tick.
            double a = this.f_19797_ * 0.5 + i * Math.PI / 3.0;
            s.m_8767_((SimpleParticleType) ModParticles.STAR.get(), this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.9, this.m_20189_() + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
    }

    private void fireSwordQi(net.minecraft.server.level.ServerLevel s, LivingEntity target) {
        SwordQiEntity qi = new SwordQiEntity(ModEntities.SWORD_QI.get(), this, s);
        Vec3 e = this.m_146892_();
        qi.m_6034_(e.f_82479_, e.f_82480_ - 0.12, e.f_82481_);
        Vec3 dir;
        if (target != null) {
            // 瞄准目标半身高
            Vec3 tc = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            // The jitter of up to 0.06 per axis is added before normalising the full offset, so
            // the angular spread narrows as the target gets farther away.
            dir = tc.m_82546_(e).m_82520_((this.f_19796_.m_188500_() - 0.5) * 0.12, (this.f_19796_.m_188500_() - 0.5) * 0.12, (this.f_19796_.m_188500_() - 0.5) * 0.12).m_82541_();
        } else {
            dir = this.m_20154_().m_82520_((this.f_19796_.m_188500_() - 0.5) * 0.12, (this.f_19796_.m_188500_() - 0.5) * 0.12, (this.f_19796_.m_188500_() - 0.5) * 0.12).m_82541_();
        }
        // Launch speed 1.45 with 0.5 inaccuracy on top of the jitter.
        qi.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.45F, 0.5F);
        // Damage comes from the config, with the target id or -1 when there is none.
        qi.setup((float) (double) NinjaConfig.QI_DAMAGE.get(), target != null ? target.m_19879_() : -1, true);
        s.m_7967_(qi);
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_5496_(SoundEvents.f_11705_, 0.7F, 1.6F);
    }

    /** 时停爆发：范围伤害 + 击退 + 缓慢。 */
    public static void timeBurst(Level level, Vec3 center, LivingEntity caster) {
        // Static, and returns on clients. A null caster is allowed and uses a generic damage
        // source.
        if (!(level instanceof net.minecraft.server.level.ServerLevel s)) return;
        double r = 4.6;
        // A cube with half-size 4.6, not a sphere.
        AABB box = new AABB(center.f_82479_ - r, center.f_82480_ - r, center.f_82481_ - r, center.f_82479_ + r, center.f_82480_ + r, center.f_82481_ + r);
        List<LivingEntity> list = s.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != caster);
        float dmg = NinjaConfig.BURST_DAMAGE.get().floatValue();
        for (LivingEntity e : list) {
            DamageSource src = caster != null ? s.m_269111_().m_269333_(caster) : s.m_269111_().m_269425_();
            if (e.m_6469_(src, dmg)) {
                // Pushes each damaged entity away from the centre at 0.95 horizontally with 0.38
                // lift, on top of its current motion.
                Vec3 k = e.m_20182_().m_82546_(center).m_82541_().m_82490_(0.95);
                e.m_5997_(k.f_82479_, 0.38, k.f_82481_);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 4, false, true));
            }
        }
        // 地面星光环
        for (int i = 0; i < 72; i++) {
            double a = i / 72.0 * Math.PI * 2;
            // The radius cycles through 0, 0.75 and on up to 3.75 as i goes through each group of
            // 6, so the ring is drawn as spiralling spokes.
            double rr = (i % 6) * 0.75;
            s.m_8767_((SimpleParticleType) ModParticles.STAR.get(), center.f_82479_ + Math.cos(a) * rr, center.f_82480_ + 0.2, center.f_82481_ + Math.sin(a) * rr, 1, 0, 0, 0, 0);
        }
        s.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 40, 1.2, 1.2, 1.2, 0.3);
        s.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.1F, 1.5F);
        s.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, net.minecraft.sounds.SoundEvents.f_11739_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 0.6F);
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance dd, net.minecraft.world.entity.MobSpawnType reason, net.minecraft.world.entity.SpawnGroupData data, net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.world.entity.SpawnGroupData r = super.m_6518_(level, dd, reason, data, tag);
        // Config stats apply to every spawn path, eggs and commands included.
        applyConfigStats(); // 应用配置文件内属性
        // 自然生成时按生物群系概率保留，保留则登场
        if (reason == net.minecraft.world.entity.MobSpawnType.NATURAL || reason == net.minecraft.world.entity.MobSpawnType.CHUNK_GENERATION) {
            // Icy or desert biomes use the ice keep chance, and every other biome uses the other
            // chance.
            boolean temperate = isIcy(level, this.m_20183_()) || isDesert(level, this.m_20183_());
            // Kept when a roll in [0, 1) is at most the chance. With 0.25, three of every four
            // natural spawns are removed.
            boolean keep = f_19796_.m_188500_() <= (temperate ? NinjaConfig.ICE_KEEP_CHANCE.get() : NinjaConfig.OTHER_KEEP_CHANCE.get());
            if (!keep) {
                // The rejected mob is discarded during finalisation, before its storm arrival.
                this.m_146870_();
            } else if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s) {
                // Only kept natural or chunk-generation spawns get the arrival storm. Other spawn
                // reasons skip both the roll and the storm.
                arrivalStorm(s);
            }
        }
        this.m_21530_();
        return r;
    }

    private boolean isIcy(LevelAccessor level, net.minecraft.core.BlockPos pos) {
        // True when the biome at the position matches any key in the set.
        return level.m_204166_(pos).m_203425_(k -> ICE_BIOMES.contains(k));
    }

    private boolean isDesert(LevelAccessor level, net.minecraft.core.BlockPos pos) {
        return level.m_204166_(pos).m_203425_(k -> DESERT_BIOMES.contains(k));
    }

    /** AI：朝当前朝向前进 dist 格。 */
    public void aiForward(double dist) {
        // Direction from the yaw alone, ignoring pitch.
        Vec3 fwd = Vec3.m_82498_(0F, this.m_146908_());
        net.minecraft.core.BlockPos ahead = net.minecraft.core.BlockPos.m_274446_(this.m_20182_().m_82549_(fwd.m_82490_(dist)));
        // Walks to the centre of the block dist ahead at speed 1.22 and looks there.
        this.m_21573_().m_26519_(ahead.m_123341_() + 0.5, ahead.m_123342_(), ahead.m_123343_() + 0.5, 1.22);
        this.m_21563_().m_24946_(ahead.m_123341_() + .5, ahead.m_123342_(), ahead.m_123343_() + .5);
    }

    /** AI：打转视角。 */
    public void aiTurn(double deg) {
        this.m_146922_(this.m_146908_() + (float) deg);
        // Copies the new yaw into f_20883_ as well, so both rotations turn together.
        this.f_20883_ = this.m_146908_();
    }

    /** AI：跳跃。 */
    public void aiJump() {
        // Does nothing while airborne.
        if (this.m_20096_()) this.m_6135_();
    }

    /** AI：锁定并攻击最近的生物。 */
    public void aiAttackNearest() {
        // Unlike the prey filter, this considers every living entity within 16 blocks, players and
        // other ninjas included, and picks the nearest by squared distance.
        AABB box = this.m_20191_().m_82400_(16.0);
        LivingEntity best = null; double bd = Double.MAX_VALUE;
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_())) {
            double dd = this.m_20280_(e);
            if (dd < bd) { bd = dd; best = e; }
        }
        if (best == null) return;
        this.m_6710_(best);
        this.m_21563_().m_24960_(best, 30F, 30F);
        // Within 3 blocks (squared 9) it strikes at once through m_7327_, otherwise it paths there
        // at speed 1.25.
        if (this.m_20280_(best) < 9.0) {
            this.m_7327_(best);
        } else {
            this.m_21573_().m_5624_(best, 1.25);
        }
    }

    /** AI：跟随最近玩家。 */
    public void aiFollowNearestPlayer() {
        net.minecraft.world.entity.player.Player p = this.m_9236_().m_45930_(this, 18.0);
        // Follows the nearest player within 18 blocks, if any.
        if (p != null) this.m_21573_().m_5624_(p, 1.2);
    }

    /** AI：向附近玩家说话。 */
    public void aiSay(String text) {
        // Null or empty text is ignored, and so is any call on the client.
        if (text == null || text.isEmpty()) return;
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s)) return;
        net.minecraft.network.chat.MutableComponent c = net.minecraft.network.chat.Component.m_237113_("[归一忍者] " + text).m_130940_(net.minecraft.ChatFormatting.AQUA);
        for (net.minecraft.server.level.ServerPlayer p : s.m_6907_()) {
            // Sent to players within 64 blocks with an aqua prefix.
            if (p.m_20280_(this) < 64 * 64) p.m_5661_(c, false);
        }
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12503_, 0.8f, 1.4f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the four fields that must survive a reload. The timers and cooldowns are not saved
        // and restart from their initial values.
        tag.m_128405_("ReviveCount", this.reviveCount);
        tag.m_128379_("IsClone", this.isClone);
        tag.m_128379_("MouthWeapon", this.zcHasWeaponMouth);
        tag.m_128350_("MouthWeaponDmg", this.zcMouthWeaponDmg);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without these keys reads as 0 and false, so older saves load as a non-clone boss
        // with no mouth weapon.
        this.reviveCount = tag.m_128451_("ReviveCount");
        this.isClone = tag.m_128471_("IsClone");
        this.zcHasWeaponMouth = tag.m_128471_("MouthWeapon");
        this.zcMouthWeaponDmg = tag.m_128457_("MouthWeaponDmg");
    }
}
