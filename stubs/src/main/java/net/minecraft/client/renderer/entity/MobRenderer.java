// Stand-in for Minecraft 1.20.1: living-entity renderer for mobs.
package net.minecraft.client.renderer.entity;

/**
 * Draws no leash, unlike the game.
 */
public abstract class MobRenderer<T extends net.minecraft.world.entity.Mob, M extends net.minecraft.client.model.EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) { super(ctx, model, shadowRadius); }
}
