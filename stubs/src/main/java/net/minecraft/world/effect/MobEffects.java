// Stand-in for Minecraft 1.20.1: the vanilla effects, registered under their vanilla ids.
package net.minecraft.world.effect;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    private static final MobEffectCategory B = MobEffectCategory.BENEFICIAL, H = MobEffectCategory.HARMFUL;
    /**
     * Modifier UUIDs here are derived from the effect id, not the fixed modifier UUIDs that
     * Minecraft uses.
     */
    public static final MobEffect f_19596_ = reg("speed", B, 0x33EBFF).m_19472_(Attributes.f_22279_, u("speed"), 0.2, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = reg("slowness", H, 0x8BAFE0).m_19472_(Attributes.f_22279_, u("slowness"), -0.15, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19598_ = reg("haste", B, 0xD9C043).m_19472_(Attributes.f_22283_, u("haste"), 0.1, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = reg("mining_fatigue", H, 0x4A4217).m_19472_(Attributes.f_22283_, u("mining_fatigue"), -0.1, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19600_ = reg("strength", B, 0xFFC700).m_19472_(Attributes.f_22281_, u("strength"), 3.0, Operation.ADDITION);
    public static final MobEffect f_19601_ = reg("instant_health", B, 0xF82423);
    public static final MobEffect f_19605_ = reg("regeneration", B, 0xCD5CAB);
    public static final MobEffect f_19606_ = reg("resistance", B, 0x9146F0);
    public static final MobEffect f_19607_ = reg("fire_resistance", B, 0xFF9900);
    public static final MobEffect f_19609_ = reg("invisibility", B, 0xF6F6F6);
    public static final MobEffect f_19610_ = reg("blindness", H, 0x1F1F23);
    public static final MobEffect f_19611_ = reg("night_vision", B, 0xC2FF66);
    public static final MobEffect f_19613_ = reg("weakness", H, 0x484D48).m_19472_(Attributes.f_22281_, u("weakness"), -4.0, Operation.ADDITION);
    public static final MobEffect f_19614_ = reg("poison", H, 0x87A363);
    public static final MobEffect f_19615_ = reg("wither", H, 0x736156);
    public static final MobEffect f_19616_ = reg("health_boost", B, 0xF87D23).m_19472_(Attributes.f_22276_, u("health_boost"), 4.0, Operation.ADDITION);
    public static final MobEffect f_19617_ = reg("absorption", B, 0x2552A5);
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect f_19620_ = reg("levitation", H, 0xCEFFFF);
    public static final MobEffect f_19621_ = reg("luck", B, 0x59C106).m_19472_(Attributes.f_22286_, u("luck"), 1.0, Operation.ADDITION);
    public static final MobEffect f_216964_ = reg("darkness", H, 0x292721);

    static {
        // These effects get no fields, one shared colour per group and no attribute modifiers, so
        // unluck lacks Minecraft's luck penalty; bad_omen is HARMFUL here but NEUTRAL in
        // Minecraft.
        for (String id : new String[] {"jump_boost", "water_breathing", "dolphins_grace", "slow_falling", "conduit_power"}) reg(id, B, 0xFFFFFF);
        for (String id : new String[] {"instant_damage", "nausea", "hunger", "unluck", "bad_omen"}) reg(id, H, 0x555555);
        reg("saturation", B, 0xF82423);
        reg("hero_of_the_village", B, 0x44FF44);
    }

    private static String u(String id) { return UUID.nameUUIDFromBytes(("effect." + id).getBytes()).toString(); }

    private static MobEffect reg(String id, MobEffectCategory c, int color) {
        MobEffect e = new MobEffect(c, color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
