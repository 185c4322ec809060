/*
 * Renders any Mob subtype with a cat-shaped model and one fixed texture given at construction.
 */
package com.ixdaro.zerocelem.client;

import com.ixdaro.guiyi.client.model.CatFormModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class ZeroCCatRenderer<T extends Mob> extends MobRenderer<T, CatFormModel<T>> {
    private final ResourceLocation texture;

    public ZeroCCatRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
        // The model is built from the context's CatFormModel.LAYER; 0.7F is the shadow radius.
        super(ctx, new CatFormModel<>(ctx.m_174023_(CatFormModel.LAYER)), 0.7F);
        this.texture = texture;
    }

    /**
     * Every entity gets the same texture, whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(T entity) { return texture; }
}
