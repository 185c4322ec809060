// Stand-in for Minecraft 1.20.1: draws the main- and off-hand items at the model's arms.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer items;

    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer items) {
        super(parent);
        this.items = items;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buf, int light, T entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The game puts the main-hand item in whichever arm is the entity's main arm; this stub
        // always uses the right arm for it.
        hand(pose, buf, light, entity.m_21205_(), true);
        hand(pose, buf, light, entity.m_21206_(), false);
    }

    private void hand(PoseStack pose, MultiBufferSource buf, int light, ItemStack stack, boolean right) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        if (hostParent.m_7200_() instanceof HumanoidModel<?> m) {
            ModelPart arm = right ? m.f_102811_ : m.f_102812_;
            pose.m_85837_(arm.f_104200_ / 16f, arm.f_104201_ / 16f + 0.625, arm.f_104202_ / 16f - 0.125);
        } else {
            pose.m_85837_(right ? -0.375 : 0.375, 0.75, -0.125);
        }
        items.hostRenderItem(stack, pose, buf, light);
        pose.m_85849_();
    }
}
