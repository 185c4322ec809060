/*
 * A thrown projectile with two variants, finger and palm, kept in synced data next to a shooter
 * id. When f_46443_ is false it counts life down each tick and removes itself at zero; when it is
 * true it only emits particles. An entity hit skips the owner from m_19749_ and anything m_7307_
 * reports as allied with it. Otherwise the finger variant detonates an area strike, the palm
 * variant strikes the single target, and the hit is passed to ThunderSkillCore. On a block hit the
 * finger variant detonates, while the palm variant just disappears.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.guiyi.thunder.ThunderSkillCore;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FingerThunderEntity extends ThrowableProjectile {

    /**
     * Values for the VARIANT field; every branch tests only for VARIANT_PALM, so any other stored
     * value behaves as finger.
     */
    public static final int VARIANT_FINGER = 0;
    public static final int VARIANT_PALM = 1;

    /**
     * Starts at -1 until setShooterId is called; saved and loaded under "OwnerId". The hit logic
     * takes the owner from m_19749_ instead.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(FingerThunderEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Read by every hit path to choose finger or palm behavior; setVariant can change it after
     * construction, and load restores it from "Variant".
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(FingerThunderEntity.class, EntityDataSerializers.f_135028_);

    /** 引爆时对范围内每个生物造成的伤害 */
    private static final float TOTAL_DAMAGE     = 15.0f;
    /** 引爆范围半径 */
    private static final double AOI_RADIUS      = 1.0;
    private static final int HIT_COUNT_PER_DRAIN = 5;
    private static final float MAX_HP_DRAIN_RATIO = 0.05f;

    /**
     * Ticks left, decremented only when f_46443_ is false; starting at 80, the projectile is
     * removed on the 80th such tick unless a hit removes it first.
     */
    private int life = 80;

    public FingerThunderEntity(EntityType<? extends FingerThunderEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Takes the entity type from ModEntities.FINGER_THUNDER and hands the owner to the superclass.
     */
    public FingerThunderEntity(Level level, LivingEntity owner) {
        super(ModEntities.FINGER_THUNDER.get(), owner, level);
    }

    @Override
    protected void m_8097_() {
        // Both synced fields are registered here with defaults -1 and VARIANT_FINGER; the
        // accessors below read and write these entries.
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(VARIANT, VARIANT_FINGER);
    }

    public void setShooterId(int id) { this.f_19804_.m_135381_(OWNER_ID, id); }
    public void setVariant(int variant) { this.f_19804_.m_135381_(VARIANT, variant); }
    public int getVariant() { return this.f_19804_.m_135370_(VARIANT); }

    /**
     * Palm projectiles deal 18 and finger ones deal TOTAL_DAMAGE (15); only palmStrike calls this,
     * while detonate uses TOTAL_DAMAGE directly.
     */
    public float totalDamage() {
        return getVariant() == VARIANT_PALM ? 18.0f : TOTAL_DAMAGE;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = this.m_9236_();
        if (level.f_46443_) {
            // Each velocity component is a m_188500_ value shifted by 0.5 and scaled by 0.08, so
            // the particles drift slightly in random directions around zero.
            level.m_7106_(ModParticles.THUNDER.get(),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (this.f_19796_.m_188500_() - 0.5) * 0.08,
                    (this.f_19796_.m_188500_() - 0.5) * 0.08,
                    (this.f_19796_.m_188500_() - 0.5) * 0.08);
            level.m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
        }
        if (!level.f_46443_) {
            // Pre-decrement means the check sees the reduced value, so removal happens on the tick
            // life reaches 0.
            if (--life <= 0) this.m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        // Everything after the superclass call runs only when f_46443_ is false.
        if (this.m_9236_().f_46443_) return;
        Entity target = hit.m_82443_();
        Entity owner = this.m_19749_();
        // 不打队友：命中自身或同阵营生物时不作处理
        if (owner != null && (target == owner
                || (target instanceof LivingEntity le && le.m_7307_(owner)))) {
            // Returning here skips the removal at the end, so a projectile that touches its owner
            // or an ally stays in flight.
            return;
        }
        // Non-living targets take no damage and get no skill callback, but they still consume the
        // projectile below.
        if (target instanceof LivingEntity le) {
            if (getVariant() == VARIANT_PALM) {
                palmStrike(this.m_9236_(), le);
            } else {
                // The area strike is centred on the hit entity's position, so that entity is
                // normally caught by detonate's query too, subject to its filter.
                detonate(this.m_9236_(), target.m_20182_());
            }
            // Runs after the damage step for both variants, and only for living targets.
            registerHit(le);
        }
        // Any entity hit that passes the ally check ends here, including hits on non-living
        // entities.
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        if (this.m_9236_().f_46443_) return;
        // A palm projectile vanishes on a block with no effect, while a finger projectile
        // detonates at the point from m_82450_.
        if (getVariant() == VARIANT_PALM) {
            this.m_146870_();
            return;
        }
        detonate(this.m_9236_(), hit.m_82450_());
        this.m_146870_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (this.m_9236_().f_46443_) return;
        if (result.m_6662_() == HitResult.Type.MISS) {
            // ignore
        }
    }

    /**
     * Area strike: collects living entities in a box of radius AOI_RADIUS around pos that pass the
     * filter, damages and debuffs each one, then adds a bolt, particles and two sounds at pos.
     */
    private void detonate(Level level, Vec3 pos) {
        if (!(level instanceof ServerLevel sl)) return;
        Entity owner = this.m_19749_();
        // The filter drops entities failing m_6084_, the owner itself, the entity whose UUID
        // equals a ThunderMaidEntity owner's getOwner, entities m_7307_ reports allied with the
        // owner, and, when the owner is a Mob, any that ThunderSkillCore.isAlly accepts.
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(AOI_RADIUS),
                e -> e.m_6084_() && e != owner
                        && !(owner instanceof ThunderMaidEntity maid && maid.getOwner() != null && maid.getOwner().equals(e.m_20148_()))
                        && (owner == null || !e.m_7307_(owner))
                        && (!(owner instanceof Mob om)
                                || !ThunderSkillCore.isAlly(om, e)));
        for (LivingEntity v : victims) {
            // With a living owner the source comes from m_269333_, and without one from m_269425_;
            // each victim takes TOTAL_DAMAGE whatever the variant.
            DamageSource ds = owner instanceof LivingEntity lo
                    ? sl.m_269111_().m_269333_(lo)
                    : sl.m_269111_().m_269425_();
            v.m_6469_(ds, TOTAL_DAMAGE);
            // 缓慢 + 虚弱
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
            v.m_20095_();
        }
        // The bolt, particles and sounds play even when no victim was found, for example on a
        // block hit in open ground.
        spawnVisualBolt(sl, pos);
        sl.m_8767_(ModParticles.THUNDER.get(), pos.f_82479_, pos.f_82480_ + 0.6, pos.f_82481_,
                60, 0.9, 0.9, 0.9, 0.0);
        sl.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_,
                2, 0.5, 0.4, 0.5, 0.0);
        sl.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_ + 0.6, pos.f_82481_, 40, 0.8, 0.8, 0.8, 0.2);
        sl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12090_,
                SoundSource.HOSTILE, 0.9f, 1.1f);
        sl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 0.7f, 1.3f);
    }

    private void spawnVisualBolt(ServerLevel sl, Vec3 pos) {
        // Shared by detonate and palmStrike; when m_20615_ returns null, no bolt is added and the
        // caller carries on.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            sl.m_7967_(bolt);
        }
    }

    /** 命中后交由 ThunderSkillCore 按法术类型处理 */
    private void registerHit(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        Entity owner = this.m_19749_();
        // With no ServerLevel or no owner, the hit is not reported to ThunderSkillCore.
        if (owner == null) return;
        if (getVariant() == VARIANT_PALM) {
            ThunderSkillCore.onPalmThunderHit(sl, owner, target);
        } else {
            ThunderSkillCore.onFingerThunderHit(sl, owner, target);
        }
    }

    /**
     * Single-target strike: f_19802_ is reset before damage, as the other hit code does to clear
     * invulnerability frames, so the 18 from totalDamage lands even right after another hit. It
     * then applies two 40-tick effects and adds the bolt, particles and sound at the target.
     */
    private void palmStrike(Level level, LivingEntity target) {
        if (!(level instanceof ServerLevel sl)) return;
        Entity owner = this.m_19749_();
        DamageSource ds = owner instanceof LivingEntity lo
                ? sl.m_269111_().m_269333_(lo)
                : sl.m_269111_().m_269425_();
        float dmg = totalDamage();
        target.f_19802_ = 0;
        target.m_6469_(ds, dmg);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 40, 0));
        target.m_20095_();
        spawnVisualBolt(sl, target.m_20182_());
        sl.m_8767_(ModParticles.THUNDER.get(), target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                40, 0.4, 0.8, 0.4, 0.0);
        sl.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                24, 0.3, 0.6, 0.3, 0.1);
        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1.4f);
    }

    @Override
    protected float m_7139_() { return 0.0f; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // OwnerId, Life and Variant are written as ints, and load reads back the same three keys.
        tag.m_128405_("OwnerId", this.f_19804_.m_135370_(OWNER_ID));
        tag.m_128405_("Life", life);
        tag.m_128405_("Variant", getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys read as 0. A tag without "Life" therefore removes the projectile on its
        // next server tick, and a missing "OwnerId" gives 0 rather than -1.
        this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        life = tag.m_128451_("Life");
        // setVariant accepts any int, so an unknown saved value is treated as finger.
        setVariant(tag.m_128451_("Variant"));
    }
}
