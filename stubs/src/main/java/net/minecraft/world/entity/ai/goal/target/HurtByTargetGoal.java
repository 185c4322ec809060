// Stand-in for Minecraft 1.20.1: targets whoever last hurt the mob (never the mob itself), optionally alerting nearby mobs of the same kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] ignore;
    private Class<?>[] alertIgnore;
    private boolean alert;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignore) { super(mob, true); this.ignore = ignore; m_7021_(EnumSet.of(Flag.TARGET)); }

    public HurtByTargetGoal m_26044_(Class<?>... alertIgnore) { this.alert = true; this.alertIgnore = alertIgnore; return this; }

    @Override public boolean m_8036_() {
        LivingEntity a = f_26135_.m_21188_();
        if (a == null || a == f_26135_ || f_26135_.m_21213_() == timestamp || !a.m_6084_() || f_26135_.m_7307_(a)) return false;
        for (Class<?> c : ignore) if (c.isInstance(a)) return false;
        return true;
    }

    @Override public void m_8056_() {
        f_26137_ = f_26135_.m_21188_();
        timestamp = f_26135_.m_21213_();
        super.m_8056_();
        if (!alert) return;
        double r = m_7623_();
        // There is no owner check; Minecraft alerts a tamed mob's kin only when they share its
        // owner, while any same-class mob is alerted here.
        for (Mob m : f_26135_.m_9236_().m_6443_(f_26135_.getClass(), f_26135_.m_20191_().m_82377_(r, 10.0, r), m -> m != f_26135_ && m.m_5448_() == null && !m.m_7307_(f_26137_))) {
            boolean skip = false;
            for (Class<?> c : alertIgnore) if (c == m.getClass()) skip = true;
            if (!skip) m.m_6710_(f_26137_);
        }
    }
}
