/*
 * Client-only startup hooks on the mod event bus, each called once by Forge while the client
 * loads. They bind each mod entity type to its renderer, register the model layer definitions
 * those renderers bake, attach sprite-set providers to the mod's particle types, and create and
 * register the AI-console key. The registry objects from ModEntities and ModParticles must already
 * exist when these events fire, because each one is read through get().
 */
package com.ixdaro.guiyi.client;

import com.ixdaro.guiyi.client.key.KeyBindings;
import com.ixdaro.guiyi.client.model.CatFormModel;
import com.ixdaro.guiyi.client.model.ClientLayer;
import com.ixdaro.guiyi.client.model.GuiyiNinjaModel;
import com.ixdaro.guiyi.client.model.MemeCreatureModel;
import com.ixdaro.guiyi.client.model.ThunderMaidModel;
import com.ixdaro.guiyi.client.particle.StarParticle;
import com.ixdaro.guiyi.client.particle.ThunderParticle;
import com.ixdaro.guiyi.client.render.FingerThunderRenderer;
import com.ixdaro.guiyi.client.render.FlyingSwordRenderer;
import com.ixdaro.guiyi.client.render.LingxingCatRenderer;
import com.ixdaro.guiyi.client.render.LingxingCorpseRenderer;
import com.ixdaro.guiyi.client.render.MaidTombstoneRenderer;
import com.ixdaro.guiyi.client.render.MemeCreatureRenderer;
import com.ixdaro.guiyi.client.render.StarBulletRenderer;
import com.ixdaro.guiyi.client.render.SwordQiRenderer;
import com.ixdaro.guiyi.client.render.ThunderMaidRenderer;
import com.ixdaro.guiyi.client.render.WeixinArrowRenderer;
import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this class from loading on a dedicated server, where the renderer, model and
 * particle classes it refers to are not available.
 */
@Mod.EventBusSubscriber(modid = "guiyi_ninja", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * Each entity type gets a renderer factory; Forge calls the constructor reference later with
     * its own context, so no renderer is built here.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The GUIYI_NINJA type is drawn by LingxingCatRenderer.
        event.registerEntityRenderer(ModEntities.GUIYI_NINJA.get(), LingxingCatRenderer::new);
        event.registerEntityRenderer(ModEntities.SWORD_QI.get(), SwordQiRenderer::new);
        event.registerEntityRenderer(ModEntities.STAR_BULLET.get(), StarBulletRenderer::new);
        event.registerEntityRenderer(ModEntities.FLYING_SWORD.get(), FlyingSwordRenderer::new);
        event.registerEntityRenderer(ModEntities.WEIXIN_ARROW.get(), WeixinArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.LINGXING_CORPSE.get(), LingxingCorpseRenderer::new);
        event.registerEntityRenderer(ModEntities.MEME_CREATURE.get(), MemeCreatureRenderer::new);
        event.registerEntityRenderer(ModEntities.FINGER_THUNDER.get(), FingerThunderRenderer::new);
        event.registerEntityRenderer(ModEntities.THUNDER_MAID.get(), ThunderMaidRenderer::new);
        event.registerEntityRenderer(ModEntities.MAID_TOMBSTONE.get(), MaidTombstoneRenderer::new);
    }

    /**
     * Each layer location is paired with the static method that builds its mesh; a renderer that
     * bakes one of these locations needs its definition registered here first.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ClientLayer.GUIYI_NINJA, GuiyiNinjaModel::createBodyLayer);
        event.registerLayerDefinition(CatFormModel.LAYER, CatFormModel::createBodyLayer);
        event.registerLayerDefinition(MemeCreatureModel.LAYER, MemeCreatureModel::createBodyLayer);
        event.registerLayerDefinition(ThunderMaidModel.LAYER, ThunderMaidModel::createBodyLayer);
        // The tombstone's model is the nested TombModel class, and its layer location lives on the
        // renderer rather than on a separate model class.
        event.registerLayerDefinition(MaidTombstoneRenderer.LAYER, MaidTombstoneRenderer.TombModel::createBodyLayer);
    }

    /**
     * registerSpriteSet hands each Provider the sprite set loaded for its particle type, so the
     * provider can choose textures when particles spawn.
     */
    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.STAR.get(), StarParticle.Provider::new);
        event.registerSpriteSet(ModParticles.THUNDER.get(), ThunderParticle.Provider::new);
    }

    /**
     * The order of the two calls matters: OPEN_AI stays null until KeyBindings.register() runs, so
     * swapping them would pass null to event.register.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // 创建按键映射并注册到 Forge
        KeyBindings.register();
        event.register(KeyBindings.OPEN_AI);
    }
}
