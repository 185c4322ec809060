/*
 * Declares every tunable number, switch and block-ID list for the mod's creatures, projectiles and
 * black hole as Forge config values, and assembles them into one ForgeConfigSpec. A single static
 * initializer walks the builder B through nested push/pop sections, binding each public field to a
 * key whose dotted path follows the current section stack, and ends by calling build() to produce
 * SPEC. The fields hold value handles, not numbers: other code reads the current setting through
 * them once Forge has loaded the file described by SPEC. The ranges passed to defineInRange and
 * the String check passed to defineList are the only validation the spec applies. The class holds
 * only static state and cannot be instantiated.
 */
package com.ixdaro.zerocelem.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 哈基米全部数值配置。
 * 所有会破坏方块的逻辑都应参考 BLOCK_BLACKLIST。
 */
public class HajimiConfig {

    /**
     * Used only inside the static block. Each push adds a section level and each pop removes one,
     * so pops must match pushes exactly or every later key moves to a different path and existing
     * files stop lining up. Anything defined after build() is not part of SPEC.
     */
    private static final ForgeConfigSpec.Builder B = new ForgeConfigSpec.Builder();
    /**
     * Assigned last in the static block, after every value below has been defined. It describes
     * the whole file layout, and the handles only report file contents once Forge has loaded it.
     */
    public static final ForgeConfigSpec SPEC;

    // ==================== 第1档 基础 ====================
    public static final ForgeConfigSpec.DoubleValue HAJIMI_HEALTH;
    public static final ForgeConfigSpec.DoubleValue HAJIMI_SPEED;
    public static final ForgeConfigSpec.DoubleValue HAJIMI_ATTACK;
    public static final ForgeConfigSpec.DoubleValue HAJIMI_ARMOR;
    public static final ForgeConfigSpec.DoubleValue HAJIMI_KB_RESIST;
    /**
     * Chances are probabilities, so 0.3 means a 30% roll. Every key below whose name ends in
     * chance stays within 0.0 to 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue HAJIMI_FLUFF_CHANCE;

    // ---- 1.1 哈气 ----
    public static final ForgeConfigSpec.DoubleValue HUFF_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue HUFF_RANGE;
    /**
     * Whole degrees from 1 to 360, so a zero-width fan is rejected by the range.
     */
    public static final ForgeConfigSpec.IntValue HUFF_ANGLE;
    /**
     * Durations stored as ticks run at 20 per second. The default 60 is 3 seconds and the 1200 cap
     * is one minute, and every tick-valued field below uses the same conversion.
     */
    public static final ForgeConfigSpec.IntValue HUFF_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue HUFF_KB_VERTICAL;
    public static final ForgeConfigSpec.DoubleValue HUFF_KB_HORIZONTAL;
    public static final ForgeConfigSpec.DoubleValue HUFF_KB_MIN;
    public static final ForgeConfigSpec.IntValue HUFF_DEBUFF_TICKS;
    public static final ForgeConfigSpec.DoubleValue HUFF_SUFF_DMG;
    /**
     * The lower bound is 1 tick rather than 0, so the interval can never be zero. With the
     * defaults, 1.0 damage every 10 ticks comes to 2.0 damage per second.
     */
    public static final ForgeConfigSpec.IntValue HUFF_SUFF_INTERVAL;
    public static final ForgeConfigSpec.BooleanValue HUFF_SUFF_ENABLED;
    public static final ForgeConfigSpec.BooleanValue HUFF_BLUR_ENABLED;

    // ---- 1.2 亲密与被动 ----
    public static final ForgeConfigSpec.IntValue AFFECT_FEED;
    public static final ForgeConfigSpec.IntValue AFFECT_HURT;
    /**
     * Thresholds share the 0..100 scale of feedGain and hurtLoss. Starting from zero at the
     * defaults, twelve feedings (12 × 5 = 60) reach the follow threshold and eighteen (18 × 5 =
     * 90) reach the bonus threshold, before any loss of 3 per hit. Each threshold is range-checked
     * on its own, so nothing here keeps the bonus threshold above the follow threshold.
     */
    public static final ForgeConfigSpec.IntValue AFFECT_FOLLOW;
    public static final ForgeConfigSpec.IntValue AFFECT_BONUS;
    public static final ForgeConfigSpec.DoubleValue AFFECT_BONUS_DMG;
    /**
     * With the default huff cooldown of 60 ticks, a 20-tick reduction leaves 40 ticks (2 seconds).
     * The reduction is capped at 120, while the huff cooldown may go to 1200. The spec does not
     * compare the two.
     */
    public static final ForgeConfigSpec.IntValue AFFECT_BONUS_CD;
    public static final ForgeConfigSpec.DoubleValue ROLL_DODGE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue ROLL_DISTANCE;
    /**
     * The lower bound of 20 ticks limits purring to at most once per second. The default 200 ticks
     * with purrHeal 1.0 averages 0.1 health per second.
     */
    public static final ForgeConfigSpec.IntValue PURR_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue PURR_HEAL;

    // ==================== 第2档 火焰哈基米 ====================
    public static final ForgeConfigSpec.DoubleValue FIRE_HEALTH;
    public static final ForgeConfigSpec.DoubleValue FIRE_ATTACK;
    /**
     * Measured in seconds as a double, unlike most durations here, which are integer ticks. The
     * default 2.0 seconds is 40 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue FIRE_TRACE_SECONDS;

    // ---- 2.1 复活 ----
    public static final ForgeConfigSpec.DoubleValue REBIRTH_HEAL_RATIO;
    /**
     * Ticks. The default 60 is 3 seconds, and the 600 cap is 30 seconds.
     */
    public static final ForgeConfigSpec.IntValue REBIRTH_INVULN;
    public static final ForgeConfigSpec.DoubleValue REBIRTH_WAVE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue REBIRTH_WAVE_DMG;
    public static final ForgeConfigSpec.DoubleValue REBIRTH_WAVE_KB;
    /**
     * Whole seconds, not ticks, like flameBreathIgnite and every key ending in Seconds. The
     * default 3 seconds equals 60 ticks.
     */
    public static final ForgeConfigSpec.IntValue REBIRTH_IGNITE;
    /**
     * Defined with define rather than defineInRange, so the only accepted values are true and
     * false. The default is false.
     */
    public static final ForgeConfigSpec.BooleanValue REBIRTH_RESET_DIM;

