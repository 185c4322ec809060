// Stand-in for Minecraft 1.20.1: snow golem: throws a snowball at its target within 10 blocks once a second; targets nearby enemies.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

/**
 * No snow trail or water and heat damage, unlike vanilla.
 */
public class SnowGolem extends AbstractGolem {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Vanilla adds stroll, look and ranged attack goals too.
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false, e -> e instanceof Enemy));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity t = m_5448_();
        if (m_9236_().f_46443_ || t == null || !t.m_6084_() || f_19797_ % 20 != 0 || m_20280_(t) > 100) return;
        Snowball ball = new Snowball(m_9236_(), this);
        double dx = t.m_20185_() - m_20185_(), dz = t.m_20189_() - m_20189_();
        double dy = t.m_146892_().f_82480_ - 1.1 - ball.m_20186_();
        ball.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 12.0F);
        m_9236_().m_7967_(ball);
    }
}
