/*
 * Holds the combat skills of a thunder-themed maid mob and the per-entity state they share. Each
 * skill is a static method that takes the server level and the acting mob, reads or changes a
 * State record looked up by the entity's UUID, and then moves entities, deals damage, spawns
 * lightning, particles and sounds, and plays maid animations through reflection. The caller
 * decides when each skill fires and counts the cooldown fields down; these methods only set or
 * check those fields. Part of the State is written to and read from NBT, and attribute modifiers
 * add or remove the true-power health and attack bonus. Reflection also looks up the maid's task
 * and inventory, and every failure there returns false or is ignored.
 */
package com.ixdaro.guiyi.thunder;

import com.ixdaro.guiyi.entity.FingerThunderEntity;
import com.ixdaro.guiyi.registry.ModParticles;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

/**
 * 微雷的全部技能收敛于此（状态、真正力量、指雷/掌雷、技巧、雷域、天降、回血、召唤、
 * 闪避逃生）。
 */
public final class ThunderSkillCore {
    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private ThunderSkillCore() {}

    /** "真正的力量"自定义任务 uid */
    public static final ResourceLocation POWER_TASK_UID =
            new ResourceLocation("guiyi_ninja", "true_power");

    // ============================== 状态 ==============================
    public static final class State {
        /** 是否处于真正力量模式 */
        public boolean truePower = true;
        /** 真正力量已被关闭 */
        public boolean powerOff = false;
        /** 已手动开启真正力量 */
        public boolean manualPower = false;
        /** 是否已使用过最终奥义 */
        public boolean usedUltimate = false;
        /** 领域剩余 ticks */
        public int domainTicks = 0;
        /** 降世绝杀阶段：0无 1升腾 2悬停 3俯冲 */
        public int skyPhase = 0;
        /**
         * Ticks spent in the current skyPhase; stepSkySmash resets it to 0 on every phase change.
         */
        public int skyTimer = 0;
        /**
         * Numeric entity id of the sky-smash target, or -1 when none is set; stepSkySmash only
         * uses it when the caller passes no fallback target.
         */
        public int skyTargetId = -1;

        /**
         * Finger-thunder hits counted across all targets, not per target, and saved to NBT, so the
         * every-fifth-hit drain carries on after a reload.
         */
        public int hitCount = 0;

        // 冷却
        public int fingerCd = 40;
        /**
         * Starting cooldown values in ticks. The methods here only check dodgeCd and emergencyCd
         * against zero and reset those two, plus dogHowlCd; counting them down is left to the
         * caller.
         */
        public int palmCd = 30;
        /**
         * Starting value for the thrust cooldown.
         */
        public int thrustCd = 24;
        /**
         * Zero, so tryEmergencyEscape can succeed on its first call.
         */
        public int emergencyCd = 0;
        /**
         * 400 ticks is 20 seconds at 20 ticks per second.
         */
        public int domainCd = 400;   // ~20s
        /**
         * Starting value for the sky-smash cooldown.
         */
        public int skyCd = 200;
        /**
         * Must be zero or less for tryBackflip to act; a successful dodge sets it to 40.
         */
        public int dodgeCd = 30;
        /**
         * Starting value for the animation cooldown.
         */
        public int animCooldown = 0;
        /**
         * Passed as the cursor to pickPunchStyle, which maps it modulo 5 onto styles 1 to 5.
         */
        public int punchCursor = 0;

        /**
         * Set once arrivalBolt has run, and also by load, so the entrance effect plays only for a
         * fresh state, not after a reload.
         */
        public boolean arrived = false;
        /**
         * Counts calls to healTick and wraps back to 0 at 60.
         */
        public int healTimer = 0;
        /**
         * dogHowl sets this back to 300 each time it runs.
         */
        public int dogHowlCd = 300;

        /**
         * Palm-thunder hits per target UUID; a count goes back to 0 when it reaches 10.
         */
        public final Map<UUID, Integer> palmHits = new HashMap<>();
        /**
         * Summoned wolf UUID to remaining ticks. isAlly reads it to spare the wolves, and
         * tickAlliedWolves counts it down.
         */
        public final Map<UUID, Integer> alliedWolves = new HashMap<>();
    }

    /**
     * The only store of State objects, keyed by entity UUID and kept until clear is called. It is
     * a plain HashMap, so all access is expected to come from the server thread.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Creates an empty State on first lookup, so every method gets a non-null record. Even
     * read-only checks such as isAlly add an entry for an unseen entity.
     */
    public static State state(Entity e) {
        // The key is the value m_20148_ returns; the same call provides the UUID keys in palmHits
        // and alliedWolves.
        return STATES.computeIfAbsent(e.m_20148_(), k -> new State());
    }

    /**
     * Drops the entity's State. A later state() call starts again from the defaults, with true
     * power on and all cooldowns at their starting values.
     */
    public static void clear(Entity e) {
        STATES.remove(e.m_20148_());
    }

    // ============================== 持久化 ==============================
    public static void save(Entity e, CompoundTag tag) {
        // Calling state here also creates a default State if none existed yet.
        State s = state(e);
        CompoundTag t = new CompoundTag();
        t.m_128379_("TruePower", s.truePower);
        t.m_128379_("PowerOff", s.powerOff);
        t.m_128379_("UsedUltimate", s.usedUltimate);
        t.m_128405_("HitCount", s.hitCount);
        tag.m_128365_("GuiyiThunder", t);
    }

