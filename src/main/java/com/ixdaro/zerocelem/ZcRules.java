/*
 * Static helpers for server-side combat rules: capping and splitting damage, random block, dodge
 * and parry rolls that play particles and sounds at the entity, periodic healing, and registry
 * lookups for effects, particles and items, plus scattered item drops. Block, dodge and parry each
 * reject null input, a non-server level or a non-positive m_21223_ value before drawing from the
 * entity's random source. Dodge and parry keep each entity's last trigger tick in static weak maps
 * shared across every level. The other helpers keep no state.
 */
package com.ixdaro.zerocelem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 这里放“小东西”，尽量有直接而醒目的视觉效果。
 */
public final class ZcRules {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ZcRules() {
    }

    // ===== 伤害加工与反制 =====
    public static final float MAX_SINGLE_HIT = 100.0F;
    /**
     * Replaces any hit above MAX_SINGLE_HIT rather than clamping it, so a hit of 150 becomes 10.
     */
    public static final float OVERLIMIT_HIT = 10.0F;
    /**
     * Smaller than MAX_SINGLE_HIT, so a segment made by segmentedHurt never hits the over-limit
     * replacement.
     */
    public static final float SEGMENT_HIT = 90.0F;
    /**
     * Default chance for the two-argument rollBlock; the roll succeeds when a draw in [0,1) is
     * below it.
     */
    public static final float BLOCK_CHANCE = 0.30F;

    // ===== 回血规则 =====
    public static final int REGEN_INTERVAL = 40; // 2秒

    // ===== 闪避规则 =====
    public static final float DODGE_CHANCE = 0.30F;
    /**
     * Compared against the entity's own f_19797_ count, not a level clock.
     */
    public static final int DODGE_COOLDOWN = 12; // tick

    // ===== 工具 =====
    public static float capHit(float damage) {
        // A value of exactly 100 passes through unchanged; only values strictly above it become
        // OVERLIMIT_HIT.
        return damage > MAX_SINGLE_HIT ? OVERLIMIT_HIT : damage;
    }

    public static void segmentedHurt(LivingEntity target, DamageSource source, float amount) {
        // Zero or negative amounts and targets already failing m_6084_ are skipped before any
        // damage is applied.
        if (target == null || source == null || amount <= 0.0F || !target.m_6084_()) return;

        float remaining = amount;
        // Caps the loop at 32 segments, so at most 32 × 90 = 2880 damage is delivered per call.
        int guard = 0;

        while (remaining > 0.0F && guard++ < 32) {
            // Example: 200 is applied as 90, 90 and then 20.
            float cur = Math.min(SEGMENT_HIT, remaining);
            // From the second segment on, f_19802_ is reset to 0 before each call, so the earlier
            // segment does not block the next one.
            if (guard > 1) target.f_19802_ = 0;
            target.m_6469_(source, capHit(cur));
            remaining -= cur;

            // Stops as soon as the target fails m_6084_, so no segments are applied after it.
            if (!target.m_6084_()) return;
        }
    }

    /**
     * 给自身上状态（只要是原版药水就行）。
     * - durationTicks <= 0 直接跳过
     */
    public static void fx(LivingEntity entity, String effectId, int durationTicks, int amplifier,
                          boolean ambient, boolean visible, boolean showIcon) {
        if (entity == null || !entity.m_6084_()) return;

        // The effect is looked up before the duration is checked, so an unknown id and a
        // non-positive duration both end here silently.
        MobEffect eff = eff(effectId);
        if (eff == null || durationTicks <= 0) return;

        entity.m_7292_(new MobEffectInstance(eff, durationTicks, amplifier, ambient, visible, showIcon));
    }

    public static MobEffect eff(String id) {
        if (id == null) return null;
        // The namespace is always minecraft, so ids from other namespaces cannot be looked up
        // through this helper.
        ResourceLocation rl = new ResourceLocation("minecraft", id);
        return ForgeRegistries.MOB_EFFECTS.getValue(rl);
    }

    public static boolean rollBlock(LivingEntity entity, float damage) {
        return rollBlock(entity, damage, BLOCK_CHANCE);
    }

