// Stand-in for Minecraft 1.20.1: draws an item stack as one textured quad.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemInHandRenderer {
    public static ResourceLocation hostTexture(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
    }

    public void hostRenderItem(ItemStack stack, PoseStack pose, MultiBufferSource buf, int light) {
        if (stack.m_41619_()) return;
        // Draws one flat quad with the item's texture; Minecraft renders the item's baked model
        // through its item renderer.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(hostTexture(stack)));
        PoseStack.Pose p = pose.m_85850_();
        float[][] corners = {{-0.25f, -0.25f, 0, 1}, {0.25f, -0.25f, 1, 1}, {0.25f, 0.25f, 1, 0}, {-0.25f, 0.25f, 0, 0}};
        for (float[] c : corners) {
            vc.m_252986_(p.m_252922_(), c[0], c[1], 0f).m_6122_(255, 255, 255, 255).m_7421_(c[2], c[3])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(p.m_252943_(), 0f, 0f, 1f).m_5752_();
        }
    }
}