    /**
     * Does nothing when the "GuiyiThunder" compound is absent, which leaves defaults or earlier
     * values in place.
     */
    public static void load(Entity e, CompoundTag tag) {
        if (!tag.m_128441_("GuiyiThunder")) return;
        CompoundTag t = tag.m_128469_("GuiyiThunder");
        State s = state(e);
        // PowerOff is read first because the TruePower fallback on the next line depends on it.
        s.powerOff = t.m_128471_("PowerOff");
        // Older data without a TruePower key gets it derived: PowerOff true gives truePower false,
        // and a missing PowerOff gives truePower true.
        s.truePower = t.m_128441_("TruePower") ? t.m_128471_("TruePower") : !s.powerOff;
        s.usedUltimate = t.m_128471_("UsedUltimate");
        s.hitCount = t.m_128451_("HitCount");
        // Marks the entity as already arrived, so arrivalBolt skips its entrance effect for a
        // loaded entity.
        s.arrived = true;
    }

    // ============================== 真正力量判定（反射） ==============================
    private static Method getTaskMethod;
    private static Method getUidMethod;
    private static boolean taskApiResolved = false;

    /** 是否在女仆菜单中选择了"真正的力量"任务（反射解析 getTask().getUid()） */
    public static boolean isPowerModeSelected(Mob mob) {
        try {
            if (!taskApiResolved) {
                // Set first, so even if the search below throws, the lookup runs only once.
                taskApiResolved = true;
                Method gt = null, gu = null;
                for (Method m : mob.getClass().getMethods()) {
                    // Keeps the first matching getTask in the order the reflection API lists them.
                    if (gt == null && m.getName().equals("getTask") && m.getParameterCount() == 0) gt = m;
                }
                if (gt != null) {
                    // getUid is looked up on the declared return type, not on the runtime class of
                    // the task object, so invoke works for any subtype.
                    Class<?> taskType = gt.getReturnType();
                    for (Method m : taskType.getMethods()) {
                        if (m.getName().equals("getUid") && m.getParameterCount() == 0) {
                            gu = m; break;
                        }
                    }
                }
                getTaskMethod = gt;
                getUidMethod = gu;
            }
            if (getTaskMethod == null || getUidMethod == null) return false;
            Object task = getTaskMethod.invoke(mob);
            if (task == null) return false;
            Object uid = getUidMethod.invoke(task);
            // equals with a possibly null uid still returns false, so a task without a uid counts
            // as not selected.
            return POWER_TASK_UID.equals(uid);
        } catch (Throwable t) {
            return false;
        }
    }

    /** 手动开启/关闭真正力量；开启时重新套用属性 */
    public static boolean setManualPower(LivingEntity e, boolean on) {
        State s = state(e);
        s.manualPower = on;
        s.powerOff = !on;
        if (on) {
            s.truePower = true;
            s.usedUltimate = false;
            applyTruePowerAttributes(e);
        }
        return on;
    }

    /** 手动开启或选择了任务时为真，否则取决于是否被关闭 */
    public static boolean isTruePowerActive(Mob mob) {
        // Priority order: a manual switch wins, then the selected maid task, then the saved off
        // flag. With all defaults (manualPower false, powerOff false) the result is true.
        State s = state(mob);
        if (s.manualPower) return true;
        // Each call may run reflection, which is cheap after the first lookup because the handles
        // are cached.
        if (isPowerModeSelected(mob)) return true;
        return !s.powerOff;
    }

    // ============================== 真正的力量（属性） ==============================
    private static final UUID HP_MOD = UUID.fromString("7d3f1a20-4b6c-4e11-9a5d-2c8f0b1e6a01");
    private static final UUID ATK_MOD = UUID.fromString("7d3f1a20-4b6c-4e11-9a5d-2c8f0b1e6a02");
    private static final String MOD_NAME = "guiyi_thunder_true_power";
    public static final double TRUE_POWER_HP = 100.0;
    public static final double TRUE_POWER_ATK = 10.0;

    /**
     * Sets maximum health to 100 and attack to 10 through additive modifiers, then sets current
     * health to the new maximum.
     */
    public static void applyTruePowerAttributes(LivingEntity e) {
        applyTo(e, Attributes.f_22276_, HP_MOD, TRUE_POWER_HP);
        applyTo(e, Attributes.f_22281_, ATK_MOD, TRUE_POWER_ATK);
        // Runs after both modifiers change, so the health fill uses the raised maximum.
        e.m_21153_(e.m_21233_());
    }

