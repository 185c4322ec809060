/*
 * Lists each thrown projectile kind with the id used for its item and entity registration and for
 * the saved hajimiKind value; byRegId maps an id back, falling back to ICE_BOLT for unknown or
 * null ids.
 */
package com.ixdaro.zerocelem.projectile;

/**
 * 通用投掷物种类：每个枚举一个独立的「实体 + 物品」对。
 * <p>注册键 {@link #regId} 同时用作物品 id 与 entity id。</p>
 */
public enum ProjKind {
    ICE_BOLT("ice_bolt"),
    METAL_MISSILE("metal_missile"),
    LIGHTNING_BOLT("lightning_bolt"),
    COSMIC_BOLT("cosmic_bolt"),
    POISON_BOMB("poison_bomb"),
    LAVA_BOMB("lava_bomb"),
    SNOW_BOMB("snow_bomb"),
    THUNDER_CHAIN("thunder_chain"),
    QUAKE_BOMB("quake_bomb"),
    GRAVITY_HOOK("gravity_hook"),
    PURIFY_BOLT("purify_bolt"),
    FLICKER_BOLT("flicker_bolt"),
    HEAL_BOLT("heal_bolt"),
    TRACKING_BOLT("tracking_bolt");

    /**
     * Changing an id changes the registry names and makes saved entities of that kind load as
     * ICE_BOLT.
     */
    public final String regId;

    ProjKind(String regId) { this.regId = regId; }

    public static ProjKind byRegId(String id) {
        for (ProjKind k : values()) if (k.regId.equals(id)) return k;
        return ICE_BOLT;
    }
}
