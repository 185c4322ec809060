/*
 * Declares a harmful effect that adds nothing beyond its category and fixed color value.
 */
package com.ixdaro.guiyi.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TimeFrozenEffect extends MobEffect {
    public TimeFrozenEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A8A9A);
    }
}
