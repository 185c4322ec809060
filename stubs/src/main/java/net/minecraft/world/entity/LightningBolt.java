// Stand-in for Minecraft 1.20.1: a lightning strike that hurts and ignites nearby entities unless visual-only.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); m_20242_(true); }

    public void m_20874_(boolean v) { visualOnly = v; }

    @Override
    public void m_8119_() {
        m_6075_();
        // Unlike Minecraft, no fire blocks are placed around the strike.
        if (f_19797_ == 1 && !visualOnly && m_9236_() instanceof ServerLevel sl) {
            AABB box = new AABB(m_20185_() - 3, m_20186_() - 3, m_20189_() - 3, m_20185_() + 3, m_20186_() + 9, m_20189_() + 3);
            for (Entity e : sl.m_6443_(Entity.class, box, e -> e != this && e.m_6084_())) e.m_8038_(sl, this);
        }
        if (--life < 0) m_146870_();
    }
}
