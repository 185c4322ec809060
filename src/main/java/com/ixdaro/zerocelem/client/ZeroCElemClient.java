/*
 * Registers client renderers on the mod bus when the renderer-registration event fires. Each
 * constant of the Element, Meme and Star enums gets a ZeroCCatRenderer whose texture path comes
 * from that constant's id. The corpse, hajimi and snow sprite types get their own renderers. Every
 * type from allEntityRefs gets ThrownItemRenderer; the NoopRenderer registrations for BLACK_HOLE
 * and COSMIC_MISSILE come after that loop, so if those types are in the list, theirs are the last
 * registrations made.
 */
package com.ixdaro.zerocelem.client;

import com.ixdaro.zerocelem.ElementCatEntity;
import com.ixdaro.zerocelem.HotStarEntity;
import com.ixdaro.zerocelem.MemeBeastEntity;
import com.ixdaro.zerocelem.ZeroCElemMod;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/** 注册全部渲染器：猫类实体共用 ZeroCCatRenderer。 */
@Mod.EventBusSubscriber(modid = "zerocelem", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public class ZeroCElemClient {
    /**
     * Builds guiyi_ninja:textures/entity/zerocelem/<id>.png; e.g. tex("hajimi") gives
     * textures/entity/zerocelem/hajimi.png. The id is inserted as given, so it must already be a
     * valid resource path.
     */
    private static ResourceLocation tex(String id) {
        return new ResourceLocation("guiyi_ninja", "textures/entity/zerocelem/" + id + ".png");
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers e) {
        for (ElementCatEntity.Element el : ElementCatEntity.Element.values()) {
            EntityType<ElementCatEntity> t = ZeroCElemMod.catType(el);
            // Computed once per constant outside the lambda, so the factory captures a fixed
            // location and every renderer it builds shares it.
            ResourceLocation tx = tex(el.id);
            e.registerEntityRenderer(t, ctx -> new ZeroCCatRenderer<>(ctx, tx));
        }
        // 全部 Meme，每个按自身 id 取贴图
        for (MemeBeastEntity.Meme m : MemeBeastEntity.Meme.values()) {
            EntityType<MemeBeastEntity> t = ZeroCElemMod.memeType(m);
            ResourceLocation tx = tex(m.id);
            e.registerEntityRenderer(t, ctx -> new ZeroCCatRenderer<>(ctx, tx));
        }
        // 热点星，每个按自身 id 取贴图
        for (HotStarEntity.Star s : HotStarEntity.Star.values()) {
            EntityType<HotStarEntity> t = ZeroCElemMod.hotStarType(s);
            ResourceLocation tx = tex(s.id);
            e.registerEntityRenderer(t, ctx -> new ZeroCCatRenderer<>(ctx, tx));
        }
        e.registerEntityRenderer(ZeroCElemMod.CORPSE.get(), ZcCatCorpseRenderer::new);
        e.registerEntityRenderer(ZeroCElemMod.HAJIMI.get(), ctx -> new ZeroCCatRenderer<>(ctx, tex("hajimi")));
        // 雪灵（cat 渲染 + 半透明灵魂态）
        e.registerEntityRenderer(ZeroCElemMod.SNOW_SPRITE.get(), ctx -> new SnowSpriteRenderer(ctx));
        // 抛射物：ThrownItemRenderer 按物品贴图渲染
        // NoopRenderer：黑洞与宇宙导弹不渲染
        for (RegistryObject<? extends EntityType<?>> r : HajimiProjectiles.allEntityRefs()) {
            // The raw cast drops the wildcard from the list's element type so the call accepts
            // ThrownItemRenderer::new.
            e.registerEntityRenderer((EntityType) r.get(), ThrownItemRenderer::new);
        }
        e.registerEntityRenderer(HajimiProjectiles.BLACK_HOLE.get(), NoopRenderer::new);
        e.registerEntityRenderer(HajimiProjectiles.COSMIC_MISSILE.get(), NoopRenderer::new);
    }
}
