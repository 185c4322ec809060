/*
 * A pickaxe whose mining speed is scaled by a config multiplier and which charges a ground smash
 * when used in the air. Releasing after at least 10 ticks smashes a 3x3 layer under the player at
 * once if they are on or near the ground; otherwise it marks the player with ReadySmash. The
 * public static smashGround breaks blocks, hurts and knocks back nearby living entities, plays
 * effects, costs durability and starts a cooldown.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlankPickaxeItem extends PickaxeItem {
    /**
     * Keyed by player UUID, holding the tick count when charging began; an entry is added at
     * charge start and removed at release.
     */
    private static final Map<UUID, Integer> CHARGE_START = new HashMap<>();

    public BlankPickaxeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties props) {
        super(tier, attackDamage, attackSpeed, props);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        return super.m_8102_(stack, state) * NinjaConfig.PICKAXE_SPEED_MULTIPLIER.get().floatValue();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            if (!player.m_20096_()) {
                // Start charge and wait for landing smash
                CHARGE_START.put(player.m_20148_(), player.f_19797_);
                player.m_6672_(hand);
                player.m_5661_(Component.m_237113_("空白之稿蓄力中……落地瞬间将砸穿 3x3 地面！").m_130940_(ChatFormatting.AQUA), true);
                return InteractionResultHolder.m_19096_(stack);
            }
            player.m_5661_(Component.m_237113_("跳起来再按住右键蓄力，落地砸穿 3x3 地面").m_130940_(ChatFormatting.GRAY), true);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Release subtracts the ticks left from this 60 to get how long the item was held.
        return 60;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int timeCharged) {
        if (entity.m_9236_().f_46443_) return;
        if (entity.m_9236_() instanceof ServerLevel sl) {
            // Stars appear only on ticks where the entity's tick count is a multiple of 3.
            if (entity.f_19797_ % 3 == 0) {
                sl.m_8767_(ModParticles.STAR.get(), entity.m_20185_(), entity.m_20186_() + 1.1, entity.m_20189_(), 4, 0.3, 0.3, 0.3, -0.02);
            }
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player) || level.f_46443_) return;
        CHARGE_START.remove(player.m_20148_());
        int used = m_8105_(stack) - timeLeft;
        // Example: released with 45 ticks left gives 15 and goes on; with 52 left it gives 8 and
        // nothing happens.
        if (used < 10) return; // ignore accidental quick taps
        // Compute target surface: the ground roughly below player
        BlockPos player0 = player.m_20183_();
        BlockPos center = player0.m_7495_();
        // Grounded means on the ground, or with a non-air block
        // within three blocks below.
        boolean onGround = player.m_20096_() || this.isNearGround(player);
        if (!onGround) {
            // 当释放时尚未接地，记录标记，在玩家落地瞬间自动触发
            ReadySmash.mark(player);
            player.m_5661_(Component.m_237113_("蓄力就绪！落地瞬间自动砸穿 3x3 地面").m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        smashGround(level, player, center, stack);
    }

    private boolean isNearGround(Player p) {
        // 检查下方若干格是否有非空气方块
        BlockPos base = p.m_20183_().m_7495_(); // 站立层下方起
        // Offsets 0 to 2 below base check three blocks; any non-air block there counts as ground.
        for (int i=0;i<=2;i++){
            if (!p.m_9236_().m_8055_(base.m_6625_(i)).m_60795_()) return true;
        }
        return false;
    }

    public static void smashGround(Level level, Player player, BlockPos center, ItemStack stack) {
        if (!(level instanceof ServerLevel sl)) return;
        // During the item's cooldown the whole smash is skipped, including damage and durability.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;
        int destroyed = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.m_7918_(dx, 0, dz);
                BlockState state = sl.m_8055_(pos);
                // 可破坏判定：非空气、硬度>=0、且硬度不过高
                float hardness = state.m_60800_(sl, pos);
                // Example: stone at hardness 1.5 breaks, while obsidian at 50 and unbreakable
                // blocks with negative hardness are kept.
                if (state.m_60795_() || hardness < 0f || hardness >= 50f) continue;
                // Only blocks actually broken are counted for the message.
                if (sl.m_46953_(pos, true, player)) destroyed++;
            }
        }
        // AoE damage to nearby entities
        double radius = 3.0;
        float dmg = NinjaConfig.PICKAXE_SMASH_DAMAGE.get().floatValue();
        AABB aabb = new AABB(center).m_82400_(radius);
        // The box is the center block grown by 3 on every side, and the user is excluded.
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, aabb, e -> e.m_6084_() && e != player)) {
            if (le.m_6469_(sl.m_269111_().m_269075_(player), dmg)) {
                // Knockback only follows a hit that lands: horizontal direction from the center
                // block's middle to the entity, normalised and scaled to 1.1, with a fixed 0.5
                // upward.
                Vec3 diff = le.m_20182_().m_82546_(Vec3.m_82512_(center));
                Vec3 knock = diff.m_82541_().m_82490_(1.1);
                le.m_5997_(knock.f_82479_, 0.5, knock.f_82481_);
                le.f_19864_ = true;
            }
        }
        // VFX & SFX
        sl.m_8767_(ParticleTypes.f_123813_, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5, 3, 0.8, 0.3, 0.8, 0);
        sl.m_8767_(ModParticles.STAR.get(), center.m_123341_() + 0.5, center.m_123342_() + 0.6, center.m_123343_() + 0.5, 30, 1.2, 0.4, 1.2, 0.05);
        sl.m_5594_(null, center, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 1.6f);
        sl.m_5594_(null, center, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.6f);
        // Durability and cooldown
        stack.m_41622_(3, player, p -> p.m_21190_(p.m_7655_()));
        player.m_36335_().m_41524_(stack.m_41720_(), NinjaConfig.PICKAXE_SMASH_COOLDOWN_TICKS.get());
        if (destroyed > 0) {
            player.m_5661_(Component.m_237113_("砸穿了 " + destroyed + " 个方块！").m_130940_(ChatFormatting.GOLD), true);
        }
    }
}
