/*
 * Zero-gravity piercing projectile that, on the server, can steer toward a chosen living target
 * each tick, leaves a particle trail, and vanishes once its tick counter exceeds maxLife. A living
 * entity it touches takes qiDamage. On a successful hit it also gets hit sparks and
 * RiftLogic.applyAndMaybeShatter. The projectile keeps flying after each hit but loses 6 ticks of
 * life per counted hit. A block it touches is destroyed when canBreakBlocks is set and the block's
 * destroy speed is below 8, and flight continues either way. setup supplies the damage, target id
 * and block-breaking flag; without it the field defaults hold.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.effect.RiftLogic;
import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SwordQiEntity extends ThrowableProjectile {
    private float qiDamage = 5.0F;
    /**
     * Network id of the entity to home toward; -1 turns homing off.
     */
    private int targetId = -1;
    /**
     * Lifetime limit in ticks. Each counted entity hit lowers it, so a blade that pierces many
     * targets fades sooner.
     */
    private int maxLife = 70;
    private boolean canBreakBlocks = true;
    /**
     * Length of the velocity while homing. Flight without a target keeps whatever velocity it was
     * launched with.
     */
    private double speed = 1.35;

    // —— 去重：连穿多段，但对同一个目标命中间隔≥10刻（~0.5s）——
    private int lastHitId = -1;
    /**
     * Starting at -999 lets the first hit on any id pass the 10-tick check.
     */
    private int lastHitTick = -999;

    public SwordQiEntity(EntityType<? extends SwordQiEntity> type, Level level) { super(type, level); }
    public SwordQiEntity(EntityType<? extends SwordQiEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    public void setup(float qiDamage, int targetEntityId, boolean canBreakBlocks) {
        this.qiDamage = qiDamage;
        this.targetId = targetEntityId;
        this.canBreakBlocks = canBreakBlocks;
    }

    @Override
    protected void m_8097_() {
        // 这里可以放自定义同步数据，当前无需
    }

    @Override
    protected float m_7139_() { return 0.0F; }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // 指定目标跟随
        if (targetId >= 0 && !m_9236_().f_46443_) {
            // The target is looked up by id every tick. If it is gone, not living or not alive,
            // homing is skipped for that tick.
            Entity t = ((ServerLevel) m_9236_()).m_6815_(targetId);
            if (t instanceof LivingEntity le && le.m_6084_()) {
                Vec3 want = le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0).m_82546_(m_20182_()).m_82541_();
                Vec3 cur = m_20184_().m_82541_();
                // The new heading is 80% current direction plus 20% toward the target's
                // mid-height, renormalised and scaled to speed, so turns are gradual. A blade
                // moving along +x with the target straight along +z turns about 14 degrees in one
                // tick.
                Vec3 blend = cur.m_82490_(0.80).m_82549_(want.m_82490_(0.20)).m_82541_().m_82490_(speed);
                m_20256_(blend);

                // 朝向
                float yaw = (float)(Math.toDegrees(Math.atan2(blend.f_82481_, blend.f_82479_)) - 90.0);
                m_146922_(yaw);
            }
        }

        if (m_9236_() instanceof ServerLevel slm) {
            ParticleOptions STAR = ModParticles.STAR.get();
            slm.m_8767_(STAR, m_20185_(), m_20186_(), m_20189_(), 3, 0.06, 0.06, 0.06, 0.01);
            if (this.f_19797_ % 2 == 0) {
                slm.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        // 达到最大寿命消散
        if (this.f_19797_ > maxLife) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult res) {
        Entity hit = res.m_82443_();
        Entity owner = this.m_19749_();
        // The owner check runs before the client check, so it applies on both sides.
        if (hit == owner) return;

        if (hit instanceof LivingEntity target) {
            if (m_9236_().f_46443_) return;

            // 连穿去重
            if (hit.m_19879_() == lastHitId && (this.f_19797_ - lastHitTick) < 10) {
                return;
            }
            lastHitId = hit.m_19879_();
            lastHitTick = this.f_19797_;

            DamageSources sources = m_9236_().m_269111_();
            DamageSource src = sources.m_269390_(this, owner instanceof LivingEntity le ? le : null);
            boolean hurtOk = target.m_6469_(src, qiDamage);

            if (hurtOk) {
                spawnHitSpark();
                // Runs only when the damage landed; 220 is passed to RiftLogic unchanged.
                RiftLogic.applyAndMaybeShatter(target, owner instanceof LivingEntity la ? la : null, 220);
            }
            // 连穿：不消失，略减寿命
            this.maxLife -= 6;
        }
        // 不调用 super，避免默认爆炸
    }

    @Override
    protected void m_8060_(BlockHitResult res) {
        BlockState st = m_9236_().m_8055_(res.m_82425_());
        // 自定义破坏（不影响主手工具耐久）
        if (canBreakBlocks && !m_9236_().f_46443_ && st.m_60800_(m_9236_(), res.m_82425_()) >= 0 && st.m_60800_(m_9236_(), res.m_82425_()) < 8.0F) {
            boolean ok = m_9236_().m_46953_(res.m_82425_(), true, this.m_19749_());
            // Particles appear only when the destroy call reports success.
            if (ok && m_9236_() instanceof ServerLevel slm) {
                slm.m_8767_((SimpleParticleType) ModParticles.STAR.get(), res.m_82450_().f_82479_, res.m_82450_().f_82480_, res.m_82450_().f_82481_, 8, 0.15, 0.15, 0.15, 0.05);
            }
        }
        // 保持速度，继续飞
        Vec3 v = this.m_20184_();
        this.m_20256_(v.m_82490_(1.0));
    }

    @Override
    protected void m_6532_(HitResult result) {
        // 不爆炸、不破坏地形（除上面逻辑外）
        super.m_6532_(result);
    }

    private void spawnHitSpark() {
        if (m_9236_() instanceof ServerLevel slm) {
            slm.m_8767_((SimpleParticleType) ModParticles.STAR.get(), m_20185_(), m_20186_(), m_20189_(), 14, 0.2, 0.2, 0.2, 0.12);
            slm.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 10, 0.15, 0.15, 0.15, 0.2);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // lastHitId and lastHitTick are not written, so after a reload the 10-tick repeat check
        // starts fresh.
        tag.m_128350_("QiDamage", qiDamage);
        tag.m_128405_("TargetId", targetId);
        tag.m_128379_("Break", canBreakBlocks);
        tag.m_128405_("MaxLife", maxLife);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        qiDamage = tag.m_128457_("QiDamage");
        // Entity ids are runtime-only and are reassigned on load, so the saved id is not reused.
        targetId = -1;
        canBreakBlocks = tag.m_128471_("Break");
        maxLife = tag.m_128451_("MaxLife");
    }
}
