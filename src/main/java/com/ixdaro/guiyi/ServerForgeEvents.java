/*
 * Handles game-bus events on the server. It calls the true-power registrar again at server start,
 * adds a loot pool to the weaponsmith chest, and passes the damage players take through MemeItem.
 * On each living tick it applies the time-frozen effect and finds the tick a player lands, which
 * fires ReadySmash. Freezing and release share a persistent-data flag, and landing detection
 * depends on each player's ground state kept between ticks in WAS_ON_GROUND.
 */
package com.ixdaro.guiyi;

import com.ixdaro.guiyi.item.MemeItem;
import com.ixdaro.guiyi.item.ReadySmash;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.thunder.TruePowerTaskRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GuiyiNinja.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerForgeEvents {

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        TruePowerTaskRegistrar.tryRegister();
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Only the village weaponsmith chest table gets the new pool. It rolls once (ConstantValue
        // 1) on a single WEIXIN_CRYSTAL entry whose count is uniform between 1 and 2, and it sits
        // beside the table's existing pools.
        if (name.toString().equals("minecraft:chests/village/village_weaponsmith")) {
            LootPool pool = LootPool.m_79043_()
                    .m_79076_(LootItem.m_79579_(ModItems.WEIXIN_CRYSTAL.get())
                            .m_79078_(SetItemCountFunction.m_165412_(UniformGenerator.m_165780_(1.0F, 2.0F))))
                    .m_165133_(ConstantValue.m_165692_(1.0F))
                    .m_79082_();
            event.getTable().addPool(pool);
        }
    }

    // 护身符 / JOJO 的被动减伤
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player) {
            // The value passiveDamageReduce returns replaces the damage outright, so it works from
            // the amount left after any earlier listener changed it.
            event.setAmount(MemeItem.passiveDamageReduce(player, event.getAmount()));
        }
    }

    // ---- Time freeze + 砸地跟踪：在这里统一处理 ----
    private static final Map<UUID, Boolean> WAS_ON_GROUND = new HashMap<>();
    /**
     * Persistent-data key that marks a mob whose AI flag was turned on by the freeze, so the
     * release branch knows which mobs to switch back.
     */
    private static final String FROZEN_AI_KEY = "guiyi_time_frozen_ai";

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity le = event.getEntity();
        Level level = le.m_9236_();
        if (level.f_46443_) return;

        // 时停冻结
        if (le.m_21023_(ModEffects.TIME_FROZEN.get())) {
            // While the effect lasts, each tick zeroes velocity and clears two counters, and mobs
            // also stop their navigation, so no movement builds up between ticks.
            le.m_20256_(Vec3.f_82478_);
            le.f_20916_ = 0;
            le.f_19789_ = 0.0F;
            if (le instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                // The key is written only when m_21525_() is false at that moment. The key then
                // stays set on later ticks, so the release branch calls m_21557_(false) only for
                // mobs whose m_21525_() was false when they were first frozen.
                if (!mob.m_21525_()) mob.getPersistentData().m_128379_(FROZEN_AI_KEY, true);
                mob.m_21557_(true);
            }
        } else {
            // Runs on the first tick without the effect. The key is removed before the flag is
            // cleared, so the reset happens once and not on every tick.
            if (le instanceof Mob mob && mob.getPersistentData().m_128471_(FROZEN_AI_KEY)) {
                mob.getPersistentData().m_128473_(FROZEN_AI_KEY);
                mob.m_21557_(false);
            }
        }

        // Player 落地瞬间触发砸地技能
        if (le instanceof Player player) {
            boolean onGroundNow = player.m_20096_();
            Boolean before = WAS_ON_GROUND.get(player.m_20148_());
            // A landing is a change from false to true. before is null on a player's first tick,
            // so no smash fires then, and staying on the ground (true, then true) never fires it
            // again.
            if (before != null && !before && onGroundNow) {
                // 刚刚落地
                ReadySmash.trySmashOnLand(player);
            }
            // The current state is stored on every tick, keyed by the player's UUID, so the next
            // tick compares against it.
            WAS_ON_GROUND.put(player.m_20148_(), onGroundNow);
        }
    }
}
