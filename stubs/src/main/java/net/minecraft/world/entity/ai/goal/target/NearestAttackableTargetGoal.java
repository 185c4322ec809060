// Stand-in for Minecraft 1.20.1: targets the nearest living entity of a class that passes the filter.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    private final int interval;
    private final Predicate<LivingEntity> filter;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }
    /**
     * mustReach is ignored here; in Minecraft it makes the goal reject targets it cannot find a
     * path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> filter) {
        super(mob, mustSee);
        this.f_26048_ = type; this.interval = interval; this.filter = filter;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean m_8036_() {
        if (interval > 0 && f_26135_.m_217043_().m_188503_(interval) != 0) return false;
        f_26137_ = null;
        double best = Double.MAX_VALUE, r = m_7623_();
        for (T e : f_26135_.m_9236_().m_6443_(f_26048_, f_26135_.m_20191_().m_82377_(r, 4.0, r), e -> hostValid(e) && (filter == null || filter.test(e)))) {
            double d = e.m_20280_(f_26135_);
            if (d < best) { best = d; f_26137_ = e; }
        }
        return f_26137_ != null;
    }
}
