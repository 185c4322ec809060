/*
 * Holds per-mob loot tables and spawns their drops at a position. A static initializer fills TABLE
 * through add(), which parses compact "ns:path|chance|min|max" strings into Roll records under
 * keys like "elem:fire_cat". drop() then rolls each entry of the matching list independently, adds
 * a separate crystal roll whose chance depends on the category, and gives cosmic_hajimi a fixed
 * extra drop. dropGuiyi() is a standalone fixed-plus-chance drop that does not use the table. All
 * item lookups and spawning go through ZcRules.
 */
package com.ixdaro.zerocelem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

/** 各元素猫/梗兽/热点明星的掉落表。 */
public final class ZcDrops {
    private ZcDrops() {
    }

    /**
     * One parsed table entry: item namespace and path, the chance compared against a random draw,
     * and a count range; add() guarantees max is never below min.
     */
    private static final class Roll {
        final String ns, path;
        final double chance;
        final int min, max;
        Roll(String ns, String path, double chance, int min, int max) {
            this.ns = ns;
            this.path = path;
            this.chance = chance;
            this.min = min;
            this.max = max;
        }
    }

    /** key：elem:<element>、meme:<type>、star:<type>。 */
    private static final Map<String, List<Roll>> TABLE = new HashMap<>();
    private static final double CRYSTAL_ELEM = 0.08;
    private static final double CRYSTAL_MEME = 0.03;
    private static final double CRYSTAL_STAR = 0.05;

    /** 条目格式：ns:path|概率|最少|最多。 */
    private static void add(String cap, String type, String... entries) {
        // A fresh list per call, so calling add twice for the same cap and type replaces the
        // earlier list instead of merging.
        List<Roll> list = new ArrayList<>();
        for (String s : entries) {
            try {
                // Worked example: "minecraft:snowball|0.80|1|4" splits into four fields, giving
                // namespace "minecraft", path "snowball", chance 0.8 and counts 1 to 4.
                String[] p = s.split("\\|");
                // Entries with fewer than four fields are skipped silently; extra fields after the
                // fourth are ignored.
                if (p.length < 4) {
                    continue;
                }
                // The limit of 2 splits only on the first colon, so a path that itself contains a
                // colon stays intact.
                String[] id = p[0].split(":", 2);
                // An id without a colon, such as "stick", falls back to the "minecraft" namespace
                // with the whole text as the path.
                String ns = id.length == 2 ? id[0] : "minecraft";
                String path = id.length == 2 ? id[1] : id[0];
                double chance = Double.parseDouble(p[1]);
                int min = Integer.parseInt(p[2]);
                int max = Integer.parseInt(p[3]);
                // A reversed range such as "3|1" is clamped to 3..3 rather than rejected.
                if (max < min) {
                    max = min;
                }
                // Any parse failure (bad number, etc.) throws into the catch below, so only that
                // entry is dropped and the rest still load.
                list.add(new Roll(ns, path, chance, min, max));
            } catch (Throwable ignored) {
            }
        }
        // Stored even when every entry failed, leaving an empty list that drop() treats as "no
        // table drops" while still doing the crystal roll.
        TABLE.put(cap + ":" + type, list);
    }

