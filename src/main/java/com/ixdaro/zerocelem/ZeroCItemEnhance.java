/*
 * Gives a player short, repeatedly renewed potion effects and a small particle burst while they
 * hold one of the listed items. onPlayerTick keeps only the END phase on the server side, once
 * every REFRESH ticks. heldKind then maps the main-hand item, or failing that the off-hand item,
 * to a Kind through THEME, resolving ids with zcItem. apply turns that Kind into effects via give
 * and particles via fx. THEME and ITEM_CACHE are static maps shared by all players, and THEME is
 * only filled in the static block.
 */
package com.ixdaro.zerocelem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = ZeroCElemMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ZeroCItemEnhance {

    /** 物品主题的增强，每 20 tick（1 秒）检测一次 */
    private static final int REFRESH = 20;
    /** 效果短时长（60 tick = 3 秒），每秒续刷以模拟“拿在手上持续生效” */
    private static final int DURATION = 60;

    /**
     * Each Kind selects one fixed set of effects and particles in apply, and several item ids may
     * share a Kind.
     */
    private enum Kind { BLADE, BOW, TOOL, ARMOR_SHARD, MEME_FOOD, MEME_CHAOS, MEME_LUCK }

    /** 物品 id → 主题 */
    private static final Map<String, Kind> THEME = new HashMap<>();

    static {
        // ===== 剑 =====
        THEME.put("weixin_sword",    Kind.BLADE);
        THEME.put("saltfish_blade",  Kind.BLADE);
        THEME.put("altf4_hammer",    Kind.BLADE);
        THEME.put("cmd_stick",       Kind.BLADE);

        // ===== 弓 =====
        THEME.put("weixin_bow",      Kind.BOW);
        THEME.put("knee_arrow",      Kind.BOW);

        // ===== 工具 =====
        THEME.put("weixin_pickaxe",  Kind.TOOL);
        THEME.put("weixin_axe",      Kind.TOOL);
        THEME.put("weixin_shovel",   Kind.TOOL);
        THEME.put("blank_pickaxe",   Kind.TOOL);
        THEME.put("laser_pointer",   Kind.TOOL);
        THEME.put("recycle_bag",     Kind.TOOL);

        // ===== 装备 =====
        THEME.put("weixin_helmet",     Kind.ARMOR_SHARD);
        THEME.put("weixin_chestplate", Kind.ARMOR_SHARD);
        THEME.put("weixin_leggings",   Kind.ARMOR_SHARD);
        THEME.put("weixin_boots",      Kind.ARMOR_SHARD);
        THEME.put("weixin_crystal",    Kind.ARMOR_SHARD);
        THEME.put("lingxing_star",     Kind.ARMOR_SHARD);
        THEME.put("bsod_shield",       Kind.ARMOR_SHARD);

        // ===== 梗体系：趣味 =====
        THEME.put("worker_coffee",   Kind.MEME_FOOD);
        THEME.put("v50_chicken",     Kind.MEME_FOOD);
        THEME.put("naruto_ramen",    Kind.MEME_FOOD);
        THEME.put("slippery_soap",   Kind.MEME_FOOD);

        THEME.put("bsod_card",       Kind.MEME_CHAOS);
        THEME.put("rickroll_disc",   Kind.MEME_CHAOS);
        THEME.put("huaji_face",      Kind.MEME_CHAOS);
        THEME.put("firework_666",    Kind.MEME_CHAOS);

        THEME.put("doge_amulet",     Kind.MEME_LUCK);
        THEME.put("pikachu_ball",    Kind.MEME_LUCK);
        THEME.put("jojo_watch",      Kind.MEME_LUCK);
        THEME.put("genshin_pull",    Kind.MEME_LUCK);
    }

    /* ====================== Helper：按 id 取原版药水效果 ====================== */
    private static MobEffect zcEffect(String id) { return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", id)); }

    /** 拿本模组物品（带缓存） */
    private static final Map<String, Item> ITEM_CACHE = new HashMap<>();
    private static Item zcItem(String id) {
        // containsKey is used instead of a null check on get, so an id with no registered item is
        // stored as null and not looked up again.
        if (ITEM_CACHE.containsKey(id)) return ITEM_CACHE.get(id);
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation("guiyi_ninja", id));
        ITEM_CACHE.put(id, it);
        return it;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Player ticks fire in both START and END phases, and keeping only END applies effects
        // once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Player p = e.player;
        if (p == null || p.m_9236_().f_46443_) return; // 仅服侧
        // With REFRESH 20 this passes at counter values 0, 20, 40 and so on. Each effect lasts
        // DURATION 60 ticks, so it is renewed well before it runs out, and it lingers up to 60
        // ticks after the item leaves the hand.
        if (p.f_19797_ % REFRESH != 0) return;

        Kind kind = heldKind(p, InteractionHand.MAIN_HAND);
        // The main hand wins, and the off hand is checked only when the main-hand item has no
        // Kind.
        if (kind == null) kind = heldKind(p, InteractionHand.OFF_HAND);
        if (kind == null) return;

        apply(p, kind);
    }

    /** 读取手持物品的主题 */
    private static Kind heldKind(Player p, InteractionHand hand) {
        ItemStack st = p.m_21120_(hand);
        if (st == null) return null;
        Item it = st.m_41720_();
        // Every THEME entry is scanned on each call. The first entry whose resolved item is the
        // held item decides the Kind, and ids that resolve to null are skipped.
        for (Map.Entry<String, Kind> en : THEME.entrySet()) {
            Item theme = zcItem(en.getKey());
            if (theme != null && it == theme) return en.getValue();
        }
        return null;
    }

    /** 效果配比（只刷正面效果） */
    private static void apply(Player p, Kind kind) {
        switch (kind) {
            case BLADE -> {
                give(p, "strength", 0);
                give(p, "speed", 0);
                fx(p, ParticleTypes.f_175830_, 4, 0.05D);
            }
            case BOW -> {
                give(p, "speed", 1);
                give(p, "jump_boost", 0);
                fx(p, ParticleTypes.f_123813_, 4, 0.04D);
            }
            case TOOL -> {
                give(p, "haste", 1);
                give(p, "luck", 0);
                fx(p, ParticleTypes.f_123797_, 4, 0.04D);
            }
            case ARMOR_SHARD -> {
                give(p, "resistance", 0);
                give(p, "regeneration", 0);
                give(p, "absorption", 0);
                fx(p, ParticleTypes.f_175830_, 5, 0.05D);
            }
            case MEME_FOOD -> {
                give(p, "regeneration", 0);
                give(p, "speed", 0);
                fx(p, ParticleTypes.f_123792_, 4, 0.04D);
            }
            case MEME_CHAOS -> {
                give(p, "night_vision", 0);
                give(p, "speed", 0);
                fx(p, ParticleTypes.f_123796_, 5, 0.05D);
            }
            case MEME_LUCK -> {
                give(p, "luck", 1);
                give(p, "absorption", 0);
                fx(p, ParticleTypes.f_175821_, 4, 0.04D);
            }
        }
    }

    private static void give(Player p, String id, int amp) {
        // An id that the registry returns as null skips just that effect, without error.
        MobEffect e = zcEffect(id); if (e == null) return;
        // The flags make the effect non-ambient and hide its particles but keep its icon, so the
        // particles come only from fx.
        p.m_7292_(new MobEffectInstance(e, DURATION, amp, false, false, true));
    }

    private static void fx(Player p, ParticleOptions opt, int count, double spread) {
        // Particles are sent only when the level is a ServerLevel; on any other level nothing is
        // shown.
        if (p.m_9236_() instanceof ServerLevel lvl) {
            double x = p.m_20185_(), y = p.m_20186_() + 1.0D, z = p.m_20189_();
            // The y spread is 1.5 times the x and z spread, so 0.05 becomes 0.075, and the final
            // 0.0 is passed as the particle speed.
            lvl.m_8767_(opt, x, y, z, count, spread, spread * 1.5D, spread, 0.0D);
        }
    }
}
