/*
 * Implements a family of novelty items in one class, with a Kind value choosing the behaviour. A
 * server-side right-click dispatches on the kind to damage, push, buff, summon or message. It then
 * wears the stack for three kinds and applies a shared cooldown. The CMD kind skips that path and
 * instead removes the block it is used on. A static inventory scan tells other code whether a
 * player carries a given kind, and passiveDamageReduce uses it to scale damage.
 */
package com.ixdaro.guiyi.item;

import com.ixdaro.guiyi.registry.ModEffects;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 沙雕 meme 物品。右键触发一次性效果；护身符与 JOJO 另有被动减伤。
 */
public class MemeItem extends Item {

    /**
     * Selects which right-click branch an instance runs. Every constant has a branch in the use
     * switch except CMD, which acts only through the block-use override. AMULET and JOJO also
     * count toward passiveDamageReduce while carried.
     */
    public enum Kind {
        LASER,      // 激光笔 - 射线伤害
        SOAP,       // 肥皂 - 范围减速击退
        KNEE,       // 膝盖中箭 - 范围伤害减速
        AMULET,     // 护身符 - 被动减伤
        COFFEE,     // 咖啡 - 增益
        V50,        // V50 - 回满饱食度
        HUAJI,      // 滑稽 - 嘲讽附近生物
        PIKACHU,    // 皮卡丘 - 随机落雷
        JOJO,       // 砸瓦鲁多 - 冻结时间
        RAMEN,      // 拉面 - 回满饱食度
        GACHA,      // 抽卡 - 随机效果
        BSOD,       // 蓝屏 - 范围伤害并冻结
        RICKROLL,   // 附近生物漂浮
        SALTFISH,   // 咸鱼 - 击飞
        CMD,        // 指令 - 瞬破方块
        RECYCLE,    // 回收站 - 吸物
        ALTF4,      // 结束低血量生物
        FW666       // 放烟花
    }

    /**
     * Fixed at construction and read by every behaviour branch; has() compares it to find which
     * kinds a player carries.
     */
    private final Kind kind;

    public MemeItem(Kind kind, Item.Properties props) {
        super(props);
        this.kind = kind;
    }

    public Kind getKind() { return kind; }

    /** 被动效果：护身符 / JOJO 的减伤 */
    public static float passiveDamageReduce(Player player, float dmg) {
        // The two factors multiply, so carrying both turns 10 damage into 10 * 0.9 * 0.95 = 8.55,
        // a 14.5% cut. Extra copies of one kind change nothing because has() only reports
        // presence.
        if (has(player, Kind.AMULET)) dmg *= 0.9f;       // 10% 减伤
        if (has(player, Kind.JOJO)) dmg *= 0.95f;        // 5% 减伤
        return dmg;
    }

