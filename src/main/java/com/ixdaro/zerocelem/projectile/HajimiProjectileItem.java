/*
 * Turns a held charge into a launched HajimiProjectileEntity of the item's fixed ProjKind. m_7203_
 * refuses to start while the player's m_36335_ entry for this item is active, and otherwise begins
 * use. m_5551_, or m_5922_ with a full charge, scales the speed between the configured minimum and
 * maximum, spawns the entity and plays the kind's launch sound. For players where m_7500_ is false
 * it also removes one item and sets that same m_36335_ entry from PROJ_COOLDOWN, which the next
 * m_7203_ checks.
 */
package com.ixdaro.zerocelem.projectile;

import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.config.HajimiConfig;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 通用投掷 item：长按点蓄力，松手抛出对应 {@link ProjKind} 的实体；抛出速度取决于蓄力与配置。
 */
public class HajimiProjectileItem extends Item {

    private final ProjKind kind;

    public HajimiProjectileItem(Properties p, ProjKind kind) {
        super(p);
        this.kind = kind;
    }

    public ProjKind getKind() { return kind; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public int m_8105_(ItemStack stack) { return 20; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(held);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(held);
    }

    /** 蓄满 20 tick 时使用直接结束、不再有松手回调：按满蓄力抛出。 */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity shooter) {
        // Passing 0 remaining gives charge 20 and power 1.0, the same as a release at the last
        // moment.
        this.m_5551_(stack, level, shooter, 0);
        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity shooter, int useRemaining) {
        // Only Player shooters throw, and only when f_46443_ is false; in every other case the
        // call returns without spending the item.
        if (level.f_46443_) return;
        if (!(shooter instanceof Player player)) return;

        // 20 matches the value m_8105_ returns; changing one without the other changes how the
        // charge maps to power.
        int total = 20;
        int charge = total - useRemaining;
        if (charge < 0) charge = 0;
        // Example: useRemaining 15 gives charge 5 and power 0.25. A useRemaining above 20 clamps
        // charge to 0 and power to 0, and a negative one is capped at power 1.
        float power = Math.min(1.0f, charge / 20.0f);

        double min = HajimiConfig.PROJ_SPEED_MIN.get();
        double max = HajimiConfig.PROJ_SPEED_MAX.get();
        // With min 1.0 and max 3.0, power 0.25 gives speed 1.5, which is passed on as 0.15 after
        // the 0.1 factor below.
        float speed = (float) (min + (max - min) * power);

        // 创建对应 kind 的投掷物实体
        HajimiProjectileEntity proj = new HajimiProjectileEntity(
                HajimiProjectiles.entityType(kind), level, player, kind);
        proj.m_37251_(player, player.m_146909_(), player.m_146908_(), 0f, speed * 0.1f, 1.0f);
        level.m_7967_(proj);

        // The pitch follows the charge: 0.8 at power 0, up to 1.2 at full power.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                HajimiSounds.launch(kind), SoundSource.NEUTRAL,
                0.6f, 0.8f + power * 0.4f);

        if (!player.m_7500_()) {
            stack.m_41774_(1);
            player.m_36335_().m_41524_(this, HajimiConfig.PROJ_COOLDOWN.get());
        }
    }
}
