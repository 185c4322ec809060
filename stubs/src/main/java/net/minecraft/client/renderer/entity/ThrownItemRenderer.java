// Stand-in for Minecraft 1.20.1: draws a thrown projectile's item facing the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final ItemInHandRenderer items;

    public ThrownItemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.m_234598_();
    }

    private static ItemStack stack(Entity e) {
        if (e instanceof ItemSupplier s) return s.m_7846_();
        throw new IllegalStateException(e + " supplies no item to draw");
    }

    @Override
    public ResourceLocation m_5478_(T entity) { return ItemInHandRenderer.hostTexture(stack(entity)); }

    @Override
    public void m_7392_(T e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buf, int light) {
        // The game hides the item for its first two ticks near the camera and scales it; this stub
        // always draws it unscaled.
        pose.m_85836_();
        pose.m_252781_(f_114476_.m_253208_());
        items.hostRenderItem(stack(e), pose, buf, light);
        pose.m_85849_();
        super.m_7392_(e, yaw, partialTick, pose, buf, light);
    }
}
