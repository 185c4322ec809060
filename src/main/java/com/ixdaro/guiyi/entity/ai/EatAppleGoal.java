/*
 * Walks a mob to the nearest live dropped item within 10 blocks that passes isEdible, then eats it
 * on contact. The start check counts a shared cooldown down faster at low health before scanning.
 * The goal runs while that item lives and stays within range, re-paths whenever navigation
 * finishes, and heals a GuiyiNinjaEntity.
 */
package com.ixdaro.guiyi.entity.ai;

import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

/**
 * 最小独有 Goal：根据血量动态调整冷却与进食量
 * - 当血量越低，越容易尝试进食，进食量也更大
 */
public class EatAppleGoal extends Goal {
    private final PathfinderMob mob;
    private int cooldown = 60; // ticks
    private ItemEntity food;

    public EatAppleGoal(PathfinderMob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static boolean isEdible(ItemEntity item) {
        if (item.m_32055_().m_41720_().m_41473_() == null) return false;
        return true;
    }

    private float healthRatio() {
        return mob.m_21223_() / Math.max(1f, mob.m_21233_());
    }

    @Override
    public boolean m_8036_() {
        // 冷却随血量越低越快
        float r = healthRatio();
        // Example: at 40% health each check takes off 5, so the 160 set on start runs out after 32
        // checks; at full health the ratio is 1.0, so it takes 160.
        int decay = r < 0.5f ? 5 : (r < 1.0f ? 2 : 1);
        cooldown -= decay;
        if (cooldown > 0) return false;

        AABB box = mob.m_20191_().m_82400_(10);
        List<ItemEntity> list = mob.m_9236_().m_6443_(ItemEntity.class, box, i -> i.m_6084_() && isEdible(i));
        if (list.isEmpty()) {
            cooldown = 30; // 没有食物，稍后再试
            return false;
        }
        // 选最近
        ItemEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (ItemEntity i : list) {
            double d = mob.m_20280_(i);
            if (d < best) { best = d; nearest = i; }
        }
        food = nearest;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (food == null || !food.m_6084_()) return false;
        // Compared with 12*12, so this distance is squared; the eat test in the tick uses the same
        // measure against 1.7.
        return mob.m_20280_(food) < 12 * 12;
    }

    @Override
    public void m_8056_() {
        cooldown = 160; // ~8s
        if (food != null) {
            mob.m_21573_().m_5624_(food, 1.15);
        }
    }

    @Override
    public void m_8037_() {
        if (food == null) return;
        mob.m_21563_().m_24960_(food, 30, 30);
        if (mob.m_21573_().m_26571_()) {
            mob.m_21573_().m_5624_(food, 1.15);
        }
        if (mob.m_20280_(food) < 1.7) {
            food.m_146870_();
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_5496_(SoundEvents.f_11912_, 1.0f, 1.1f);
            // 治疗 4 或 8（按血量）
            if (mob instanceof GuiyiNinjaEntity ninja) {
                float r = healthRatio();
                float heal = r < 0.5f ? 8.0f : 4.0f;
                ninja.m_5634_(heal);
                // Example: eating at 70% health heals 4 and also calls zcNotifyAte; at 40% it
                // heals 8 with no notify.
                if (r > 0.6f) {
                    ninja.zcNotifyAte();
                }
            }
            // A null target makes the next continue check fail, which ends the goal.
            food = null;
        }
    }

    @Override
    public void m_8041_() {
        food = null;
        mob.m_21573_().m_26573_();
    }
}
