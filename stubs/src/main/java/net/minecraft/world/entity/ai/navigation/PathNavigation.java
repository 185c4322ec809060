// Stand-in for Minecraft 1.20.1: walks a mob straight at its target point or entity at the given speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob f_26494_;
    private Vec3 target;
    private Entity follow;
    private double speed;

    public PathNavigation(Mob mob) { this.f_26494_ = mob; }

    /**
     * Always reports success without pathfinding; Minecraft returns false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z); follow = null; this.speed = speed;
        return true;
    }
    public boolean m_5624_(Entity e, double speed) {
        follow = e; target = e.m_20182_(); this.speed = speed;
        return true;
    }
    public Vec3 m_26570_() { return target; }
    public boolean m_26571_() { return target == null; }
    public void m_26573_() { target = null; follow = null; }

    public void m_7638_() {
        if (target == null) return;
        if (follow != null) {
            if (!follow.m_6084_()) { m_26573_(); return; }
            target = follow.m_20182_();
        }
        double dx = target.f_82479_ - f_26494_.m_20185_(), dz = target.f_82481_ - f_26494_.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        double step = f_26494_.m_21133_(Attributes.f_22279_) * speed;
        double w = f_26494_.m_20205_(); // a path to an entity ends on its block, reached within the mob's waypoint tolerance
        double reach = follow != null ? (w > 0.75 ? w / 2.0 : 0.75 - w / 2.0) : 0.5;
        Vec3 m = f_26494_.m_20184_();
        if (d <= Math.max(reach, step)) {
            f_26494_.m_20334_(0, m.f_82480_, 0);
            if (follow == null) m_26573_();
            return;
        }
        // Moves straight at the target by setting motion directly; Minecraft routes around blocks
        // and steers through the move control.
        f_26494_.m_20334_(dx / d * step, m.f_82480_, dz / d * step);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        f_26494_.m_146922_(yaw);
        f_26494_.m_5618_(yaw);
        if (!f_26494_.m_21563_().m_186069_()) f_26494_.m_5616_(yaw);
    }
}
