// Stand-in for Minecraft 1.20.1: a status effect with its attribute modifiers and per-tick action.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory m_19483_() { return category; }

    public MobEffect m_19472_(Attribute a, String uuid, double amount, AttributeModifier.Operation op) {
        modifiers.put(a, new AttributeModifier(UUID.fromString(uuid), String.valueOf(this), amount, op));
        return this;
    }

    public boolean m_8093_() { return this == MobEffects.f_19601_; }

    /**
     * Effects not tested here return false unless m_8093_ holds, so they never tick, whereas
     * Minecraft ticks more effects.
     */
    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19605_) return hostEvery(duration, 50 >> amplifier);
        if (this == MobEffects.f_19614_) return hostEvery(duration, 25 >> amplifier);
        if (this == MobEffects.f_19615_) return hostEvery(duration, 40 >> amplifier);
        return m_8093_() && duration >= 1;
    }

    private static boolean hostEvery(int duration, int k) { return k <= 0 || duration % k == 0; }

    /**
     * Unlike Minecraft, effects other than these four do nothing per tick.
     */
    public void m_6742_(LivingEntity e, int amplifier) {
        if (this == MobEffects.f_19605_) { if (e.m_21223_() < e.m_21233_()) e.m_5634_(1.0F); }
        else if (this == MobEffects.f_19614_) { if (e.m_21223_() > 1.0F) e.m_6469_(e.m_269291_().m_269425_(), 1.0F); }
        else if (this == MobEffects.f_19615_) e.m_6469_(e.m_269291_().m_269251_(), 1.0F);
        else if (this == MobEffects.f_19601_) e.m_5634_((float) Math.max(4 << Math.min(amplifier, 30), 0));
    }

    public void m_19478_(LivingEntity e, AttributeMap map, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = map.m_22146_(a);
            if (inst == null) return;
            inst.m_22120_(m.m_22209_());
            // Minecraft builds this name from the description id, not from the stored modifier
            // name.
            inst.m_22118_(new AttributeModifier(m.m_22209_(), m.m_22214_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
        });
    }

    public void m_6386_(LivingEntity e, AttributeMap map, int amplifier) {
        modifiers.forEach((a, m) -> { AttributeInstance inst = map.m_22146_(a); if (inst != null) inst.m_22120_(m.m_22209_()); });
    }

    @Override public String toString() {
        Object key = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this);
        return key != null ? key.toString() : getClass().getSimpleName();
    }
}
