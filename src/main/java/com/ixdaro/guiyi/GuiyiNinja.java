/*
 * Sets up the mod at load time. It registers the common config file and six deferred registers on
 * the mod event bus, hooks the setup, attribute and creative-tab listeners, and puts the two event
 * classes on the Forge bus. Common setup then runs as queued work: it starts offline detection,
 * registers the network channel, gives the three custom entity types ground spawn rules that
 * accept any position, and tries to register the true-power task. The nested command class builds
 * the /ninja tree, whose chat, ultimate and stopai branches act on the nearest living ninja around
 * the calling player, while power on/off switches a mode on that player's own maids nearby.
 */
package com.ixdaro.guiyi;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.entity.MemeCreatureEntity;
import com.ixdaro.guiyi.entity.ThunderMaidEntity;
import com.ixdaro.guiyi.network.Network;
import com.ixdaro.guiyi.network.OfflineManager;
import com.ixdaro.guiyi.registry.ModBlocks;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.guiyi.thunder.ThunderSkillCore;
import com.ixdaro.guiyi.thunder.TruePowerTaskRegistrar;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(GuiyiNinja.MODID)
public class GuiyiNinja {
    public static final String MODID = "guiyi_ninja";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GuiyiNinja() {
        // The COMMON config is registered first, so NinjaConfig.SPEC is bound to
        // guiyi_ninja-common.toml before any of the events below fire.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NinjaConfig.SPEC, "guiyi_ninja-common.toml");

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Deferred registers have to be attached to the mod bus here in the constructor; attached
        // any later they would miss the registry events, and the get() calls in setup and in the
        // commands would find nothing.
        ModEntities.ENTITY_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModItems.TABS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModBlocks.BLOCKS.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::registerAttributes);
        modBus.addListener(this::buildCreativeTabs);

