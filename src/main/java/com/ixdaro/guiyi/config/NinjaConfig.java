/*
 * Declares one Forge config spec and fills it when the class loads, grouping the keys into the
 * sections ai, balance, weixin_sword, weixin_bow, blank_pickaxe and spawn. Each public static
 * field is a handle returned by a define call in the static block. SPEC is built only after every
 * handle is assigned, so the handles and the spec always come from the same builder. Other code
 * reads a value through its handle. Forge fills those values only once the spec has been
 * registered and its file loaded.
 */
package com.ixdaro.guiyi.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 配置：AI 接口与各项平衡性数值。
 */
public class NinjaConfig {

    /**
     * Final and assigned exactly once, at the end of the static block, after every define call; a
     * key defined after build would not be part of it.
     */
    public static final ForgeConfigSpec SPEC;

    // ================= AI =================
    public static ForgeConfigSpec.BooleanValue AI_ENABLED;
    /**
     * Read together with AI_ENABLED; the key comment says offline mode makes the AI switch count
     * as off.
     */
    public static ForgeConfigSpec.BooleanValue OFFLINE_AUTO;
    /**
     * Default is a loopback address, so a fresh config talks to a server on the same machine.
     */
    public static ForgeConfigSpec.ConfigValue<String> AI_URL;
    public static ForgeConfigSpec.ConfigValue<String> AI_KEY;
    public static ForgeConfigSpec.ConfigValue<String> AI_MODEL;
    /**
     * At Minecraft's 20 ticks per second, the default of 3 is 0.15 s per step, and the allowed 1
     * to 40 spans 0.05 s to 2 s.
     */
    public static ForgeConfigSpec.IntValue AI_STEP_TICKS;
    public static ForgeConfigSpec.IntValue AI_MAX_TOKENS;

    // ================= 平衡 =================
    public static ForgeConfigSpec.DoubleValue MAX_HEALTH;
    public static ForgeConfigSpec.DoubleValue HEAL_PER_SEC;
    public static ForgeConfigSpec.DoubleValue NORMAL_DAMAGE;
    public static ForgeConfigSpec.DoubleValue BLOCK_CHANCE;
    public static ForgeConfigSpec.DoubleValue GUARD_CHANCE;

    /**
     * A fraction of health, not points; at the default max health of 180 the default 0.2 works out
     * to 36 points.
     */
    public static ForgeConfigSpec.DoubleValue LOW_HP_RATIO;     // 低于该血量比例触发大招
    /**
     * According to the key comments, the defaults of 30 shots at 2 ticks apart make a volley of
     * about 60 ticks, or 3 seconds.
     */
    public static ForgeConfigSpec.IntValue ULTIMATE_SHOTS;      // 一次大招发射的剑气数量

    public static ForgeConfigSpec.IntValue SHOT_INTERVAL;
    public static ForgeConfigSpec.DoubleValue QI_DAMAGE;
    public static ForgeConfigSpec.DoubleValue BURST_DAMAGE;
    public static ForgeConfigSpec.IntValue RIFT_STACKS_TO_KILL; // 时间裂缝叠多少层秒杀

    /**
     * 240 ticks is 12 seconds; the floor of 20 keeps at least one second between ultimates.
     */
    public static ForgeConfigSpec.IntValue ULT_COOLDOWN_TICKS;
    /**
     * Range 0.05 to 1.0, so this setting can slow nearby mobs but never speed them up.
     */
    public static ForgeConfigSpec.DoubleValue TIME_SLOW_FACTOR; // 大招期间周围生物速度倍率

    // ================= 维新之刃 =================
    public static ForgeConfigSpec.IntValue SWORD_CHARGE_FULL_TICKS;
    public static ForgeConfigSpec.DoubleValue STAR_BULLET_DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAR_BULLET_EXPLODE_DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAR_BULLET_KNOCKBACK;
    public static ForgeConfigSpec.DoubleValue STAR_BULLET_RADIUS;

    // ================= 滞空时停 =================
    public static ForgeConfigSpec.IntValue TIMESTOP_DURATION_TICKS;
    /**
     * Default 600 ticks is 30 seconds, against a default duration of 200 ticks (10 seconds).
     */
    public static ForgeConfigSpec.IntValue TIMESTOP_COOLDOWN_TICKS;
    public static ForgeConfigSpec.DoubleValue TIMESTOP_RADIUS;
    public static ForgeConfigSpec.IntValue TIMESTOP_MAX_HP_BONUS; // 时停期间玩家额外最大生命值（点）