    // ---- 2.2 烈焰吐息 & 熔岩翻滚 ----
    public static final ForgeConfigSpec.IntValue FLAME_BREATH_CD;
    public static final ForgeConfigSpec.DoubleValue FLAME_BREATH_RANGE;
    public static final ForgeConfigSpec.DoubleValue FLAME_BREATH_DMG;
    public static final ForgeConfigSpec.IntValue FLAME_BREATH_IGNITE;
    /**
     * A fraction of health from 0 to 1, not a point value. At the default 0.3, a 30-point bar
     * gives 9 points.
     */
    public static final ForgeConfigSpec.DoubleValue LAVA_ROLL_HP;
    public static final ForgeConfigSpec.DoubleValue LAVA_ROLL_CHANCE;
    public static final ForgeConfigSpec.IntValue LAVA_ROLL_BURN;

    // ==================== 第3档 宇宙哈基米（含子结构） ====================
    public static final ForgeConfigSpec.BooleanValue COSMIC_ICE_SCHEME1;   // 待确认B
    /**
     * A fraction added on top of base damage. 0.30 is +30%, and the 5.0 ceiling allows up to
     * +500%.
     */
    public static final ForgeConfigSpec.DoubleValue COSMIC_FROST_BONUS;
    /**
     * A fraction of armor from 0 to 1. 0.50 is half and 1.0 is all of it.
     */
    public static final ForgeConfigSpec.DoubleValue COSMIC_FROST_PIERCE;

    // ---- 3.3① 重力碾压 ----
    public static final ForgeConfigSpec.DoubleValue CRUSH_CHANCE;
    public static final ForgeConfigSpec.IntValue CRUSH_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue CRUSH_DMG_PER_HIT;
    /**
     * Both hits and interval have a lower bound of 1, so there is always at least one hit and
     * never a zero gap. At the defaults, 3 × 8 = 24 damage in total, with hits 10 ticks apart
     * spanning 20 ticks from first to last.
     */
    public static final ForgeConfigSpec.IntValue CRUSH_HITS;
    public static final ForgeConfigSpec.IntValue CRUSH_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue CRUSH_ARMOR_PIERCE;
    /**
     * Zero is inside the range, so block breaking can be switched off entirely by setting
     * maxBlocks to 0.
     */
    public static final ForgeConfigSpec.IntValue CRUSH_MAX_BLOCKS;

    // ---- 3.3② 连爪 ----
    public static final ForgeConfigSpec.DoubleValue COMBO_CHANCE;
    public static final ForgeConfigSpec.IntValue COMBO_HITS;
    public static final ForgeConfigSpec.IntValue COMBO_INTERVAL;
    /**
     * At the defaults, 5 hits × 5 damage = 25 damage. Four 6-tick gaps separate the five hits, so
     * the series spans 24 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue COMBO_DMG_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue COMBO_KB;
    public static final ForgeConfigSpec.IntValue COMBO_FROST_TICKS;

    // ---- 3.3③ 格挡 ----
    public static final ForgeConfigSpec.DoubleValue PARRY_CHANCE;
    /**
     * A fraction from 0 to 1. At the default 0.70, a 10-damage hit loses 7 and 3 remains.
     */
    public static final ForgeConfigSpec.DoubleValue PARRY_REDUCTION;
    public static final ForgeConfigSpec.IntValue PARRY_COOLDOWN;
    public static final ForgeConfigSpec.IntValue PARRY_STUN;
    public static final ForgeConfigSpec.DoubleValue PARRY_KB;

    // ---- 3.3④ 宇宙躲闪 ----
    public static final ForgeConfigSpec.DoubleValue COSMIC_DODGE_CHANCE;
    /**
     * The base chance has its own range of 0.0 to 0.20, while this cap accepts up to 1.0. Each is
     * checked alone, so raising maxChance does not widen the range of chance.
     */
    public static final ForgeConfigSpec.DoubleValue COSMIC_DODGE_MAX;
    public static final ForgeConfigSpec.DoubleValue COSMIC_DODGE_DIST;

    // ---- 3.3⑤ 黄金苹果 ----
    public static final ForgeConfigSpec.DoubleValue GAPPLE_RANGE;
    /**
     * Ticks from 200 (10 seconds) to 72000 (60 minutes). The default 12000 is 10 minutes.
     */
    public static final ForgeConfigSpec.IntValue GAPPLE_SIT_TIMEOUT;
    public static final ForgeConfigSpec.IntValue GAPPLE_EAT_DELAY;
    /**
     * Delay and duration add up. At the defaults, 20 + 40 = 60 ticks, so eating finishes 3 seconds
     * after sitting.
     */
    public static final ForgeConfigSpec.IntValue GAPPLE_EAT_DUR;
    public static final ForgeConfigSpec.IntValue GAPPLE_BUFF_TICKS;
    public static final ForgeConfigSpec.DoubleValue GAPPLE_BUFF_ATK;
    /**
     * Speed is a fraction (0.1 is +10%), while buffAttack is a flat amount of points.
     */
    public static final ForgeConfigSpec.DoubleValue GAPPLE_BUFF_SPEED;

    // ---- 3.3⑥ 低血过载 ----
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_HP;
    /**
     * Two thresholds on the same 0..1 health-fraction scale: entry below hpThreshold (0.40) and
     * release at hysteresis (0.50). On a 20-health bar, overload starts below 8 and ends only once
     * health is back at 10, so small swings around one value do not toggle it. Each is
     * range-checked alone, so the file may set hysteresis below hpThreshold.
     */
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_HYSTERESIS;
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_ATK_BONUS;
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_SPD_BONUS;
    /**
     * The crush and combo bonuses are fractions on the same 0..1 scale as their base chances. With
     * the defaults, 0.03 + 0.05 gives 0.08 and 0.30 + 0.10 gives 0.40 if the two are summed.
     */
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_CRUSH_BONUS;
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_COMBO_BONUS;

    // ---- 3.3⑦ 冲刺重击 ----
    public static final ForgeConfigSpec.DoubleValue DASH_MIN_RANGE;
    /**
     * minRange accepts 0..64 and maxRange 0..128, each checked on its own. The spec does not
     * ensure minRange stays below maxRange.
     */
    public static final ForgeConfigSpec.DoubleValue DASH_MAX_RANGE;
    public static final ForgeConfigSpec.IntValue DASH_COOLDOWN;
    public static final ForgeConfigSpec.IntValue DASH_CHARGE;
    public static final ForgeConfigSpec.DoubleValue DASH_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue DASH_KB;
    public static final ForgeConfigSpec.DoubleValue DASH_LAUNCH;
    public static final ForgeConfigSpec.IntValue DASH_FROST;
    /**
     * Whole blocks from 1 to 16, so the distance is never zero.
     */
    public static final ForgeConfigSpec.IntValue DASH_DISTANCE;

