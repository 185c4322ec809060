/*
 * Registers every custom sound event of the mod through one Forge DeferredRegister under the
 * guiyi_ninja namespace, with each field created by a reg call during static initialisation, and
 * maps each ProjKind to its launch and hit sound. Callers get a RegistryObject in one of two ways:
 * from a field directly, or through launchRef/hitRef. They then either resolve it with launch/hit
 * or hand it to play, which emits it on a ServerLevel in the NEUTRAL category. The registry
 * objects resolve only after Forge has run registration for SOUNDS. For that reason, the
 * holder-based play checks presence before resolving, while launch and hit call get() directly.
 */
package com.ixdaro.zerocelem;

import com.ixdaro.zerocelem.projectile.ProjKind;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 全模组自定义音效集中表。
 *
 * <p>这里集中登记本 mod 所有自定义 {@link SoundEvent}，并提供
 * {@link ProjKind} 各枚举对应的出射 / 命中音查找，以及带兜底的服务端播放方法。</p>
 */

public final class HajimiSounds {

    /**
     * Shared register for all entries below. Its namespace string matches the one reg uses for
     * each ResourceLocation, so the registered name and the sound event's own id agree; for
     * example, reg("zc.block") yields guiyi_ninja:zc.block for both.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "guiyi_ninja");

    /**
     * Registers the path lazily: the supplier runs only when Forge performs registration, not at
     * class load, and the returned RegistryObject stays empty until then. Registering the same
     * path twice in SOUNDS fails when the class initialises, so every path below has to be unique.
     */
    private static RegistryObject<SoundEvent> reg(String path) {
        return SOUNDS.register(path,
                () -> SoundEvent.m_262824_(new ResourceLocation("guiyi_ninja", path)));
    }

    // ============ 哈基米通用本体音 ============
    public static final RegistryObject<SoundEvent> HAJIMI_AMBIENT = reg("hajimi.ambient");
    public static final RegistryObject<SoundEvent> HAJIMI_HUFF    = reg("hajimi.huff");
    public static final RegistryObject<SoundEvent> HAJIMI_ROLL    = reg("hajimi.roll");
    public static final RegistryObject<SoundEvent> HAJIMI_PURR    = reg("hajimi.purr");
    public static final RegistryObject<SoundEvent> HAJIMI_EAT     = reg("hajimi.eat");
    public static final RegistryObject<SoundEvent> HAJIMI_HURT    = reg("hajimi.hurt");
    public static final RegistryObject<SoundEvent> HAJIMI_DEATH   = reg("hajimi.death");

    // ============ 烈焰哈基米专属本体音 ============
    public static final RegistryObject<SoundEvent> FIRE_AMBIENT   = reg("fire_hajimi.ambient");
    public static final RegistryObject<SoundEvent> FIRE_HURT      = reg("fire_hajimi.hurt");
    public static final RegistryObject<SoundEvent> FIRE_DEATH     = reg("fire_hajimi.death");
    public static final RegistryObject<SoundEvent> FIRE_BREATH    = reg("fire_hajimi.breath");
    public static final RegistryObject<SoundEvent> FIRE_REBIRTH   = reg("fire_hajimi.rebirth");
    public static final RegistryObject<SoundEvent> FIRE_LAVA_ROLL = reg("fire_hajimi.lava_roll");

    // ============ 零C 反馈 ============
    public static final RegistryObject<SoundEvent> ZC_BLOCK = reg("zc.block");
    public static final RegistryObject<SoundEvent> ZC_DODGE = reg("zc.dodge");