    // ================= 维新之剑削弱 =================
    public static ForgeConfigSpec.IntValue SWORD_COMBO_HITS;          // 连击几次触发
    public static ForgeConfigSpec.DoubleValue SWORD_COMBO_DRAIN;      // 连击扣最大生命比例
    public static ForgeConfigSpec.DoubleValue SWORD_JUMP_HP_DRAIN;    // 跳起普攻附加扣血比例

    // ================= 维新之弓 =================
    public static ForgeConfigSpec.DoubleValue BOW_BASE_DAMAGE;
    /**
     * Range 0 to 1, a fraction of armor ignored, so 0.3 means 30%.
     */
    public static ForgeConfigSpec.DoubleValue BOW_ARMOR_PIERCE;       // 0~1
    public static ForgeConfigSpec.IntValue BOW_COMBO_TO_EXECUTE;      // 几连击触发扣最大生命值
    public static ForgeConfigSpec.DoubleValue BOW_COMBO_HP_DRAIN;     // 连击满后扣除目标最大生命值比例
    public static ForgeConfigSpec.IntValue BOW_FLYING_SWORD_CHARGE_TICKS; // 蓄力多少刻发射光灵飞剑
    public static ForgeConfigSpec.DoubleValue FLYING_SWORD_DAMAGE;         // 光灵飞剑本体伤害
    public static ForgeConfigSpec.DoubleValue FLYING_SWORD_THUNDER_DAMAGE; // 雷霆伤害
    public static ForgeConfigSpec.DoubleValue FLYING_SWORD_ATTACK_DAMAGE;  // 破坏岩土方块用攻击力
    public static ForgeConfigSpec.DoubleValue FLYING_SWORD_RADIUS;         // 冰冻/雷霆波范围半径

    // ================= 空白之稿 =================
    public static ForgeConfigSpec.DoubleValue PICKAXE_SPEED_MULTIPLIER;
    public static ForgeConfigSpec.IntValue PICKAXE_SMASH_COOLDOWN_TICKS;
    public static ForgeConfigSpec.DoubleValue PICKAXE_SMASH_DAMAGE;

    // ================= 忍者自然生成 =================
    public static ForgeConfigSpec.DoubleValue ICE_KEEP_CHANCE;
    public static ForgeConfigSpec.DoubleValue OTHER_KEEP_CHANCE;

