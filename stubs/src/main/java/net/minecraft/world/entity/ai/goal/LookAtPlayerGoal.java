// Stand-in for Minecraft 1.20.1: looks at the nearest entity of a class within a distance.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    private final Class<? extends LivingEntity> type;
    private final float dist;
    private LivingEntity lookAt;
    private int time;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float dist) {
        this.f_25512_ = mob; this.type = type; this.dist = dist; m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= 0.02F) return false;
        lookAt = f_25512_.m_5448_() != null ? f_25512_.m_5448_() : null;
        if (lookAt == null) {
            double best = dist * dist;
            // Searches the full distance vertically; Minecraft's goal only searches 3 blocks above
            // and below.
            for (LivingEntity e : f_25512_.m_9236_().m_6443_(type, f_25512_.m_20191_().m_82400_(dist), e -> e != f_25512_ && e.m_6084_())) {
                double d = e.m_20280_(f_25512_);
                if (d < best) { best = d; lookAt = e; }
            }
        }
        return lookAt != null;
    }
    @Override public boolean m_8045_() { return lookAt.m_6084_() && f_25512_.m_20280_(lookAt) <= dist * dist && time > 0; }
    @Override public void m_8056_() { time = 40 + f_25512_.m_217043_().m_188503_(40); }
    @Override public void m_8041_() { lookAt = null; }
    @Override public void m_8037_() { time--; f_25512_.m_21563_().m_24960_(lookAt, 10.0F, 40.0F); }
}