    // ==================== 通用弹道 ====================
    public static final ForgeConfigSpec.DoubleValue PROJ_SPEED_MIN;
    /**
     * Each speed bound is range-checked separately (1..40 and 1..60). The file can therefore hold
     * speedMin above speedMax, and nothing in the spec reorders them.
     */
    public static final ForgeConfigSpec.DoubleValue PROJ_SPEED_MAX;
    /**
     * Bounded 1..64, the same span as a vanilla item stack.
     */
    public static final ForgeConfigSpec.IntValue PROJ_STACK;
    public static final ForgeConfigSpec.IntValue PROJ_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue PROJ_RANGE_MIN;
    /**
     * As with the speeds, rangeMin (1..128) and rangeMax (1..256) are validated independently of
     * each other.
     */
    public static final ForgeConfigSpec.DoubleValue PROJ_RANGE_MAX;

    // ---- 远程弹 ----
    public static final ForgeConfigSpec.DoubleValue ICE_DMG;
    public static final ForgeConfigSpec.IntValue ICE_FROST;
    /**
     * A whole-number size from 1 to 8, with a default of 2.
     */
    public static final ForgeConfigSpec.IntValue ICE_AREA;
    public static final ForgeConfigSpec.IntValue ICE_AREA_TICKS;

    public static final ForgeConfigSpec.DoubleValue METAL_DMG;
    public static final ForgeConfigSpec.DoubleValue METAL_EXP_RADIUS;
    public static final ForgeConfigSpec.DoubleValue METAL_EXP_DMG;
    /**
     * Defaults to false, whereas the cosmic bolt's explosionBreakBlocks defaults to true. Both
     * keys are named explosionBreakBlocks but sit in different sections, so they do not clash.
     */
    public static final ForgeConfigSpec.BooleanValue METAL_EXP_BREAK;

    public static final ForgeConfigSpec.DoubleValue LIGHT_DMG;
    public static final ForgeConfigSpec.DoubleValue LIGHT_EXTRA;
    public static final ForgeConfigSpec.IntValue LIGHT_PARALYSIS;
    public static final ForgeConfigSpec.IntValue LIGHT_WITHER;
    public static final ForgeConfigSpec.DoubleValue LIGHT_CRIT_CHANCE;
    /**
     * The multiplier's lower bound is 1.0, so a critical hit can never lower damage. At the
     * defaults, 23 × 1.5 = 34.5.
     */
    public static final ForgeConfigSpec.DoubleValue LIGHT_CRIT_MULT;
    public static final ForgeConfigSpec.DoubleValue LIGHT_CHAIN_RANGE;
    /**
     * A fraction of the bolt's damage. At the defaults, 0.40 × 23 = 9.2.
     */
    public static final ForgeConfigSpec.DoubleValue LIGHT_CHAIN_RATIO;

    public static final ForgeConfigSpec.DoubleValue COSMIC_BOLT_DMG;
    public static final ForgeConfigSpec.DoubleValue COSMIC_BOLT_KB;
    /**
     * A whole-number size from 1 to 8, with a default of 3.
     */
    public static final ForgeConfigSpec.IntValue COSMIC_BOLT_EXP;
    public static final ForgeConfigSpec.DoubleValue COSMIC_BOLT_EXP_DMG;
    public static final ForgeConfigSpec.BooleanValue COSMIC_BOLT_BREAK;
    public static final ForgeConfigSpec.IntValue COSMIC_BOLT_PARA;
    public static final ForgeConfigSpec.IntValue COSMIC_BOLT_FROST;

    // ---- 杂项弹 ----
    public static final ForgeConfigSpec.DoubleValue POISON_DMG;
    public static final ForgeConfigSpec.IntValue POISON_AMP;
    public static final ForgeConfigSpec.IntValue POISON_SECONDS;
    public static final ForgeConfigSpec.DoubleValue POISON_CLOUD_R;
    public static final ForgeConfigSpec.IntValue POISON_CLOUD_TICKS;
    /**
     * At the defaults, 2.0 damage per second over 120 ticks (6 seconds) totals 12.
     */
    public static final ForgeConfigSpec.DoubleValue POISON_CLOUD_DPS;

    public static final ForgeConfigSpec.DoubleValue LAVA_BOLT_DMG;
    public static final ForgeConfigSpec.IntValue LAVA_BOLT_IGNITE;
    /**
     * A plain on/off switch, default true, with no range attached.
     */
    public static final ForgeConfigSpec.BooleanValue LAVA_BOLT_SPAWN;
    public static final ForgeConfigSpec.IntValue LAVA_BOLT_TICKS;

    public static final ForgeConfigSpec.DoubleValue SNOW_DMG;
    public static final ForgeConfigSpec.IntValue SNOW_FREEZE;
    public static final ForgeConfigSpec.DoubleValue SNOW_RADIUS;
    public static final ForgeConfigSpec.IntValue SNOW_TICKS;
    /**
     * A fraction from 0 to 1. 0.5 halves speed.
     */
    public static final ForgeConfigSpec.DoubleValue SNOW_SLOW;

    public static final ForgeConfigSpec.DoubleValue THUNDER_DMG;
    /**
     * Zero is inside the 0..16 range.
     */
    public static final ForgeConfigSpec.IntValue THUNDER_TARGETS;
    /**
     * A fraction from 0 to 1. One 30% reduction of the default 12 damage leaves 8.4.
     */
    public static final ForgeConfigSpec.DoubleValue THUNDER_DECAY;

    public static final ForgeConfigSpec.DoubleValue QUAKE_DMG;
    public static final ForgeConfigSpec.DoubleValue QUAKE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue QUAKE_KB;
    public static final ForgeConfigSpec.IntValue QUAKE_STUN;

    public static final ForgeConfigSpec.DoubleValue HOOK_PULL;
    /**
     * A plain switch, default true.
     */
    public static final ForgeConfigSpec.BooleanValue HOOK_BOSS_IMMUNE;

