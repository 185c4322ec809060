// Stand-in for Minecraft 1.20.1: thrown projectile: starts at the thrower's eyes, flies with drag and its own gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity thrower, Level level) {
        this(type, level);
        Vec3 eye = thrower.m_146892_();
        m_6034_(thrower.m_20185_(), eye.f_82480_ - 0.1, thrower.m_20189_());
        m_5602_(thrower);
    }

    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    public void m_8119_() {
        // Drag stays 0.99 in water, where Minecraft uses 0.8.
        hostFly(0.99F, m_7139_());
    }
}