    public static boolean rollBlock(LivingEntity entity, float damage, float blockChance) {
        if (entity == null || damage <= 0.0F) return false;

        Level level = entity.m_9236_();
        // Client-side levels never roll, so particles and sounds are only sent from the server.
        if (!(level instanceof ServerLevel server) || level.f_46443_) return false;
        if (entity.m_21223_() <= 0.0F) return false;

        // With the default 0.30, a draw of 0.25 blocks and a draw of 0.30 does not.
        if (entity.m_217043_().m_188500_() >= blockChance) return false;

        entity.m_6674_(InteractionHand.MAIN_HAND);

        double x = entity.m_20185_();
        // Particles spawn 0.9 above the entity's feet, while the sound plays at foot height.
        double y = entity.m_20186_() + 0.9D;
        double z = entity.m_20189_();

        server.m_8767_(ParticleTypes.f_175830_, x, y, z, 18, 0.32D, 0.36D, 0.32D, 0.09D);

        server.m_6263_(
                null,
                x,
                entity.m_20186_(),
                z,
                HajimiSounds.ZC_BLOCK.get(),
                SoundSource.NEUTRAL,
                1.0F,
                1.4F
        );
        return true;
    }

    // ===== 闪避：我们这边自己做位移/粒子/音效 =====
    // 记录最近一次闪避的 tick，做简单冷却
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, Long> DODGE_LAST =
            new java.util.WeakHashMap<>();

    /**
     * @return 是否闪避成功
     */
    public static boolean rollDodge(net.minecraft.world.entity.LivingEntity entity,
                                    net.minecraft.world.damagesource.DamageSource source) {
        return rollDodge(entity, source, DODGE_CHANCE);
    }

    /**
     * @return 是否闪避成功
     */
    public static boolean rollDodge(net.minecraft.world.entity.LivingEntity entity,
                                    net.minecraft.world.damagesource.DamageSource source,
                                    float dodgeChance) {
        // Only ZcCatVisual entities can dodge, because the success path casts to that type.
        if (entity == null || !(entity instanceof com.ixdaro.guiyi.entity.ZcCatVisual) || source == null) return false;
        net.minecraft.world.level.Level lvl = entity.m_9236_();
        if (!(lvl instanceof net.minecraft.server.level.ServerLevel server) || lvl.f_46443_) return false;
        if (entity.m_21223_() <= 0.0F) return false;

        // 伤害来源是自己就不躲；带该标签的伤害也不躲
        if (source.m_7639_() == entity) return false;
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;

        // 落地才能滑
        if (!entity.m_20096_()) return false;

        // Uses the entity's own tick counter, so cooldown time is per entity rather than per
        // level.
        long now = entity.f_19797_;
        Long last = DODGE_LAST.get(entity);
        // Example: a dodge at tick 100 blocks further dodges through tick 111, and tick 112 may
        // dodge again.
        if (last != null && (now - last) < DODGE_COOLDOWN) return false;

        // 概率门槛：你传进来的 dodgeChance 就是门槛（0~1）
        if (entity.m_217043_().m_188500_() >= dodgeChance) return false;

        // 记录时间
        DODGE_LAST.put(entity, now);

        // 选一个动作：0=平移滑步，1=左侧滑，2=右侧滑
        int mode;
        // Split: r below 0.40 gives mode 0 (40%), 0.40 up to 0.70 gives mode 1 (30%), and the rest
        // gives mode 2 (30%).
        float r = (float) entity.m_217043_().m_188500_();
        if (r < 0.40F) mode = 0;
        else if (r < 0.70F) mode = 1;
        else mode = 2;

        // 位移（短促 + 上抛一点点，像“滑出去”）
        try {
            if (mode == 0) {
                // 平移滑步：背离攻击者闪一脚；没有攻击者就往视线反方向
                net.minecraft.world.entity.Entity attacker = source.m_7639_();
                // With an attacker, the direction points from the attacker to the entity. Without
                // one, the m_20154_ vector is flipped on x and z, and its y part is zeroed before
                // normalizing.
                net.minecraft.world.phys.Vec3 dir = attacker != null
                        ? entity.m_20182_().m_82546_(attacker.m_20182_()).m_82541_()
                        : entity.m_20154_().m_82542_(-1.0D, 0.0D, -1.0D).m_82541_();

                // Horizontal speed is 0.62 along that direction, with a 0.60 upward part, which is
                // larger than the 0.20 of the side slides.
                entity.m_20334_(dir.f_82479_ * 0.62D, 0.60D, dir.f_82481_ * 0.62D);
            } else {
                // 侧滑：向左/右横向推
                float yaw = entity.m_146908_() * ((float) Math.PI / 180F);
                // Example: a yaw of 90 degrees gives sx ≈ 0 and sz = 1, so mode 2 pushes (0, 0.20,
                // 1.05).
                double sx = Math.cos(yaw);
                double sz = Math.sin(yaw);
                // Pushes 1.05 along (cos yaw, sin yaw), with the sign chosen by mode.
                double s = (mode == 2) ? 1.05D : -1.05D;

                entity.m_20334_(sx * s, 0.20D, sz * s);
            }

            // Set after the velocity change so the new motion is flagged together with it.
            entity.f_19812_ = true;

            // 视觉特效（冷一点）
            double x = entity.m_20185_();
            double y = entity.m_20186_() + 0.5D;
            double z = entity.m_20189_();

            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, x, y, z, 16, 0.35D, 0.2D, 0.35D, 0.03D);
            net.minecraft.core.particles.ParticleOptions end = com.ixdaro.zerocelem.ZcRules.particle("end_rod");
            if (end != null) {
                server.m_8767_(end, x, y + 0.1D, z, 12, 0.4D, 0.25D, 0.4D, 0.04D);
            }

            // Any exception from movement, particles or sound is swallowed, and zcTriggerDodge
            // below still runs.
            server.m_6263_(null, x, entity.m_20186_(), z, HajimiSounds.ZC_DODGE.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 0.9F, 1.70F);
        } catch (Throwable ignored) {
            // 音效/粒子/movement 这些都不能影响“闪避成功”主逻辑
        }

