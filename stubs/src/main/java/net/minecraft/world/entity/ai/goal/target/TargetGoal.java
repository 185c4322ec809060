// Stand-in for Minecraft 1.20.1: base of target goals; keeps the target while alive and within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    protected LivingEntity f_26137_;

    public TargetGoal(Mob mob, boolean mustSee) { this.f_26135_ = mob; this.f_26136_ = mustSee; }

    protected double m_7623_() { return f_26135_.m_21051_(Attributes.f_22277_) != null ? f_26135_.m_21133_(Attributes.f_22277_) : 16.0; }

    protected boolean hostValid(LivingEntity t) {
        return t != null && t != f_26135_ && t.m_6084_() && t.m_6097_() && !f_26135_.m_7307_(t)
                && f_26135_.m_20280_(t) <= m_7623_() * m_7623_() && (!f_26136_ || f_26135_.m_142582_(t));
    }

    @Override public boolean m_8045_() {
        LivingEntity t = f_26135_.m_5448_() != null ? f_26135_.m_5448_() : f_26137_;
        // Ignores sight when keeping a target; Minecraft's goal drops a must-see target that has
        // been unseen too long.
        if (t == null || !t.m_6084_() || f_26135_.m_20280_(t) > m_7623_() * m_7623_()) return false;
        f_26135_.m_6710_(t);
        return true;
    }
    @Override public void m_8056_() { f_26135_.m_6710_(f_26137_); }
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
}