    static {
        // ===== 元素猫 =====
        add("elem", "fire_cat",
                "minecraft:blaze_rod|0.70|1|2", "minecraft:gunpowder|0.50|1|2",
                "minecraft:magma_cream|0.40|1|1", "minecraft:fire_charge|0.50|1|2");
        add("elem", "ice_cat",
                "minecraft:packed_ice|0.70|1|2", "minecraft:snowball|0.80|1|4",
                "minecraft:ice|0.50|1|2", "minecraft:blue_ice|0.20|1|1",
                "minecraft:diamond|0.05|1|1");
        add("elem", "metal_cat",
                "minecraft:iron_ingot|0.70|1|3", "minecraft:iron_nugget|0.80|2|6",
                "minecraft:raw_iron|0.40|1|2", "minecraft:copper_ingot|0.40|1|3",
                "minecraft:diamond|0.08|1|1");
        add("elem", "wood_cat",
                "minecraft:stick|0.80|2|4", "minecraft:oak_log|0.60|1|2",
                "minecraft:apple|0.40|1|1", "minecraft:wheat|0.30|1|2");
        add("elem", "water_cat",
                "minecraft:cod|0.60|1|2", "minecraft:salmon|0.50|1|2",
                "minecraft:prismarine_shard|0.40|1|2",
                "minecraft:prismarine_crystals|0.30|1|2",
                "minecraft:nautilus_shell|0.15|1|1", "minecraft:kelp|0.50|1|2");
        add("elem", "shadow_cat",
                "minecraft:ender_pearl|0.40|1|2", "minecraft:gunpowder|0.40|1|1",
                "minecraft:glowstone_dust|0.40|1|2",
                "minecraft:amethyst_shard|0.20|1|2");
        // Besides these rolls, drop() gives this type a guaranteed two crystals and a command
        // block.
        add("elem", "cosmic_hajimi",
                "minecraft:ender_pearl|0.90|2|4", "minecraft:chorus_fruit|0.60|1|3",
                "minecraft:shulker_shell|0.30|1|1",
                "minecraft:dragon_breath|0.40|1|1", "minecraft:end_crystal|0.30|1|1",
                "minecraft:ender_eye|0.50|1|1", "minecraft:nether_star|0.10|1|1");
        // ===== 梗兽 =====
        add("meme", "dagoujiao",
                "minecraft:bone|0.70|1|2", "minecraft:cooked_beef|0.30|1|1");
        add("meme", "hajimi",
                "minecraft:sugar|0.50|1|2", "minecraft:cookie|0.40|1|1",
                "minecraft:honey_bottle|0.20|1|1");
        add("meme", "shushu",
                "minecraft:wheat_seeds|0.60|1|3", "minecraft:cake|0.10|1|1");
        add("meme", "cheese_snow_leopard",
                "minecraft:milk_bucket|0.20|1|1", "minecraft:cake|0.25|1|1",
                "minecraft:sugar|0.60|1|2");
        add("meme", "malou",
                "minecraft:apple|0.50|1|2", "minecraft:sweet_berries|0.50|1|2");
        add("meme", "banwei",
                "minecraft:paper|0.50|1|2", "minecraft:clock|0.10|1|1");
        add("meme", "cuipi",
                "minecraft:bread|0.50|1|1", "minecraft:cookie|0.40|1|1",
                "minecraft:slime_ball|0.15|1|1");
        add("meme", "xianyanbao",
                "minecraft:firework_rocket|0.50|1|2", "minecraft:glowstone_dust|0.30|1|1");
        add("meme", "qingxu",
                "minecraft:clay_ball|0.50|1|2", "minecraft:calcite|0.30|1|2");
        add("meme", "yaoyao",
                "minecraft:redstone|0.50|1|3", "minecraft:repeater|0.15|1|1");
        add("meme", "bushaoxin",
                "minecraft:golden_carrot|0.30|1|2", "minecraft:beetroot|0.50|1|2");
        add("meme", "hongwen",
                "minecraft:magma_cream|0.40|1|1", "minecraft:blaze_powder|0.30|1|1",
                "minecraft:fire_charge|0.40|1|1");
        add("meme", "xiexiu",
                "minecraft:spider_eye|0.40|1|1", "minecraft:fermented_spider_eye|0.30|1|1",
                "minecraft:ender_pearl|0.20|1|1");
        add("meme", "huorenweisi",
                "minecraft:rotten_flesh|0.50|1|2", "minecraft:bone|0.40|1|1");
        add("meme", "danren",
                "minecraft:paper|0.50|1|2", "minecraft:quartz|0.20|1|1");
        add("meme", "chaoji_yaoji",
                "minecraft:pink_dye|0.40|1|2", "minecraft:amethyst_shard|0.25|1|1");
        add("meme", "yin_kun",
                "minecraft:cod|0.50|2|4", "minecraft:nautilus_shell|0.20|1|1",
                "minecraft:heart_of_the_sea|0.05|1|1");
        add("meme", "luding_ji",
                "minecraft:egg|0.70|2|4", "minecraft:feather|0.60|1|2");
        add("meme", "chaoji_diannao",
                "minecraft:redstone|0.70|2|4", "minecraft:ender_pearl|0.20|1|1",
                "minecraft:quartz|0.30|1|2");
        add("meme", "weiwei",
                "minecraft:sugar_cane|0.50|1|2", "minecraft:emerald|0.12|1|1");
        add("meme", "tui_tui_tui",
                "minecraft:slime_ball|0.30|1|1", "minecraft:fire_charge|0.30|1|1");
        add("meme", "shuan_q",
                "minecraft:book|0.40|1|1", "minecraft:feather|0.40|1|1");
        add("meme", "tai_ku_la",
                "minecraft:firework_rocket|0.40|1|1", "minecraft:prismarine_crystals|0.25|1|1");
        add("meme", "zun_duo_jia_duo",
                "minecraft:honey_bottle|0.25|1|1", "minecraft:slime_ball|0.30|1|1");
        add("meme", "wa_ya_wa",
                "minecraft:wheat_seeds|0.60|1|4", "minecraft:bone_meal|0.60|1|3",
                "minecraft:dirt|0.40|1|2");
        add("meme", "kuangsu_haozi",
                "minecraft:sugar|0.60|1|3", "minecraft:ender_pearl|0.15|1|1",
                "minecraft:glowstone_dust|0.30|1|1");
        // ===== 热点明星 =====
        add("star", "biliyabo",
                "minecraft:iron_ingot|0.40|1|2", "minecraft:cocoa_beans|0.40|1|2");
        add("star", "bababoyi",
                "minecraft:pumpkin_pie|0.30|1|1", "minecraft:sweet_berries|0.40|1|2");
        add("star", "daodun_boyi",
                "minecraft:shield|0.30|1|1", "minecraft:iron_ingot|0.60|1|2");
        add("star", "shouji_kuangtu",
                "minecraft:redstone|0.50|1|2", "minecraft:glowstone_dust|0.30|1|1",
                "minecraft:fire_charge|0.20|1|1");
        add("star", "ciluo",
                "minecraft:snowball|0.50|1|3", "minecraft:sugar|0.30|1|1");
        add("star", "libai",
                "minecraft:book|0.50|1|1", "minecraft:paper|0.50|1|2",
                "minecraft:glass_bottle|0.40|1|1", "minecraft:feather|0.30|1|1");
        // drop() gives this star type a higher crystal chance than other stars.
        add("star", "zuguoren",
                "minecraft:iron_block|0.15|1|1", "minecraft:diamond|0.20|1|1",
                "minecraft:netherite_scrap|0.06|1|1", "minecraft:redstone|0.40|1|2");
        add("star", "zuozhu",
                "minecraft:arrow|0.50|2|4", "minecraft:ender_pearl|0.25|1|1");
        add("star", "chaoji_dianda",
                "minecraft:redstone|0.70|2|4", "minecraft:copper_ingot|0.40|1|2",
                "minecraft:glowstone_dust|0.40|1|1");
        add("star", "lanse_dafeiyu",
                "minecraft:cod|0.50|2|4", "minecraft:salmon|0.50|2|4",
                "minecraft:nautilus_shell|0.20|1|1", "minecraft:prismarine_crystals|0.30|1|2");
        add("star", "lingde_ay",
                "minecraft:ender_pearl|0.30|1|1", "minecraft:amethyst_shard|0.30|1|2");
        add("star", "xiangjiao_jun",
                "minecraft:yellow_dye|0.40|1|2", "minecraft:melon_slice|0.50|1|2");
        add("star", "dali_wang",
                "minecraft:iron_ingot|0.70|2|4", "minecraft:beef|0.40|1|2",
                "minecraft:leather|0.40|1|1");
        add("star", "jirou_jinlun",
                "minecraft:cooked_beef|0.50|1|2", "minecraft:leather|0.40|1|1",
                "minecraft:gold_ingot|0.12|1|1");
        add("star", "dianyao",
                "minecraft:redstone|0.40|1|1", "minecraft:slime_ball|0.30|1|1");
        add("star", "kemusan",
                "minecraft:leather_boots|0.20|1|1", "minecraft:feather|0.50|1|2");
        add("star", "lanse_yaoji",
                "minecraft:blue_dye|0.40|1|2", "minecraft:lapis_lazuli|0.40|1|3",
                "minecraft:diamond|0.10|1|1");
        add("star", "hongse_fengbao",
                "minecraft:red_dye|0.40|1|2", "minecraft:fire_charge|0.30|1|1",
                "minecraft:gunpowder|0.40|1|2");
    }

