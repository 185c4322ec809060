// Stand-in for Minecraft 1.20.1: factory of the damage sources used here, with their vanilla type and msg ids.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Builds a new source on every call, whereas Minecraft reuses cached instances for the sources
     * that need no entity.
     */
    private static DamageSource of(String type, String msgId) { return new DamageSource(type, msgId, null, null); }

    public DamageSource m_269387_() { return of("in_fire", "inFire"); }
    public DamageSource m_269548_() { return of("lightning_bolt", "lightningBolt"); }
    public DamageSource m_269549_() { return of("on_fire", "onFire"); }
    public DamageSource m_269233_() { return of("lava", "lava"); }
    public DamageSource m_268989_() { return of("fall", "fall"); }
    public DamageSource m_269341_() { return of("out_of_world", "outOfWorld"); }
    public DamageSource m_269425_() { return of("magic", "magic"); }
    public DamageSource m_269251_() { return of("wither", "wither"); }
    public DamageSource m_269109_() { return of("freeze", "freeze"); }
    public DamageSource m_287172_() { return of("generic_kill", "genericKill"); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob_attack", "mob", mob, mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource("player_attack", "player", player, player); }
    public DamageSource m_269418_(Entity arrow, Entity owner) { return new DamageSource("arrow", "arrow", arrow, owner); }
    public DamageSource m_269299_(Entity proj, LivingEntity owner) { return new DamageSource("mob_projectile", "mob", proj, owner); }
    public DamageSource m_269390_(Entity proj, Entity owner) { return new DamageSource("thrown", "thrown", proj, owner); }
    public DamageSource m_269453_(Entity fireball, Entity owner) {
        return owner == null ? new DamageSource("unattributed_fireball", "onFire", fireball, fireball) : new DamageSource("fireball", "fireball", fireball, owner);
    }
    public DamageSource m_269036_(Entity direct, Entity owner) {
        return direct != null && owner != null ? new DamageSource("player_explosion", "explosion.player", direct, owner)
                : new DamageSource("explosion", "explosion", direct, owner);
    }
}
