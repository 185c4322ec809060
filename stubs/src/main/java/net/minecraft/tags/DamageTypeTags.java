// Stand-in for Minecraft 1.20.1: damage type tags as sets of vanilla damage type ids.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Tags are typed on DamageSource instead of Minecraft's DamageType, and members are fixed lists of
 * type ids.
 */
public class DamageTypeTags {
    public static final TagKey<DamageSource> f_268738_ = tag("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageSource> f_268437_ = tag("bypasses_effects", "starve", "out_of_world", "generic_kill");
    public static final TagKey<DamageSource> f_268745_ = tag("is_fire", "in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball");
    public static final TagKey<DamageSource> f_268524_ = tag("is_projectile", "arrow", "trident", "mob_projectile", "thrown", "fireball", "unattributed_fireball", "wither_skull", "fireworks");
    public static final TagKey<DamageSource> f_268725_ = tag("is_lightning", "lightning_bolt");
    public static final TagKey<DamageSource> HOST_IS_EXPLOSION = tag("is_explosion", "explosion", "player_explosion", "fireworks");
    public static final TagKey<DamageSource> HOST_BYPASSES_ARMOR = tag("bypasses_armor", "on_fire", "in_wall", "drown", "generic",
            "wither", "starve", "fall", "freeze", "magic", "indirect_magic", "out_of_world", "generic_kill");

    private static TagKey<DamageSource> tag(String id, String... members) { return new TagKey<>(new ResourceLocation(id), members); }
}