    public static final ForgeConfigSpec.DoubleValue PURIFY_DMG;
    public static final ForgeConfigSpec.DoubleValue PURIFY_HEAL;

    /**
     * Ticks. The default 300 is 15 seconds, and the 1200 cap is one minute.
     */
    public static final ForgeConfigSpec.IntValue FLICKER_COOLDOWN;

    public static final ForgeConfigSpec.DoubleValue HEAL_BOLT_AMOUNT;
    /**
     * Whole seconds with a default of 5, matching the other seconds-valued effect durations.
     */
    public static final ForgeConfigSpec.IntValue HEAL_BOLT_REGEN;

    public static final ForgeConfigSpec.DoubleValue TRACKING_DMG;
    /**
     * Zero is allowed, with an upper bound of 20.
     */
    public static final ForgeConfigSpec.IntValue TRACKING_TURNS;

    // ==================== 黑洞 ====================
    public static final ForgeConfigSpec.DoubleValue BH_INIT_RADIUS;
    /**
     * Both radii have a floor of 0.1 so neither can be zero. They are checked separately (0.1..16
     * and 0.1..32), so the initial radius is not forced below the maximum.
     */
    public static final ForgeConfigSpec.DoubleValue BH_MAX_RADIUS;
    /**
     * Ticks from 20 (1 second) to 6000 (5 minutes). The default 400 is 20 seconds.
     */
    public static final ForgeConfigSpec.IntValue BH_DURATION;
    public static final ForgeConfigSpec.DoubleValue BH_BASE_DPS;
    public static final ForgeConfigSpec.DoubleValue BH_MULT_STEP;
    /**
     * At the defaults, multiplying by 2 every 40 ticks from 1 gives 2, 4, 8, 16 and then 32 after
     * five steps. Five steps take 5 × 40 = 200 ticks, the same as accumulateCap's default.
     * Changing one of these values breaks that alignment.
     */
    public static final ForgeConfigSpec.IntValue BH_MULT_INTERVAL;
    /**
     * Bounded 1.0..1024.0, so the cap never drops below 1.
     */
    public static final ForgeConfigSpec.DoubleValue BH_MAX_MULT;
    public static final ForgeConfigSpec.IntValue BH_ACCUM_CAP;
    public static final ForgeConfigSpec.DoubleValue BH_COLLAPSE_DMG;
    /**
     * In blocks, from 1 to 256, with a default of 64.
     */
    public static final ForgeConfigSpec.DoubleValue BH_CULL_DISTANCE;
    /**
     * Zero is inside the 0..64 range.
     */
    public static final ForgeConfigSpec.IntValue BH_MAX_BLOCKS_TICK;