    public static boolean has(Player player, Kind k) {
        // Scans only the stack list held in this one inventory field and stops at the first
        // MemeItem of the requested kind, so stack size and duplicates don't matter.
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_41720_() instanceof MemeItem m && m.getKind() == k) return true;
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the call returns at once with the unchanged stack, so every effect, spawn,
        // wear and cooldown below happens only on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19098_(stack);
        // Using CMD in the air does nothing at all, with no cooldown or wear, so its only effect
        // comes from m_6225_ on a block.
        if (kind == Kind.CMD) return InteractionResultHolder.m_19098_(stack);
        // The cast holds because client levels already returned above.
        ServerLevel sl = (ServerLevel) level;
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();
        switch (kind) {
            case LASER -> {
                // Twelve steps of 1.2 blocks reach about 14.4 blocks from the eyes. Each hit deals
                // 6 damage, sets the target burning for 3 and adds an 80-tick effect.
                fireLine(sl, player, eye, look, 12, t -> {
                    t.m_6469_(level.m_269111_().m_269549_(), 6f);
                    t.m_20254_(3);
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80));
                });
                sound(sl, player, SoundEvents.f_11705_, 0.8f, 1.9f);
            }
            case SOAP -> {
                // Pushes each target along the unit vector from the player to it, using only its
                // horizontal parts scaled by 0.9, plus a fixed 0.35 upward. A target at exactly
                // the player's position normalises to a zero direction and only gets the lift.
                for (LivingEntity t : nearby(sl, player, 5)) {
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3));
                    Vec3 d = t.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                    t.m_5997_(d.f_82479_ * 0.9, 0.35, d.f_82481_ * 0.9);
                    // Flags the entity so the pushed motion is sent to clients; without it the
                    // knockback may not show.
                    t.f_19864_ = true;
                }
                sound(sl, player, SoundEvents.f_12393_, 1f, 1.6f);
            }
            case KNEE -> {
                for (LivingEntity t : nearby(sl, player, 8)) {
                    t.m_6469_(level.m_269111_().m_269418_(null, player), 8f);
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
                }
                // The true argument shows the text above the hotbar instead of in chat, as in
                // every other message here.
                player.m_5661_(Component.m_237113_("我以前也和你一样是个冒险家，直到我膝盖中了一箭……"), true);
                sound(sl, player, SoundEvents.f_11686_, 1f, 0.8f);
            }
            case AMULET -> {
                // 右键另给一段效果，减伤在 passiveDamageReduce
                player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 2400, 1));
            }
            case COFFEE -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 3600, 0));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 1200, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
                player.m_5661_(Component.m_237113_("打工人，打工魂！打工都是人上人！"), true);
                sound(sl, player, SoundEvents.f_11911_, 1f, 1.2f);
            }
            case V50 -> {
                // Sets the food level straight to 20 rather than adding to the current value.
                player.m_36324_().m_38705_(20);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0));
                player.m_5661_(Component.m_237113_("V我50，疯狂星期四安排上了！"), true);
                sound(sl, player, SoundEvents.f_11912_, 1f, 1f);
            }
            case HUAJI -> {
                for (LivingEntity t : nearby(sl, player, 10)) {
                    // Only Mob instances can be given a target, so other living entities such as
                    // players are just slowed.
                    if (t instanceof Mob m) m.m_6710_(player);
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                }
                sound(sl, player, SoundEvents.f_12509_, 1f, 1.8f);
            }
            case PIKACHU -> {
                // Makes up to five picks, each independent, so one target can be struck more than
                // once. An empty area ends the loop on the first pick.
                for (int i = 0; i < 5; i++) {
                    LivingEntity t = randomTarget(sl, player, 10);
                    if (t == null) break;
                    strikeLightning(sl, t.m_20182_());
                }
                player.m_5661_(Component.m_237113_("十万伏特！！"), true);
            }
            case JOJO -> {
                for (LivingEntity t : nearby(sl, player, 8)) {
                    if (t == player) continue;
                    // Applies the mod's own freezing effect for 60 ticks; the trailing flags
                    // follow the MobEffectInstance constructor's ambient, visible and show-icon
                    // order.
                    t.m_7292_(new MobEffectInstance(ModEffects.TIME_FROZEN.get(), 60, 0, false, true, true));
                }
                player.m_5661_(Component.m_237113_("砸瓦鲁多！"), true);
                sound(sl, player, SoundEvents.f_11894_, 0.7f, 1.7f);
            }
            case RAMEN -> {
                player.m_36324_().m_38705_(20);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 300, 2));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1));
                sound(sl, player, SoundEvents.f_11912_, 1f, 1.1f);
            }
            case GACHA -> {
                // Draws 0 to 3 uniformly, so each outcome has a 1 in 4 chance; the default branch
                // is the value 3.
                int r = player.m_217043_().m_188503_(4);
                switch (r) {
                    case 0 -> { player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 2)); msg(player, "金光！出货了！（抗性提升 III）"); }
                    case 1 -> { player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1)); msg(player, "歪了……（凋零）"); }
                    case 2 -> { player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 3)); msg(player, "紫光电！（伤害吸收 IV）"); }
                    default -> { player.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 600, 0)); msg(player, "蓝天白云……（发光）"); }
                }
                sound(sl, player, SoundEvents.f_12216_.get(), 1f, 1.5f);
            }
            case BSOD -> {
                for (LivingEntity t : nearby(sl, player, 6)) {
                    if (t == player) continue;
                    // Each target takes 12 damage and is then frozen for 60 ticks, which is 3
                    // seconds.
                    t.m_6469_(level.m_269111_().m_269425_(), 12f);
                    t.m_7292_(new MobEffectInstance(ModEffects.TIME_FROZEN.get(), 60, 0, false, true, true));
                }
                player.m_5661_(Component.m_237113_("你的设备遇到问题了，需要重启。:(  错误代码 0x233"), true);
                sound(sl, player, SoundEvents.f_12556_, 0.6f, 2.0f);
            }
            case RICKROLL -> {
                for (LivingEntity t : nearby(sl, player, 8)) {
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 0));
                }
                player.m_5661_(Component.m_237113_("Never gonna give you up~"), true);
                sound(sl, player, SoundEvents.f_12209_.get(), 1f, 1.3f);
            }
            case SALTFISH -> {
                for (LivingEntity t : nearby(sl, player, 3)) {
                    // Adds 1.2 upward velocity before the 4 damage attributed to the player, so
                    // targets within 3 blocks are launched straight up.
                    t.m_5997_(0, 1.2, 0);
                    t.f_19864_ = true;
                    t.m_6469_(level.m_269111_().m_269075_(player), 4f);
                }
                sound(sl, player, SoundEvents.f_12313_, 1f, 0.6f);
            }
            case RECYCLE -> {
                // Gives each item entity within 8 blocks a velocity of length 0.6 aimed 0.6 above
                // the player's feet. The velocity is set once, so each click is a single tug
                // rather than a continuous pull.
                for (ItemEntity it : sl.m_45976_(ItemEntity.class, player.m_20191_().m_82400_(8))) {
                    Vec3 d = player.m_20182_().m_82520_(0, 0.6, 0).m_82546_(it.m_20182_()).m_82541_().m_82490_(0.6);
                    it.m_20256_(d);
                }
                sound(sl, player, SoundEvents.f_11871_, 1f, 1.4f);
            }
            case ALTF4 -> {
                for (LivingEntity t : nearby(sl, player, 4)) {
                    // Any target at 20 health or less takes 999 damage. The message is sent once
                    // for every such target in range.
                    if (t.m_21223_() <= 20f) {
                        t.m_6469_(level.m_269111_().m_269425_(), 999f);
                        player.m_5661_(Component.m_237113_("进程已终止。"), true);
                    }
                }
                sound(sl, player, SoundEvents.f_12600_, 1f, 0.7f);
            }
            case FW666 -> {
                // 放出六根烟花
                for (int i = 0; i < 6; i++) {
                    // Six rockets from a bare firework item stack spawn one block above the
                    // player's feet.
                    FireworkRocketEntity fw =
                            new FireworkRocketEntity(
                                    level, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                                    new ItemStack(Items.f_42688_));
                    level.m_7967_(fw);
                }
                player.m_5661_(Component.m_237113_("6666666！"), true);
                sound(sl, player, SoundEvents.f_11932_, 1f, 1f);
            }
        }
        // Only these kinds wear the stack here. CMD returns early above and wears only through the
        // block-use override.
        if (kind == Kind.LASER || kind == Kind.ALTF4 || kind == Kind.SALTFISH) {
            // Removes one durability; the callback runs only if the stack breaks, reporting the
            // break for the hand that held it.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
        }
        // Every kind that gets here gets the same 20-tick cooldown.
        player.m_36335_().m_41524_(this, 20);
        // Returns success with the same stack object, which may have just lost durability.
        return InteractionResultHolder.m_19096_(stack);
    }

    /** 指令：右键方块直接删除（不可破坏的方块除外） */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // Only the server removes blocks; other kinds, and the client, fall through to the default
        // Item handling.
        if (kind == Kind.CMD && !ctx.m_43725_().f_46443_) {
            BlockPos pos = ctx.m_8083_();
            BlockState st = ctx.m_43725_().m_8055_(pos);
            // Air and blocks with a negative destroy speed are left in place, and PASS lets other
            // handling continue.
            if (st.m_60795_() || st.m_60800_(ctx.m_43725_(), pos) < 0) return InteractionResult.PASS;
            // The false argument removes the block without producing drops.
            ctx.m_43725_().m_46961_(pos, false);
            ctx.m_43725_().m_5594_(null, pos, SoundEvents.f_12018_, SoundSource.BLOCKS, 0.8f, 1.4f);
            Player user = ctx.m_43723_();
            // Wear and cooldown need a player; a use context without one still removes the block.
            if (user != null) {
                ctx.m_43722_().m_41622_(1, user, p -> p.m_21190_(ctx.m_43724_()));
                user.m_36335_().m_41524_(this, 20);
            }
            if (ctx.m_43723_() instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237113_("已删除 " + pos.m_123344_()), true);
            return InteractionResult.SUCCESS;
        }
        return super.m_6225_(ctx);
    }

    // ---------- helpers ----------
    private List<LivingEntity> nearby(ServerLevel sl, Player player, double r) {
        // Grows the player's bounding box by r on every axis, so the area is a box, not a sphere.
        // The filter keeps only live entities that are neither the player nor armor stands.
        return sl.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(r),
                e -> e.m_6084_() && e != player && !(e instanceof ArmorStand));
    }

    private LivingEntity randomTarget(ServerLevel sl, Player player, double r) {
        List<LivingEntity> list = nearby(sl, player, r);
        // Picks uniformly from the current list, or returns null when it is empty.
        return list.isEmpty() ? null : list.get(player.m_217043_().m_188503_(list.size()));
    }

    private void fireLine(ServerLevel sl, Player player, Vec3 eye, Vec3 look, int steps,
                          Consumer<LivingEntity> onHit) {
        // Starting at i = 1 puts the first point 1.2 blocks out instead of at the eyes. No block
        // collision is checked, so the line continues through solid blocks.
        for (int i = 1; i <= steps; i++) {
            Vec3 p = eye.m_82549_(look.m_82490_(i * 1.2));
            sl.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.02, 0.02, 0.02, 0);
            for (LivingEntity t : sl.m_45976_(LivingEntity.class,
                    new AABB(p, p).m_82400_(0.6))) {
                if (t != player) onHit.accept(t);
            }
        }
    }

    private void strikeLightning(ServerLevel sl, Vec3 pos) {
        LightningBolt bolt =
                EntityType.f_20465_.m_20615_(sl);
        // Entity creation can return null, in which case no bolt is placed.
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(false);
            sl.m_7967_(bolt);
        }
    }

    private void sound(ServerLevel sl, Player player, SoundEvent sound, float volume, float pitch) {
        // The null player argument makes the sound reach every nearby player, including the user.
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    private void msg(Player player, String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }
}
