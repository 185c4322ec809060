/*
 * Applies the on-hit effects of the mod's projectiles on the server. onHitEntity and onHitBlock
 * read the projectile's kind and hand off to one handler for that kind, passing the projectile's
 * current coordinates as the impact point. The handlers combine damage, status effects, knockback,
 * block placement or breaking, explosions and spawned entities (lightning, effect clouds, a black
 * hole), then play particles and sounds through the shared helpers at the bottom. Nearly every
 * number is read from HajimiConfig at the moment of impact, so a config change applies from the
 * next hit. onImpactCommon ends the projectile so that one flight produces one impact.
 */
package com.ixdaro.zerocelem.projectile;

import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.ZcRules;
import com.ixdaro.zerocelem.ZeroCElemMod;
import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 子弹命中后效果。
 * 命中生物 vs 命中方块 分开处理。
 */
public class ProjectileImpacts {

    // —— 入口 ———————————————————————————————————————————————————————————

    public static void onImpactCommon(HajimiProjectileEntity proj, HitResult result) {
        // 命中即结束飞行，不再重复触发命中效果
        proj.m_146870_();
    }

    /**
     * Only a living target that passes the alive check gets effects; any other entity that is hit
     * gets nothing here. The impact point for particles and sounds is the projectile's position,
     * not the target's. Kinds without a case fall to the empty default and do nothing.
     */
    public static void onHitEntity(HajimiProjectileEntity proj, EntityHitResult result) {
        // Server side only. serverOf repeats this check and also requires a ServerLevel, so both
        // guards must hold before any handler runs.
        if (proj.m_9236_().f_46443_) return;
        if (!(result.m_82443_() instanceof LivingEntity living)) return;
        if (!living.m_6084_()) return;
        ServerLevel level = serverOf(proj);
        if (level == null) return;
        double x = proj.m_20185_(), y = proj.m_20186_(), z = proj.m_20189_();
        switch (proj.getKind()) {
            case ICE_BOLT -> iceBolt(level, living, x, y, z, proj);
            case METAL_MISSILE -> metalMissile(level, living, proj, x, y, z);
            case LIGHTNING_BOLT -> lightningBolt(level, living, x, y, z);
            case COSMIC_BOLT -> cosmicBolt(level, living, proj, x, y, z);
            case POISON_BOMB -> poisonBomb(level, living, x, y, z);
            case LAVA_BOMB -> lavaBomb(level, living, x, y, z);
            case SNOW_BOMB -> snowBomb(level, living, x, y, z);
            case THUNDER_CHAIN -> thunderChain(level, living, x, y, z);
            case QUAKE_BOMB -> quakeBomb(level, living, x, y, z);
            case GRAVITY_HOOK -> gravityHook(level, living, proj);
            case PURIFY_BOLT -> purifyBolt(level, living, x, y, z);
            case FLICKER_BOLT -> flickerBolt(level, living, proj, x, y, z);
            case HEAL_BOLT -> healBolt(level, living, x, y, z);
            case TRACKING_BOLT -> trackingBolt(level, living, x, y, z);
            default -> {
            }
        }
    }