    // ============ 各 ProjKind 出射（launch）音 ============
    public static final RegistryObject<SoundEvent> PROJ_ICE_LAUNCH =
            reg("proj.ice_bolt.launch");
    /**
     * Launch and hit fields come in pairs named after ProjKind constants. A kind that gets new
     * sounds needs a case in both launchRef and hitRef; otherwise it falls into their ice default.
     */
    public static final RegistryObject<SoundEvent> PROJ_METAL_LAUNCH =
            reg("proj.metal_missile.launch");
    public static final RegistryObject<SoundEvent> PROJ_LIGHTNING_LAUNCH =
            reg("proj.lightning_bolt.launch");
    public static final RegistryObject<SoundEvent> PROJ_COSMIC_LAUNCH =
            reg("proj.cosmic_bolt.launch");
    public static final RegistryObject<SoundEvent> PROJ_POISON_LAUNCH =
            reg("proj.poison_bomb.launch");
    public static final RegistryObject<SoundEvent> PROJ_LAVA_LAUNCH =
            reg("proj.lava_bomb.launch");
    public static final RegistryObject<SoundEvent> PROJ_SNOW_LAUNCH = reg("proj.snow_bomb.launch");
    public static final RegistryObject<SoundEvent> PROJ_THUNDER_LAUNCH = reg("proj.thunder_chain.launch");
    public static final RegistryObject<SoundEvent> PROJ_QUAKE_LAUNCH   = reg("proj.quake_bomb.launch");
    public static final RegistryObject<SoundEvent> PROJ_HOOK_LAUNCH    = reg("proj.gravity_hook.launch");
    public static final RegistryObject<SoundEvent> PROJ_PURIFY_LAUNCH  = reg("proj.purify_bolt.launch");
    public static final RegistryObject<SoundEvent> PROJ_FLICKER_LAUNCH = reg("proj.flicker_bolt.launch");
    public static final RegistryObject<SoundEvent> PROJ_HEAL_LAUNCH    = reg("proj.heal_bolt.launch");
    public static final RegistryObject<SoundEvent> PROJ_TRACKING_LAUNCH = reg("proj.tracking_bolt.launch");

    // ============ 各 ProjKind 命中（hit）音 ============
    public static final RegistryObject<SoundEvent> PROJ_ICE_HIT =
            reg("proj.ice_bolt.hit");
    public static final RegistryObject<SoundEvent> PROJ_METAL_HIT =
            reg("proj.metal_missile.hit");
    public static final RegistryObject<SoundEvent> PROJ_LIGHTNING_HIT =
            reg("proj.lightning_bolt.hit");
    public static final RegistryObject<SoundEvent> PROJ_COSMIC_HIT =
            reg("proj.cosmic_bolt.hit");
    public static final RegistryObject<SoundEvent> PROJ_POISON_HIT =
            reg("proj.poison_bomb.hit");
    public static final RegistryObject<SoundEvent> PROJ_LAVA_HIT =
            reg("proj.lava_bomb.hit");
    public static final RegistryObject<SoundEvent> PROJ_SNOW_HIT    = reg("proj.snow_bomb.hit");
    public static final RegistryObject<SoundEvent> PROJ_THUNDER_HIT      = reg("proj.thunder_chain.hit");
    public static final RegistryObject<SoundEvent> PROJ_QUAKE_HIT        = reg("proj.quake_bomb.hit");
    public static final RegistryObject<SoundEvent> PROJ_HOOK_HIT         = reg("proj.gravity_hook.hit");
    public static final RegistryObject<SoundEvent> PROJ_PURIFY_HIT       = reg("proj.purify_bolt.hit");
    public static final RegistryObject<SoundEvent> PROJ_FLICKER_HIT      = reg("proj.flicker_bolt.hit");
    public static final RegistryObject<SoundEvent> PROJ_HEAL_HIT         = reg("proj.heal_bolt.hit");
    public static final RegistryObject<SoundEvent> PROJ_TRACKING_HIT     = reg("proj.tracking_bolt.hit");