    static {
        // A single builder holds a section stack; every define between a push and its matching pop
        // gets that section as a path prefix in the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("ai");
        // define returns a handle, not the value, so later edits to the file can change what the
        // handle reports without reassigning the field.
        AI_ENABLED = b.comment("是否允许大模型接管操控忍者（离线模式下自动视为关闭）")
                .define("enabled", true);
        OFFLINE_AUTO = b.comment("断网时自动进入离线模式：不加载 AI 模块，忍者仅用本地 AI 正常游玩，不会卡退/黑屏")
                .define("offlineAuto", true);
        AI_URL = b.comment("OpenAI 兼容的对话补全接口地址（默认本地 LM Studio）")
                .define("apiUrl", "http://127.0.0.1:1234/v1/chat/completions");
        AI_KEY = b.comment("API Key（保存在服务端配置，不会下发给其他玩家；本地 LM Studio 可留空）")
                .define("apiKey", "");
        AI_MODEL = b.comment("模型名称，默认本地 qwen/qwen3-vl-8b")
                .define("model", "qwen/qwen3-vl-8b");
        AI_STEP_TICKS = b.comment("AI 动作队列每多少刻执行一步（越小越灵敏）")
                .defineInRange("actionStepTicks", 3, 1, 40);
        AI_MAX_TOKENS = b.comment("单次请求最大 token")
                .defineInRange("maxTokens", 600, 64, 4096);
        b.pop();

        b.push("balance");
        // Health is in points, two per heart, so 180 points is 90 hearts and the 20-point floor is
        // the vanilla 10 hearts.
        MAX_HEALTH = b.comment("最大生命值（180 点 = 90 颗心）")
                .defineInRange("maxHealth", 180.0, 20.0, 2000.0);
        HEAL_PER_SEC = b.comment("每秒自动回血点数")
                .defineInRange("healPerSecond", 1.0, 0.0, 50.0);
        NORMAL_DAMAGE = b.comment("普通攻击一次的伤害")
                .defineInRange("normalDamage", 15.0, 1.0, 1000.0);
        BLOCK_CHANCE = b.comment("格挡普通攻击的概率")
                .defineInRange("blockChance", 0.5, 0.0, 1.0);
        GUARD_CHANCE = b.comment("持刀格挡成功率（提高后：用刀横在胸前挡下攻击）")
                .defineInRange("guardChance", 0.75, 0.0, 1.0);

        // The floor is 0.05, not 0, so the trigger threshold cannot be set to zero.
        LOW_HP_RATIO = b.comment("低于该血量比例触发大招（0.2=20%）")
                .defineInRange("lowHpRatio", 0.2, 0.05, 1.0);
        ULTIMATE_SHOTS = b.comment("一次大招连续发射的剑气数量")
                .defineInRange("ultimateShots", 30, 1, 200);
        SHOT_INTERVAL = b.comment("每两道剑气之间间隔的刻数")
                .defineInRange("shotInterval", 2, 1, 20);
        QI_DAMAGE = b.comment("单道剑气伤害")
                .defineInRange("qiDamage", 5.0, 0.5, 100.0);
        BURST_DAMAGE = b.comment("时间爆裂对周围生物的伤害")
                .defineInRange("burstDamage", 10.0, 0.0, 500.0);
        RIFT_STACKS_TO_KILL = b.comment("时间裂缝叠到多少层直接秒杀")
                .defineInRange("riftStacksToKill", 10, 1, 200);
        ULT_COOLDOWN_TICKS = b.comment("大招冷却刻数，避免连续触发")
                .defineInRange("ultCooldownTicks", 240, 20, 6000);
        TIME_SLOW_FACTOR = b.comment("大招期间周围生物速度倍率（越小越慢，0.25=时间减缓到1/4）")
                .defineInRange("timeSlowFactor", 0.25, 0.05, 1.0);
        b.pop();

        // The timestop and sword-combo keys below are also defined before this section is popped,
        // so their file paths are weixin_sword.timestop* and weixin_sword.sword*, not separate
        // sections.
        b.push("weixin_sword");
        SWORD_CHARGE_FULL_TICKS = b.comment("维新之刃蓄力多少刻算满蓄力（发射维星光弹）；短于该值发射普通剑气")
                .defineInRange("chargeFullTicks", 30, 10, 200);
        STAR_BULLET_DAMAGE = b.comment("维星光弹直接命中伤害")
                .defineInRange("starBulletDamage", 24.0, 1.0, 500.0);
        STAR_BULLET_EXPLODE_DAMAGE = b.comment("维星光弹爆炸冲击波伤害")
                .defineInRange("starBulletExplodeDamage", 14.0, 0.0, 500.0);
        STAR_BULLET_KNOCKBACK = b.comment("维星光弹击退强度")
                .defineInRange("starBulletKnockback", 1.4, 0.0, 10.0);
        STAR_BULLET_RADIUS = b.comment("冲击波半径（方块，5x5 即半径 2.5，这里用 3.0 覆盖 5x5）")
                .defineInRange("starBulletRadius", 3.0, 1.0, 16.0);

        TIMESTOP_DURATION_TICKS = b.comment("滞空时停大招持续刻数（200 = 10 秒）")
                .defineInRange("timestopDurationTicks", 200, 20, 1200);
        TIMESTOP_COOLDOWN_TICKS = b.comment("时停大招冷却刻数")
                .defineInRange("timestopCooldownTicks", 600, 20, 12000);
        TIMESTOP_RADIUS = b.comment("时停作用半径（方块）")
                .defineInRange("timestopRadius", 24.0, 4.0, 128.0);
        TIMESTOP_MAX_HP_BONUS = b.comment("时停期间玩家额外最大生命值（颗心 x2 = 点数，5 颗心 = 10 点）")
                .defineInRange("timestopMaxHpBonus", 10, 0, 200);

        // Minimum 2, so the combo can never trigger on a single hit.
        SWORD_COMBO_HITS = b.comment("维新之剑削弱：连击多少下触发扣血")
                .defineInRange("swordComboHits", 10, 2, 100);
        SWORD_COMBO_DRAIN = b.comment("十连击扣除目标最大生命比例（0.20 = 20%）")
                .defineInRange("swordComboDrain", 0.20, 0.0, 1.0);
        SWORD_JUMP_HP_DRAIN = b.comment("跳起普攻附加扣除目标最大生命比例（0.01 = 1%）")
                .defineInRange("swordJumpHpDrain", 0.01, 0.0, 0.5);

        // Closes weixin_sword; without it the bow keys would nest inside that section.
        b.pop();

        b.push("weixin_bow");
        BOW_BASE_DAMAGE = b.comment("维新之弓单次攻击力")
                .defineInRange("bowBaseDamage", 20.0, 1.0, 500.0);
        BOW_ARMOR_PIERCE = b.comment("维新之弓破甲比例（0.3 = 30%）")
                .defineInRange("bowArmorPierce", 0.3, 0.0, 1.0);
        BOW_COMBO_TO_EXECUTE = b.comment("连击多少下触发扣最大生命值")
                .defineInRange("bowComboToExecute", 5, 1, 50);
        BOW_COMBO_HP_DRAIN = b.comment("连击满后扣除目标最大生命值比例（0.05 = 5%）")
                .defineInRange("bowComboHpDrain", 0.05, 0.0, 1.0);
        // 100 ticks is 5 seconds of charge; the allowed range is 1 to 20 seconds.
        BOW_FLYING_SWORD_CHARGE_TICKS = b.comment("蓄力多少刻发射光灵飞剑（100 = 5 秒）")
                .defineInRange("flyingSwordChargeTicks", 100, 20, 400);
        FLYING_SWORD_DAMAGE = b.comment("光灵飞剑本体伤害")
                .defineInRange("flyingSwordDamage", 50.0, 1.0, 1000.0);
        FLYING_SWORD_THUNDER_DAMAGE = b.comment("光灵飞剑附带雷霆伤害")
                .defineInRange("flyingSwordThunderDamage", 20.0, 0.0, 1000.0);
        FLYING_SWORD_ATTACK_DAMAGE = b.comment("光灵飞剑攻击力（破坏岩土方块用）")
                .defineInRange("flyingSwordAttackDamage", 50.0, 1.0, 1000.0);
        FLYING_SWORD_RADIUS = b.comment("光灵飞剑冰冻/雷霆波及半径")
                .defineInRange("flyingSwordRadius", 4.0, 1.0, 32.0);
        b.pop();

        b.push("blank_pickaxe");
        PICKAXE_SPEED_MULTIPLIER = b.comment("空白之稿挖掘速度倍率")
                .defineInRange("pickaxeSpeedMultiplier", 3.0, 1.0, 50.0);
        PICKAXE_SMASH_DAMAGE = b.comment("滞空砸地 3x3 对生物的伤害")
                .defineInRange("pickaxeSmashDamage", 18.0, 0.0, 500.0);
        // This cooldown may be 0, unlike the other cooldowns here, whose floor is 20 ticks. It is
        // defined after the smash damage key, so it appears after that key in the file.
        PICKAXE_SMASH_COOLDOWN_TICKS = b.comment("砸地冷却刻数").defineInRange("pickaxeSmashCooldownTicks", 60, 0, 600);
        b.pop();

        b.push("spawn");
        // Probabilities in 0 to 1; at the defaults, spawns in ice or snow biomes are kept half the
        // time and others 5% of the time.
        ICE_KEEP_CHANCE = b.comment("在冰原/雪原自然生成时的保留概率（0.5=50%）")
                .defineInRange("iceKeepChance", 0.5, 0.0, 1.0);
        OTHER_KEEP_CHANCE = b.comment("在其它群系自然生成时的保留概率（很低）")
                .defineInRange("otherKeepChance", 0.05, 0.0, 1.0);
        b.pop();

        // Every push above has a matching pop before this call, so the builder's section stack is
        // back at the root when the spec is built.
        SPEC = b.build();
    }

    /**
     * Private constructor; the class holds only static handles and is never instantiated.
     */
    private NinjaConfig() {}
}
