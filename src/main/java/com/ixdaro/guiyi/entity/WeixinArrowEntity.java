/*
 * Arrow whose server-side hits on living entities deal a configured base damage, 30% more for a
 * charged shot. The target's armor is cut by a configured fraction for that one damage call, and
 * its hurt cooldown is cleared first. A successful hit pushes the target lightly and counts toward
 * a combo kept in the static COMBO map, keyed by shooter and then target UUID. Reaching the
 * configured count resets that entry and deals a share of the target's max health. A charged shot
 * is flagged in synced data and starts with a pierce count of 10. It records each id it passes
 * through so m_5603_ rejects those entities later, and it is removed when the count runs out.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.registry.ModEntities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class WeixinArrowEntity extends AbstractArrow {

    /**
     * Synced flag so client copies can read whether the shot is charged. It is registered with a
     * default of false in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> CHARGED =
            SynchedEntityData.m_135353_(WeixinArrowEntity.class, EntityDataSerializers.f_135035_);

    // 记录每个射手 → 每个目标 的“连箭次数”
    private static final Map<UUID, Map<UUID, Integer>> COMBO = new HashMap<>();

    /**
     * Network ids of entities this arrow has already passed through. Kept per arrow instance and
     * not saved.
     */
    private final Set<Integer> piercedIds = new HashSet<>();

    public WeixinArrowEntity(EntityType<? extends WeixinArrowEntity> type, Level level) { super(type, level); }

    public WeixinArrowEntity(Level level, LivingEntity shooter) {
        super(ModEntities.WEIXIN_ARROW.get(), shooter, level);
    }

    /**
     * Setting false only updates the flag. Crit, pierce and knockback values from an earlier true
     * call are left as they were.
     */
    public void setChargedShot(boolean charged) {
        this.f_19804_.m_135381_(CHARGED, charged);
        if (charged) {
            this.m_36762_(true);            // 暴击箭
            this.m_36767_((byte) 10);       // 可穿透
            this.m_36735_(0);               // 无额外击退
        }
    }

    @Override
    protected void m_8097_() {
        // super runs first so the base arrow's synced fields are registered before CHARGED.
        super.m_8097_();
        this.f_19804_.m_135372_(CHARGED, false);
    }

    public boolean isChargedShot() { return this.f_19804_.m_135370_(CHARGED); }

    @Override
    protected ItemStack m_7941_() { return new ItemStack(Items.f_42412_); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel slm) {
            if (this.f_19797_ % 2 == 0) {
                slm.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 2, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult res) {
        Entity hit = res.m_82443_();
        // Only living entities on the server get the custom hit; everything else goes to the base
        // arrow handling.
        if (!m_9236_().f_46443_ && hit instanceof LivingEntity target) {
            Entity owner = this.m_19749_();
            if (hit == owner) return;

            // 基础伤害，蓄力射击 +30%
            double base = NinjaConfig.BOW_BASE_DAMAGE.get();
            if (isChargedShot()) base *= 1.3;

            // —— 护甲穿透：按比例临时降低目标护甲值 ——
            double pierce = NinjaConfig.BOW_ARMOR_PIERCE.get();
            AttributeInstance armorAttr = target.m_21051_(Attributes.f_22284_);
            // If there is no armor attribute, nothing is changed and nothing needs restoring.
            double oldArmor = armorAttr != null ? armorAttr.m_22115_() : 0.0;
            if (armorAttr != null && pierce > 0.0) {
                // The base value is scaled for this hit. For example, armor 20 with pierce 0.25
                // becomes 15 for the damage call, then returns to 20.
                armorAttr.m_22100_(oldArmor * (1.0 - pierce));
            }

            DamageSource src = m_9236_().m_269111_().m_269418_(this, owner instanceof LivingEntity la ? la : null);
            // 关闭无敌帧
            target.f_19802_ = 0;
            boolean hurtOk = target.m_6469_(src, (float) base);

            // 还原护甲
            if (armorAttr != null) armorAttr.m_22100_(oldArmor);

            if (hurtOk) {
                // 轻微击退
                Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82541_();
                target.m_5997_(dir.f_82479_ * 0.18, 0.08, dir.f_82481_ * 0.18);
                target.f_19864_ = true;
                m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_12313_, SoundSource.PLAYERS, 0.8F, 1.3F);

                // —— 连箭：同一射手对同一目标命中≥N发后，执行“绞杀”流血 —— 
                UUID shooterId = (owner != null) ? owner.m_20148_() : new UUID(0L, 0L);
                Map<UUID, Integer> perTarget = COMBO.computeIfAbsent(shooterId, k -> new HashMap<>());
                // merge inserts 1 on the first hit and adds 1 on each later hit, returning the new
                // count.
                int hits = perTarget.merge(target.m_20148_(), 1, Integer::sum);
                int need = NinjaConfig.BOW_COMBO_TO_EXECUTE.get();
                // 连箭效果
                if (hits >= need) {
                    // 清零并执行“流血”（按最大生命值比例造成伤害）
                    perTarget.remove(target.m_20148_());
                    double drain = NinjaConfig.BOW_COMBO_HP_DRAIN.get();
                    if (drain > 0.0) {
                        float cost = (float) (target.m_21233_() * drain);
                        // 使用通用伤害源
                        target.f_19802_ = 0;
                        // The cooldown is cleared again because the main hit just set it in this
                        // same call.
                        target.m_6469_(m_9236_().m_269111_().m_269425_(), cost);
                        // 特效
                        if (m_9236_() instanceof ServerLevel slm) {
                            slm.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + 1.2, target.m_20189_(),
                                    14, 0.35, 0.5, 0.35, 0.01);
                            slm.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                    SoundEvents.f_215762_, SoundSource.PLAYERS, 0.7F, 1.5F);
                        }
                    }
                }
                // Dead targets and emptied shooter maps are removed, so the static map keeps no
                // stale entries for them.
                if (!target.m_6084_()) perTarget.remove(target.m_20148_());
                if (perTarget.isEmpty()) COMBO.remove(shooterId);
            }

            if (isChargedShot()) {
                piercedIds.add(hit.m_19879_());
                // Each living hit by a charged shot lowers the pierce count by one, floored at 0.
                // Starting from 10, the tenth hit removes the arrow.
                m_36767_((byte) Math.max(0, m_36796_() - 1));
                if (m_36796_() <= 0) m_146870_();
            } else super.m_5790_(res);
        } else {
            super.m_5790_(res);
        }
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // Entities already pierced are rejected, so a charged arrow cannot hit the same entity
        // twice.
        return super.m_5603_(e) && !piercedIds.contains(e.m_19879_());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Charged", isChargedShot());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading goes through setChargedShot, so a charged arrow read back from the tag also gets
        // crit set, pierce count 10 and knockback 0.
        setChargedShot(tag.m_128471_("Charged"));
    }
}
