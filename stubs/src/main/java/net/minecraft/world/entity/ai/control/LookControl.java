// Stand-in for Minecraft 1.20.1: turns a mob's head and body toward a wanted point, limited per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    private double wx, wy, wz;
    private float yMax, xMax;
    private int lookAtCooldown;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, 40.0F); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        wx = x; wy = y; wz = z; this.yMax = yMax; this.xMax = xMax; lookAtCooldown = 2;
    }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_146892_().f_82480_, e.m_20189_(), yMax, xMax); }
    public boolean m_186069_() { return lookAtCooldown > 0; }

    public void m_8128_() {
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wx - f_24937_.m_20185_(), dy = wy - f_24937_.m_146892_().f_82480_, dz = wz - f_24937_.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        f_24937_.m_5616_(turn(f_24937_.m_6080_(), yaw, yMax));
        f_24937_.m_146926_(turn(f_24937_.m_146909_(), pitch, xMax));
        // Unlike Minecraft, which turns only the head and pitch, this stub also snaps body and
        // entity yaw to the head.
        f_24937_.m_146922_(f_24937_.m_6080_());
        f_24937_.m_5618_(f_24937_.m_6080_());
    }

    private static float turn(float from, float to, float max) {
        float d = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-max, Math.min(max, d));
    }
}
