/*
 * Implements a charged sword whose release has one of three outcomes, chosen by how long it was
 * charged and whether the holder is on the ground. It also adds extra effects to melee hits. Use
 * starts the charge and the per-tick hook shows particles and a ready sound. Release works out the
 * charged ticks as 200 minus the remaining use time, then fires sword qi, fires a star bullet or
 * calls triggerTimeStop. Melee hits apply the rift logic, advance a per-attacker hit counter in
 * SWORD_COMBO, and freeze and drain the target when the attacker is airborne. Both static maps are
 * shared by every instance and are written only when the level is not client-side.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.effect.RiftLogic;
import com.ixdaro.guiyi.entity.StarBulletEntity;
import com.ixdaro.guiyi.entity.SwordQiEntity;
import com.ixdaro.guiyi.network.Network;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 「维新」剑。
 * <ul>
 *   <li>右键：蓄力，最长 200 tick。未满 {@code sword_charge_full_ticks}→松开发剑气；
 *       蓄满→松开发星弹。</li>
 *   <li>空中蓄力（至少 10 tick）后松开：时停领域，冻结范围内除玩家外的所有生物。</li>
 *   <li>空中近战：冻结目标 + 按最大生命比例扣血。</li>
 *   <li>十连：对同一目标累计命中 {@code sword_combo_hits} 下后，
 *       额外扣除 {@code sword_combo_drain} 比例最大生命（重置无敌帧）。</li>
 * </ul>
 */
public class WeixinSwordItem extends SwordItem {

    /**
     * Maps a player UUID to the player's tick counter when charging began; the entry is written at
     * use start and removed on release.
     */
    private static final Map<UUID, Integer> CHARGE = new HashMap<>();
    /** 玩家 → (目标 → 累计被命中次数)。 */
    private static final Map<UUID, Map<UUID, Integer>> SWORD_COMBO = new HashMap<>();

    public WeixinSwordItem(Tier tier, int damage, float speed, Item.Properties props) {
        super(tier, damage, speed, props);
    }

