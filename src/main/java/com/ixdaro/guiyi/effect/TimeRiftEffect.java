/*
 * Defines a harmful effect used as a stack counter: stackOn reads the current amplifier, raises it
 * by one and reapplies the effect, refreshing its duration.
 */
package com.ixdaro.guiyi.effect;

import com.ixdaro.guiyi.registry.ModEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** 时间裂隙：可叠加。 */
public class TimeRiftEffect extends MobEffect {
    public TimeRiftEffect() {
        super(MobEffectCategory.HARMFUL, 0x9AD8FF);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration % 10 == 0;
    }

    /** 给 target 叠加一层裂隙，返回叠加后的层数。 */
    public static int stackOn(LivingEntity target, int durationTicks) {
        MobEffect self = ModEffects.TIME_RIFT.get();
        MobEffectInstance cur = target.m_21124_(self);
        // Amplifier 0 is one stack, and an amplifier of 99 stays 99, so the returned count never
        // exceeds 100.
        int nextAmp = cur == null ? 0 : Math.min(cur.m_19564_() + 1, 99);
        target.m_7292_(new MobEffectInstance(self, durationTicks, nextAmp, false, true, true));
        return nextAmp + 1;
    }
}
