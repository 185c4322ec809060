// Stand-in for Minecraft 1.20.1: powered projectile: flies straight along its motion plus a constant push, no gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    private Vec3 power = new Vec3(0, 0, 0);

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, level);
        m_5602_(shooter);
        // Spawns at eye height, where Minecraft spawns a powered projectile at the shooter's feet.
        m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_, shooter.m_20189_());
        Vec3 d = new Vec3(dx, dy, dz);
        if (d.m_82553_() > 0) power = d.m_82541_().m_82490_(0.1);
    }

    @Override
    public void m_8119_() {
        hostFly(0.95F, 0.0F);
        if (!m_213877_()) m_20256_(m_20184_().m_82549_(power));
    }
}
