/*
 * Defines a pathfinding mob that fights with lightning skills, driven from m_8107_ on the server.
 * Each call counts down per-skill cooldowns, heals slowly, ticks allied wolves and the domain
 * countdown, then walks a priority chain that runs at most one skill. A three-phase leap-and-dive
 * kept in skyPhase, skyTimer and skyTargetId preempts that chain until it lands. Synced data
 * carries true-power mode, the last punch style and start tick, and the domain countdown to
 * clients, while ThunderSkillCore.state(this) holds shared per-maid data such as allied wolves and
 * palm hits, emptied on removal. Saving keeps power, hit count, domain ticks and owner; cooldowns
 * and leap state start fresh after a load.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.guiyi.thunder.ThunderSkillCore;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 雷电女仆
 * 入场自带一道雷击。
 */
public class ThunderMaidEntity extends PathfinderMob {

    /**
     * TRUE_POWER is set by openDomain, setTruePower and loading; while it is on, players other
     * than the owner become targets and the finger-thunder cooldown drops from 50 to 24.
     */
    private static final EntityDataAccessor<Boolean> TRUE_POWER =
            SynchedEntityData.m_135353_(ThunderMaidEntity.class, EntityDataSerializers.f_135035_);
    /**
     * PUNCH_STYLE holds one of the STYLE_ constants and PUNCH_START the value of f_19797_ when
     * playPunch last ran, so clients receive which swing began and when.
     */
    private static final EntityDataAccessor<Integer> PUNCH_STYLE =
            SynchedEntityData.m_135353_(ThunderMaidEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PUNCH_START =
            SynchedEntityData.m_135353_(ThunderMaidEntity.class, EntityDataSerializers.f_135028_);
    /**
     * DOMAIN_TICKS counts down by one per server call of m_8107_ from the 100 set in openDomain.
     */
    private static final EntityDataAccessor<Integer> DOMAIN_TICKS =
            SynchedEntityData.m_135353_(ThunderMaidEntity.class, EntityDataSerializers.f_135028_);

    /**
     * STYLE_JUMP_SMASH is chosen only when m_20096_() is false in m_7327_; styles 1 to 5 form the
     * ground rotation, and STYLE_THRUST is also sent by fireFingerThunder.
     */
    public static final int STYLE_JUMP_SMASH = 0;
    public static final int STYLE_CROSS_SLASH = 1;
    public static final int STYLE_HOOK_PUNCH = 2;
    public static final int STYLE_JAB = 3;
    public static final int STYLE_STRAIGHT = 4;
    public static final int STYLE_THRUST = 5;
    public static final int PUNCH_ANIM_TICKS = 16;

    /**
     * Cooldowns count calls of m_8107_ down to zero; the nonzero starting values delay first use,
     * e.g. the domain after 600 calls and the leap after 300. The code's own notes read 240 as 12s
     * and 300 as 15s, i.e. 20 calls per second.
     */
    private int fingerThunderCd = 60;
    private int domainCd = 600;
    private int skySmashCd = 300;
    /**
     * hitCount changes only through incrementHitCount and m_7378_, and is written on save.
     */
    private int hitCount = 0;
    /**
     * styleCursor advances only on ground hits, so an aerial smash does not skip a step of the
     * five-hit rotation.
     */
    private int styleCursor = 0;
    private int dodgeCd = 40;
    private int healTimer = 0;
    private int palmCd = 30;
    private int thrustCd = 24;
    private int emergencyCd = 0;
    private int dogHowlCd = 300;
    /**
     * usedUltimate blocks a second domain until health climbs above 60% of maximum or
     * setTruePower(false) clears it.
     */
    private boolean usedUltimate = false;
    private boolean arrived = false;
    private UUID ownerUuid = null;

    /**
     * Leap state: skyPhase 0 is idle, 1 rising, 2 hovering, 3 diving; skyTimer counts calls within
     * the current phase and skyTargetId keeps the target's entity id (-1 for none) in case the
     * current target is lost mid-leap.
     */
    private int skyPhase = 0;
    private int skyTimer = 0;
    private int skyTargetId = -1;

    public ThunderMaidEntity(EntityType<? extends ThunderMaidEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 40;
    }

    /**
     * f_22281_ at 10.0 is the value m_7327_ reads as each melee hit's damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22279_, 0.34)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22282_, 1.2)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults: no true power, a jab style, and no domain running.
        this.f_19804_.m_135372_(TRUE_POWER, false);
        this.f_19804_.m_135372_(PUNCH_STYLE, STYLE_JAB);
        this.f_19804_.m_135372_(PUNCH_START, -999);
        this.f_19804_.m_135372_(DOMAIN_TICKS, 0);
    }

    public boolean isTruePowerClient() { return this.f_19804_.m_135370_(TRUE_POWER); }

    /**
     * Turning true power off also re-arms the domain by clearing usedUltimate; turning it on
     * leaves usedUltimate as it is.
     */
    public void setTruePower(boolean on) {
        this.f_19804_.m_135381_(TRUE_POWER, on);
        if (!on) this.usedUltimate = false;
    }

    public int getPunchStyleClient() { return this.f_19804_.m_135370_(PUNCH_STYLE); }
    public int getPunchStartClient() { return this.f_19804_.m_135370_(PUNCH_START); }
    public int getDomainTicksClient() { return this.f_19804_.m_135370_(DOMAIN_TICKS); }

    /**
     * Pre-increment, so the first call returns 1.
     */
    public int incrementHitCount() { return ++this.hitCount; }

    public void setOwner(UUID id) { this.ownerUuid = id; }
    public UUID getOwner() { return this.ownerUuid; }
    public boolean isOwned() { return this.ownerUuid != null; }
    /**
     * False when no owner is set or the entity is null, so an unowned maid excludes nobody here.
     */
    private boolean isOwner(Entity e) {
        return this.ownerUuid != null && e != null && this.ownerUuid.equals(e.m_20148_());
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete; the second selector holds the targeting goals,
        // where retaliation (1) outranks mob prey (2) and players (3).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new TruePowerGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Mobs within 16 pass through isValidPrey before they can be picked.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, 16, true, false, this::isValidPrey));
        // Players are taken as targets only in true-power mode, and never the owner.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 16, true, false,
                p -> this.f_19804_.m_135370_(TRUE_POWER) && !isOwner(p)));
    }

    /**
     * Checks in order: dead entities, the owner, other maids and armor stands are rejected;
     * without true power players are also rejected, and with it any remaining living entity
     * qualifies.
     */
    private boolean isValidPrey(LivingEntity e) {
        if (!e.m_6084_()) return false;
        if (isOwner(e)) return false;          // 主人永不攻击
        if (e instanceof ThunderMaidEntity) return false;
        if (e instanceof ArmorStand) return false;
        if (!this.f_19804_.m_135370_(TRUE_POWER)) return !(e instanceof Player);
        return true;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType type,
                                  SpawnGroupData data, CompoundTag tag) {
        data = super.m_6518_(level, diff, type, data, tag);
        // Runs only on the server: names the maid, calls m_20340_(true) and strikes the arrival
        // bolt at its position.
        if (!this.m_9236_().f_46443_ && level instanceof ServerLevel sl) {
            this.m_6593_(Component.m_237113_("雷电女仆"));
            this.m_20340_(true);
            spawnArrivalBolt(sl);
        }
        return data;
    }

    private void spawnArrivalBolt(ServerLevel sl) {
        // Same bolt setup as spawnVisualBolt, followed by 50 thunder particles one unit up and a
        // sound at the maid's position.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
        if (bolt != null) {
            bolt.m_6027_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            bolt.m_20874_(true);
            sl.m_7967_(bolt);
        }
        sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                50, 0.5, 1.0, 0.5, 0.0);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12090_, SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    /**
     * Both bodies are fixed: the bolt passed in is ignored and m_5825_ returns true on every call.
     */
    public void m_8038_(ServerLevel level, LightningBolt bolt) { }
    public boolean m_5825_() { return true; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only on the server; the instanceof check also binds sl for the
        // skill calls.
        if (this.m_9236_().f_46443_) return;

        if (this.m_9236_() instanceof ServerLevel sl) {
            if (!this.arrived) this.arrived = true;

            if (fingerThunderCd > 0) fingerThunderCd--;
            if (domainCd > 0) domainCd--;
            if (skySmashCd > 0) skySmashCd--;
            if (dodgeCd > 0) dodgeCd--;
            if (palmCd > 0) palmCd--;
            if (thrustCd > 0) thrustCd--;
            if (emergencyCd > 0) emergencyCd--;
            if (dogHowlCd > 0) dogHowlCd--;
            // ThunderSkillCore keeps its own emergencyCd in the shared state, separate from the
            // field here, and it is counted down in the same step.
            var coreState = ThunderSkillCore.state(this);
            if (coreState.emergencyCd > 0) coreState.emergencyCd--;

            // 缓慢自然回血
            if (++healTimer >= 60) {
                // Every 60th call heals 2.0 when alive and below maximum; the particles appear
                // only if health actually rose after the heal call.
                healTimer = 0;
                if (this.m_6084_() && this.m_21223_() < this.m_21233_()) {
                    float before = this.m_21223_();
                    this.m_5634_(2.0f);
                    if (this.m_21223_() > before) {
                        sl.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                                3, 0.3, 0.5, 0.3, 0.0);
                    }
                }
            }

            // Allied wolves are ticked before the target checks, so they update even during a leap
            // or with no target.
            ThunderSkillCore.tickAlliedWolves(sl, this);

            // 领域期间周期性在周围降下视觉雷击
            int domain = this.f_19804_.m_135370_(DOMAIN_TICKS);
            if (domain > 0) {
                // Decrement first, then test the old value: with 100 set by openDomain, the values
                // 100, 96, ..., 4 each drop a bolt, 25 in all, and the final value 1 plays the
                // closing sound.
                this.f_19804_.m_135381_(DOMAIN_TICKS, domain - 1);
                if (domain % 4 == 0) {
                    // Offsets of (random - 0.5) * 12 put each bolt within 6 of the maid on the
                    // first and third axes, with the second unchanged.
                    Vec3 p = this.m_20182_().m_82520_(
                            (this.f_19796_.m_188500_() - 0.5) * 12, 0, (this.f_19796_.m_188500_() - 0.5) * 12);
                    spawnVisualBolt(sl, p);
                    sl.m_8767_(ModParticles.THUNDER.get(), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_,
                            20, 0.6, 1.0, 0.6, 0.0);
                }
                if (domain == 1) {
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11738_, SoundSource.HOSTILE, 1.0f, 0.8f);
                }
            }

            // The target may be null; the leap step below handles that through skyTargetId. While
            // a leap runs, the early return skips every skill choice, but cooldowns, healing,
            // wolves and the domain above still advance.
            LivingEntity target = this.m_5448_();

            // 飞跳冲击进行阶段优先推进
            if (skyPhase > 0) { stepSkySmash(sl, target); return; }

            // Each branch that acts returns, so one call fires at most one skill, in this order of
            // precedence. A failed random roll falls through: at a distance of 2.8 a missed thrust
            // roll skips the palm (needs more than 3) but can still reach finger thunder (needs
            // more than 2.5).
            if (target != null && target.m_6084_()) {
                double dist = this.m_20270_(target);

                // 濒死应急遁离
                if (emergencyCd <= 0 && this.m_21223_() < this.m_21233_() * 0.25f
                        && ThunderSkillCore.tryEmergencyEscape(sl, this)) {
                    // The cooldown is set only when tryEmergencyEscape returns true; a false
                    // result lets the chain continue with the same target.
                    emergencyCd = 240;   // 12s
                    return;
                }

                // Needs the target within 16 and m_142582_(target) true, and fires at any health.
                if (dogHowlCd <= 0 && dist < 16 && this.m_142582_(target)) {
                    ThunderSkillCore.dogHowl(sl, this, target);
                    dogHowlCd = 300;     // 15s
                    return;
                }

                // 领域：血线低于 35% 且未用过绝杀
                if (!usedUltimate && domainCd <= 0 && this.m_21223_() < this.m_21233_() * 0.35f) {
                    // With a maximum of 100 the domain opens below 35 and re-arms above 60;
                    // domainCd of 900 must also run out before the next one.
                    usedUltimate = true;
                    openDomain(sl);
                    domainCd = 900;
                    return;
                }
                // The gap between 35% and 60% stops the domain from re-arming while health hovers
                // near the trigger.
                if (usedUltimate && this.m_21223_() > this.m_21233_() * 0.6f) {
                    usedUltimate = false;
                }

                // 飞跳下劈：中距离
                if (skySmashCd <= 0 && dist > 3 && dist < 24 && this.m_20096_()) {
                    // Checked before thrust and palm, so at a distance between 3 and 24 a ready
                    // leap always takes priority; it also needs m_20096_() true.
                    startSkySmash(sl, target);
                    skySmashCd = 400;
                    return;
                }

                // 贴身刺击
                if (dist <= 3 && thrustCd <= 0 && this.m_142582_(target)) {
                    // 按几率穿插，与近战挥击交替
                    if (this.f_19796_.m_188501_() < 0.4f) {
                        // A 40% roll per call once thrustCd is zero; a miss leaves thrustCd at
                        // zero so the roll repeats next call, while melee swings continue through
                        // MeleeAttackGoal.
                        ThunderSkillCore.weaponThrust(sl, this, target);
                        thrustCd = 24;
                        return;
                    }
                }

                // 掌心雷：中距离
                if (dist > 3 && dist < 24 && palmCd <= 0 && this.m_142582_(target)) {
                    // Same pattern at 50%: a missed roll leaves palmCd at zero and drops through
                    // to finger thunder.
                    if (this.f_19796_.m_188501_() < 0.5f) {
                        ThunderSkillCore.firePalmThunder(sl, this, target);
                        palmCd = 30;
                        return;
                    }
                }

                // 远程指尖雷
                if (fingerThunderCd <= 0 && dist > 2.5 && dist < 30 && this.m_142582_(target)) {
                    fireFingerThunder(sl, target);
                    // Finger thunder needs no return because it ends the chain; its cooldown is
                    // read from TRUE_POWER at firing time.
                    fingerThunderCd = this.f_19804_.m_135370_(TRUE_POWER) ? 24 : 50;
                }
            }
        }
    }

    /** 远程指尖雷：从眼前朝目标发射一发雷弹 */
    private void fireFingerThunder(ServerLevel sl, LivingEntity target) {
        // The spawn point is the eye position pushed 0.6 along m_20154_(); the direction aims at
        // the target's eye position.
        Vec3 origin = this.m_146892_().m_82549_(this.m_20154_().m_82490_(0.6));
        FingerThunderEntity bolt = new FingerThunderEntity(sl, this);
        bolt.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        bolt.setShooterId(this.m_19879_());
        Vec3 to = target.m_146892_().m_82546_(origin);
        double len = to.m_82553_();
        // Dividing by len makes the direction unit length before 0.02 is added to its second
        // component; 2.2f and 0.5f are passed unchanged.
        bolt.m_6686_(to.f_82479_ / len, to.f_82480_ / len + 0.02, to.f_82481_ / len,
                2.2f, 0.5f);
        sl.m_7967_(bolt);
        this.m_6674_(InteractionHand.MAIN_HAND);
        // Records the shot as a STYLE_THRUST punch in the synced data.
        playPunch(STYLE_THRUST);
        sl.m_8767_(ModParticles.THUNDER.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_,
                24, 0.3, 0.3, 0.3, 0.0);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12521_, SoundSource.HOSTILE, 0.9f, 1.3f);
    }

    private void openDomain(ServerLevel sl) {
        // True power stays on after the 100 domain ticks run out; only setTruePower or loading
        // changes it again.
        this.f_19804_.m_135381_(TRUE_POWER, true);
        this.f_19804_.m_135381_(DOMAIN_TICKS, 100);
        for (int i = 0; i < 40; i++) {
            // 40 bolts at once, spread up to 10 either way on the first and third axes.
            Vec3 p = this.m_20182_().m_82520_(
                    (this.f_19796_.m_188500_() - 0.5) * 20, 0, (this.f_19796_.m_188500_() - 0.5) * 20);
            spawnVisualBolt(sl, p);
        }
        sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                200, 3.0, 2.0, 3.0, 0.0);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11736_, SoundSource.HOSTILE, 1.4f, 0.6f);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5f, 0.7f);
        // 向 64 格内的玩家提示领域展开
        for (ServerPlayer sp : sl.m_6907_()) {
            // m_20280_ is compared with 64 * 64 = 4096, the square of the 64 range in the note
            // above.
            if (sp.m_20280_(this) < 64 * 64)
                sp.m_5661_(Component.m_237113_("雷电女仆展开了领域——真正力量模式！")
                        .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    // ---------- 飞跳下劈 ----------

    private void startSkySmash(ServerLevel sl, LivingEntity target) {
        // Starts phase 1 with an upward velocity of 1.4 and keeps the target id for stepSkySmash.
        skyPhase = 1;
        skyTimer = 0;
        skyTargetId = target.m_19879_();
        this.m_20242_(true);                 // 升空时取消重力
        this.m_20334_(0, 1.4, 0);
        this.f_19812_ = true;
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12519_, SoundSource.HOSTILE, 0.8f, 1.2f);
    }

    /**
     * Called instead of the skill chain while skyPhase > 0. fallback is the current target; when
     * it is null, the saved id is looked up and used only if that entity is living and alive.
     */
    private void stepSkySmash(ServerLevel sl, LivingEntity fallback) {
        LivingEntity target = fallback;
        if (target == null && skyTargetId >= 0) {
            Entity e = sl.m_6815_(skyTargetId);
            if (e instanceof LivingEntity le && le.m_6084_()) target = le;
        }
        skyTimer++;
        switch (skyPhase) {
            case 1: // 升空
                // Phase 1 ends after 10 calls or once the second velocity component falls to 0.05
                // or less, whichever comes first, then velocity is zeroed.
                if (skyTimer >= 10 || this.m_20184_().f_82480_ <= 0.05) {
                    skyPhase = 2;
                    skyTimer = 0;
                    this.m_20334_(0, 0, 0);
                }
                break;
            case 2: // 滞空蓄力，结束时朝目标俯冲
                // Velocity is zeroed on every call for 24 calls, holding the maid in place while
                // particles build.
                this.m_20334_(0, 0, 0);
                sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(),
                        this.m_20186_() + 2.0, this.m_20189_(), 12, 0.8, 0.8, 0.8, 0.0);
                if (skyTimer >= 24) {
                    skyPhase = 3;
                    skyTimer = 0;
                    this.m_20242_(false);    // 下落时恢复重力
                    if (target != null) {
                        Vec3 to = target.m_20182_().m_82546_(this.m_20182_());
                        // Dividing by d, floored at 1.0, keeps the sideways push bounded when the
                        // target is almost directly below: an offset measuring 0.2 is divided by
                        // 1.0, not 0.2, giving components of 0.22 at most instead of 1.1.
                        double d = Math.max(1.0, to.m_165924_());
                        this.m_20334_(to.f_82479_ / d * 1.1, -1.6, to.f_82481_ / d * 1.1);
                    } else {
                        // With no target the dive drops straight down, a little faster than the
                        // aimed dive.
                        this.m_20334_(0, -1.8, 0);
                    }
                    this.f_19812_ = true;
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 0.8f);
                }
                break;
            case 3: // 下落，落地或超时后爆炸
                // Phase 3 ends on m_20096_() or after more than 30 calls, so a dive that never
                // lands still explodes.
                if (this.m_20096_() || skyTimer > 30) {
                    skySmashImpact(sl);
                    skyPhase = 0;
                    skyTimer = 0;
                    skyTargetId = -1;
                    this.m_20242_(false);
                }
                break;
            default:
                // Any other phase value resets to idle with gravity back on.
                skyPhase = 0;
                this.m_20242_(false);
                break;
        }
    }

    /**
     * Hits each living entity in a box reaching 4 out from the landing point on every axis, except
     * the maid, other maids, the owner and the dead, for 18.0 damage plus a 60-tick effect at
     * amplifier 1; there is no sight check.
     */
    private void skySmashImpact(ServerLevel sl) {
        Vec3 c = this.m_20182_();
        spawnVisualBolt(sl, c.m_82520_(0, 1, 0));
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82400_(4.0),
                e -> e.m_6084_() && e != this && !(e instanceof ThunderMaidEntity) && !isOwner(e));
        for (LivingEntity v : victims) {
            v.m_6469_(sl.m_269111_().m_269333_(this), 18.0f);
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        }
        sl.m_8767_(ModParticles.THUNDER.get(), c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
                120, 3.0, 1.0, 3.0, 0.0);
        sl.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                SoundEvents.f_12090_, SoundSource.HOSTILE, 1.3f, 0.8f);
    }

    private void spawnVisualBolt(ServerLevel sl, Vec3 pos) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            sl.m_7967_(bolt);
        }
    }

    // ---------- 近战：空中=下劈；地面=五连击轮换 ----------

    @Override
    public boolean m_7327_(Entity target) {
        // Non-living targets take no damage and return false.
        if (target instanceof LivingEntity le) {
            float dmg = (float) this.m_21133_(Attributes.f_22281_);

            int style;
            if (!this.m_20096_()) {
                style = STYLE_JUMP_SMASH; // 空中攻击=下劈
            } else {
                // styleCursor % 5 maps 0 to 4 onto styles 1 to 5: cursor 0 gives a cross slash,
                // cursor 7 gives 7 % 5 = 2, a jab.
                style = switch (styleCursor % 5) {
                    case 0 -> STYLE_CROSS_SLASH;
                    case 1 -> STYLE_HOOK_PUNCH;
                    case 2 -> STYLE_JAB;
                    case 3 -> STYLE_STRAIGHT;
                    default -> STYLE_THRUST;
                };
                styleCursor++;
            }
            // The style is synced before damage is applied, so the swing is recorded even when the
            // hit returns false.
            playPunch(style);

            boolean hit = le.m_6469_(this.m_269291_().m_269333_(this), dmg);
            if (hit) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
                // Only the aerial smash gets the m_147240_ push, fed the maid's first and third
                // coordinates minus the target's; the effect, particles and sound all need the hit
                // to land.
                if (style == STYLE_JUMP_SMASH) {
                    le.m_147240_(0.7F, this.m_20185_() - le.m_20185_(), this.m_20189_() - le.m_20189_());
                }
                if (this.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ModParticles.THUNDER.get(), le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(),
                            14, 0.3, 0.4, 0.3, 0.0);
                    sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(),
                            SoundEvents.f_12317_, SoundSource.HOSTILE, 0.7f, 1.4f);
                }
            }
            return hit;
        }
        return false;
    }

    /**
     * Stores the style and the current f_19797_ together, so PUNCH_START changes even when the
     * same style repeats.
     */
    private void playPunch(int style) {
        this.f_19804_.m_135381_(PUNCH_STYLE, style);
        this.f_19804_.m_135381_(PUNCH_START, this.f_19797_);
        this.m_6674_(InteractionHand.MAIN_HAND);
    }

    // ---------- 承伤：自身闪避 ----------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When dodgeCd is zero and the source has an m_7640_() entity, a 20% roll launches the
        // maid away from that entity and cancels the whole hit by returning false. Sources with no
        // such entity never roll.
        if (!this.m_9236_().f_46443_ && dodgeCd <= 0 && source.m_7640_() != null
                && this.f_19796_.m_188501_() < 0.20f) {
            // The direction runs from the source entity to the maid and is normalized, so the push
            // is 1.2 on the first and third components and 0.6 on the second whatever the
            // distance.
            Vec3 away = this.m_20182_().m_82546_(source.m_7640_().m_20182_()).m_82541_();
            this.m_20334_(away.f_82479_ * 1.2, 0.6, away.f_82481_ * 1.2);
            this.f_19812_ = true;
            // 60 calls between dodges; the first dodge can happen once the initial 40 run out.
            dodgeCd = 60;
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                        20, 0.4, 0.6, 0.4, 0.0);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12517_, SoundSource.HOSTILE, 0.6f, 1.6f);
            }
            return false;
        }
        return super.m_6469_(source, amount);
    }

    // ---------- 死亡：生成女仆墓碑 ----------

    @Override
    public void m_6667_(DamageSource cause) {
        // super runs first; the tombstone is then placed on the server unless the cause carries
        // tag f_268738_.
        super.m_6667_(cause);
        if (this.m_9236_().f_46443_) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            if (cause.m_269533_(DamageTypeTags.f_268738_)) return;
            MaidTombstoneEntity.spawnAt(sl, this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), this.m_146908_());
        }
    }

    /**
     * Returns false for every distance.
     */
    @Override
    public boolean m_6785_(double dist) { return false; }

    /**
     * Wolf cleanup runs on the server before ThunderSkillCore.clear drops the shared state,
     * because the wolf ids are read from that state.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // 移除时：连带清理所有同伴狼
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl) {
            var s = ThunderSkillCore.state(this);
            // Iterates a copy of the keys so the loop is unaffected if discarding a wolf changes
            // the map; ids that resolve to no living wolf are skipped and still cleared below.
            for (UUID id : new ArrayList<>(s.alliedWolves.keySet())) {
                Entity w = sl.m_8791_(id);
                if (w instanceof Wolf wolf && wolf.m_6084_())
                    wolf.m_146870_();
            }
            s.alliedWolves.clear();
            s.palmHits.clear();
        }
        // clear runs on both sides, even when the cleanup above is skipped.
        ThunderSkillCore.clear(this);
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // skyPhase is not saved, so a save taken mid-leap overwrites the NoGravity entry with
        // false; otherwise a reloaded maid would stay weightless with no leap left to restore
        // gravity.
        if (skyPhase > 0) tag.m_128379_("NoGravity", false);
        tag.m_128379_("TruePower", this.f_19804_.m_135370_(TRUE_POWER));
        tag.m_128405_("HitCount", this.hitCount);
        tag.m_128405_("DomainTicks", this.f_19804_.m_135370_(DOMAIN_TICKS));
        if (this.ownerUuid != null) tag.m_128362_("Owner", this.ownerUuid);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Cooldowns, usedUltimate and the leap fields are not read back, so they keep their
        // constructor values after a load.
        super.m_7378_(tag);
        this.f_19804_.m_135381_(TRUE_POWER, tag.m_128471_("TruePower"));
        this.hitCount = tag.m_128451_("HitCount");
        this.f_19804_.m_135381_(DOMAIN_TICKS, tag.m_128451_("DomainTicks"));
        if (tag.m_128403_("Owner")) {
            this.ownerUuid = tag.m_128342_("Owner");
        }
        this.arrived = true;
    }

    /**
     * Runs whenever the maid has a living target, turning its look toward that target by up to
     * 30.0f per call on both axes, alongside whichever goal moves it.
     */
    private static class TruePowerGoal extends Goal {
        private final ThunderMaidEntity maid;
        TruePowerGoal(ThunderMaidEntity maid) {
            this.maid = maid;
            this.m_7021_(EnumSet.noneOf(Goal.Flag.class)); // 不占移动/视线，近战目标可同时运行
        }
        public boolean m_8036_() {
            return maid.m_5448_() != null && maid.m_5448_().m_6084_();
        }
        public void m_8056_() { maid.m_21561_(true); }
        public void m_8037_() {
            LivingEntity t = maid.m_5448_();
            if (t != null) maid.m_21563_().m_24960_(t, 30.0f, 30.0f);
        }
    }
}
