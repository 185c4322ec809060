// Stand-in for Minecraft 1.20.1: poses the model from the living entity, draws it and its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) {
        super(ctx);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }

    @Override
    public M m_7200_() { return f_115290_; }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}

    protected float m_6930_(T entity, float partialTick) { return entity.f_19797_ + partialTick; }

    /** Turns the model to the body's yaw, and onto its side once dead. */
    protected void m_7523_(T e, PoseStack pose, float bob, float bodyYaw, float partialTick) {
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        // The game tips a dying body over by degrees as its death time grows; this stub turns it a
        // full 90° once health is zero or less.
        if (e.m_21223_() <= 0f) pose.m_252781_(Axis.f_252403_.m_252977_(90f));
    }

    @Override
    public void m_7392_(T e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buf, int light) {
        pose.m_85836_();
        float body = Mth.m_14189_(partialTick, e.f_20884_, e.f_20883_);
        m_7523_(e, pose, m_6930_(e, partialTick), body, partialTick);
        pose.m_85841_(-1f, -1f, 1f);
        m_7546_(e, pose, partialTick);
        pose.m_85837_(0, -1.501, 0);
        Vec3 v = e.m_20184_();
        float speed = Math.min(1f, (float) Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_) * 4f);
        float age = e.f_19797_ + partialTick, swing = age * speed, headYaw = ((e.m_146908_() - body) % 360 + 540) % 360 - 180, pitch = e.m_146909_();
        f_115290_.f_102608_ = e.f_20921_;
        f_115290_.m_6973_(e, swing, speed, age, headYaw, pitch);
        // The game tints a hurt entity red through the overlay; this stub always passes the
        // no-overlay value.
        f_115290_.m_7695_(pose, buf.m_6299_(f_115290_.hostRenderType(m_5478_(e))), light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buf, light, e, swing, speed, partialTick, age, headYaw, pitch);
        pose.m_85849_();
        super.m_7392_(e, yaw, partialTick, pose, buf, light);
    }
}
