/*
 * On each server-side living tick, a living entity that has the PARALYSIS effect gets both
 * horizontal motion components set to zero. Its current vertical component, f_82480_, is kept, so
 * vertical momentum still applies. This works alongside the attribute modifiers in
 * ParalysisEffect.
 */
package com.ixdaro.zerocelem.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 麻痹锁定移动。
 *
 * 服务端每 tick 将麻痹中的 LivingEntity 水平速度清零（setDeltaMovement(0, y, 0)）。
 *
 * <p>只动 horizontal delta，保留 vertical。
 */
@Mod.EventBusSubscriber(modid = "zerocelem", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ParalysisHandler {

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity entity = ev.getEntity();
        if (entity == null) return;
        net.minecraft.world.level.Level level = entity.m_9236_();
        // Client-side ticks are skipped, so motion is only overwritten on the server.
        if (level.f_46443_) return;
        if (!entity.m_6084_()) return;
        if (entity.m_21023_((MobEffect) HajimiEffects.PARALYSIS.get())) {
            // Reads the current vertical component before writing, so only the horizontal parts
            // change.
            entity.m_20334_(0.0d, entity.m_20184_().f_82480_, 0.0d);
        }
    }
}