    // ============ 宇宙系 ============
    public static final RegistryObject<SoundEvent> COSMIC_CRUSH      = reg("cosmic.crush");
    /**
     * The cosmic, ice, black-hole, effect and miscellaneous sounds from here on are not reached by
     * launchRef or hitRef, so they are only used by naming these fields directly.
     */
    public static final RegistryObject<SoundEvent> COSMIC_CRUSH_HIT  = reg("cosmic.crush_hit");
    public static final RegistryObject<SoundEvent> COSMIC_CRUSH_END  = reg("cosmic.crush_end");
    public static final RegistryObject<SoundEvent> COSMIC_SHIELD_UP    = reg("cosmic.shield_up");
    public static final RegistryObject<SoundEvent> COSMIC_SHIELD_BLOCK = reg("cosmic.shield_block");
    public static final RegistryObject<SoundEvent> COSMIC_SHIELD_BREAK = reg("cosmic.shield_break");
    public static final RegistryObject<SoundEvent> COSMIC_GOLEM_SUMMON = reg("cosmic.golem_summon");
    public static final RegistryObject<SoundEvent> COSMIC_MISSILE_LAUNCH = reg("cosmic.missile_launch");
    public static final RegistryObject<SoundEvent> COSMIC_MISSILE_HIT = reg("cosmic.missile_hit");
    public static final RegistryObject<SoundEvent> COSMIC_SHOCKWAVE = reg("cosmic.shockwave");

    // ============ 冰系 ============
    public static final RegistryObject<SoundEvent> ICE_BEAM_LASER = reg("ice.beam_laser");
    public static final RegistryObject<SoundEvent> ICE_DOMAIN_OPEN = reg("ice.domain_open");

    // ============ 黑洞 ============
    public static final RegistryObject<SoundEvent> BLACK_HOLE_SPAWN = reg("black_hole.spawn");
    public static final RegistryObject<SoundEvent> BLACK_HOLE_AMBIENT = reg("black_hole.ambient");
    public static final RegistryObject<SoundEvent> BLACK_HOLE_GULP = reg("black_hole.gulp");
    public static final RegistryObject<SoundEvent> BLACK_HOLE_COLLAPSE = reg("black_hole.collapse");

    // ============ 效果 ============
    public static final RegistryObject<SoundEvent> EFF_FROST = reg("eff.frost");
    public static final RegistryObject<SoundEvent> EFF_HUFF = reg("eff.huff");
    public static final RegistryObject<SoundEvent> EFF_PARALYSIS = reg("eff.paralysis");

    // ============ 其他 ============
    public static final RegistryObject<SoundEvent> WATER_GRENADE = reg("water.grenade");
    public static final RegistryObject<SoundEvent> SNOW_SPRITE_SUMMON = reg("snow_sprite.summon");

    /** ProjKind 的出射 SoundEvent。 */
    public static SoundEvent launch(ProjKind kind) {
        // Resolves the holder chosen by launchRef. get() requires the sound to be registered
        // already, so this is only usable after registration, unlike the holder overload of play,
        // which checks isPresent first.
        return launchRef(kind).get();
    }

    /** ProjKind 的命中 SoundEvent。 */
    public static SoundEvent hit(ProjKind kind) {
        // Same as launch but through hitRef; for example, hit(POISON_BOMB) returns the sound
        // registered as proj.poison_bomb.hit.
        return hitRef(kind).get();
    }

