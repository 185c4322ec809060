// Stand-in for Minecraft 1.20.1: an animal with an owner UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public UUID m_21805_() { return owner; }
    public void m_21816_(UUID id) { owner = id; }
    public LivingEntity m_269323_() {
        // Unlike Minecraft, which finds the owner among players on either side, this stub gives
        // null off the server and accepts any entity.
        if (owner == null || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return null;
        return sl.m_8791_(owner) instanceof LivingEntity le ? le : null;
    }
    @Override public boolean m_7307_(Entity other) {
        LivingEntity o = m_269323_();
        return other == o || o != null && other instanceof TamableAnimal t && owner.equals(t.owner) || super.m_7307_(other);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
    }
}