    // ==================== 护栏（黑名单/白名单） ====================
    /** 黑名单默认值：任何破坏/吞噬逻辑都不得触及 */
    public static final List<String> BLOCK_BLACKLIST_DEFAULT = Arrays.asList(
            "minecraft:bedrock", "minecraft:end_portal_frame", "minecraft:end_portal",
            "minecraft:nether_portal", "minecraft:command_block", "minecraft:chain_command_block",
            "minecraft:repeating_command_block", "minecraft:barrier", "minecraft:structure_block",
            "minecraft:jigsaw", "minecraft:light", "minecraft:enchanting_table",
            "minecraft:spawner", "minecraft:reinforced_deepslate",
            "minecraft:white_bed", "minecraft:orange_bed", "minecraft:magenta_bed",
            "minecraft:light_blue_bed", "minecraft:yellow_bed", "minecraft:lime_bed",
            "minecraft:pink_bed", "minecraft:gray_bed", "minecraft:light_gray_bed",
            "minecraft:cyan_bed", "minecraft:purple_bed", "minecraft:blue_bed",
            "minecraft:brown_bed", "minecraft:green_bed", "minecraft:red_bed", "minecraft:black_bed");
    /**
     * Handle for the blacklist as read from the file, seeded with the default list above, which
     * also names each of the sixteen bed colors. Entries are registry ID strings. The spec checks
     * only that each element is a String, so a misspelled ID is accepted. This class only holds
     * the list, and the code that breaks blocks has to consult it.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> BLOCK_BLACKLIST;

    /** 3.3① 重力碾压可压碎的"坚硬方块"白名单 */
    public static final List<String> CRUSH_WHITELIST_DEFAULT = Arrays.asList(
            "minecraft:obsidian", "minecraft:iron_block", "minecraft:polished_andesite",
            "minecraft:deepslate", "minecraft:cobbled_deepslate", "minecraft:stone",
            "minecraft:cobblestone", "minecraft:andesite", "minecraft:diorite", "minecraft:granite");
    /**
     * Handle for the crush whitelist, seeded with the default above and validated only as a list
     * of Strings.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> CRUSH_WHITELIST;

    /** 金属飞弹可击碎的"软方块"白名单 */
    public static final List<String> METAL_BREAKABLE_DEFAULT = Arrays.asList(
            "minecraft:dirt", "minecraft:grass_block", "minecraft:sand", "minecraft:gravel",
            "minecraft:snow_block", "minecraft:oak_log", "minecraft:oak_planks",
            "minecraft:spruce_log", "minecraft:spruce_planks", "minecraft:birch_log",
            "minecraft:birch_planks", "minecraft:clay", "minecraft:soul_sand");
    /**
     * Handle for the metal missile's breakable-block list, seeded with the default above and
     * validated the same way.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> METAL_BREAKABLE;

    static {
        // Opens the top-level hajimi section. Base stats sit directly under it, and huff and
        // affection are nested inside it, so keys read like hajimi.health and hajimi.huff.damage.
        B.push("hajimi");
        HAJIMI_HEALTH = B.comment("§基础 血量20").defineInRange("health", 20.0, 1, 1024);
        HAJIMI_SPEED = B.comment("§基础 移速0.32").defineInRange("moveSpeed", 0.32, 0.0, 2.0);
        HAJIMI_ATTACK = B.comment("§基础 近战4").defineInRange("attack", 4.0, 0.0, 200.0);
        HAJIMI_ARMOR = B.comment("§基础 护甲2").defineInRange("armor", 2.0, 0.0, 100.0);
        HAJIMI_KB_RESIST = B.comment("§基础 击退抗0.2").defineInRange("knockbackResist", 0.2, 0.0, 1.0);
        HAJIMI_FLUFF_CHANCE = B.comment("§基础 绒毛掉落30%").defineInRange("fluffDropChance", 0.3, 0.0, 1.0);

        // Keys here resolve to hajimi.huff.*. Short names such as damage and cooldown are reused
        // in other sections without conflict because the paths differ.
        B.push("huff");
        HUFF_DAMAGE = B.comment("1.1 哈气伤害6").defineInRange("damage", 6.0, 0.0, 200.0);
        HUFF_RANGE = B.comment("1.1 射程4格").defineInRange("range", 4.0, 0.0, 64.0);
        HUFF_ANGLE = B.comment("1.1 前方扇形角度60°").defineInRange("angle", 60, 1, 360);
        HUFF_COOLDOWN = B.comment("1.1 冷却60tick(3s)").defineInRange("cooldown", 60, 0, 1200);
        HUFF_KB_VERTICAL = B.comment("1.1 垂直击飞0.85").defineInRange("kbVertical", 0.85, 0.0, 5.0);
        HUFF_KB_HORIZONTAL = B.comment("1.1 水平击退1.6").defineInRange("kbHorizontal", 1.6, 0.0, 10.0);
        HUFF_KB_MIN = B.comment("1.1 最低位移0.5格").defineInRange("kbMin", 0.5, 0.0, 5.0);
        HUFF_DEBUFF_TICKS = B.comment("1.1 哈气debuff 3s=60tick").defineInRange("debuffTicks", 60, 0, 1200);
        HUFF_SUFF_DMG = B.comment("1.1 窒息每0.5s 1点").defineInRange("suffocationDamage", 1.0, 0.0, 100.0);
        HUFF_SUFF_INTERVAL = B.comment("1.1 窒息间隔10tick").defineInRange("suffocationInterval", 10, 1, 200);
        HUFF_SUFF_ENABLED = B.comment("1.1 窒息伤害开关").define("suffocationEnabled", true);
        HUFF_BLUR_ENABLED = B.comment("1.1 视野模糊开关").define("blurEnabled", true);
        B.pop();

        // Nested under hajimi like huff. The pop just before closed huff, so this is a sibling of
        // huff rather than a child.
        B.push("affection");
        AFFECT_FEED = B.comment("1.2 喂食亲密+5").defineInRange("feedGain", 5, 0, 100);
        AFFECT_HURT = B.comment("1.2 被打亲密-3").defineInRange("hurtLoss", 3, 0, 100);
        AFFECT_FOLLOW = B.comment("1.2 ≥60跟随玩家").defineInRange("followThreshold", 60, 0, 100);
        AFFECT_BONUS = B.comment("1.2 ≥90哈气强化").defineInRange("bonusThreshold", 90, 0, 100);
        AFFECT_BONUS_DMG = B.comment("1.2 哈气伤害+2").defineInRange("bonusDamage", 2.0, 0.0, 50.0);
        AFFECT_BONUS_CD = B.comment("1.2 冷却-1s(20tick)").defineInRange("bonusCooldownReduce", 20, 0, 120);
        ROLL_DODGE_CHANCE = B.comment("1.2 打滚闪避8%").defineInRange("rollDodgeChance", 0.08, 0.0, 1.0);
        ROLL_DISTANCE = B.comment("1.2 翻滚1.5格").defineInRange("rollDistance", 1.5, 0.0, 8.0);
        PURR_INTERVAL = B.comment("1.2 呼噜治疗每10s=200tick").defineInRange("purrInterval", 200, 20, 1200);
        PURR_HEAL = B.comment("1.2 呼噜回1血").defineInRange("purrHeal", 1.0, 0.0, 20.0);
        B.pop();
        // The second pop closes hajimi itself. Without it, fire_hajimi and every later section
        // would nest under hajimi and all their paths would change.
        B.pop();

        // A top-level section. Its health and attack keys repeat names from hajimi but live at a
        // different path.
        B.push("fire_hajimi");
        FIRE_HEALTH = B.comment("§2 血30").defineInRange("health", 30.0, 1, 1024);
        FIRE_ATTACK = B.comment("§2 攻7").defineInRange("attack", 7.0, 0.0, 200.0);
        FIRE_TRACE_SECONDS = B.comment("§2 火痕2s").defineInRange("fireTraceSeconds", 2.0, 0.0, 30.0);

        B.push("rebirth");
        REBIRTH_HEAL_RATIO = B.comment("2.1 复活50%血").defineInRange("healRatio", 0.5, 0.0, 1.0);
        REBIRTH_INVULN = B.comment("2.1 无敌3s=60tick").defineInRange("invulnTicks", 60, 0, 600);
        REBIRTH_WAVE_RADIUS = B.comment("2.1 冲击波半径4").defineInRange("waveRadius", 4.0, 0.0, 32.0);
        REBIRTH_WAVE_DMG = B.comment("2.1 冲击波8火伤").defineInRange("waveDamage", 8.0, 0.0, 200.0);
        REBIRTH_WAVE_KB = B.comment("2.1 冲击波1.5击退").defineInRange("waveKnockback", 1.5, 0.0, 10.0);
        REBIRTH_IGNITE = B.comment("2.1 点燃3s").defineInRange("igniteSeconds", 3, 0, 60);
        REBIRTH_RESET_DIM = B.comment("2.1 待确认A:跨维度重置(默认false永久一次)").define("resetOnDimensionChange", false);
        B.pop();

        // The two pops that follow close skills and then fire_hajimi, returning to the top level.
        B.push("skills");
        FLAME_BREATH_CD = B.comment("2.2 烈焰吐息冷却6s=120tick").defineInRange("flameBreathCooldown", 120, 0, 1200);
        FLAME_BREATH_RANGE = B.comment("2.2 前方5格").defineInRange("flameBreathRange", 5.0, 0.0, 32.0);
        FLAME_BREATH_DMG = B.comment("2.2 吐息4伤").defineInRange("flameBreathDamage", 4.0, 0.0, 200.0);
        FLAME_BREATH_IGNITE = B.comment("2.2 点燃4s").defineInRange("flameBreathIgnite", 4, 0, 60);
        LAVA_ROLL_HP = B.comment("2.2 <30%血触发").defineInRange("lavaRollHp", 0.3, 0.0, 1.0);
        LAVA_ROLL_CHANCE = B.comment("2.2 25%翻滚").defineInRange("lavaRollChance", 0.25, 0.0, 1.0);
        LAVA_ROLL_BURN = B.comment("2.2 3x3燃烧5s").defineInRange("lavaRollBurn", 5, 0, 60);
        B.pop();
        B.pop();

        // Opens cosmic_hajimi. The three frost and ice keys sit directly in it, and each skill
        // opens and closes its own subsection before the pop at the end closes cosmic_hajimi.
        B.push("cosmic_hajimi");
        COSMIC_ICE_SCHEME1 = B.comment("3.2 待确认B:冰雪方案1(true=免疫冰冻+宇宙寒霜)").define("iceScheme1", true);
        COSMIC_FROST_BONUS = B.comment("3.2 宇宙寒霜伤害+30%").defineInRange("frostDamageBonus", 0.30, 0.0, 5.0);
        COSMIC_FROST_PIERCE = B.comment("3.2 宇宙寒霜无视50%护甲").defineInRange("frostArmorPierce", 0.50, 0.0, 1.0);

        B.push("gravity_crush");
        CRUSH_CHANCE = B.comment("3.3① 重力碾压3%").defineInRange("chance", 0.03, 0.0, 1.0);
        CRUSH_COOLDOWN = B.comment("3.3① 每5s最多1次=100tick").defineInRange("cooldown", 100, 0, 1200);
        CRUSH_DMG_PER_HIT = B.comment("3.3① 每段8点").defineInRange("damagePerHit", 8.0, 0.0, 200.0);
        CRUSH_HITS = B.comment("3.3① 3段").defineInRange("hits", 3, 1, 20);
        CRUSH_INTERVAL = B.comment("3.3① 间隔10tick").defineInRange("interval", 10, 1, 200);
        CRUSH_ARMOR_PIERCE = B.comment("3.3① 无视护甲30%").defineInRange("armorPierce", 0.30, 0.0, 1.0);
        CRUSH_MAX_BLOCKS = B.comment("3.3① 每次最多破6块").defineInRange("maxBlocks", 6, 0, 64);
        B.pop();

        B.push("combo_claws");
        COMBO_CHANCE = B.comment("3.3② 连爪30%").defineInRange("chance", 0.30, 0.0, 1.0);
        COMBO_HITS = B.comment("3.3② 5段").defineInRange("hits", 5, 1, 20);
        COMBO_INTERVAL = B.comment("3.3② 间隔6tick").defineInRange("interval", 6, 1, 200);
        COMBO_DMG_PER_HIT = B.comment("3.3② 每段5点").defineInRange("damagePerHit", 5.0, 0.0, 200.0);
        COMBO_KB = B.comment("3.3② 0.6击退").defineInRange("knockback", 0.6, 0.0, 10.0);
        COMBO_FROST_TICKS = B.comment("3.3② 寒冰2s=40tick").defineInRange("frostTicks", 40, 0, 600);
        B.pop();

        B.push("parry");
        PARRY_CHANCE = B.comment("3.3③ 格挡20%").defineInRange("chance", 0.20, 0.0, 1.0);
        PARRY_REDUCTION = B.comment("3.3③ 减伤70%").defineInRange("reduction", 0.70, 0.0, 1.0);
        PARRY_COOLDOWN = B.comment("3.3③ 冷却2s=40tick").defineInRange("cooldown", 40, 0, 600);
        PARRY_STUN = B.comment("3.3③ 眩晕0.5s=10tick").defineInRange("stunTicks", 10, 0, 200);
        PARRY_KB = B.comment("3.3③ 弹开1格").defineInRange("knockback", 1.0, 0.0, 10.0);
        B.pop();

        B.push("dodge");
        // Its upper bound of 0.20 equals the maxChance default.
        COSMIC_DODGE_CHANCE = B.comment("3.3④ 躲闪12%").defineInRange("chance", 0.12, 0.0, 0.20);
        COSMIC_DODGE_MAX = B.comment("3.3④ 上限20%").defineInRange("maxChance", 0.20, 0.0, 1.0);
        COSMIC_DODGE_DIST = B.comment("3.3④ 位移1.5格").defineInRange("distance", 1.5, 0.0, 8.0);
        B.pop();

        B.push("golden_apple");
        GAPPLE_RANGE = B.comment("3.3⑤ ≤6格").defineInRange("range", 6.0, 0.0, 32.0);
        GAPPLE_SIT_TIMEOUT = B.comment("3.3⑤ 坐姿超时10min=12000tick").defineInRange("sitTimeout", 12000, 200, 72000);
        GAPPLE_EAT_DELAY = B.comment("3.3⑤ 坐下1s后吃=20tick").defineInRange("eatDelay", 20, 0, 200);
        GAPPLE_EAT_DUR = B.comment("3.3⑤ 进食2s=40tick").defineInRange("eatDuration", 40, 0, 400);
        GAPPLE_BUFF_TICKS = B.comment("3.3⑤ 强化10s=200tick").defineInRange("buffTicks", 200, 0, 1200);
        GAPPLE_BUFF_ATK = B.comment("3.3⑤ 攻击+2").defineInRange("buffAttack", 2.0, 0.0, 50.0);
        GAPPLE_BUFF_SPEED = B.comment("3.3⑤ 移速+10%").defineInRange("buffSpeed", 0.1, 0.0, 2.0);
        B.pop();

        B.push("overload");
        OVERLOAD_HP = B.comment("3.3⑥ <40%触发").defineInRange("hpThreshold", 0.40, 0.0, 1.0);
        OVERLOAD_HYSTERESIS = B.comment("3.3⑥ 回到50%解除(迟滞防抖)").defineInRange("hysteresis", 0.50, 0.0, 1.0);
        OVERLOAD_ATK_BONUS = B.comment("3.3⑥ 攻击+50%").defineInRange("attackBonus", 0.5, 0.0, 5.0);
        OVERLOAD_SPD_BONUS = B.comment("3.3⑥ 攻速+30%").defineInRange("attackSpeedBonus", 0.3, 0.0, 5.0);
        OVERLOAD_CRUSH_BONUS = B.comment("3.3⑥ 碾压概率+5%").defineInRange("crushChanceBonus", 0.05, 0.0, 1.0);
        OVERLOAD_COMBO_BONUS = B.comment("3.3⑥ 连爪概率+10%").defineInRange("comboChanceBonus", 0.10, 0.0, 1.0);
        B.pop();

        B.push("dash");
        DASH_MIN_RANGE = B.comment("3.3⑦ 最近6格").defineInRange("minRange", 6.0, 0.0, 64.0);
        DASH_MAX_RANGE = B.comment("3.3⑦ 最远16格").defineInRange("maxRange", 16.0, 0.0, 128.0);
        DASH_COOLDOWN = B.comment("3.3⑦ 8s=160tick").defineInRange("cooldown", 160, 0, 1200);
        DASH_CHARGE = B.comment("3.3⑦ 蓄力6tick").defineInRange("chargeTicks", 6, 0, 60);
        DASH_DAMAGE = B.comment("3.3⑦ 12点").defineInRange("damage", 12.0, 0.0, 200.0);
        DASH_KB = B.comment("3.3⑦ 击退2格").defineInRange("knockback", 2.0, 0.0, 10.0);
        DASH_LAUNCH = B.comment("3.3⑦ 顶飞+1.0").defineInRange("launchVertical", 1.0, 0.0, 5.0);
        DASH_FROST = B.comment("3.3⑦ 寒冰3s").defineInRange("frostSeconds", 3, 0, 60);
        DASH_DISTANCE = B.comment("3.3⑦ 固定前进4格").defineInRange("distance", 4, 1, 16);
        B.pop();
        B.pop();

        // Opens projectile. The shared speed, stack, cooldown and range keys sit directly in it,
        // and each bolt type gets a nested subsection.
        B.push("projectile");
        PROJ_SPEED_MIN = B.comment("通用 蓄力初速下限8").defineInRange("speedMin", 8.0, 1.0, 40.0);
        PROJ_SPEED_MAX = B.comment("通用 蓄力初速上限20").defineInRange("speedMax", 20.0, 1.0, 60.0);
        PROJ_STACK = B.comment("通用 堆叠16").defineInRange("stackLimit", 16, 1, 64);
        PROJ_COOLDOWN = B.comment("通用 冷却10tick").defineInRange("useCooldown", 10, 0, 200);
        PROJ_RANGE_MIN = B.comment("通用 射程下限24").defineInRange("rangeMin", 24.0, 1.0, 128.0);
        PROJ_RANGE_MAX = B.comment("通用 射程上限40").defineInRange("rangeMax", 40.0, 1.0, 256.0);

        B.push("ice_bolt");
        ICE_DMG = B.comment("冰弹伤害16").defineInRange("damage", 16.0, 0.0, 500.0);
        ICE_FROST = B.comment("冰弹寒冰3s").defineInRange("frostSeconds", 3, 0, 60);
        ICE_AREA = B.comment("冰弹2x2冰面").defineInRange("iceArea", 2, 1, 8);
        ICE_AREA_TICKS = B.comment("冰面持续5s=100tick").defineInRange("iceAreaTicks", 100, 0, 1200);
        B.pop();

        B.push("metal_missile");
        METAL_DMG = B.comment("金属飞弹29纯物理").defineInRange("damage", 29.0, 0.0, 500.0);
        METAL_EXP_RADIUS = B.comment("爆炸半径1.5").defineInRange("explosionRadius", 1.5, 0.0, 16.0);
        METAL_EXP_DMG = B.comment("爆炸伤害4").defineInRange("explosionDamage", 4.0, 0.0, 200.0);
        METAL_EXP_BREAK = B.comment("爆炸是否破坏方块(默认否)").define("explosionBreakBlocks", false);
        B.pop();

        B.push("lightning_bolt");
        LIGHT_DMG = B.comment("闪电光弹23").defineInRange("damage", 23.0, 0.0, 500.0);
        LIGHT_EXTRA = B.comment("落雷额外5").defineInRange("lightningExtra", 5.0, 0.0, 200.0);
        LIGHT_PARALYSIS = B.comment("麻痹3s").defineInRange("paralysisSeconds", 3, 0, 60);
        LIGHT_WITHER = B.comment("凋零I 5s").defineInRange("witherSeconds", 5, 0, 60);
        LIGHT_CRIT_CHANCE = B.comment("暴击20%").defineInRange("critChance", 0.20, 0.0, 1.0);
        // The lower bound of 1.0 keeps the crit multiplier from reducing damage.
        LIGHT_CRIT_MULT = B.comment("暴击x1.5").defineInRange("critMultiplier", 1.5, 1.0, 10.0);
        LIGHT_CHAIN_RANGE = B.comment("连锁3格").defineInRange("chainRange", 3.0, 0.0, 32.0);
        LIGHT_CHAIN_RATIO = B.comment("连锁40%伤害").defineInRange("chainRatio", 0.40, 0.0, 1.0);
        B.pop();

        B.push("cosmic_bolt");
        COSMIC_BOLT_DMG = B.comment("宇宙光弹50").defineInRange("damage", 50.0, 0.0, 1000.0);
        COSMIC_BOLT_KB = B.comment("5格击退").defineInRange("knockback", 5.0, 0.0, 20.0);
        COSMIC_BOLT_EXP = B.comment("3x3爆炸").defineInRange("explosionArea", 3, 1, 8);
        COSMIC_BOLT_EXP_DMG = B.comment("爆炸10点").defineInRange("explosionDamage", 10.0, 0.0, 500.0);
        COSMIC_BOLT_BREAK = B.comment("爆炸破坏方块(默认是)").define("explosionBreakBlocks", true);
        COSMIC_BOLT_PARA = B.comment("麻痹3s").defineInRange("paralysisSeconds", 3, 0, 60);
        COSMIC_BOLT_FROST = B.comment("寒冰3s").defineInRange("frostSeconds", 3, 0, 60);
        B.pop();

        // Opens extra, nested inside projectile. All of its bolt types share this single flat
        // section, so each key carries its own prefix (poison, lava, snow, thunder and so on) to
        // stay unique.
        B.push("extra");
        POISON_DMG = B.comment("毒雾弹8").defineInRange("poisonDamage", 8.0, 0.0, 500.0);
        // An amplifier, not a level.
        POISON_AMP = B.comment("中毒II(amplifier=1)").defineInRange("poisonAmplifier", 1, 0, 10);
        POISON_SECONDS = B.comment("中毒5s").defineInRange("poisonSeconds", 5, 0, 60);
        POISON_CLOUD_R = B.comment("毒云半径3").defineInRange("poisonCloudRadius", 3.0, 0.0, 16.0);
        POISON_CLOUD_TICKS = B.comment("毒云6s=120tick").defineInRange("poisonCloudTicks", 120, 0, 1200);
        POISON_CLOUD_DPS = B.comment("毒云2点/s").defineInRange("poisonCloudDps", 2.0, 0.0, 100.0);

        LAVA_BOLT_DMG = B.comment("熔岩弹14").defineInRange("lavaDamage", 14.0, 0.0, 500.0);
        LAVA_BOLT_IGNITE = B.comment("点燃6s").defineInRange("lavaIgnite", 6, 0, 60);
        LAVA_BOLT_SPAWN = B.comment("生成熔岩源").define("lavaSpawnSource", true);
        LAVA_BOLT_TICKS = B.comment("熔岩5s后消失=100tick").defineInRange("lavaTicks", 100, 0, 1200);

        SNOW_DMG = B.comment("雪暴弹10").defineInRange("snowDamage", 10.0, 0.0, 500.0);
        SNOW_FREEZE = B.comment("冰冻2s").defineInRange("snowFreeze", 2, 0, 60);
        SNOW_RADIUS = B.comment("雪暴半径4").defineInRange("snowRadius", 4.0, 0.0, 16.0);
        SNOW_TICKS = B.comment("雪暴4s=80tick").defineInRange("snowTicks", 80, 0, 1200);
        SNOW_SLOW = B.comment("减速50%").defineInRange("snowSlow", 0.5, 0.0, 1.0);

        THUNDER_DMG = B.comment("雷链弹12").defineInRange("thunderDamage", 12.0, 0.0, 500.0);
        THUNDER_TARGETS = B.comment("连锁3目标").defineInRange("thunderTargets", 3, 0, 16);
        THUNDER_DECAY = B.comment("每次衰减30%").defineInRange("thunderDecay", 0.30, 0.0, 1.0);

        QUAKE_DMG = B.comment("震地弹18").defineInRange("quakeDamage", 18.0, 0.0, 500.0);
        QUAKE_RADIUS = B.comment("冲击波半径4").defineInRange("quakeRadius", 4.0, 0.0, 16.0);
        QUAKE_KB = B.comment("击退1.5").defineInRange("quakeKnockback", 1.5, 0.0, 10.0);
        QUAKE_STUN = B.comment("眩晕1s").defineInRange("quakeStun", 1, 0, 60);

        HOOK_PULL = B.comment("引力钩拉3格").defineInRange("hookPull", 3.0, 0.0, 16.0);
        HOOK_BOSS_IMMUNE = B.comment("引力钩对Boss免疫").define("hookBossImmune", true);

        PURIFY_DMG = B.comment("净化弹5").defineInRange("purifyDamage", 5.0, 0.0, 500.0);
        PURIFY_HEAL = B.comment("净化回4血").defineInRange("purifyHeal", 4.0, 0.0, 100.0);

        FLICKER_COOLDOWN = B.comment("末影闪烁15s=300tick").defineInRange("flickerCooldown", 300, 0, 1200);

        HEAL_BOLT_AMOUNT = B.comment("治疗弹回8血").defineInRange("healAmount", 8.0, 0.0, 100.0);
        HEAL_BOLT_REGEN = B.comment("再生5s").defineInRange("healRegen", 5, 0, 60);

        TRACKING_DMG = B.comment("追踪弹14").defineInRange("trackingDamage", 14.0, 0.0, 500.0);
        TRACKING_TURNS = B.comment("最多3次转向").defineInRange("trackingTurns", 3, 0, 20);
        // This pop closes extra, and the next one closes projectile, returning to the top level
        // before blackhole.
        B.pop();
        B.pop();

        // A top-level section independent of the creature and projectile settings.
        B.push("blackhole");
        BH_INIT_RADIUS = B.comment("初始半径1.5格").defineInRange("initRadius", 1.5, 0.1, 16.0);
        BH_MAX_RADIUS = B.comment("上限5格").defineInRange("maxRadius", 5.0, 0.1, 32.0);
        BH_DURATION = B.comment("持续20s=400tick").defineInRange("duration", 400, 20, 6000);
        BH_BASE_DPS = B.comment("基础3点/s").defineInRange("baseDps", 3.0, 0.0, 200.0);
        // Bounded 1.0..8.0, so each step never shrinks the multiplier.
        BH_MULT_STEP = B.comment("每档倍率x2").defineInRange("multiplierStep", 2.0, 1.0, 8.0);
        BH_MULT_INTERVAL = B.comment("每2s=40tick升档").defineInRange("multiplierInterval", 40, 1, 600);
        BH_MAX_MULT = B.comment("倍率上限x32").defineInRange("maxMultiplier", 32.0, 1.0, 1024.0);
        BH_ACCUM_CAP = B.comment("累计10s=200tick封顶").defineInRange("accumulateCap", 200, 0, 6000);
        BH_COLLAPSE_DMG = B.comment("坍缩爆炸12").defineInRange("collapseDamage", 12.0, 0.0, 500.0);
        BH_CULL_DISTANCE = B.comment(">64格不Tick").defineInRange("cullDistance", 64.0, 1.0, 256.0);
        BH_MAX_BLOCKS_TICK = B.comment("每tick破坏方块限流").defineInRange("maxBlocksPerTick", 8, 0, 64);
        B.pop();

        // ---- 护栏：黑名单 + 两个白名单 ----
        B.push("blocks");
        // defineList with the instanceof String check rejects non-string elements, while any
        // string content is accepted. The blocks section is top-level, so the paths are
        // blocks.blacklist, blocks.crushWhitelist and blocks.metalBreakable.
        BLOCK_BLACKLIST = B.comment("硬编码黑名单:任何破坏/吞噬都不得触及").defineList(
                "blacklist", BLOCK_BLACKLIST_DEFAULT, o -> o instanceof String);
        CRUSH_WHITELIST = B.comment("3.3① 重力碾压可压碎的坚硬方块白名单").defineList(
                "crushWhitelist", CRUSH_WHITELIST_DEFAULT, o -> o instanceof String);
        METAL_BREAKABLE = B.comment("金属飞弹可击碎的软方块白名单").defineList(
                "metalBreakable", METAL_BREAKABLE_DEFAULT, o -> o instanceof String);
        B.pop();

        // Must come last. Only values defined before this call are part of SPEC, and SPEC stays
        // unassigned until it runs.
        SPEC = B.build();
    }

    /**
     * Private so the class serves only as a holder of static handles.
     */
    private HajimiConfig() {
    }
}
