/*
 * Zero-gravity projectile that leaves a particle trail as it flies. On the server it explodes once
 * when it strikes an entity or a block, or when its tick counter passes 100. A living entity hit
 * directly takes directDamage first. The explosion then damages, pushes and slows every matching
 * living entity other than the owner inside a cube around the impact, draws two particle rings and
 * plays two sounds. The exploded flag is saved with the entity and makes the blast happen at most
 * once, even if several hit paths fire.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class StarBulletEntity extends ThrowableProjectile {
    /**
     * Damage for the entity struck directly. setup overrides the 24 default, and the value is
     * written to and read back from the saved tag.
     */
    private float directDamage = 24.0F;
    /**
     * Set inside explode before any damage is dealt, so later hit callbacks and explode calls
     * return early.
     */
    private boolean exploded = false;

    public StarBulletEntity(EntityType<? extends StarBulletEntity> type, Level level) { super(type, level); }
    public StarBulletEntity(EntityType<? extends StarBulletEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    public void setup(float directDamage) {
        this.directDamage = directDamage;
    }

    @Override protected void m_8097_() {}

    @Override
    protected float m_7139_() { return 0.0F; } // 无重力

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies stop here, so particles, the lifetime check and the explosion run only on
        // the server.
        if (m_9236_().f_46443_) return;

        if (m_9236_() instanceof ServerLevel slm) {
            slm.m_8767_((SimpleParticleType) ModParticles.STAR.get(), m_20185_(), m_20186_(), m_20189_(), 4, 0.08, 0.08, 0.08, 0.01);
            if (this.f_19797_ % 2 == 0) {
                slm.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
        // After more than 100 ticks the bullet detonates where it is and removes itself, so it
        // cannot fly forever.
        if (this.f_19797_ > 100) { explode(this.m_20182_()); this.m_146870_(); }
    }

    @Override
    protected void m_5790_(EntityHitResult res) {
        if (m_9236_().f_46443_ || exploded) return;
        Entity hit = res.m_82443_();
        // The thrower is ignored, so a bullet leaving its owner does not detonate on them.
        if (hit == this.m_19749_()) return;
        Entity owner = this.m_19749_();
        if (hit instanceof LivingEntity target) {
            // The attacker slot gets the owner only when the owner is a living entity, otherwise
            // null.
            DamageSource src = m_9236_().m_269111_().m_269390_(this, owner instanceof LivingEntity le ? le : null);
            target.m_6469_(src, directDamage);
        }
        // The blast is centred on the struck entity. Non-living entities also trigger it but take
        // no direct damage.
        explode(hit.m_20182_());
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult res) {
        if (m_9236_().f_46443_ || exploded) return;
        explode(res.m_82450_());
        m_146870_();
    }

    private void explode(Vec3 pos) {
        // The flag is checked again here because the tick path calls explode without checking it.
        if (!(m_9236_() instanceof ServerLevel slm) || exploded) return;
        exploded = true;

        double R = NinjaConfig.STAR_BULLET_RADIUS.get();
        float exDmg = NinjaConfig.STAR_BULLET_EXPLODE_DAMAGE.get().floatValue();
        double kb = NinjaConfig.STAR_BULLET_KNOCKBACK.get();

        // This is a cube of half-width R, not a sphere, so an entity in a corner can be up to R
        // times the square root of 3 away.
        AABB area = new AABB(pos.f_82479_ - R, pos.f_82480_ - R, pos.f_82481_ - R,
                pos.f_82479_ + R, pos.f_82480_ + R, pos.f_82481_ + R);

        Entity owner = this.m_19749_();
        DamageSource src = owner instanceof LivingEntity le ? 
            slm.m_269111_().m_269333_(le) : slm.m_269111_().m_269425_();

        // The owner is excluded by the filter, so the thrower never takes blast damage.
        for (LivingEntity e : slm.m_6443_(LivingEntity.class, area, ent -> ent.m_6084_() && ent != owner)) {
            // Knockback and slowness are applied only when the damage call returns true, so a
            // target that refuses the hit is left alone.
            if (e.m_6469_(src, exDmg)) {
                Vec3 dirv = e.m_20182_().m_82546_(pos);
                // Distance is floored at 0.5 so that an entity right at the centre still gets a
                // bounded falloff value.
                double d = Math.max(dirv.m_82553_(), 0.5);
                // Strength falls linearly from 1.4*kb at the centre to 0.4*kb at radius R and
                // beyond. With R 4 and kb 1, an entity 2 away gets 1*(1-0.5)+0.4 = 0.9.
                dirv = dirv.m_82541_().m_82490_(kb * (1.0 - Math.min(d / R, 1.0)) + kb * 0.4);
                // Only the horizontal parts of the scaled vector are used; the vertical push is
                // always a fixed 0.45.
                e.m_5997_(dirv.f_82479_, 0.45, dirv.f_82481_);
                e.f_19864_ = true;
                // Applies 60 ticks of the effect at amplifier 1.
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
            }
        }

        // 地面冲击星环
        for (int ring = 0; ring < 2; ring++) {
            int points = 48;
            for (int i = 0; i < points; i++) {
                double ang = (Math.PI * 2) * (i / (double) points);
                // Ring 0 sits at radius 0.6R, 0.3 above the impact. Ring 1 sits at 0.6R+0.8, 0.65
                // above. Each ring has 48 points, so neighbours are 7.5 degrees apart.
                double rr = R * 0.6 + ring * 0.8;
                slm.m_8767_((SimpleParticleType) ModParticles.STAR.get(),
                        pos.f_82479_ + Math.cos(ang) * rr,
                        pos.f_82480_ + 0.3 + ring * 0.35,
                        pos.f_82481_ + Math.sin(ang) * rr,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        slm.m_8767_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.3, 0.3, 0.3, 0.0);

        // ⚠️ 这个重载需要传 SoundSource
        slm.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 1.2F);
        slm.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.9F, 0.7F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Exploded is saved so that a reloaded bullet which already blew up cannot explode again.
        tag.m_128350_("DirectDmg", directDamage);
        tag.m_128379_("Exploded", exploded);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        directDamage = tag.m_128457_("DirectDmg");
        exploded = tag.m_128471_("Exploded");
    }
}
