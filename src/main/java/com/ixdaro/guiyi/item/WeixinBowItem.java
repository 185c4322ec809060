/*
 * Turns the bow into a hold-to-charge weapon: starting use only begins the hold, per-tick
 * callbacks play cues at set charge points, and release picks the shot from the hold length.
 * Holding for the configured full charge launches a flying sword. Shorter holds of at least 5
 * ticks fire one arrow when arrows or creative mode allow, or else three spread arrows. One helper
 * applies the creative and Infinity rules to arrow use. Each release that shoots ends with wear, a
 * use statistic and a cooldown.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.FlyingSwordEntity;
import com.ixdaro.guiyi.entity.WeixinArrowEntity;
import com.ixdaro.guiyi.registry.ModEntities;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 微信弓：按住右键蓄力，满蓄力释放飞剑。
 * 普通射击：有箭时消耗一支射出一箭，无箭时射出三支不可拾取的箭。
 */
public class WeixinBowItem extends BowItem {

    public WeixinBowItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Starts the hold unconditionally, so a player with no arrows can still charge.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Use lasts 72000 ticks and count falls from there, so ticks held are 72000 minus count,
        // e.g. 71980 gives 20.
        return 72000;
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int count) {
        if (user.m_9236_().f_46443_) return;
        int used = m_8105_(stack) - count;
        int full = NinjaConfig.BOW_FLYING_SWORD_CHARGE_TICKS.get();
        // With full at 60, cues play at 20 and 30 ticks; full / 2 uses integer division, and if it
        // equals 20 only one cue plays. Pitch rises 0.004 per tick held.
        if (used == 20 || used == full / 2) {
            user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_11737_, SoundSource.PLAYERS, 0.4f, 1.6f + used * 0.004f);
        }
        // Only the exact tick matches, so the full-charge sound plays once per hold.
        if (used == full) {
            user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7f, 1.2f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        if (level.f_46443_) return;

        int used = m_8105_(stack) - timeLeft;
        // Releases under 5 ticks do nothing: no shot, wear or cooldown.
        if (used < 5) return; // 太短不响应

        int full = NinjaConfig.BOW_FLYING_SWORD_CHARGE_TICKS.get();
        // There is no upper bound, so any hold past full still launches the sword.
        if (used >= full) {
            FlyingSwordEntity sword = new FlyingSwordEntity(ModEntities.FLYING_SWORD.get(), player, level);
            Vec3 eye = player.m_146892_();
            sword.m_6034_(eye.f_82479_, eye.f_82480_ - 0.2, eye.f_82481_);
            Vec3 look = player.m_20154_();
            // The sword starts 0.2 below eye level and flies along the look vector at speed 2.6
            // with no spread.
            sword.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 2.6f, 0.0f);
            level.m_7967_(sword);

            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11896_, SoundSource.PLAYERS, 1.4f, 0.7f);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8f, 1.2f);

            // 满蓄力时有箭则消耗一支（创造除外）
            consumeArrowsIfAny(player, stack, 1, true);
            // The sword costs 2 durability against 1 for normal shots, and 437 gives it the
            // longest cooldown, 40 ticks.
            stack.m_41622_(2, player, p -> p.m_21190_(p.m_7655_()));
            player.m_36246_(Stats.f_12982_.m_12902_(this));

            player.m_36335_().m_41524_(this, 40);
            return;
        }

        // 普通射击：有箭（或创造）射 1 支，没箭射 3 支散射
        boolean charged = used >= 10;
        // A hold of 15 ticks is charged but still uses power 2.4; from 20 ticks on, power is 3.2.
        float power = used >= 20 ? 3.2f : 2.4f;
        // Creative mode counts as having arrows even with no ammo found.
        boolean hasArrows = !player.m_6298_(stack).m_41619_() || player.m_150110_().f_35937_;
        // 与 consumeArrowsIfAny 中不消耗箭的条件一致
        boolean freeShot = player.m_150110_().f_35937_
                || (EnchantmentHelper.m_44843_(Enchantments.f_44952_, stack) > 0
                        && player.m_6298_(stack).m_150930_(Items.f_42412_));
        int shots;
        if (hasArrows) {
            shots = 1;
            consumeArrowsIfAny(player, stack, 1, charged);
        } else {
            // The three-arrow volley consumes nothing, which is why those arrows are DISALLOWED
            // for pickup below.
            shots = 3;
        }
        int angleJitter = shots > 1 ? -8 : 0;

        for (int i = 0; i < shots; i++) {
            WeixinArrowEntity arrow = new WeixinArrowEntity(level, player);
            arrow.setChargedShot(charged);
            Vec3 eye = player.m_146892_();
            arrow.m_6034_(eye.f_82479_, eye.f_82480_ - 0.15, eye.f_82481_);
            Vec3 look = player.m_20154_();
            // For three shots, i = 0, 1, 2 gives offsets -0.07, 0 and 0.07 along the horizontal
            // right vector (look crossed with up) before renormalising. Looking straight up or
            // down makes that cross product zero, so all three share one direction.
            double offX = shots > 1 ? (i - 1) * 0.07 : 0;
            Vec3 dir = look.m_82549_(look.m_82537_(new Vec3(0,1,0)).m_82541_().m_82490_(offX)).m_82541_();
            // Spread is 1.5 for the volley against 0.3 for a single arrow, so volley arrows also
            // scatter randomly.
            arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, power, shots > 1 ? 1.5f : 0.3f);

            // 力量附魔加成
            int pow = EnchantmentHelper.m_44843_(Enchantments.f_44988_, stack);
            // Power level p adds p * 0.5 + 0.5 to base damage, so Power III adds 2.0.
            if (pow > 0) arrow.m_36781_(arrow.m_36789_() + pow * 0.5 + 0.5);

            // Together with the next line, the result is ALLOWED when an arrow was consumed,
            // CREATIVE_ONLY when arrows were present but none was consumed, and DISALLOWED otherwise.
            arrow.f_36705_ = hasArrows && !freeShot ? AbstractArrow.Pickup.ALLOWED : AbstractArrow.Pickup.CREATIVE_ONLY;
            if (!hasArrows) arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            level.m_7967_(arrow);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1f,
                charged ? 0.7f : 1f / (level.m_213780_().m_188501_() * 0.4f + 1.2f) + (charged ? 0.2f : 0.5f));
        if (!hasArrows) {
            // 无箭散射的提示音
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11862_, SoundSource.PLAYERS, 0.5f, 1.4f);
        }
        // Every normal release costs one durability, with or without arrows.
        stack.m_41622_(1, player, p -> p.m_21190_(p.m_7655_()));

        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // Charged shots (10 ticks or more) get a 12-tick cooldown, others 6.
        player.m_36335_().m_41524_(this, charged ? 12 : 6);
    }

    private void consumeArrowsIfAny(Player player, ItemStack bow, int count, boolean force) {
        // Creative mode never consumes ammo.
        if (player.m_150110_().f_35937_) return;
        ItemStack ammo = player.m_6298_(bow);
        if (ammo.m_41619_()) return;
        // 无限附魔且为普通箭时不消耗
        int infinity = EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow);
        if (infinity > 0 && ammo.m_150930_(Items.f_42412_)) return;
        ammo.m_41774_(count);
        // An emptied stack is removed from the inventory.
        if (ammo.m_41619_()) player.m_150109_().m_36057_(ammo);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment ench) {
        // Allows the four listed enchantments at the table in addition to those the parent class
        // accepts.
        return ench == Enchantments.f_44988_
                || ench == Enchantments.f_44952_
                || ench == Enchantments.f_44990_
                || ench == Enchantments.f_44986_
                || super.canApplyAtEnchantingTable(stack, ench);
    }
}
