/*
 * Uses up a contract to summon a ThunderMaidEntity bound to the user. On the server it places the
 * maid one block along +x from the player with the player's yaw. It sets owner, name and flags
 * before adding the maid to the world, then plays effects and sends a chat message. One item is
 * taken unless the player's f_35937_ ability flag is set.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.entity.ThunderMaidEntity;
import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MaidContractItem extends Item {
    public MaidContractItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (level instanceof ServerLevel sl) {
            ThunderMaidEntity maid = new ThunderMaidEntity(ModEntities.THUNDER_MAID.get(), sl);
            maid.m_7678_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_(), player.m_146908_(), 0);
            // These settings come before the maid is added, so it enters the world already tied to
            // the player's UUID.
            maid.setOwner(player.m_20148_());
            maid.m_21530_();
            maid.m_6593_(Component.m_237113_("雷电女仆·契约"));
            maid.m_20340_(true);
            maid.setTruePower(true);
            sl.m_7967_(maid);
            // VFX/SFX
            sl.m_8767_(ModParticles.THUNDER.get(), maid.m_20185_(), maid.m_20186_() + 1.0, maid.m_20189_(), 60, 0.6, 1.0, 0.6, 0);
            sl.m_6263_(null, maid.m_20185_(), maid.m_20186_(), maid.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.0f, 1.0f);
            sl.m_6263_(null, maid.m_20185_(), maid.m_20186_(), maid.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 1.2f);
            player.m_5661_(Component.m_237113_("契约成立——雷电女仆已为你效力！").m_130940_(ChatFormatting.AQUA), false);
            // The stack shrinks in place after spawning, so a stack of one ends up empty in the
            // returned holder.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Reached only when a server-side level is not a ServerLevel; nothing spawns and the use
        // passes.
        return InteractionResultHolder.m_19098_(stack);
    }
}
