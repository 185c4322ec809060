/*
 * Defines a beneficial effect that registers three ADDITION modifiers through m_19472_: 10 on
 * f_22276_, 0.05 on f_22279_ and 1 on f_22278_, each under its own fixed UUID string.
 */
package com.ixdaro.guiyi.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 时停增益效果：提高最大生命、移动速度与击退抗性。
 */
public class TimeStopActiveEffect extends MobEffect {
    public TimeStopActiveEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xBFE0FF);
        this.m_19472_(Attributes.f_22276_, "9C6D2E11-4B7A-4E68-9F2A-7D1C0A5B6E01",
                10.0D, AttributeModifier.Operation.ADDITION);
        this.m_19472_(Attributes.f_22279_,   "9C6D2E11-4B7A-4E68-9F2A-7D1C0A5B6E02",
                0.05D, AttributeModifier.Operation.ADDITION);
        this.m_19472_(Attributes.f_22278_,  "9C6D2E11-4B7A-4E68-9F2A-7D1C0A5B6E03",
                1.0D, AttributeModifier.Operation.ADDITION);
    }
}
