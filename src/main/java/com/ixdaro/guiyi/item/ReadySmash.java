/*
 * Remembers, per player UUID, the game time when a smash was armed. On a later landing it consumes
 * that mark and calls BlankPickaxeItem.smashGround if a blank pickaxe is held. mark() and
 * trySmashOnLand() share one static map, so a mark lasts until the next landing call or until a
 * newer mark overwrites it.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** 标记玩家：200 tick 内下次落地时砸一次 */
public final class ReadySmash {
    private static final Map<UUID, Long> READY = new HashMap<>();

    private ReadySmash() {}

    public static void mark(Player player) {
        READY.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /** 落地时调用，存在则触发一次地面砸击 */
    public static void trySmashOnLand(Player player) {
        Long t = READY.get(player.m_20148_());
        if (t == null) return;
        // Marks older than 200 ticks are dropped without a smash: marked at 1000, a landing at
        // 1201 fails while one at 1200 still fires.
        if (player.m_9236_().m_46467_() - t > 200) {
            READY.remove(player.m_20148_());
            return;
        }
        // The mark is removed before the hand check, so landing without the pickaxe also spends
        // it.
        READY.remove(player.m_20148_());
        // 主手优先，其次副手上的镐
        ItemStack held = player.m_21205_();
        if (!held.m_41720_().equals(ModItems.BLANK_PICKAXE.get())) {
            held = player.m_21206_();
            if (!held.m_41720_().equals(ModItems.BLANK_PICKAXE.get())) return;
        }
        // The smash is centred on the block directly below the player's position.
        BlankPickaxeItem.smashGround(player.m_9236_(), player, player.m_20183_().m_7495_(), held);
        player.m_5661_(Component.m_237113_("落地砸击！").m_130940_(ChatFormatting.GOLD), true);
    }
}
