// Stand-in for Minecraft 1.20.1: vanilla particle types the project names, registered in ForgeRegistries.PARTICLE_TYPES by id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    /**
     * The game's dust type also carries a codec and a reader for its options; this one has
     * neither.
     */
    public static final ParticleType<DustParticleOptions> f_123805_ = reg("dust", new ParticleType<DustParticleOptions>(false) {});
    public static final SimpleParticleType f_123744_ = simple("flame", false);
    public static final SimpleParticleType f_123746_ = simple("soul", false);
    public static final SimpleParticleType f_123748_ = simple("happy_villager", false);
    public static final SimpleParticleType f_123750_ = simple("heart", false);
    public static final SimpleParticleType f_123758_ = simple("note", false);
    public static final SimpleParticleType f_123767_ = simple("totem_of_undying", false);
    public static final SimpleParticleType f_123782_ = simple("falling_nectar", false);
    public static final SimpleParticleType f_123789_ = simple("reverse_portal", false);
    public static final SimpleParticleType f_123792_ = simple("angry_villager", false);
    public static final SimpleParticleType f_123796_ = simple("cloud", false);
    public static final SimpleParticleType f_123797_ = simple("crit", false);
    public static final SimpleParticleType f_123798_ = simple("damage_indicator", true);
    public static final SimpleParticleType f_123803_ = simple("dripping_water", false);
    public static final SimpleParticleType f_123810_ = simple("end_rod", false);
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter", true);
    public static final SimpleParticleType f_123813_ = simple("explosion", true);
    public static final SimpleParticleType f_175821_ = simple("snowflake", false);
    public static final SimpleParticleType f_175830_ = simple("electric_spark", true);
    public static final SimpleParticleType f_175833_ = simple("spore_blossom_air", false);
    public static final SimpleParticleType f_175834_ = simple("small_flame", false);

    static {
        // These ten are registered under their game ids but, unlike the game, get no fields here.
        for (String id : new String[] {"enchant", "large_smoke", "poof", "portal", "smoke", "item_snowball", "soul_fire_flame", "splash", "squid_ink", "witch"})
            simple(id, false);
    }

    private static SimpleParticleType simple(String id, boolean always) { return reg(id, new SimpleParticleType(always)); }

    private static <T extends ParticleType<?>> T reg(String id, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