        ((com.ixdaro.guiyi.entity.ZcCatVisual) entity).zcTriggerDodge(mode);

        return true;
    }

    // ===== 弹反：观感拉满 =====
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, Long> PARRY_LAST = new java.util.WeakHashMap<>();

    /**
     * @param cooldownTicks 弹反冷却（0=不冷却）
     * @param multiplier 减伤比例（0~1）
     * @param knockback 反弹击退（0=不反弹）
     * @param effectTicks 给攻击者挂的负面效果时间（0=不挂）
     * @return 返回剩余伤害倍率（例如 0.01），返回 -1 表示没弹反成功
     */
    public static float rollParry(net.minecraft.world.entity.LivingEntity entity,
                                  net.minecraft.world.damagesource.DamageSource source,
                                  float damage,
                                  float chance,
                                  int cooldownTicks,
                                  double multiplier,
                                  double knockback,
                                  int effectTicks) {
        // Every rejection returns -1, which callers must tell apart from a success multiplier of
        // 0.
        if (entity == null || source == null || damage <= 0.0F) return -1.0F;
        net.minecraft.world.level.Level lvl = entity.m_9236_();
        if (!(lvl instanceof net.minecraft.server.level.ServerLevel server) || lvl.f_46443_) return -1.0F;
        if (entity.m_21223_() <= 0.0F) return -1.0F;

        // 对方是自己就别弹
        if (source.m_7639_() == entity) return -1.0F;

        // 带该标签的伤害 -> 不弹反
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return -1.0F;

        long now = entity.f_19797_;
        Long last = PARRY_LAST.get(entity);
        if (cooldownTicks > 0) {
            // When cooldownTicks is 0 or less, no time is read or stored and every call may parry.
            if (last != null && (now - last) < cooldownTicks) return -1.0F;
            // Stored before the chance roll, so unlike rollDodge a failed roll still starts the
            // cooldown.
            PARRY_LAST.put(entity, now);
        }

        if (entity.m_217043_().m_188500_() >= chance) return -1.0F;

        // 视觉：挥刀 + 粒子
        entity.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);

        double x = entity.m_20185_();
        double y = entity.m_20186_() + 0.9D;
        double z = entity.m_20189_();

        server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, x, y, z, 26, 0.35D, 0.4D, 0.35D, 0.12D);

        server.m_6263_(null, x, entity.m_20186_(), z, HajimiSounds.ZC_BLOCK.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.20F, 0.80F);

        // 反弹：把攻击者推开
        if (source.m_7639_() instanceof net.minecraft.world.entity.LivingEntity attacker && attacker != entity) {
            if (knockback > 0.0D) {
                // The direction points from the entity to the attacker, and m_147240_ receives its
                // negated x and z parts.
                net.minecraft.world.phys.Vec3 dir = attacker.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                // Skips the push when both entities share a position, since normalizing a zero
                // vector leaves a zero vector.
                if (dir.m_82556_() > 1.0E-6D) {
                    attacker.m_147240_(knockback, -dir.f_82479_, -dir.f_82481_);
                }
            }
            // 让他“短暂抽象一下”
            if (effectTicks > 0) {
                // All three effects use amplifier 255 with the ambient, visible and icon flags
                // off.
                attacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, effectTicks, 255, false, false, false));
                attacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, effectTicks, 255, false, false, false));
                attacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19599_, effectTicks, 255, false, false, false));
            }
        }

        // 剩余伤害倍率
        float remainMul = (float) Math.max(0.0D, 1.0D - multiplier);
        // Example: a multiplier of 0.99 returns 0.01 of the damage. A multiplier of 1.5 or more
        // clamps to 0.
        return remainMul;
    }

    // ===== 自动回血（每 2s 回一点，只在不在“秒躺期”时）=====
    public static void regen(net.minecraft.world.entity.LivingEntity entity, int tick, float healAmount, boolean invuln) {
        if (entity == null || invuln || healAmount <= 0.0F) return;
        net.minecraft.world.level.Level level = entity.m_9236_();
        if (level == null || level.f_46443_) return;

        // Heals only on ticks that are multiples of 40, for example tick 80 but not tick 81.
        if (tick % com.ixdaro.zerocelem.ZcRules.REGEN_INTERVAL != 0) return;

        // 血满就不补，别空气回
        if (entity.m_21223_() >= entity.m_21233_()) return;

        // Runs only below the m_21233_ value, and how far the heal may go past it is up to
        // m_5634_.
        entity.m_5634_(healAmount);
    }

    // ===== 粒子（服务端直接喷）=====
    public static net.minecraft.core.particles.ParticleOptions particle(String id) {
        if (id == null) return null;
        try {
            net.minecraft.resources.ResourceLocation rl = new net.minecraft.resources.ResourceLocation("minecraft", id);
            net.minecraft.core.particles.ParticleType<?> pt =
                    net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES.getValue(rl);
            // Returns only particle types that are themselves ParticleOptions. Any other type, or
            // a failed lookup, yields null.
            if (pt instanceof net.minecraft.core.particles.ParticleOptions po) return po;
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null-guarded wrapper around m_8767_ that swallows any exception from sending.
     */
    public static void particleAt(net.minecraft.server.level.ServerLevel server,
                                  net.minecraft.core.particles.ParticleOptions particle,
                                  double x, double y, double z,
                                  int count, double dx, double dy, double dz, double speed) {
        if (server == null || particle == null) return;
        try {
            server.m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
        } catch (Throwable ignored) {
        }
    }

    // ===== Item 工具 =====
    public static net.minecraft.world.item.Item item(String namespace, String path) {
        if (path == null) return null;
        try {
            // A null namespace falls back to minecraft, while a null path returns null before any
            // lookup.
            net.minecraft.resources.ResourceLocation rl = new net.minecraft.resources.ResourceLocation(namespace == null ? "minecraft" : namespace, path);
            return net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static net.minecraft.world.item.Item mcItem(String path) {
        return item("minecraft", path);
    }

    public static net.minecraft.world.item.Item zcItem(String path) {
        // Looks items up under the guiyi_ninja namespace.
        return item("guiyi_ninja", path);
    }

    // ===== 掉落物（散着落地）=====
    public static void drop(net.minecraft.server.level.ServerLevel server,
                            double x, double y, double z,
                            net.minecraft.world.item.ItemStack stack) {
        if (server == null || stack == null || stack.m_41619_()) return;
        try {
            // 轻微扰动，不然堆成一坨
            double ox = x + (server.f_46441_.m_188500_() - 0.5D) * 0.6D;
            double oz = z + (server.f_46441_.m_188500_() - 0.5D) * 0.6D;

            net.minecraft.world.entity.item.ItemEntity it = new net.minecraft.world.entity.item.ItemEntity(server, ox, y, oz, stack);
            // Gives each drop a horizontal speed of up to ±0.2 on each axis and an upward speed
            // between 0.32 and 0.60.
            it.m_20256_(new net.minecraft.world.phys.Vec3(
                    (server.f_46441_.m_188500_() - 0.5D) * 0.40D,
                    0.32D + server.f_46441_.m_188500_() * 0.28D,
                    (server.f_46441_.m_188500_() - 0.5D) * 0.40D
            ));
            // Passes 10 to m_32010_ before the entity is added to the level.
            it.m_32010_(10);
            server.m_7967_(it);
        } catch (Throwable ignored) {
        }
    }

    public static void dropItem(net.minecraft.server.level.ServerLevel server,
                                double x, double y, double z,
                                net.minecraft.world.item.Item item, int amount) {
        if (server == null || item == null || amount <= 0) return;
        int max = 64;
        int left = amount;
        while (left > 0) {
            // Splits the amount into stacks of at most 64, so 150 drops as 64, 64 and 22, each
            // scattered on its own.
            int take = Math.min(max, left);
            left -= take;
            drop(server, x, y, z, new net.minecraft.world.item.ItemStack(item, take));
        }
    }
}