    /**
     * Removes any earlier modifier with this id, then adds the difference between the target and
     * the value that m_22115_ reports, so the attribute ends at the target. For example, a
     * reported 20 with target 100 adds +80. A reported value already within 0.0001 of the target
     * adds nothing.
     */
    private static void applyTo(LivingEntity e, Attribute attr, UUID id, double target) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null) return;
        // The old modifier goes first; otherwise adding a second modifier with the same id would
        // collide, or the delta would be figured against an already boosted value.
        if (inst.m_22111_(id) != null) inst.m_22120_(id);
        // The delta can be negative when the reported value is above the target, which lowers the
        // attribute to the target.
        double delta = target - inst.m_22115_();
        if (Math.abs(delta) < 0.0001) return;
        inst.m_22118_(new AttributeModifier(id, MOD_NAME, delta, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Called to bring the attributes in line with the truePower flag. The bonus is reapplied only
     * when the health modifier is missing, because applyTruePowerAttributes refills health and
     * doing that on every call would keep the entity at full health.
     */
    public static void syncAttributes(LivingEntity e) {
        State s = state(e);
        if (s.truePower) {
            AttributeInstance hp = e.m_21051_(Attributes.f_22276_);
            if (hp != null && hp.m_22111_(HP_MOD) == null) applyTruePowerAttributes(e);
        } else {
            removeTruePowerAttributes(e);
        }
    }

    /**
     * Removes both modifiers, then trims current health down to the lowered maximum if it now
     * exceeds it, for example 100 down to 20.
     */
    public static void removeTruePowerAttributes(LivingEntity e) {
        remove(e, Attributes.f_22276_, HP_MOD);
        remove(e, Attributes.f_22281_, ATK_MOD);
        if (e.m_21223_() > e.m_21233_()) e.m_21153_(e.m_21233_());
    }

    /**
     * A no-op when the attribute or the modifier is absent, so it can be called at any time.
     */
    private static void remove(LivingEntity e, Attribute attr, UUID id) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst != null && inst.m_22111_(id) != null) inst.m_22120_(id);
    }

    // ============================== 出场闪电 ==============================
    public static void arrivalBolt(ServerLevel sl, Mob mob) {
        State s = state(mob);
        if (s.arrived) return;
        s.arrived = true;
        spawnVisualBolt(sl, mob.m_20182_());
        sl.m_8767_(ModParticles.THUNDER.get(), mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(),
                50, 0.5, 1.0, 0.5, 0.0);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12090_,
                SoundSource.HOSTILE, 1.0F, 0.9F);
    }

    // ============================== 技能1：指雷 ==============================
    public static void fireFingerThunder(ServerLevel sl, Mob mob, LivingEntity target) {
        // The projectile starts 0.4 blocks ahead of the eyes along the look vector and 0.35 below,
        // near the hand.
        Vec3 look = mob.m_20154_();
        Vec3 handPos = mob.m_146892_().m_82549_(look.m_82490_(0.4)).m_82520_(0, -0.35, 0);
        // Variant 0 marks this as a finger bolt. Its hit handling is expected to call
        // onFingerThunderHit, which the palm variant does not use.
        FingerThunderEntity bolt = new FingerThunderEntity(sl, mob);
        bolt.setVariant(0);
        bolt.m_6034_(handPos.f_82479_, handPos.f_82480_, handPos.f_82481_);
        // Records the shooter's numeric entity id on the projectile alongside the owner passed to
        // the constructor.
        bolt.setShooterId(mob.m_19879_());
        Vec3 to = target.m_146892_().m_82546_(handPos);
        // The length has a floor of 0.001, so a target whose eyes sit exactly at the hand position
        // gives a zero vector instead of a division by zero.
        double len = Math.max(0.001, to.m_82553_());
        // Passes the unit direction with 2.4 and 0.3 as the last two arguments; the palm bolt uses
        // 2.6 and 0.15.
        bolt.m_6686_(to.f_82479_ / len, to.f_82480_ / len, to.f_82481_ / len, 2.4F, 0.3F);
        sl.m_7967_(bolt);
        playMaidAnim(mob, "swing:sword");
        sl.m_8767_(ModParticles.THUNDER.get(), handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
                26, 0.25, 0.25, 0.25, 0.0);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12521_,
                SoundSource.HOSTILE, 0.9F, 1.3F);
    }

    /**
     * Every fifth finger hit across all targets drains 5% of the struck target's maximum health.
     * For example, hits 5, 10 and 15 trigger, while hits 1 to 4 only raise the counter.
     */
    public static void onFingerThunderHit(ServerLevel sl, Entity owner, LivingEntity target) {
        State s = state(owner);
        s.hitCount++;
        if (s.hitCount % 5 == 0) {
            // 每 5 次命中削减目标 5% 最大血量
            drainMaxHp(sl, target, 0.05F);
        }
    }

    // ============================== 技能2：掌雷 ==============================
    public static void firePalmThunder(ServerLevel sl, Mob mob, LivingEntity target) {
        // Same flow as fireFingerThunder, but from 0.55 ahead and 0.45 below the eyes, with
        // variant 1, 2.6 and 0.15 as the last shoot arguments, and extra particles.
        Vec3 look = mob.m_20154_();
        Vec3 handPos = mob.m_146892_().m_82549_(look.m_82490_(0.55)).m_82520_(0, -0.45, 0);
        FingerThunderEntity bolt = new FingerThunderEntity(sl, mob);
        bolt.setVariant(1);
        bolt.m_6034_(handPos.f_82479_, handPos.f_82480_, handPos.f_82481_);
        bolt.setShooterId(mob.m_19879_());
        Vec3 to = target.m_146892_().m_82546_(handPos);
        double len = Math.max(0.001, to.m_82553_());
        bolt.m_6686_(to.f_82479_ / len, to.f_82480_ / len, to.f_82481_ / len, 2.6F, 0.15F);
        sl.m_7967_(bolt);
        playMaidAnim(mob, "swing_hand");
        sl.m_8767_(ModParticles.THUNDER.get(), handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
                22, 0.2, 0.2, 0.2, 0.0);
        sl.m_8767_(ParticleTypes.f_175830_, handPos.f_82479_, handPos.f_82480_, handPos.f_82481_, 12, 0.2, 0.2, 0.2, 0.05);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12521_,
                SoundSource.HOSTILE, 0.8F, 1.5F);
    }

    /**
     * Counts palm hits per target. On the tenth hit on the same target the count resets to 0 and
     * 1% of that target's maximum health is drained, so a drain happens every 10 hits on one
     * target.
     */
    public static void onPalmThunderHit(ServerLevel sl, Entity owner, LivingEntity target) {
        State s = state(owner);
        // merge starts an unseen target at 1 and adds 1 to an existing count, returning the new
        // total.
        int c = s.palmHits.merge(target.m_20148_(), 1, Integer::sum);
        if (c >= 10) {
            s.palmHits.put(target.m_20148_(), 0);
            drainMaxHp(sl, target, 0.01F);
        }
    }

    /** 按比例削减最大血量：invulnerableTime 清零后直接 hurt，绕过无敌帧 */
    private static void drainMaxHp(ServerLevel sl, LivingEntity target, float ratio) {
        // Example: a 40-health maximum at 5% drains 2. A 20-health maximum at 1% gives 0.2, which
        // the floor on the hurt call raises to 1, so every drain deals at least 1.
        float drain = target.m_21233_() * ratio;
        target.f_19802_ = 0;
        // The damage source comes from the level's damage-source factory and has no attacker
        // attached.
        target.m_6469_(sl.m_269111_().m_269425_(), Math.max(1.0F, drain));
        sl.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                18, 0.4, 0.7, 0.4, 0.0);
        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_215762_, SoundSource.HOSTILE, 0.6F, 1.5F);
    }

    // ============================== 技巧：刺出所持武器 ==============================
    public static void weaponThrust(ServerLevel sl, Mob mob, LivingEntity target) {
        // Damage is taken from the main-hand item through weaponDamageOf. A missing or non-weapon
        // item returns -1 and falls back to 5 damage with the bare-hand animation and sound.
        ItemStack main = mob.m_21205_();
        float dmg = weaponDamageOf(main, mob);
        boolean hasWeapon = dmg > 0;
        if (!hasWeapon) dmg = 5.0F;

        // Clears the target's invulnerability counter so the thrust lands even right after another
        // hit.
        target.f_19802_ = 0;
        target.m_6469_(sl.m_269111_().m_269333_(mob), dmg);
        // Knockback runs along the normalized direction from the mob to the target: 0.35 per
        // horizontal unit plus 0.12 upward.
        Vec3 push = target.m_20182_().m_82546_(mob.m_20182_()).m_82541_();
        target.m_5997_(push.f_82479_ * 0.35, 0.12, push.f_82481_ * 0.35);
        // Sets the flag the entity uses to mark its motion as changed, so the new velocity is sent
        // to clients.
        target.f_19864_ = true;
        playMaidAnim(mob, hasWeapon ? "swing:sword" : "swing_hand");
        sl.m_8767_(ModParticles.THUNDER.get(), target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                16, 0.3, 0.5, 0.3, 0.0);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                hasWeapon ? SoundEvents.f_12317_ : SoundEvents.f_12316_,
                SoundSource.HOSTILE, 0.9F, 1.1F);
    }

    /**
     * Returns -1 for an empty or non-weapon stack. Otherwise it returns 1 plus the sum of the
     * stack's additive main-hand attack modifiers; for example, a single +6 modifier gives 7. If
     * that total is 0 or less, or reading the modifiers throws, the result is 8.
     */
    private static float weaponDamageOf(ItemStack stack, Mob mob) {
        if (stack == null || stack.m_41619_()) return -1.0F;
        Item item = stack.m_41720_();
        // 剑、斧、三叉戟及所有分级工具都算武器
        boolean isWeapon = item instanceof SwordItem || item instanceof AxeItem
                || item instanceof TieredItem || item instanceof TridentItem;
        // 其他物品不算手持武器
        if (!isWeapon) return -1.0F;
        try {
            // Only ADDITION modifiers are summed; multiplying modifiers on the same stack are left
            // out.
            double bonus = stack.m_41638_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .filter(m -> m.m_22217_() == AttributeModifier.Operation.ADDITION)
                    .mapToDouble(AttributeModifier::m_22218_).sum();
            float dmg = (float) (1.0 + bonus);
            return dmg > 0 ? dmg : 8.0F;
        } catch (Throwable t) {
            return 8.0F;
        }
    }

    // ============================== 技能3：微雷领域展开 ==============================
    public static void openDomain(ServerLevel sl, Mob mob) {
        // Opens a 100-tick domain and marks usedUltimate. The domain's damage is not applied here;
        // domainDamageTick does that when called.
        State s = state(mob);
        s.usedUltimate = true;   // 标记释放过（可重复使用）
        s.domainTicks = 100;
        // Places 60 bolts evenly around a full circle. The radius cycles through 7 values from 2.0
        // to 11.6 in steps of 1.6; for example, i = 8 gives 8 % 7 = 1 and a radius of 3.6.
        for (int i = 0; i < 60; i++) {
            double ang = (i / 60.0) * Math.PI * 2;
            double r = 2.0 + (i % 7) * 1.6;
            Vec3 p = mob.m_20182_().m_82520_(Math.cos(ang) * r, 0, Math.sin(ang) * r);
            spawnVisualBolt(sl, p);
        }
        sl.m_8767_(ModParticles.THUNDER.get(), mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(),
                300, 6.0, 3.0, 6.0, 0.0);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11736_,
                SoundSource.HOSTILE, 1.5F, 0.55F);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12090_,
                SoundSource.HOSTILE, 1.6F, 0.7F);
        playMaidAnim(mob, "jump");
        for (ServerPlayer sp : sl.m_6907_()) {
            // Only players within 64 blocks get the message; the comparison is against the squared
            // distance, 4096.
            if (sp.m_20280_(mob) < 64 * 64) {
                sp.m_5661_(Component.m_237113_("§b§l微雷电领域展开——真正力量模式！").m_130940_(ChatFormatting.AQUA), true);
            }
        }
    }

    /**
     * One damage pulse: every living entity in a box reaching 7 blocks out from the mob on each
     * axis, other than the mob, its owner and its allies, takes 6 damage and a 40-tick effect.
     * Each victim also has a one-in-three chance of a lightning bolt at its position.
     */
    public static void domainDamageTick(ServerLevel sl, Mob mob) {
        Vec3 c = mob.m_20182_();
        AABB area = new AABB(c, c).m_82400_(7.0);
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != mob && !isSameOwner(mob, e) && !isAlly(mob, e));
        for (LivingEntity v : victims) {
            // Clearing invulnerability lets every pulse land, even when pulses come faster than
            // the usual hit cooldown.
            v.f_19802_ = 0;
            v.m_6469_(sl.m_269111_().m_269333_(mob), 6.0F);
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
            if (sl.m_213780_().m_188503_(3) == 0) spawnVisualBolt(sl, v.m_20182_());
        }
    }

    // ============================== 技能4：降世绝杀（上天俯冲落下） ==============================
    public static void startSkySmash(ServerLevel sl, Mob mob, LivingEntity target) {
        State s = state(mob);
        s.skyPhase = 1;
        s.skyTimer = 0;
        s.skyTargetId = target.m_19879_();
        mob.m_20242_(true);
        mob.m_20334_(0, 1.35, 0);
        // Sets the motion-changed flag so the launch velocity reaches clients.
        mob.f_19812_ = true;
        playMaidAnim(mob, "jump");
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12519_,
                SoundSource.HOSTILE, 0.9F, 1.1F);
    }

    /**
     * Advances the sky smash one tick. The phases run rise → hover → dive, then impact and reset.
     * A non-null fallback overrides the stored target. Otherwise the stored id is looked up and
     * used only if it still resolves to a living entity.
     */
    public static void stepSkySmash(ServerLevel sl, Mob mob, LivingEntity fallback) {
        State s = state(mob);
        if (s.skyPhase <= 0) return;
        LivingEntity target = fallback;
        if (target == null && s.skyTargetId >= 0) {
            Entity e = sl.m_6815_(s.skyTargetId);
            if (e instanceof LivingEntity le && le.m_6084_()) target = le;
        }
        s.skyTimer++;
        switch (s.skyPhase) {
            case 1 -> {
                // The rise ends after 12 ticks, or earlier once the vertical speed drops to 0.05
                // or less, and the mob is then stopped in the air.
                if (s.skyTimer >= 12 || mob.m_20184_().f_82480_ <= 0.05) {
                    s.skyPhase = 2;
                    s.skyTimer = 0;
                    mob.m_20334_(0, 0, 0);
                }
            }
            case 2 -> {
                // Velocity is zeroed every hover tick, which together with gravity off holds the
                // mob in place.
                mob.m_20334_(0, 0, 0);
                sl.m_8767_(ModParticles.THUNDER.get(), mob.m_20185_(), mob.m_20186_() + 2.2, mob.m_20189_(),
                        16, 1.0, 1.0, 1.0, 0.0);
                sl.m_8767_(ParticleTypes.f_175830_, mob.m_20185_(), mob.m_20186_() + 2.4, mob.m_20189_(),
                        6, 0.6, 0.6, 0.6, 0.02);
                // After 26 hover ticks the mob dives. Gravity comes back on and the velocity
                // points at the target with a vertical speed of -1.7, or straight down at -1.9
                // when there is no target.
                if (s.skyTimer >= 26) {
                    s.skyPhase = 3;
                    s.skyTimer = 0;
                    mob.m_20242_(false);
                    if (target != null) {
                        Vec3 to = target.m_20182_().m_82546_(mob.m_20182_());
                        // The length is floored at 1. For example, an offset of (6, 8) with length
                        // 10 gives a horizontal speed of (0.78, 1.04). A target under one block
                        // away gets less than the full 1.3.
                        double d = Math.max(1.0, to.m_165924_());
                        mob.m_20334_(to.f_82479_ / d * 1.3, -1.7, to.f_82481_ / d * 1.3);
                    } else {
                        mob.m_20334_(0, -1.9, 0);
                    }
                    mob.f_19812_ = true;
                    sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11896_,
                            SoundSource.HOSTILE, 1.0F, 0.9F);
                }
            }
            case 3 -> {
                // Impact fires when m_20096_ reports true, or after 34 dive ticks as a cap, so the
                // move always ends even if that never becomes true.
                if (mob.m_20096_() || s.skyTimer > 34) {
                    skySmashImpact(sl, mob);
                    s.skyPhase = 0;
                    s.skyTimer = 0;
                    s.skyTargetId = -1;
                    mob.m_20242_(false);
                }
            }
            // An unknown phase value resets to 0 and turns gravity back on, so the mob does not
            // float.
            default -> { s.skyPhase = 0; mob.m_20242_(false); }
        }
    }

    /** 降世绝杀落地：范围重击 + 爆炸粒子 + 闪电表演 */
    private static void skySmashImpact(ServerLevel sl, Mob mob) {
        Vec3 c = mob.m_20182_();
        spawnVisualBolt(sl, c.m_82520_(0, 1.0, 0));
        AABB area = new AABB(c, c).m_82400_(3.0);
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != mob && !isSameOwner(mob, e) && !isAlly(mob, e));
        for (LivingEntity v : victims) {
            v.m_6469_(sl.m_269111_().m_269333_(mob), 18.0F);
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        }
        sl.m_8767_(ModParticles.THUNDER.get(), c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
                150, 3.5, 1.2, 3.5, 0.0);
        sl.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2F, 0.85F);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.3F, 0.8F);
        playMaidAnim(mob, "swing:sword");
    }

    // ============================== 自保：受击闪蹿闪避 ==============================
    public static boolean tryBackflip(ServerLevel sl, Mob mob, DamageSource source) {
        State s = state(mob);
        if (s.dodgeCd > 0) return false;
        Entity attacker = source.m_7640_();
        if (attacker == null) return false;
        // If the mob and the source entity share a position, the normalized offset has no
        // direction.
        Vec3 away = mob.m_20182_().m_82546_(attacker.m_20182_()).m_82541_();
        mob.m_20334_(away.f_82479_ * 1.25, 0.62, away.f_82481_ * 1.25);
        mob.f_19812_ = true;
        s.dodgeCd = 40;
        sl.m_8767_(ModParticles.THUNDER.get(), mob.m_20185_(), mob.m_20186_() + 0.8, mob.m_20189_(),
                24, 0.4, 0.6, 0.4, 0.0);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12517_,
                SoundSource.HOSTILE, 0.6F, 1.7F);
        playMaidAnim(mob, "jump");
        return true;
    }

    // ============================== 自保：紧急逃生（向后冲刺 + 吃附魔金苹果强化） ==============================
    public static boolean tryEmergencyEscape(ServerLevel sl, Mob mob) {
        // The jump and the cooldown happen whenever emergencyCd is zero or less. The apple and its
        // effects are an extra that depends on inventory access. The 240-tick cooldown is set even
        // when no apple is eaten.
        State s = state(mob);
        if (s.emergencyCd > 0) return false;
        // 沿视线的水平反方向猛跳，尽快拉开
        Vec3 back = mob.m_20154_().m_82542_(-1, 0, -1);
        // When the mob looks almost straight up or down the horizontal part is nearly zero, so a
        // fixed direction (0, 0, 1) is used instead.
        if (back.m_82556_() < 1.0E-4) back = new Vec3(0, 0, 1);
        back = back.m_82541_();
        mob.m_20334_(back.f_82479_ * 1.6, 0.72, back.f_82481_ * 1.6);
        mob.f_19812_ = true;
        playMaidAnim(mob, "jump");
        sl.m_8767_(ModParticles.THUNDER.get(), mob.m_20185_(), mob.m_20186_() + 0.8, mob.m_20189_(),
                30, 0.5, 0.7, 0.5, 0.0);
        sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12518_,
                SoundSource.HOSTILE, 0.8F, 1.4F);

        // 吃附魔金苹果（女仆背包里的 enchanted_golden_apple）
        boolean ate = consumeEnchantedGoldenApple(mob);
        if (ate) {
            // Applies five effects with amplifiers and durations in ticks, from 400 up to 6000.
            // The false and true arguments are the same for every call.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1, false, true));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 3, false, true));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 0, false, true));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0, false, true));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 1200, 0, false, true));
            sl.m_8767_(ParticleTypes.f_123748_, mob.m_20185_(), mob.m_20186_() + 1.4, mob.m_20189_(),
                    24, 0.4, 0.6, 0.4, 0.0);
            sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11912_,
                    SoundSource.NEUTRAL, 0.9F, 1.0F);
            tellNearby(sl, mob, "§6女仆吃下附魔金苹果，获得强化与加速！");
        }
        s.emergencyCd = 240;  // ~12s
        return true;
    }

    /**
     * Cached per mob class, unlike the task handles; the cache is refreshed when a mob of another
     * class calls in.
     */
    private static Method getMaidInvMethod;
    private static Class<?> invApiResolved;

    /** 从女仆背包里消耗一个 enchanted_golden_apple（返回是否成功） */
    private static boolean consumeEnchantedGoldenApple(Mob mob) {
        try {
            // Resolved per mob class: the thunder maid escapes through here too and has no
            // backpack. A class without the method makes its calls return false.
            if (invApiResolved != mob.getClass()) {
                invApiResolved = mob.getClass();
                getMaidInvMethod = null;
                for (Method m : mob.getClass().getMethods()) {
                    if (m.getName().equals("getMaidInv") && m.getParameterCount() == 0) {
                        getMaidInvMethod = m; break;
                    }
                }
            }
            if (getMaidInvMethod == null) return false;
            Object invObj = getMaidInvMethod.invoke(mob);
            // Also rejects a null result, since instanceof is false for null.
            if (!(invObj instanceof IItemHandler inv)) return false;
            int slots = inv.getSlots();
            for (int i = 0; i < slots; i++) {
                ItemStack st = inv.getStackInSlot(i);
                if (!st.m_41619_() && st.m_41720_() == Items.f_42437_) {
                    // false means a real removal, not a simulation. Only the first matching slot
                    // is tried, even if that extraction fails.
                    ItemStack extracted = inv.extractItem(i, 1, false);
                    return !extracted.m_41619_();
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    // ============================== 定时回血 ==============================
    public static void healTick(ServerLevel sl, Mob mob) {
        // Heals 2 on every 60th call, about every 3 seconds when called once per tick. The counter
        // advances even for a dead or full-health mob.
        State s = state(mob);
        if (++s.healTimer < 60) return;
        s.healTimer = 0;
        if (!mob.m_6084_() || mob.m_21223_() >= mob.m_21233_()) return;
        float before = mob.m_21223_();
        mob.m_5634_(2.0F);
        // Particles appear only if health actually went up, so a heal that had no effect shows
        // nothing.
        if (mob.m_21223_() > before) {
            sl.m_8767_(ParticleTypes.f_123748_, mob.m_20185_(), mob.m_20186_() + 1.2, mob.m_20189_(),
                    3, 0.3, 0.5, 0.3, 0.0);
        }
    }

    // ============================== 震天犬哮（震退 + 召唤友方狼） ==============================
    public static void dogHowl(ServerLevel sl, Mob mob, LivingEntity target) {
        // Resets the howl cooldown, then applies two 60-tick effects to every non-allied living
        // entity within 12 blocks and pushes each one away from the mob. Up to four allied wolves
        // are summoned only if a live target is passed.
        State s = state(mob);
        s.dogHowlCd = 300;
        Vec3 c = mob.m_20182_();
        // 震退 + 短暂缓慢、虚弱
        AABB area = new AABB(c, c).m_82400_(12.0);
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != mob && !isSameOwner(mob, e) && !isAlly(mob, e));
        for (LivingEntity v : victims) {
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
            Vec3 push = v.m_20182_().m_82546_(c);
            // Skips the push for an entity exactly at the centre, where the direction cannot be
            // normalized.
            if (push.m_82556_() > 1.0E-4) {
                push = push.m_82541_();
                // Pushes 0.8 per horizontal unit of the unit direction and 0.28 upward; m_5997_
                // adds to the current velocity rather than replacing it.
                v.m_5997_(push.f_82479_ * 0.8, 0.28, push.f_82481_ * 0.8);
                v.f_19864_ = true;
            }
        }
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12620_, SoundSource.HOSTILE, 2.0F, 0.8F);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12619_, SoundSource.HOSTILE, 1.4F, 0.7F);
        sl.m_8767_(ParticleTypes.f_123758_, c.f_82479_, c.f_82480_ + 1.4, c.f_82481_, 24, 0.6, 0.6, 0.6, 0.5);

        // 有目标时召唤友方狼助战，并给女仆治疗/加持
        int summoned = 0;
        if (target != null && target.m_6084_()) {
            // Wolves spawn at 2.2 blocks on four points 90 degrees apart, each facing outward.
            // Creation failing stops the loop, so summoned may be less than four.
            for (int i = 0; i < 4; i++) {
                Wolf wolf = EntityType.f_20499_.m_20615_(sl);
                if (wolf == null) break;
                double ang = (i / 4.0) * Math.PI * 2;
                wolf.m_7678_(c.f_82479_ + Math.cos(ang) * 2.2, c.f_82480_, c.f_82481_ + Math.sin(ang) * 2.2, (float) Math.toDegrees(ang), 0F);
                wolf.m_5616_((float) Math.toDegrees(ang));
                wolf.m_21530_();          // 不会自然消失
                wolf.m_6710_(target);     // 攻击目标
                sl.m_7967_(wolf);
                // Each wolf is tracked for 600 countdown steps. While tracked it counts as an
                // ally, so the mob's own area skills do not hit it.
                s.alliedWolves.put(wolf.m_20148_(), 600);
                sl.m_8767_(ModParticles.THUNDER.get(), wolf.m_20185_(), wolf.m_20186_() + 0.8, wolf.m_20189_(),
                        14, 0.3, 0.5, 0.3, 0.0);
                summoned++;
            }
        }
        // The heal and two effects are given only when at least one wolf was summoned.
        if (summoned > 0) {
            // 治疗女仆自己并给予短时加持
            float before = mob.m_21223_();
            mob.m_5634_(4.0F);
            if (mob.m_21223_() > before) {
                sl.m_8767_(ParticleTypes.f_123750_, mob.m_20185_(), mob.m_20186_() + 1.5, mob.m_20189_(),
                        8, 0.4, 0.5, 0.4, 0.0);
            }
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 0, false, true));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 0, false, true));
            sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12275_, SoundSource.NEUTRAL, 0.5F, 1.5F);
        }
        playMaidAnim(mob, "jump");
        // Chooses between two messages: one that includes the number of wolves summoned, and one
        // without a count.
        tellNearby(sl, mob, summoned > 0
                ? "\u00a7e\u5973\u4ec6\u53d1\u51fa\u9707\u5929\u72ac\u54ee\uff0c\u5524\u6765 " + summoned
                + " \u53ea\u91ce\u72d7\u52a9\u6218\u5e76\u83b7\u5f97\u91ce\u72d7\u5976\uff01"
                : "\u00a7e\u5973\u4ec6\u53d1\u51fa\u9707\u5929\u72ac\u54ee\uff0c\u5468\u56f4\u654c\u4eba\u88ab\u9707\u6151\u51fb\u9000\uff01");
    }

    // ============================== 技巧拳（地面按游标轮换 1-5 式，空中为 0） ==============================
    public static int pickPunchStyle(Mob mob, boolean airborne, int cursor) {
        // Returns 0 in the air. On the ground the cursor maps modulo 5 onto styles 1 to 5; for
        // example, cursor 7 gives 7 % 5 = 2 and style 3. A negative cursor such as -1 leaves a
        // negative remainder and lands on the default, style 5. The mob argument is not used.
        if (airborne) return 0;
        return switch (cursor % 5) {
            case 0 -> 1;
            case 1 -> 2;
            case 2 -> 3;
            case 3 -> 4;
            default -> 5;
        };
    }

    /**
     * Maps each style to a named maid animation. The styles share three swing animations, and
     * unknown styles use "swing_hand".
     */
    public static void playPunchAnim(Mob mob, int style) {
        switch (style) {
            case 0 -> playMaidAnim(mob, "jump");
            case 1 -> playMaidAnim(mob, "swing:sword");
            case 2 -> playMaidAnim(mob, "swing_hand");
            case 3 -> playMaidAnim(mob, "swing:sword");
            case 4 -> playMaidAnim(mob, "swing_hand");
            case 5 -> playMaidAnim(mob, "swing_offhand");
            default -> playMaidAnim(mob, "swing_hand");
        }
    }

    // ============================== 共用工具 ==============================
    public static void spawnVisualBolt(ServerLevel sl, Vec3 pos) {
        // Does nothing if the bolt entity cannot be created. Otherwise it positions the bolt,
        // passes true to m_20874_ and adds it to the level.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            sl.m_7967_(bolt);
        }
    }

    /**
     * True only when the mob is tamable and other is its owner, compared by UUID. A non-tamable
     * mob or one with no owner gives false.
     */
    public static boolean isSameOwner(Mob mob, Entity other) {
        if (mob instanceof TamableAnimal tame) {
            UUID owner = tame.m_21805_();
            return owner != null && owner.equals(other.m_20148_());
        }
        return false;
    }

    /**
     * 是否为友方（不受范围技能波及）：
     * 女仆本人、女仆的主人、玩家、召唤的狼，以及与女仆同一主人的驯服生物。
     */
    public static boolean isAlly(Mob mob, Entity other) {
        // Checks run from the cheapest to the broadest. Any Player counts as an ally, so no area
        // skill in this class affects players.
        if (other == mob) return true;
        if (isSameOwner(mob, other)) return true;
        if (other instanceof Player) return true;
        // 召唤的狼是友方
        if (other != null && state(mob).alliedWolves.containsKey(other.m_20148_())) return true;
        if (other instanceof TamableAnimal ta) {
            UUID o = ta.m_21805_();
            // For two tamables the owners must match. When other has no owner and the mob does,
            // equals returns false. When the mob has no owner, the check falls through to false.
            if (mob instanceof TamableAnimal mt && mt.m_21805_() != null) return mt.m_21805_().equals(o);
        }
        return false;
    }

    /** 召唤的友善狼逾时消失 */
    public static void tickAlliedWolves(ServerLevel sl, Mob mob) {
        State s = state(mob);
        if (s.alliedWolves.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = s.alliedWolves.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            int left = e.getValue() - 1;
            if (left <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the map.
                it.remove();
                // The wolf is found by UUID through m_8791_; a wolf that died or moved to another
                // level gives null or a non-wolf, and nothing more happens.
                Entity w = sl.m_8791_(e.getKey());
                if (w instanceof Wolf wolf && wolf.m_6084_()) {
                    sl.m_8767_(ModParticles.THUNDER.get(), wolf.m_20185_(), wolf.m_20186_() + 0.8, wolf.m_20189_(),
                            18, 0.3, 0.5, 0.3, 0.0);
                    wolf.m_146870_();
                }
            } else {
                e.setValue(left);
            }
        }
    }

    /**
     * Cached per mob class the same way as the inventory handle, so a mix of maid types works, at
     * the cost of a new lookup whenever the calling class changes.
     */
    private static Method animMethod;
    private static Class<?> animResolved;

    /** 反射调用女仆的 playRouletteAnim 播放动作，失败时静默忽略 */
    public static void playMaidAnim(Mob mob, String animName) {
        try {
            // Resolved per mob class, since the thunder maid's skills come here too. A missing
            // method or a failed call is ignored, so animations just do not play.
            if (animResolved != mob.getClass()) {
                animResolved = mob.getClass();
                animMethod = null;
                for (Method m : mob.getClass().getMethods()) {
                    // Matches playRouletteAnim with exactly one String parameter, so an overload
                    // with another parameter type is skipped.
                    if (m.getName().equals("playRouletteAnim") && m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == String.class) {
                        animMethod = m; break;
                    }
                }
            }
            if (animMethod != null) animMethod.invoke(mob, animName);
        } catch (Throwable ignored) {}
    }

    /**
     * Sends the text as an action-bar style message (the true argument) to every player within 48
     * blocks, compared against the squared distance of 2304.
     */
    public static void tellNearby(ServerLevel sl, Entity center, String text) {
        Component msg = Component.m_237113_(text);
        for (ServerPlayer sp : sl.m_6907_()) {
            if (sp.m_20280_(center) < 48 * 48) {
                sp.m_5661_(msg, true);
            }
        }
    }
}