    /**
     * Maps a kind to its launch holder by explicit cases. The result is never null because both
     * null and any constant without its own case fall back to the ice sound; for example,
     * launchRef(LAVA_BOMB) gives PROJ_LAVA_LAUNCH while launchRef(null) gives PROJ_ICE_LAUNCH.
     */
    public static RegistryObject<SoundEvent> launchRef(ProjKind kind) {
        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (kind == null) return PROJ_ICE_LAUNCH;
        switch (kind) {
            case METAL_MISSILE: return PROJ_METAL_LAUNCH;
            case LIGHTNING_BOLT: return PROJ_LIGHTNING_LAUNCH;
            case COSMIC_BOLT:    return PROJ_COSMIC_LAUNCH;
            case POISON_BOMB:    return PROJ_POISON_LAUNCH;
            case LAVA_BOMB:      return PROJ_LAVA_LAUNCH;
            case SNOW_BOMB:      return PROJ_SNOW_LAUNCH;
            case THUNDER_CHAIN:  return PROJ_THUNDER_LAUNCH;
            case QUAKE_BOMB:     return PROJ_QUAKE_LAUNCH;
            case GRAVITY_HOOK:   return PROJ_HOOK_LAUNCH;
            case PURIFY_BOLT:    return PROJ_PURIFY_LAUNCH;
            case FLICKER_BOLT:   return PROJ_FLICKER_LAUNCH;
            case HEAL_BOLT:      return PROJ_HEAL_LAUNCH;
            case TRACKING_BOLT:  return PROJ_TRACKING_LAUNCH;
            // Any kind not listed above, including constants added to ProjKind later, lands here
            // silently instead of failing.
            default:             return PROJ_ICE_LAUNCH;
        }
    }

    /**
     * Mirror of launchRef for hit sounds. Both switches list the same thirteen kinds, so a kind
     * gets either both of its own sounds or both ice fallbacks.
     */
    public static RegistryObject<SoundEvent> hitRef(ProjKind kind) {
        // Same null guard as in launchRef, for the same reason.
        if (kind == null) return PROJ_ICE_HIT;
        switch (kind) {
            case METAL_MISSILE: return PROJ_METAL_HIT;
            case LIGHTNING_BOLT: return PROJ_LIGHTNING_HIT;
            case COSMIC_BOLT:    return PROJ_COSMIC_HIT;
            case POISON_BOMB:    return PROJ_POISON_HIT;
            case LAVA_BOMB:      return PROJ_LAVA_HIT;
            case SNOW_BOMB:      return PROJ_SNOW_HIT;
            case THUNDER_CHAIN:  return PROJ_THUNDER_HIT;
            case QUAKE_BOMB:     return PROJ_QUAKE_HIT;
            case GRAVITY_HOOK:   return PROJ_HOOK_HIT;
            case PURIFY_BOLT:    return PROJ_PURIFY_HIT;
            case FLICKER_BOLT:   return PROJ_FLICKER_HIT;
            case HEAL_BOLT:      return PROJ_HEAL_HIT;
            case TRACKING_BOLT:  return PROJ_TRACKING_HIT;
            default:             return PROJ_ICE_HIT;
        }
    }

    /**
     * 在服务端世界指定位置播放音效（NEUTRAL 分类）；音效未注册或播放出错时静默忽略。
     */
    public static void play(ServerLevel level, RegistryObject<SoundEvent> holder,
                            double x, double y, double z, float volume, float pitch) {
        // Returns quietly for a null level or holder, and for a holder whose sound is not
        // registered yet, so callers can pass any field without checking registration state.
        if (level == null || holder == null || !holder.isPresent()) return;
        // Passing null as the player means no player is left out of the broadcast. Any Throwable
        // from playback is swallowed, so a failing sound never interrupts the caller; volume and
        // pitch are passed through unchanged.
        try { level.m_6263_(null, x, y, z, holder.get(), SoundSource.NEUTRAL, volume, pitch); } catch (Throwable ignored) {}
    }

    /**
     * Overload for an already resolved SoundEvent, such as the result of launch or hit. It has no
     * presence check because the caller has already called get().
     */
    public static void play(ServerLevel level, SoundEvent sound,
                            double x, double y, double z, float volume, float pitch) {
        // A null level or sound means nothing is played; exceptions are swallowed as in the holder
        // overload.
        if (level == null || sound == null) return;
        try { level.m_6263_(null, x, y, z, sound, SoundSource.NEUTRAL, volume, pitch); } catch (Throwable ignored) {}
    }

    /**
     * Static-only holder, so no instances are created.
     */
    private HajimiSounds() {}
}
