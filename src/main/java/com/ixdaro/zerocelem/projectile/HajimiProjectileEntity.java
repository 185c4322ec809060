/*
 * Carries one ProjKind per thrown projectile and routes its behaviour through it: the kind picks
 * the item from HajimiProjectiles.itemOf, the value m_7139_ returns, whether the bolt steers
 * toward ProjectileImpacts.findNearestHostile, and which ProjectileImpacts handlers run on a hit.
 * The kind, the remaining steering budget, the percent-of-max-health damage and the thrower's UUID
 * are written to and read back from the entity's CompoundTag. kind is never null: the field
 * default, both setting paths and byRegId all fall back to ICE_BOLT.
 */
package com.ixdaro.zerocelem.projectile;

import com.ixdaro.zerocelem.config.HajimiConfig;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 通用投掷物实体：根据 {@link #kind} 决定冲击行为与外观物品。
 */
public class HajimiProjectileEntity extends ThrowableItemProjectile {

    /**
     * Default only until a constructor or setKind sets it; ICE_BOLT is also what any null or
     * unknown kind falls back to.
     */
    private ProjKind kind = ProjKind.ICE_BOLT;
    /**
     * Remaining steering steps; filled from HajimiConfig.TRACKING_TURNS for every kind but only
     * consumed by TRACKING_BOLT.
     */
    private int trackingTurns = 0;

    /**
     * 命中时按目标最大生命值百分比计算的额外伤害。
     */
    private float pctMaxHpDamage = 0f;
    public float getPctMaxHpDamage() { return pctMaxHpDamage; }
    public void setPctMaxHpDamage(float v) { this.pctMaxHpDamage = v; }

    /** 发射者的 UUID。 */
    private UUID ownerUuid = null;

    /**
     * Used by the registered entity factory, which follows it with setKind; ownerUuid stays null
     * on this path unless a saved tag supplies one.
     */
    public HajimiProjectileEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public HajimiProjectileEntity(EntityType<? extends ThrowableItemProjectile> type, Level level,
                                  LivingEntity thrower, ProjKind kind) {
        super(type, thrower, level);
        this.kind = kind == null ? ProjKind.ICE_BOLT : kind;
        this.trackingTurns = HajimiConfig.TRACKING_TURNS.get();
        if (thrower != null) this.ownerUuid = thrower.m_20148_();
    }

    public ProjKind getKind() { return kind; }
    /**
     * Also resets trackingTurns from config, so calling it mid-flight refills the steering budget.
     */
    public void setKind(ProjKind k) {
        this.kind = k == null ? ProjKind.ICE_BOLT : k;
        this.trackingTurns = HajimiConfig.TRACKING_TURNS.get();
    }

    @Override
    protected Item m_7881_() {
        return HajimiProjectiles.itemOf(kind);
    }

    @Override
    protected float m_7139_() {
        // METAL_MISSILE gets 0 here; every other kind gets 0.03.
        return kind == ProjKind.METAL_MISSILE ? 0F : 0.03F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when m_9236_().f_46443_ is false.
        if (m_9236_().f_46443_) return;

        // 跟踪导弹：飞行期间每 tick 朝最近敌对生物微调速度（trackingTurns 帧内）
        if (kind == ProjKind.TRACKING_BOLT && trackingTurns > 0) {
            LivingEntity target = ProjectileImpacts.findNearestHostile(this);
            if (target != null) {
                Vec3 toT = target.m_20182_().m_82546_(m_20182_()).m_82541_();
                Vec3 vel = m_20184_();
                // Steering is skipped while this velocity value is at or below 1e-5. trackingTurns
                // drops only when a target exists and this check passes, so calls without a target
                // don't spend the budget.
                if (vel.m_82556_() > 1e-5) {
                    // The factors 0.7 and 0.3 combine the old velocity with the direction to the
                    // target, and the resulting components are then multiplied by s, the old
                    // velocity's m_82553_ value.
                    Vec3 dir = vel.m_82541_().m_82490_(0.7).m_82549_(toT.m_82490_(0.3)).m_82541_();
                    double s = vel.m_82553_();
                    m_20334_(dir.f_82479_ * s, dir.f_82480_ * s, dir.f_82481_ * s);
                    trackingTurns--;
                }
            }
        }
    }

    /**
     * Runs the superclass handling first, then ProjectileImpacts.onHitEntity; unlike the common
     * impact below, no f_46443_ check is made here.
     */
    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        ProjectileImpacts.onHitEntity(this, hit);
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        ProjectileImpacts.onHitBlock(this, hit);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // The shared impact handler runs only for a non-null, non-MISS result, and only when
        // f_46443_ is false.
        if (result != null && result.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) {
            ProjectileImpacts.onImpactCommon(this, result);
        }
    }

    public UUID getOwnerUuid() { return ownerUuid; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // kind is stored by regId, so renaming a ProjKind id makes older saves load as ICE_BOLT.
        tag.m_128359_("hajimiKind", kind.regId);
        tag.m_128405_("hajimiTurns", trackingTurns);
        tag.m_128350_("hajimiPctMaxHp", pctMaxHpDamage);
        // The owner key is written only when known; the loader checks it with m_128403_ rather
        // than the m_128441_ used for the other keys.
        if (ownerUuid != null) tag.m_128362_("hajimiOwner", ownerUuid);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is optional: a missing one leaves the field at its current value, which after
        // construction is the default or the config-filled turn count.
        if (tag.m_128441_("hajimiKind")) kind = ProjKind.byRegId(tag.m_128461_("hajimiKind"));
        if (tag.m_128441_("hajimiTurns")) trackingTurns = tag.m_128451_("hajimiTurns");
        if (tag.m_128441_("hajimiPctMaxHp")) pctMaxHpDamage = tag.m_128457_("hajimiPctMaxHp");
        if (tag.m_128403_("hajimiOwner")) ownerUuid = tag.m_128342_("hajimiOwner");
    }
}
