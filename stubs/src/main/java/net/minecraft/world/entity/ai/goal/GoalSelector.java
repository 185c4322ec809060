// Stand-in for Minecraft 1.20.1: runs goals by priority; a goal starts when its flags are free or held by a lower-priority interruptable goal.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
    }

    /**
     * There are no disabled control flags; Minecraft's selector also stops and skips goals whose
     * flags have been disabled.
     */
    public void m_25373_() {
        for (WrappedGoal w : goals) if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        locks.values().removeIf(w -> !w.m_7620_());
        for (WrappedGoal w : goals) {
            if (w.m_7620_()) continue;
            boolean free = true;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal holder = locks.get(f);
                if (holder != null && holder.m_7620_() && !(holder.m_26012_() > w.m_26012_() && holder.m_6767_())) { free = false; break; }
            }
            if (!free || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal holder = locks.put(f, w);
                if (holder != null && holder != w && holder.m_7620_()) holder.m_8041_();
            }
            w.m_8056_();
        }
        for (WrappedGoal w : goals) if (w.m_7620_()) w.m_8037_();
    }
}
