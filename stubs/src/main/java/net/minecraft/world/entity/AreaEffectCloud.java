// Stand-in for Minecraft 1.20.1: a lingering cloud applying its effects to living entities inside its radius.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private int duration = 600, waitTime = 20;
    private ParticleOptions particle;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); m_20242_(true); }
    public AreaEffectCloud(Level level, double x, double y, double z) { this(EntityType.f_20476_, level); m_6034_(x, y, z); }

    public void m_19712_(float r) { radius = r; }
    public void m_19734_(int d) { duration = d; }
    public void m_19740_(int w) { waitTime = w; }
    public void m_19716_(MobEffectInstance e) { effects.add(e); }
    public void m_19724_(ParticleOptions p) { particle = p; }

    @Override
    public void m_8119_() {
        m_6075_();
        if (f_19797_ >= waitTime + duration) { m_146870_(); return; }
        if (f_19797_ < waitTime || f_19797_ % 5 != 0) return;
        victims.values().removeIf(t -> t <= f_19797_);
        // This box reaches radius plus 0.5 above the cloud, whereas Minecraft's cloud box is only
        // 0.5 high.
        AABB box = new AABB(m_20185_() - radius, m_20186_(), m_20189_() - radius, m_20185_() + radius, m_20186_() + 0.5 + radius, m_20189_() + radius);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (victims.containsKey(e) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(e, f_19797_ + 20);
            // Instant effects are added as timed instances too, whereas Minecraft applies them at
            // once.
            for (MobEffectInstance i : effects) e.m_7292_(new MobEffectInstance(i.m_19544_(), Math.max(i.m_19557_() / 4, 1), i.m_19564_(), i.m_19571_(), i.m_19572_()));
        }
    }
}
