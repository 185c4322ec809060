/*
 * Defines a beneficial effect that registers one ADDITION modifier of 50 on f_22281_ through
 * m_19472_, under a fixed UUID string.
 */
package com.ixdaro.guiyi.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 爆发增益：攻击伤害 +50。
 */
public class WeixinSurgeEffect extends MobEffect {
    public WeixinSurgeEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7FE8FF);
        this.m_19472_(Attributes.f_22281_,
                "9f2c1a77-5b3e-4d91-8a6f-2e7c0d5b9f11", 50.0D, AttributeModifier.Operation.ADDITION);
    }
}
