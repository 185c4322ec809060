/*
 * Using it gives the player two 120-tick effects at amplifiers 3 and 1 and puts the item on a
 * 600-tick cooldown, with particles, a sound and an action-bar message. Both sides test the
 * cooldown first, but only the server applies effects, cooldown and feedback.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BsodShieldItem extends Item {
    public BsodShieldItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) {
            if (!level.f_46443_) player.m_5661_(Component.m_237113_("护盾冷却中……").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19098_(stack);
        }
        // The client stops here, after the cooldown test, so everything below runs on the server
        // only.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        // 效果：短暂抗性+伤害吸收
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 3, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 120, 1, false, true));
        // 冷却
        player.m_36335_().m_41524_(this, 600);
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.THUNDER.get(), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.5, 0.8, 0.5, 0);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.9f, 1.4f);
        }
        player.m_5661_(Component.m_237113_("蓝屏护盾展开：你的攻击已停止工作").m_130940_(ChatFormatting.BLUE), true);
        return InteractionResultHolder.m_19096_(stack);
    }
}
