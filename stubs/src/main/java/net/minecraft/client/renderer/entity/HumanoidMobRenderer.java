// Stand-in for Minecraft 1.20.1: mob renderer for humanoid models.
package net.minecraft.client.renderer.entity;

public abstract class HumanoidMobRenderer<T extends net.minecraft.world.entity.Mob, M extends net.minecraft.client.model.HumanoidModel<T>> extends MobRenderer<T, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) { super(ctx, model, shadowRadius); }
}
