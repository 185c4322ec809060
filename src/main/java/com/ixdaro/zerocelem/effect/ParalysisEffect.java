/*
 * A harmful effect whose behaviour is two MULTIPLY_TOTAL modifiers of -1.0, on f_22279_ and on
 * f_22283_. MULTIPLY_TOTAL multiplies the value by (1 + -1.0) = 0. m_6584_ always returns false
 * and m_6742_ is empty, so there is no periodic action. The per-tick horizontal lock is done
 * separately in ParalysisHandler.
 */
package com.ixdaro.zerocelem.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 麻痹（HARMFUL）：移速 -100%，攻速 -100%。无周期效果。
 */
public class ParalysisEffect extends MobEffect {

    /**
     * UUID suffixes B1 and B2 keep these modifiers apart from the A- and C-series ones used by
     * HuffEffect and CosmicFrostEffect.
     */
    private static final String MOVE_UUID = "5A11C000-0000-0000-0000-0000000000B1";
    private static final String ATTACK_UUID = "5A11C000-0000-0000-0000-0000000000B2";

    public ParalysisEffect() {
        super(MobEffectCategory.HARMFUL, 0xE0C040);
        // 移速 -100%（× 0 = 完全禁用）
        this.m_19472_(Attributes.f_22279_, MOVE_UUID, -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // 攻速 -100%（× 0 = 完全禁用）
        this.m_19472_(Attributes.f_22283_, ATTACK_UUID, -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
    }
}