        // ForgeBusEvents is registered by class, so only its static @SubscribeEvent methods, such
        // as onCommands, are hooked to the game bus.
        MinecraftForge.EVENT_BUS.register(ForgeBusEvents.class);
        MinecraftForge.EVENT_BUS.register(ServerForgeEvents.class);
        LOGGER.info("[归一忍者] 模组装载完成");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, so the
        // spawn rule table and the network registration are not changed at the same time as other
        // mods change them.
        event.enqueueWork(() -> {
            // 异步启动离线检测
            OfflineManager.detectAsync();
            Network.register();
            // Each custom type gets ON_GROUND placement on the MOTION_BLOCKING_NO_LEAVES
            // heightmap. The predicate returns true for every mob, level, spawn type, position and
            // random, so the placement type and the heightmap are the only limits set here.
            SpawnPlacements.m_21754_(
                    ModEntities.GUIYI_NINJA.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (mob, level, type, pos, random) -> true
            );
            SpawnPlacements.m_21754_(
                    ModEntities.MEME_CREATURE.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (mob, level, type, pos, random) -> true
            );
            SpawnPlacements.m_21754_(
                    ModEntities.THUNDER_MAID.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (mob, level, type, pos, random) -> true
            );
            // The same registrar is called again from ServerForgeEvents.onServerStarting.
            TruePowerTaskRegistrar.tryRegister();
            LOGGER.info("[归一忍者] 网络通道与生成规则注册完成");
        });
    }

    /**
     * Every type in ModEntities that spawns needs its attribute set put here; a type left out
     * would have no attributes when its entities are created.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.GUIYI_NINJA.get(), GuiyiNinjaEntity.createAttributes().m_22265_());
        event.put(ModEntities.MEME_CREATURE.get(), MemeCreatureEntity.attributes().m_22265_());
        event.put(ModEntities.THUNDER_MAID.get(), ThunderMaidEntity.createAttributes().m_22265_());
    }

    private void buildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
    }

    public static class ForgeBusEvents {
        @SubscribeEvent
        public static void onCommands(RegisterCommandsEvent event) {
            // Builds /ninja with four branches: chat <msg>, ultimate, stopai and power on|off.
            // greedyString makes msg take the rest of the line, so /ninja chat hello there passes
            // "hello there" whole.
            event.getDispatcher().register(Commands.m_82127_("ninja")
                    .then(Commands.m_82127_("chat")
                            .then(Commands.m_82129_("msg", StringArgumentType.greedyString())
                                    .executes(ctx -> {
                                        // The lambda does not catch a CommandSyntaxException from
                                        // this lookup, unlike togglePower, so a source that is not
                                        // a player fails through Brigadier's own error path.
                                        ServerPlayer p = ctx.getSource().m_81375_();
                                        String msg = StringArgumentType.getString(ctx, "msg");
                                        GuiyiNinjaEntity n = nearest(p);
                                        // When nearest finds no living ninja within 48 blocks, the
                                        // command reports an error ("no Guiyi ninja nearby") and
                                        // returns 0, so it counts as not done.
                                        if (n == null) { ctx.getSource().m_81352_(Component.m_237113_("附近没有归一忍者")); return 0; }
                                        n.getAI().chat(msg);
                                        return 1;
                                    })))
                    .then(Commands.m_82127_("ultimate")
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_81375_();
                                GuiyiNinjaEntity n = nearest(p);
                                if (n == null) return 0;
                                // The ninja's current target from m_5448_() is passed as it is.
                                // The feedback shows the cooldown text when ok is false, but the
                                // command still returns 1 in both cases.
                                boolean ok = n.tryStartUltimate(n.m_5448_());
                                ctx.getSource().m_288197_(() -> Component.m_237113_(ok ? "已命令忍者释放大招" : "大招冷却中"), true);
                                return 1;
                            }))
                    .then(Commands.m_82127_("stopai")
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_81375_();
                                GuiyiNinjaEntity n = nearest(p);
                                // Unlike chat, the ultimate and stopai branches return 0 without a
                                // message when no ninja is near.
                                if (n == null) return 0;
                                n.getAI().clear();
                                return 1;
                            }))
                    // 真正力量模式 开启/关闭
                    .then(Commands.m_82127_("power")
                            .then(Commands.m_82127_("on").executes(ctx -> togglePower(ctx.getSource(), true)))
                            .then(Commands.m_82127_("off").executes(ctx -> togglePower(ctx.getSource(), false)))
                    )
            );
        }

        /**
         * Returns how many maids were changed, so a command block sees 3 after three maids are
         * switched, and 0 on every failure path.
         */
        private static int togglePower(CommandSourceStack source, boolean on) {
            try {
                ServerPlayer p = source.m_81375_();
                // The entity query below needs a ServerLevel; any other level reports that the
                // command works only in a server world.
                if (!(p.m_9236_() instanceof ServerLevel sl)) {
                    source.m_81352_(Component.m_237113_("只能在服务端世界使用"));
                    return 0;
                }
                // 找到周围 24 格内所有属于你的女仆
                List<Mob> maids = sl.m_6443_(
                        Mob.class,
                        p.m_20191_().m_82400_(24.0),
                        e -> e.m_6084_() && e.getClass().getName().startsWith("com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid")
                             && e instanceof TamableAnimal ta && p.m_20148_().equals(ta.m_21805_())
                );
                if (maids.isEmpty()) {
                    source.m_81352_(Component.m_237113_("周围 24 格内没有找到属于你的车万女仆"));
                    return 0;
                }
                // Every matching maid gets the same on/off flag. The feedback message then colours
                // the new state and gives the maid count.
                for (Mob m : maids) {
                    ThunderSkillCore.setManualPower(m, on);
                }
                source.m_288197_(() -> Component.m_237113_("§b真正力量模式已" + (on ? "§a开启§b" : "§c关闭§b") + "（影响 " + maids.size() + " 只女仆）"), true);
                return maids.size();
            } catch (CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_("只能由玩家执行"));
                return 0;
            }
        }

        /**
         * Scans living ninjas in the player's box grown by 48 and keeps the one with the smallest
         * m_20280_ value. The strict < means the first one listed wins a tie. An empty list leaves
         * null, and every caller checks for it.
         */
        private static GuiyiNinjaEntity nearest(ServerPlayer p) {
            List<GuiyiNinjaEntity> list = p.m_9236_().m_6443_(GuiyiNinjaEntity.class, p.m_20191_().m_82400_(48.0), e -> e.m_6084_());
            GuiyiNinjaEntity best = null;
            double bd = Double.MAX_VALUE;
            for (GuiyiNinjaEntity n : list) {
                double d = n.m_20280_(p);
                if (d < bd) { bd = d; best = n; }
            }
            return best;
        }
    }
}
