/*
 * Harmful effect with a -20% MULTIPLY_TOTAL modifier on f_22279_ and an optional periodic damage
 * tick driven by HajimiConfig. m_6584_ picks ticks using HUFF_SUFF_INTERVAL, and m_6742_ reads
 * HUFF_SUFF_DMG on each call. Because the config is read at call time, changed values take effect
 * without recreating the effect. Unlike CosmicFrostEffect, the damage does not scale with
 * amplifier.
 */
package com.ixdaro.zerocelem.effect;

import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.config.HajimiConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * HUFF（HARMFUL）。
 *
 * 行为：
 *  - 移速 -20%（MULTIPLY_TOTAL）
 *  - 启用时每 {@code HUFF_SUFF_INTERVAL} ticks 造成 {@code HUFF_SUFF_DMG} 点魔法伤害并播放音效
 *
 * 配置可调：
 *  - {@link HajimiConfig#HUFF_SUFF_ENABLED} 开关
 *  - {@link HajimiConfig#HUFF_SUFF_DMG} 单跳伤害
 *  - {@link HajimiConfig#HUFF_SUFF_INTERVAL} 跳间隔
 */
public class HuffEffect extends MobEffect {

    private static final String MOVE_UUID = "5A11C000-0000-0000-0000-0000000000A1";

    public HuffEffect() {
        super(MobEffectCategory.HARMFUL, 0xC8C8D0);
        // 移速 -20%
        this.m_19472_(Attributes.f_22279_, MOVE_UUID, (-0.2), AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        if (!HajimiConfig.HUFF_SUFF_ENABLED.get()) return false;
        int interval = HajimiConfig.HUFF_SUFF_INTERVAL.get();
        // An interval of zero or below returns false, which also keeps the modulo from dividing by
        // zero; e.g. interval 40 selects durations 80, 40 and 0.
        return interval > 0 && duration % interval == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity == null || !entity.m_6084_()) return;
        // Checked here as well as in m_6584_, so this method deals no damage while the switch is
        // off, however it is reached.
        if (!HajimiConfig.HUFF_SUFF_ENABLED.get()) return;
        float baseDmg = HajimiConfig.HUFF_SUFF_DMG.get().floatValue();
        // Zero or negative damage skips both the hit and the sound.
        if (baseDmg <= 0f) return;
        // 魔法伤害
        entity.m_6469_(entity.m_9236_().m_269111_().m_269425_(), baseDmg);
        if (!entity.m_9236_().f_46443_ && entity.m_9236_() instanceof ServerLevel sl) {
            // 音效
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                    (SoundEvent) HajimiSounds.EFF_HUFF.get(), SoundSource.HOSTILE, 0.55f, 0.85f);
        }
    }
}
