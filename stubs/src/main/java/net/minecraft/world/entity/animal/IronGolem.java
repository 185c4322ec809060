// Stand-in for Minecraft 1.20.1: iron golem: melee at its target, strikes back when hurt, remembers whether a player made it.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    private boolean playerCreated;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public void m_28887_(boolean created) {
        playerCreated = created;
    }

    @Override
    protected void m_8099_() {
        // Only melee and strike-back goals; Minecraft's iron golem also strolls, defends villages
        // and targets hostile mobs.
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PlayerCreated", playerCreated);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        playerCreated = tag.m_128471_("PlayerCreated");
    }
}