    /**
     * Only six kinds react to a block hit; the others, such as POISON_BOMB or HEAL_BOLT, just stop
     * at the block. pos is the block that was struck, so the ground handlers work from that block
     * or from the one directly above it.
     */
    public static void onHitBlock(HajimiProjectileEntity proj, BlockHitResult result) {
        if (proj.m_9236_().f_46443_) return;
        ServerLevel level = serverOf(proj);
        if (level == null) return;
        BlockPos pos = result.m_82425_();
        double x = proj.m_20185_(), y = proj.m_20186_(), z = proj.m_20189_();
        switch (proj.getKind()) {
            case ICE_BOLT -> iceBoltGround(level, pos);
            case METAL_MISSILE -> metalExplode(level, proj, x, y, z);
            case COSMIC_BOLT -> cosmicExplodeAndHole(level, proj, x, y, z);
            case LAVA_BOMB -> lavaBombGround(level, pos);
            case QUAKE_BOMB -> quakeShockwave(level, x, y, z);
            case FLICKER_BOLT -> flickerBoltGround(level, proj, pos);
            default -> {
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  各类效果
    // ════════════════════════════════════════════════════════════════════

    private static void iceBolt(ServerLevel sl, LivingEntity e, double x, double y, double z, HajimiProjectileEntity proj) {
        float dmg;
        // A positive percent-of-max-health value on the projectile replaces the flat ICE_DMG. For
        // example, with a fraction of 0.25 a target with 20 max health takes 5, while a target
        // with 2 max health would get 0.5, which is raised to the floor of 1.
        if (proj != null && proj.getPctMaxHpDamage() > 0f) {
            // 百分比伤害：基于目标最大生命 %
            dmg = Math.max(1f, e.m_21233_() * proj.getPctMaxHpDamage());
        } else {
            dmg = HajimiConfig.ICE_DMG.get().floatValue();
        }
        e.m_6469_(sl.m_269111_().m_269425_(), dmg);
        // ICE_FROST is in seconds; applyFrost converts it to ticks and skips zero or negative
        // values.
        applyFrost(e, HajimiConfig.ICE_FROST.get());
        particles(sl, "snowflake", x, y, z, 20, 0.4, 0.4, 0.4, 0.02);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_ICE_HIT.get(), SoundSource.NEUTRAL, 1f, 1.2f);
    }

    private static void iceBoltGround(ServerLevel sl, BlockPos pos) {
        // Covers an area×area square one layer above the struck block. With area 3 the offsets run
        // from −1 to 1, but with an even area such as 4 the integer division gives −2 to 1, so the
        // square sits one block off centre. An area of 0 or less places nothing but still plays
        // particles and sound.
        int area = HajimiConfig.ICE_AREA.get();
        for (int dx = 0; dx < area; dx++)
            for (int dz = 0; dz < area; dz++) {
                BlockPos target = BlockPos.m_274561_(pos.m_123341_() + dx - area / 2, pos.m_123342_(),
                        pos.m_123343_() + dz - area / 2).m_7494_();
                BlockState state = sl.m_8055_(target);
                // Only positions whose current state passes this check are overwritten; all others
                // keep their block.
                if (state != null && state.m_60795_()) {
                    sl.m_7731_(target, Blocks.f_50449_.m_49966_(), 3);
                }
            }
        particles(sl, "snowflake", pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 24, 0.6, 0.3, 0.6, 0.02);
        sl.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, HajimiSounds.PROJ_ICE_HIT.get(), SoundSource.NEUTRAL, 1f, 0.9f);
    }

    private static void metalMissile(ServerLevel sl, LivingEntity e, HajimiProjectileEntity proj, double x, double y, double z) {
        // The damage source is built from the projectile's owner and the projectile. The same
        // blast as a block hit then follows, so a living target takes METAL_DMG plus the
        // explosion.
        e.m_6469_(sl.m_269111_().m_269390_(proj.m_19749_(), proj), HajimiConfig.METAL_DMG.get().floatValue());
        metalExplode(sl, proj, x, y, z);
    }

    private static void metalExplode(ServerLevel sl, HajimiProjectileEntity proj, double x, double y, double z) {
        // 周围可破坏的软方块直接破坏
        breakSoftBlocksAround(sl, BlockPos.m_274561_(x, y, z), 1);
        // 附加爆炸（范围 + 方块破坏）
        float r = HajimiConfig.METAL_EXP_RADIUS.get().floatValue();
        // METAL_EXP_BREAK selects the explosion interaction: MOB when enabled, NONE when disabled.
        boolean breakBlocks = HajimiConfig.METAL_EXP_BREAK.get();
        sl.m_255391_(proj.m_19749_(), x, y, z, r, false,
                breakBlocks ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
        particles(sl, "crit", x, y, z, 24, 0.5, 0.5, 0.5, 0.1);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_METAL_HIT.get(), SoundSource.NEUTRAL, 1.2f, 1.3f);
    }

    private static void lightningBolt(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        double dmg = HajimiConfig.LIGHT_DMG.get();
        // A random draw below LIGHT_CRIT_CHANCE is a crit, so the chance is a fraction: 0.25 means
        // about one hit in four. The multiplier applies only to this first hit, e.g. 8 × 1.5 = 12,
        // and that boosted value is also what chainDamage scales.
        boolean crit = sl.f_46441_.m_188500_() < HajimiConfig.LIGHT_CRIT_CHANCE.get();
        if (crit) dmg *= HajimiConfig.LIGHT_CRIT_MULT.get();
        // Damage comes in three parts: this hit (crit included), the lightning strike at the
        // target's position, and the flat LIGHT_EXTRA hit, which is never multiplied.
        e.m_6469_(sl.m_269111_().m_269548_(), (float) dmg);
        // 真实闪电
        strikeRealLightning(sl, e.m_20185_(), e.m_20186_(), e.m_20189_());
        // 附加伤害
        e.m_6469_(sl.m_269111_().m_269548_(), HajimiConfig.LIGHT_EXTRA.get().floatValue());
        // 麻痹 + 凋零
        applyEffect(e, HajimiEffects.PARALYSIS.get(), HajimiConfig.LIGHT_PARALYSIS.get() * 20, 0);
        // Effect durations are configured in seconds and multiplied by 20 to get ticks; a value of
        // 0 skips the effect in applyEffect.
        applyEffect(e, MobEffects.f_19615_, HajimiConfig.LIGHT_WITHER.get() * 20, 0);
        // 连锁电击
        chainDamage(sl, e, HajimiConfig.LIGHT_CHAIN_RANGE.get(), HajimiConfig.LIGHT_CHAIN_RATIO.get(), (float) dmg);
        particles(sl, "electric_spark", x, y, z, 30, 0.5, 0.5, 0.5, 0.1);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_LIGHTNING_HIT.get(), SoundSource.NEUTRAL, 1.3f, 1.0f);
        // Played at the target's position raised by 0.8, separate from the impact sound at the
        // projectile.
        sl.m_6263_(null, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), HajimiSounds.EFF_PARALYSIS.get(), SoundSource.NEUTRAL, 0.8f, 0.7f);
    }

    private static void cosmicBolt(ServerLevel sl, LivingEntity e, HajimiProjectileEntity proj, double x, double y, double z) {
        e.m_6469_(sl.m_269111_().m_269390_(proj.m_19749_(), proj), HajimiConfig.COSMIC_BOLT_DMG.get().floatValue());
        // 强力击退
        Vec3 dir = e.m_20182_().m_82546_(proj.m_20182_()).m_82541_();
        double kb = HajimiConfig.COSMIC_BOLT_KB.get();
        // dir points from the projectile toward the target, and its x and z components are passed
        // negated together with the COSMIC_BOLT_KB strength.
        e.m_147240_(kb, -dir.f_82479_, -dir.f_82481_);
        // 麻痹 + 冰冻
        applyEffect(e, HajimiEffects.PARALYSIS.get(), HajimiConfig.COSMIC_BOLT_PARA.get() * 20, 0);
        applyFrost(e, HajimiConfig.COSMIC_BOLT_FROST.get());
        sl.m_6263_(null, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), HajimiSounds.EFF_PARALYSIS.get(), SoundSource.NEUTRAL, 0.9f, 0.6f);
        // An entity hit ends with the same explosion, area damage and black hole as a block hit,
        // so the target also takes those on top of the direct damage.
        cosmicExplodeAndHole(sl, proj, x, y, z);
    }

    private static void cosmicExplodeAndHole(ServerLevel sl, HajimiProjectileEntity proj, double x, double y, double z) {
        // 毁灭性爆炸（伤害 + 方块破坏）
        float power = HajimiConfig.COSMIC_BOLT_EXP.get() * 0.8f;
        // Power is COSMIC_BOLT_EXP scaled to 80%, e.g. 5 becomes 4.0; COSMIC_BOLT_BREAK picks MOB
        // or NONE as for the metal missile.
        boolean breakBlocks = HajimiConfig.COSMIC_BOLT_BREAK.get();
        sl.m_255391_(proj.m_19749_(), x, y, z, power, false,
                breakBlocks ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
        // 范围攻击
        le_hurtAreaExplosion(sl, x, y, z, HajimiConfig.COSMIC_BOLT_EXP_DMG.get().floatValue());
        particles(sl, "reverse_portal", x, y, z, 40, 0.8, 0.8, 0.8, 0.2);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_COSMIC_HIT.get(), SoundSource.NEUTRAL, 1.5f, 0.7f);
        // Runs last, so every cosmic impact, on an entity or on a block, leaves a black hole at
        // the impact point.
        spawnBlackHole(sl, x, y, z);
    }

    private static void poisonBomb(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        e.m_6469_(sl.m_269111_().m_269425_(), HajimiConfig.POISON_DMG.get().floatValue());
        // POISON_AMP is passed as the amplifier directly, so 0 is the first level. Duration is in
        // seconds × 20.
        applyEffect(e, MobEffects.f_19614_, HajimiConfig.POISON_SECONDS.get() * 20, HajimiConfig.POISON_AMP.get());
        // The lingering cloud always uses amplifier 0 whatever POISON_AMP is set to, and
        // POISON_CLOUD_TICKS is already in ticks.
        spawnEffectCloud(sl, x, y, z, HajimiConfig.POISON_CLOUD_R.get().floatValue(),
                HajimiConfig.POISON_CLOUD_TICKS.get(), MobEffects.f_19614_, 0, "composter");
        particles(sl, "entity_effect", x, y, z, 24, 0.4, 0.4, 0.4, 0.1);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_POISON_HIT.get(), SoundSource.NEUTRAL, 1f, 0.8f);
    }

    private static void lavaBomb(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        e.m_6469_(sl.m_269111_().m_269387_(), HajimiConfig.LAVA_BOLT_DMG.get().floatValue());
        // LAVA_BOLT_IGNITE is passed unchanged, without the × 20 used for effect durations.
        e.m_20254_(HajimiConfig.LAVA_BOLT_IGNITE.get());
        particles(sl, "lava", x, y, z, 24, 0.4, 0.4, 0.4, 0.02);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_LAVA_HIT.get(), SoundSource.NEUTRAL, 1f, 0.9f);
    }

    private static void lavaBombGround(ServerLevel sl, BlockPos pos) {
        // With LAVA_BOLT_SPAWN off, a block hit has no effect at all, not even particles or sound.
        if (!HajimiConfig.LAVA_BOLT_SPAWN.get()) return;
        BlockPos above = pos.m_7494_();
        BlockState st = sl.m_8055_(above);
        if (st != null && st.m_60795_()) {
            sl.m_7731_(above, Blocks.f_49991_.m_49966_(), 3);
            // The placed block is registered with LavaCleanupHandler together with LAVA_BOLT_TICKS
            // and the same block type. Only a block that was actually placed is scheduled, but
            // particles and sound play either way.
            LavaCleanupHandler.schedule(sl, above, HajimiConfig.LAVA_BOLT_TICKS.get(), Blocks.f_49991_);
        }
        particles(sl, "lava", above.m_123341_() + 0.5, above.m_123342_(), above.m_123343_() + 0.5, 30, 0.5, 0.3, 0.5, 0.05);
        sl.m_6263_(null, above.m_123341_() + 0.5, above.m_123342_(), above.m_123343_() + 0.5, HajimiSounds.PROJ_LAVA_HIT.get(), SoundSource.NEUTRAL, 0.9f, 0.7f);
    }

    private static void snowBomb(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        e.m_6469_(sl.m_269111_().m_269425_(), HajimiConfig.SNOW_DMG.get().floatValue());
        applyFrost(e, HajimiConfig.SNOW_FREEZE.get());
        // SNOW_SLOW is scaled by 4 and rounded to an amplifier: 0.5 gives 2, 0.3 gives 1 (1.2
        // rounds down), 0 gives 0. It applies only to the cloud; the directly hit target gets
        // frost, not this slowness.
        int slowAmp = (int) Math.round(HajimiConfig.SNOW_SLOW.get() * 4.0);
        spawnEffectCloud(sl, x, y, z, HajimiConfig.SNOW_RADIUS.get().floatValue(),
                HajimiConfig.SNOW_TICKS.get(), MobEffects.f_19597_, slowAmp, "snowflake");
        particles(sl, "snowflake", x, y, z, 30, 0.6, 0.4, 0.6, 0.03);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_SNOW_HIT.get(), SoundSource.NEUTRAL, 1f, 1.1f);
    }

    private static void thunderChain(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        DamageSource src = sl.m_269111_().m_269548_();
        float dmg = HajimiConfig.THUNDER_DMG.get().floatValue();
        e.m_6469_(src, dmg);
        strikeRealLightning(sl, e.m_20185_(), e.m_20186_(), e.m_20189_());

        // THUNDER_TARGETS counts jumps after the first target, so the total number of entities hit
        // is at most one more than this value.
        int maxTargets = HajimiConfig.THUNDER_TARGETS.get();
        double decay = HajimiConfig.THUNDER_DECAY.get();
        // The hit set stops the chain from returning to any earlier target, the first one
        // included.
        Set<LivingEntity> hit = new HashSet<>();
        hit.add(e);
        LivingEntity current = e;
        float curDmg = dmg;
        for (int i = 0; i < maxTargets; i++) {
            // Damage shrinks before each jump, so even the first jump deals the reduced amount.
            // With THUNDER_DMG 10 and decay 0.3, the jumps deal 7, 4.9, 3.43 and so on.
            curDmg *= (1 - decay);
            // Each jump searches within 8 blocks of the previous target rather than the first, so
            // the chain can travel well beyond 8 blocks from the impact point.
            LivingEntity next = findNearestOther(sl, current, hit, 8);
            // The chain stops at the first jump that finds no candidate; later iterations are
            // skipped.
            if (next == null) break;
            next.m_6469_(src, curDmg);
            strikeRealLightning(sl, next.m_20185_(), next.m_20186_(), next.m_20189_());
            beamBetween(sl, current.m_20185_(), current.m_20186_() + 1, current.m_20189_(),
                    next.m_20185_(), next.m_20186_() + 1, next.m_20189_());
            hit.add(next);
            current = next;
        }
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_THUNDER_HIT.get(), SoundSource.NEUTRAL, 1.2f, 1.1f);
    }

    private static void quakeBomb(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        // The directly hit target takes QUAKE_DMG and then, like everything else in range, the
        // shockwave's knockback and stun.
        e.m_6469_(sl.m_269111_().m_269036_(e, e), HajimiConfig.QUAKE_DMG.get().floatValue());
        quakeShockwave(sl, x, y, z);
    }

    private static void quakeShockwave(ServerLevel sl, double x, double y, double z) {
        double r = HajimiConfig.QUAKE_RADIUS.get();
        int stun = HajimiConfig.QUAKE_STUN.get();
        // The range is a cube with side 2r centred on the impact point, not a sphere, so its
        // corners reach farther than r.
        AABB bb = new AABB(x - r, y - r, z - r, x + r, y + r, z + r);
        // Every living entity in the cube is affected, including the shooter; only players passing
        // the check on the next line are skipped.
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, bb, ent -> ent != null && ent.m_6084_())) {
            if (t instanceof Player p && p.m_7500_()) continue;
            Vec3 dir = t.m_20182_().m_82546_(new Vec3(x, y, z)).m_82541_();
            double kb = HajimiConfig.QUAKE_KB.get();
            // The horizontal components of the impact-to-target direction are scaled by QUAKE_KB,
            // and the middle argument is a fixed 0.5.
            t.m_147240_(dir.f_82479_ * kb, 0.5, dir.f_82481_ * kb);
            // QUAKE_STUN is in seconds. A value of 0 disables both the paralysis and the second
            // sound below.
            if (stun > 0) applyEffect(t, HajimiEffects.PARALYSIS.get(), stun * 20, 0);
        }
        breakSoftBlocksAround(sl, BlockPos.m_274561_(x, y, z), 1);
        // The particle spread grows with the radius: r = 5 spreads 2.0 blocks horizontally.
        particles(sl, "poof", x, y, z, 40, r * 0.4, 0.3, r * 0.4, 0.2);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_QUAKE_HIT.get(), SoundSource.NEUTRAL, 1.6f, 0.6f);
        if (stun > 0) sl.m_6263_(null, x, y + 0.8, z, HajimiSounds.EFF_PARALYSIS.get(), SoundSource.NEUTRAL, 1f, 0.55f);
    }

    private static void gravityHook(ServerLevel sl, LivingEntity e, HajimiProjectileEntity proj) {
        // Boss immunity depends on the name match in isBoss. With no owner there is nowhere to
        // pull toward, so nothing happens.
        if (HajimiConfig.HOOK_BOSS_IMMUNE.get() && isBoss(e)) return;
        Entity owner = proj.m_19749_();
        if (owner == null) return;
        double pull = HajimiConfig.HOOK_PULL.get();
        Vec3 dir = owner.m_20182_().m_82546_(e.m_20182_()).m_82541_();
        // The vector passed is derived from the direction toward the owner: horizontal parts ×
        // pull × 0.3, vertical part × pull × 0.15 plus a fixed 0.1 lift. With pull 2 and the owner
        // level with the target, this gives (0.6, 0.1, 0) along the pull axis.
        e.m_20334_(dir.f_82479_ * pull * 0.3, dir.f_82480_ * pull * 0.15 + 0.1, dir.f_82481_ * pull * 0.3);
        beamBetween(sl, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(),
                owner.m_20185_(), owner.m_20186_() + 1, owner.m_20189_());
        sl.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), HajimiSounds.PROJ_HOOK_HIT.get(), SoundSource.NEUTRAL, 1f, 1f);
    }

    private static void purifyBolt(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        // PURIFY_DMG is dealt first, before the two calls on the target, the second of which
        // receives PURIFY_HEAL.
        e.m_6469_(sl.m_269111_().m_269425_(), HajimiConfig.PURIFY_DMG.get().floatValue());
        e.m_21219_();
        e.m_5634_(HajimiConfig.PURIFY_HEAL.get().floatValue());
        particles(sl, "happy_villager", x, y, z, 30, 0.4, 0.5, 0.4, 0.1);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_PURIFY_HIT.get(), SoundSource.NEUTRAL, 1f, 1.4f);
    }

    private static void flickerBolt(ServerLevel sl, LivingEntity e, HajimiProjectileEntity proj, double x, double y, double z) {
        // flickerBolt 只在方块命中才有传送效果；命中生物仅做粒子
        particles(sl, "portal", x, y, z, 16, 0.3, 0.3, 0.3, 0.1);
    }

    private static void flickerBoltGround(ServerLevel sl, HajimiProjectileEntity proj, BlockPos pos) {
        Entity owner = proj.m_19749_();
        // Only a ServerPlayer owner can be moved; any other owner, or none, leaves the block hit
        // without effect.
        if (!(owner instanceof ServerPlayer sp)) return;
        // 冷却检查
        if (sp.m_36335_().m_41519_(HajimiProjectiles.itemOf(ProjKind.FLICKER_BOLT))) return;
        // The destination is the centre of the top face of the struck block, so hitting the side
        // of a wall also lands the player on top of that block.
        double tx = pos.m_123341_() + 0.5, ty = pos.m_123342_() + 1, tz = pos.m_123343_() + 0.5;
        sp.m_6021_(tx, ty, tz);
        // The cooldown is applied only after a successful move, using FLICKER_COOLDOWN as given.
        sp.m_36335_().m_41524_(HajimiProjectiles.itemOf(ProjKind.FLICKER_BOLT), HajimiConfig.FLICKER_COOLDOWN.get());
        particles(sl, "portal", tx, ty, tz, 40, 0.5, 1, 0.5, 0.2);
        sl.m_6263_(null, tx, ty, tz, HajimiSounds.PROJ_FLICKER_HIT.get(), SoundSource.NEUTRAL, 1f, 1f);
    }

    private static void healBolt(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        // Deals no damage, so it acts on any living entity it hits, hostile mobs included. The
        // regeneration time is in seconds × 20.
        e.m_5634_(HajimiConfig.HEAL_BOLT_AMOUNT.get().floatValue());
        applyEffect(e, MobEffects.f_19605_, HajimiConfig.HEAL_BOLT_REGEN.get() * 20, 0);
        particles(sl, "happy_villager", x, y, z, 30, 0.4, 0.5, 0.4, 0.1);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_HEAL_HIT.get(), SoundSource.NEUTRAL, 1f, 1.2f);
    }

    private static void trackingBolt(ServerLevel sl, LivingEntity e, double x, double y, double z) {
        // 直接对命中目标造成伤害
        e.m_6469_(sl.m_269111_().m_269299_(e, e), HajimiConfig.TRACKING_DMG.get().floatValue());
        particles(sl, "end_rod", x, y, z, 24, 0.4, 0.4, 0.4, 0.05);
        sl.m_6263_(null, x, y, z, HajimiSounds.PROJ_TRACKING_HIT.get(), SoundSource.NEUTRAL, 1f, 1.3f);
    }

    // ════════════════════════════════════════════════════════════════════
    //  工具方法
    // ════════════════════════════════════════════════════════════════════

    // 24 格内最近的非玩家、非所有者的存活生物；客户端返回 null
    public static LivingEntity findNearestHostile(HajimiProjectileEntity proj) {
        // Returns null on the client or when no entity qualifies.
        Level lv = proj.m_9236_();
        if (lv.f_46443_ || !(lv instanceof ServerLevel sl)) return null;
        // The search area is the projectile's bounding box grown by 24 on every side, so its reach
        // is a box; distance is then measured between entity positions.
        AABB bb = proj.m_20191_().m_82400_(24.0);
        LivingEntity nearest = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, bb,
                ent -> ent != null && ent.m_6084_() && ent != proj.m_19749_() && !(ent instanceof Player))) {
            double d = t.m_20182_().m_82554_(proj.m_20182_());
            // The strict comparison keeps the first entity found when two are equally close.
            if (d < bestD) { bestD = d; nearest = t; }
        }
        return nearest;
    }

    /**
     * Hits every qualifying entity around origin, not just one. Each takes baseDmg × ratio, e.g.
     * 12 × 0.5 = 6, and gets a spark beam from origin. Only origin itself and players passing the
     * check are left out.
     */
    private static void chainDamage(ServerLevel sl, LivingEntity origin, double radius, double ratio, float baseDmg) {
        AABB bb = origin.m_20191_().m_82400_(radius);
        DamageSource src = sl.m_269111_().m_269548_();
        float dmg = (float) (baseDmg * ratio);
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, bb, ent -> ent != null && ent.m_6084_() && ent != origin)) {
            if (t instanceof Player p && p.m_7500_()) continue;
            t.m_6469_(src, dmg);
            beamBetween(sl, origin.m_20185_(), origin.m_20186_() + 1, origin.m_20189_(),
                    t.m_20185_(), t.m_20186_() + 1, t.m_20189_());
        }
    }

    /**
     * Searches the bounding box of from grown by radius, skips anything in exclude and players
     * passing the check, and returns the entity whose position is closest to from, or null if none
     * remains.
     */
    private static LivingEntity findNearestOther(ServerLevel sl, LivingEntity from, Set<LivingEntity> exclude, double radius) {
        AABB bb = from.m_20191_().m_82400_(radius);
        LivingEntity nearest = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, bb, ent -> ent != null && ent.m_6084_() && !exclude.contains(ent))) {
            if (t instanceof Player p && p.m_7500_()) continue;
            double d = t.m_20182_().m_82554_(from.m_20182_());
            if (d < bestD) { bestD = d; nearest = t; }
        }
        return nearest;
    }

    private static void le_hurtAreaExplosion(ServerLevel sl, double x, double y, double z, float dmg) {
        // The half-size of 3 is fixed, not read from config, and every living entity in the cube
        // takes dmg, including a target already hit directly.
        double r = 3.0;
        AABB bb = new AABB(x - r, y - r, z - r, x + r, y + r, z + r);
        DamageSource src = sl.m_269111_().m_269425_();
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, bb, ent -> ent != null && ent.m_6084_())) {
            if (t instanceof Player p && p.m_7500_()) continue;
            t.m_6469_(src, dmg);
        }
    }

    private static void spawnBlackHole(ServerLevel sl, double x, double y, double z) {
        BlackHoleEntity bh = HajimiProjectiles.BLACK_HOLE.get().m_20615_(sl);
        // If the entity cannot be created, nothing is placed and nothing is logged.
        if (bh == null) return;
        bh.m_6034_(x, y, z);
        sl.m_7967_(bh);
        ZeroCElemMod.logInfo("宇宙光弹生成黑洞：pos=({},{},{})", x, y, z);
    }

    /**
     * Spawns one lightning entity at the given coordinates; creation failure ends the call
     * silently.
     */
    private static void strikeRealLightning(ServerLevel sl, double x, double y, double z) {
        LightningBolt lb = EntityType.f_20465_.m_20615_(sl);
        if (lb == null) return;
        lb.m_6027_(x, y, z);
        sl.m_7967_(lb);
    }

    private static void spawnEffectCloud(ServerLevel sl, double x, double y, double z, float radius, int duration,
                                         MobEffect effect, int amplifier, String particleKey) {
        // The effect instance lasts as long as the cloud, so duration is in ticks for both. A null
        // particle key leaves the cloud's particle unset.
        if (effect == null) return;
        AreaEffectCloud cloud = new AreaEffectCloud(sl, x, y, z);
        cloud.m_19712_(radius);
        cloud.m_19734_(duration);
        cloud.m_19740_(0);
        cloud.m_19716_(new MobEffectInstance(effect, duration, amplifier));
        ParticleOptions po = ZcRules.particle(particleKey);
        if (po != null) cloud.m_19724_(po);
        sl.m_7967_(cloud);
    }

    private static void breakSoftBlocksAround(ServerLevel sl, BlockPos center, int radius) {
        // At most 16 blocks are broken per call. limit is tested in all three loop conditions, so
        // once it reaches 0 every loop ends; radius 1 gives 27 positions, so the cap can apply.
        int limit = 16;
        for (int dx = -radius; dx <= radius && limit > 0; dx++)
            for (int dy = -radius; dy <= radius && limit > 0; dy++)
                for (int dz = -radius; dz <= radius && limit > 0; dz++) {
                    BlockPos pos = BlockPos.m_274561_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    BlockState st = sl.m_8055_(pos);
                    if (st == null || st.m_60795_()) continue;
                    // Only blocks whose registry key is listed in METAL_BREAKABLE and absent from
                    // BLOCK_BLACKLIST are broken; positions passing the state check above are
                    // skipped before the lookup.
                    if (isSoftBreakable(st)) {
                        sl.m_7740_(pos, true, null, 51);
                        limit--;
                    }
                }
    }

    private static boolean isSoftBreakable(BlockState st) {
        try {
            // The blacklist takes priority over the breakable list. The key is matched against
            // each entry as its full text; any exception makes the block not breakable.
            if (isBlacklisted(st)) return false;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
            if (rl == null) return false;
            String key = rl.toString();
            for (String soft : HajimiConfig.METAL_BREAKABLE.get()) {
                if (key.equals(soft)) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean isBlacklisted(BlockState st) {
        try {
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
            // An unknown key, or any exception during the lookup, counts as blacklisted, so such
            // blocks are left in place.
            if (rl == null) return true;
            String key = rl.toString();
            for (String s : HajimiConfig.BLOCK_BLACKLIST.get()) {
                if (key.equals(s)) return true;
            }
        } catch (Throwable ignored) {
            return true;
        }
        return false;
    }

    private static boolean isBoss(LivingEntity e) {
        try {
            net.minecraft.resources.ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (rl == null) return false;
            String path = rl.m_135815_();
            // This is a substring test on the key's path with the namespace ignored, so any entity
            // type whose path contains one of these words matches; wither_skeleton, for example,
            // also counts.
            return path.contains("wither") || path.contains("dragon") || path.contains("warden") || path.contains("elder_guardian");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void applyEffect(LivingEntity e, MobEffect eff, int duration, int amp) {
        // A duration of zero or less does nothing, which lets a config value of 0 turn an effect
        // off.
        if (e == null || eff == null || duration <= 0) return;
        e.m_7292_(new MobEffectInstance(eff, duration, amp, false, true, true));
    }

    private static void applyFrost(LivingEntity e, int seconds) {
        if (e == null || seconds <= 0) return;
        // Converts seconds to ticks, e.g. 3 seconds becomes 60 ticks, always at amplifier 0.
        applyEffect(e, HajimiEffects.COSMIC_FROST.get(), seconds * 20, 0);
    }

    private static void beamBetween(ServerLevel sl, double x1, double y1, double z1, double x2, double y2, double z2) {
        ParticleOptions po = ZcRules.particle("electric_spark");
        if (po == null) return;
        int steps = 16;
        // Draws 17 points including both ends, with t going from 0 to 1 in steps of 1/16. Over a
        // 16-block gap that is one spark per block; shorter gaps pack the sparks closer together.
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double px = x1 + (x2 - x1) * t, py = y1 + (y2 - y1) * t, pz = z1 + (z2 - z1) * t;
            sl.m_8767_(po, px, py, pz, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private static void particles(ServerLevel sl, String key, double x, double y, double z, int count,
                                  double dx, double dy, double dz, double speed) {
        ParticleOptions po = ZcRules.particle(key);
        // An unknown key from ZcRules.particle returns null and silently skips the particles.
        if (po == null) return;
        sl.m_8767_(po, x, y, z, count, dx, dy, dz, speed);
    }

    private static ServerLevel serverOf(Entity e) {
        Level lv = e.m_9236_();
        if (lv.f_46443_) return null; // 客户端不触发
        return (lv instanceof ServerLevel sl) ? sl : null;
    }
}