    /**
     * 掉落。
     *
     * @param cap  elem / meme / star
     * @param type 具体类型名
     */
    public static void drop(ServerLevel level, String cap, String type, double x, double y, double z) {
        // A null cap is not rejected here: the key becomes "null:type", no list matches, and none
        // of the category checks below succeed, so the crystal chance stays 0.
        if (level == null || type == null) {
            return;
        }
        // An unknown key yields null and skips straight to the crystal roll, so unlisted types can
        // still drop crystals.
        List<Roll> list = TABLE.get(cap + ":" + type);
        if (list != null) {
            // Each entry gets its own draw, so a single kill can produce several different items
            // or none.
            for (Roll r : list) {
                try {
                    // The entry drops only when the draw is below its chance; 0.70 means a draw of
                    // 0.69 drops and 0.70 does not.
                    if (level.f_46441_.m_188500_() >= r.chance) {
                        continue;
                    }
                    // Items that do not resolve are skipped without consuming a count draw.
                    Item item = ZcRules.item(r.ns, r.path);
                    if (item == null) {
                        continue;
                    }
                    // When max exceeds min, an offset is drawn with bound max - min + 1 (4 for
                    // "1|4") and added to min; when they are equal no draw is made and n is
                    // exactly min.
                    int n = r.min + (r.max > r.min ? level.f_46441_.m_188503_(r.max - r.min + 1) : 0);
                    ZcRules.dropItem(level, x, y, z, item, n);
                } catch (Throwable ignored) {
                }
            }
        }
        // 微信晶片：
        // - elem 宇宙式哈吉米 = 100%（掉 2 个）
        // - 普通元素猫 = 8%
        // - 梗兽 = 3%；热点明星 = 5%，作祖国人=12%
        double crystal = 0.0;
        // The cosmic_hajimi check must come before the general "elem" branch, otherwise it would
        // get the ordinary element chance.
        if ("elem".equals(cap) && "cosmic_hajimi".equals(type)) {
            crystal = 1.0;
        } else if ("elem".equals(cap)) {
            crystal = 0.08;
        } else if ("meme".equals(cap)) {
            crystal = 0.03;
        } else if ("star".equals(cap)) {
            crystal = "zuguoren".equals(type) ? 0.12 : 0.05;
        }
        try {
            // A single draw decides the crystal, independent of the table rolls above.
            if (level.f_46441_.m_188500_() < crystal) {
                Item cr = ZcRules.zcItem("weixin_crystal");
                if (cr != null) {
                    // Count is 2 for cosmic_hajimi and 1 for every other type.
                    ZcRules.dropItem(level, x, y, z, cr,
                            ("elem".equals(cap) && "cosmic_hajimi".equals(type)) ? 2 : 1);
                }
            }
        } catch (Throwable ignored) {
        }
        // 宇宙式哈吉米额外：命令方块
        if ("elem".equals(cap) && "cosmic_hajimi".equals(type)) {
            try {
                // Runs in its own try so a failure in the crystal step cannot prevent the command
                // block, and it has no chance check.
                Item cb = ZcRules.mcItem("command_block");
                if (cb != null) {
                    ZcRules.dropItem(level, x, y, z, cb, 1);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /** 归一专属掉落。 */
    public static void dropGuiyi(ServerLevel level, double x, double y, double z) {
        // Unlike drop(), there is no cap or type here; the same fixed set applies every time.
        if (level == null) {
            return;
        }
        // Sword and enchanted golden apple drop every time when they resolve; no draw is consumed
        // for them.
        Item sword = ZcRules.zcItem("weixin_sword");
        if (sword != null) {
            ZcRules.dropItem(level, x, y, z, sword, 1);
        }
        Item ega = ZcRules.mcItem("enchanted_golden_apple");
        if (ega != null) {
            ZcRules.dropItem(level, x, y, z, ega, 1);
        }
        Item star = ZcRules.mcItem("nether_star");
        // The null check comes first, so no draw is consumed when the item is missing; otherwise a
        // draw below 0.08 drops one.
        if (star != null && level.f_46441_.m_188500_() < 0.08) {
            ZcRules.dropItem(level, x, y, z, star, 1);
        }
        Item bow = ZcRules.zcItem("weixin_bow");
        // Same pattern as the star, with threshold 0.12.
        if (bow != null && level.f_46441_.m_188500_() < 0.12) {
            ZcRules.dropItem(level, x, y, z, bow, 1);
        }
        Item cr = ZcRules.zcItem("weixin_crystal");
        if (cr != null) {
            // One crystal plus a drawn offset with bound 2, so this call always spawns at least
            // one when the item resolves.
            ZcRules.dropItem(level, x, y, z, cr, 1 + level.f_46441_.m_188503_(2));
        }
    }
}
