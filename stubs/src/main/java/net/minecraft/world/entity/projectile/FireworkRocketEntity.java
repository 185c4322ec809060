// Stand-in for Minecraft 1.20.1: firework rocket: climbs for its random lifetime, then bursts and is gone.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketEntity extends Projectile {
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20451_, level);
        m_6034_(x, y, z);
        m_20334_((f_19796_.m_188500_() - 0.5) * 0.002, 0.05, (f_19796_.m_188500_() - 0.5) * 0.002);
        // The stack is ignored: Minecraft adds ten ticks per flight level read from the stack, so
        // flight here is always one.
        lifetime = 10 + f_19796_.m_188503_(6) + f_19796_.m_188503_(7);
    }

    @Override
    public void m_8119_() {
        m_6075_();
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ * 1.15, m.f_82480_ + 0.04, m.f_82481_ * 1.15);
        m = m_20184_();
        m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
        if (f_19797_ > lifetime && !m_9236_().f_46443_) m_146870_();
    }
}
