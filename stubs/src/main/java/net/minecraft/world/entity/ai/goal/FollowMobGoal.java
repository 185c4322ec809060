// Stand-in for Minecraft 1.20.1: follows the nearest other mob within an area, stopping at a distance.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FollowMobGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private final float stopDistance, areaSize;
    private Mob followed;

    public FollowMobGoal(Mob mob, double speed, float stopDistance, float areaSize) {
        this.mob = mob; this.speed = speed; this.stopDistance = stopDistance; this.areaSize = areaSize;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        followed = null;
        // Takes the nearest other live, visible mob of any class; Minecraft's goal excludes the
        // mob's own class and takes the first visible match.
        for (Mob m : mob.m_9236_().m_6443_(Mob.class, mob.m_20191_().m_82400_(areaSize), m -> m != mob && m.m_6084_() && !m.m_20145_())) {
            if (followed == null || m.m_20280_(mob) < followed.m_20280_(mob)) followed = m;
        }
        return followed != null;
    }
    @Override public boolean m_8045_() { return followed.m_6084_() && !mob.m_21573_().m_26571_() && mob.m_20280_(followed) > stopDistance * stopDistance; }
    @Override public void m_8056_() { mob.m_21573_().m_5624_(followed, speed); }
    @Override public void m_8041_() { followed = null; mob.m_21573_().m_26573_(); }
    @Override public void m_8037_() { mob.m_21563_().m_24960_(followed, 10.0F, 40.0F); }
}
