// Stand-in for Minecraft 1.20.1: wolf: a tamable animal that bites its target and strikes back when hurt.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }
}
