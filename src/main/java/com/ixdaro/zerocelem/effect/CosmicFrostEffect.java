/*
 * A harmful effect that attaches two MULTIPLY_TOTAL attribute modifiers, -0.4 on f_22279_ and -0.2
 * on f_22283_. m_6584_ returns true when the remaining duration is a multiple of 20. On those
 * ticks m_6742_ deals damage scaled by amplifier and plays the frost sound on the server.
 */
package com.ixdaro.zerocelem.effect;

import com.ixdaro.zerocelem.HajimiSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 星穹霜寒（HARMFUL）：移速 -40%、攻速 -20%，每 20 ticks 造成 (等级+1) 点魔法伤害并播放音效。
 */
public class CosmicFrostEffect extends MobEffect {

    /**
     * Fixed UUID strings identify the modifiers; their suffixes differ from those in HuffEffect
     * and ParalysisEffect, so the effects' modifiers stay distinct.
     */
    private static final String MOVE_UUID = "5A11C000-0000-0000-0000-0000000000C1";
    private static final String ATTACK_UUID = "5A11C000-0000-0000-0000-0000000000C2";

    public CosmicFrostEffect() {
        super(MobEffectCategory.HARMFUL, 0x9BD8FF);
        this.m_19472_(Attributes.f_22279_, MOVE_UUID, -0.4, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(Attributes.f_22283_, ATTACK_UUID, -0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // 每秒（20 ticks）跳一次伤害
        return duration % 20 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Null or dead entities take no damage and make no sound.
        if (entity == null || !entity.m_6084_()) return;
        // Damage is amplifier + 1, e.g. amplifier 0 deals 1 and amplifier 2 deals 3.
        entity.m_6469_(entity.m_9236_().m_269111_().m_269425_(), 1.0f * (amplifier + 1));
        // The sound plays only on the server-side level, at one block above the entity's position.
        if (!entity.m_9236_().f_46443_ && entity.m_9236_() instanceof ServerLevel sl) {
            // 音效
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                    (SoundEvent) HajimiSounds.EFF_FROST.get(), SoundSource.HOSTILE, 0.55f, 1.15f);
        }
    }
}