    // ======================= 蓄力射击 =======================

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server records the start tick, begins the use so the charge hooks run, and
        // plays the charge sound.
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            CHARGE.put(player.m_20148_(), player.f_19797_);
            player.m_6672_(hand);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11737_, SoundSource.PLAYERS, 0.5f, 1.8f);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Maximum use duration; both charge hooks take elapsed ticks as 200 minus the remaining count,
     * so a charge can last at most 200 ticks.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 200;
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (user.m_9236_().f_46443_) return;
        // Elapsed charge ticks, e.g. 200 - 185 = 15.
        int charged = m_8105_(stack) - remaining;
        int full = NinjaConfig.SWORD_CHARGE_FULL_TICKS.get();
        if (user.m_9236_() instanceof ServerLevel sl) {
            // The count starts at 2, grows by one every 5 ticks and is capped at 10: 0 ticks gives
            // 2, 20 gives 6, and 40 or more gives 10.
            int count = Math.min(2 + charged / 5, 10);
            sl.m_8767_(ModParticles.STAR.get(), user.m_20185_(), user.m_20186_() + 1.2, user.m_20189_(),
                    count, 0.45, 0.55, 0.45, -0.03);
            // While airborne and at or past the 10-tick time-stop threshold, every fourth tick
            // (12, 16, 20…) puts a puff on a circle of radius 0.9 at angle 0.4 rad per tick, which
            // traces a spiral.
            if (!user.m_20096_() && charged >= 10 && charged % 4 == 0) {
                double ang = charged * 0.4;
                sl.m_8767_(ParticleTypes.f_123789_,
                        user.m_20185_() + Math.cos(ang) * 0.9, user.m_20186_() + 1.0,
                        user.m_20189_() + Math.sin(ang) * 0.9, 4, 0.1, 0.3, 0.1, 0.0);
            }
        }
        // Equality rather than >= makes the ready sound play once, on the exact tick the charge
        // reaches the configured full value.
        if (charged == full) {
            user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7f, 1.3f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player) || level.f_46443_) return;
        // The entry is cleared before any branch so the early return below also removes it.
        CHARGE.remove(player.m_20148_());
        int charged = m_8105_(stack) - timeLeft;
        // The clamp only changes the outcome when the full threshold is 3 or less; then even an
        // instant release counts as full.
        if (charged < 3) charged = 3;
        // 空中松手：升华为时停领域
        if (!player.m_20096_() && charged >= 10) {
            // The airborne check comes before the full-charge check, so 10 or more ticks in the
            // air always means time stop; e.g. 12 ticks airborne with full set to 40 still
            // triggers it.
            triggerTimeStop(player, level);
            stack.m_41622_(2, player, p -> p.m_21190_(p.m_7655_()));
            return;
        }
        int full = NinjaConfig.SWORD_CHARGE_FULL_TICKS.get();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Example with full 40: a ground release at remaining 150 gives 50 charged ticks and a
        // star bullet, while remaining 180 gives 20 ticks and sword qi.
        if (charged >= full) {
            StarBulletEntity bullet = new StarBulletEntity(ModEntities.STAR_BULLET.get(), player, level);
            // Spawned 0.1 below eye height and aimed along the look vector at speed 2.0 with no
            // spread.
            bullet.m_6034_(eye.f_82479_, eye.f_82480_ - 0.1, eye.f_82481_);
            bullet.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 2.0f, 0f);
            bullet.setup(NinjaConfig.STAR_BULLET_DAMAGE.get().floatValue());
            level.m_7967_(bullet);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11896_, SoundSource.PLAYERS, 1.0f, 1.1f);
            stack.m_41622_(2, player, p -> p.m_21190_(p.m_7655_()));
            // The star bullet costs 2 durability and a 20-tick cooldown; sword qi costs 1 and 8
            // ticks.
            player.m_36335_().m_41524_(this, 20);
        } else {
            SwordQiEntity qi = new SwordQiEntity(ModEntities.SWORD_QI.get(), player, level);
            qi.m_6034_(eye.f_82479_, eye.f_82480_ - 0.1, eye.f_82481_);
            // Sword qi is slower (1.6), has 0.2 spread and fixed damage 8 instead of a config
            // value.
            qi.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.6f, 0.2f);
            qi.setup(8.0f, -1, false);
            level.m_7967_(qi);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.PLAYERS, 0.7f, 1.7f);
            stack.m_41622_(1, player, p -> p.m_21190_(p.m_7655_()));
            player.m_36335_().m_41524_(this, 8);
        }
    }

    // ======================= 时停 =======================

    public static void triggerTimeStop(Player player, Level level) {
        // Client calls return at once. The cooldown check uses the registered sword item, so the
        // cooldown set at the end blocks repeats until it expires.
        if (!(level instanceof ServerLevel sl)) return;
        ItemCooldowns cd = player.m_36335_();
        if (cd.m_41519_(ModItems.WEIXIN_SWORD.get())) return;
        int dur = NinjaConfig.TIMESTOP_DURATION_TICKS.get();
        double R = NinjaConfig.TIMESTOP_RADIUS.get();
        // 冻结领域内除玩家外的所有存活生物
        int frozen = 0;
        // The search box is the player's bounding box grown by R on every side, so the area is a
        // cube, not a sphere.
        AABB area = player.m_20191_().m_82400_(R);
        // Only living non-player entities are frozen, so other players stay free; frozen counts
        // them for the chat message.
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != player && !(e instanceof Player))) {
            le.m_7292_(new MobEffectInstance(ModEffects.TIME_FROZEN.get(), dur, 0, false, false, true));
            frozen++;
        }
        // 玩家自身状态
        player.m_7292_(new MobEffectInstance(ModEffects.TIMESTOP_ACTIVE.get(), dur, 0, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 1, false, true, true)); // 力量2
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 1, false, true, true)); // 抗性2
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, dur, 0, false, true, true)); // 急迫1
        player.m_5634_(NinjaConfig.TIMESTOP_MAX_HP_BONUS.get());
        // 通知客户端时停开始
        Network.sendTimeStopStart(player, dur);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.6f, 0.5f);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11894_, SoundSource.PLAYERS, 0.9f, 1.6f);
        // 领域成形：三圈扩散环
        for (int ring = 0; ring < 3; ring++) {
            // Three rings at 0.3, 0.6 and 0.9 of R, each made of 80 particles spaced 2π/80 apart;
            // for R = 8 the radii are 2.4, 4.8 and 7.2.
            int n = 80;
            for (int i = 0; i < n; i++) {
                double ang = (double) i / n * Math.PI * 2;
                double rr = R * (0.3 + ring * 0.3);
                sl.m_8767_(ParticleTypes.f_123789_,
                        player.m_20185_() + Math.cos(ang) * rr, player.m_20186_() + 1.0,
                        player.m_20189_() + Math.sin(ang) * rr, 1, 0, 0, 0, 0);
            }
        }
        sl.m_8767_(ModParticles.STAR.get(), player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                60, 0.8, 1.2, 0.8, 0.1);
        // The cooldown is set after all effects, so the check at the top only blocks later calls.
        cd.m_41524_(ModItems.WEIXIN_SWORD.get(), NinjaConfig.TIMESTOP_COOLDOWN_TICKS.get());
        // dur / 20 is integer division, so 110 ticks show as 5 seconds.
        player.m_5661_(Component.m_237113_("【时停】世界静止了 " + dur / 20 + " 秒！冻结了 "
                + frozen + " 个生物——现在你可以随意破坏方块！").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ======================= 近战：裂痕 + 十连 + 跳斩冻结 =======================

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The extra effects run only when the base hit succeeded and only on the server.
        boolean ok = super.m_7579_(stack, target, attacker);
        if (ok && !target.m_9236_().f_46443_) {
            // 裂痕
            RiftLogic.applyAndMaybeShatter(target, attacker, 200);
            // 十连计数：命中满第 N 下，第 N 下引爆额外吞噬
            Map<UUID, Integer> per = SWORD_COMBO.computeIfAbsent(attacker.m_20148_(), k -> new HashMap<>());
            // Lookups use the target's server level, so counters for targets in other dimensions
            // are dropped too; pruning keeps the inner map from growing with gone targets.
            if (target.m_9236_() instanceof ServerLevel lvl) {
                // Entries for targets that are gone or dead are dropped.
                per.keySet().removeIf(id -> {
                    Entity e = lvl.m_8791_(id);
                    return e == null || !e.m_6084_();
                });
            }
            // merge stores 1 for a new target and adds 1 otherwise.
            int hits = per.merge(target.m_20148_(), 1, Integer::sum);
            int need = NinjaConfig.SWORD_COMBO_HITS.get();
            if (hits >= need) {
                // Removing the entry restarts the count, so with need = 10 the drain fires on hits
                // 10, 20, 30 and so on.
                per.remove(target.m_20148_());
                double drain = NinjaConfig.SWORD_COMBO_DRAIN.get();
                if (drain > 0) {
                    // The cost is a fraction of max health, e.g. 40 × 0.15 = 6.
                    float cost = (float) (target.m_21233_() * drain);
                    // Zeroing the invulnerability timer lets this second damage call land in the
                    // same tick as the sword hit instead of being absorbed.
                    target.f_19802_ = 0;
                    target.m_6469_(target.m_9236_().m_269111_().m_269425_(), cost);
                    if (target.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + 1.2,
                                target.m_20189_(), 16, 0.35, 0.5, 0.35, 0.01);
                        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                SoundEvents.f_215762_, SoundSource.PLAYERS, 0.8f, 1.4f);
                    }
                    if (attacker instanceof Player pl) {
                        // The cast truncates, so a drain of 0.155 shows as 15%.
                        pl.m_5661_(Component.m_237113_("【维新·削弱】十连达成，剥夺目标 "
                                + (int) (drain * 100) + "% 最大生命！").m_130940_(ChatFormatting.DARK_PURPLE), true);
                    }
                }
            }
            // 空中近战——冻结+HP吸干
            if (!attacker.m_20096_()) {
                // On the same hit this can follow the combo drain, with its own invulnerability
                // reset; the target is frozen for 40 ticks and the attacker gains WEIXIN_SURGE for
                // 100.
                target.m_7292_(new MobEffectInstance(ModEffects.TIME_FROZEN.get(), 40, 0, false, true, true));
                target.f_19802_ = 0;
                target.m_6469_(target.m_9236_().m_269111_().m_269425_(),
                        target.m_21233_() * NinjaConfig.SWORD_JUMP_HP_DRAIN.get().floatValue());
                attacker.m_7292_(new MobEffectInstance(ModEffects.WEIXIN_SURGE.get(), 100, 0, false, true, true));
                if (target.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20186_() + 1.0,
                            target.m_20189_(), 20, 0.4, 0.6, 0.4, 0);
                    sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7f, 1.6f);
                }
            }
        }
        // The base result is returned unchanged, whatever the extra effects did.
        return ok;
    }
}
