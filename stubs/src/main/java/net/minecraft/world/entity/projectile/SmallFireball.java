// Stand-in for Minecraft 1.20.1: small fireball: 5 fire damage and 5 s of burning to the entity hit, gone on any hit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.f_20527_, shooter, dx, dy, dz, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity e = result.m_82443_();
        if (e.m_6469_(m_9236_().m_269111_().m_269453_(this, m_19749_()), 5.0F)) e.m_20254_(5);
    }

    /**
     * Minecraft's small fireball also sets a hit block alight when mob griefing allows; this stub
     * never places fire.
     */
    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) m_146870_();
    }
}
