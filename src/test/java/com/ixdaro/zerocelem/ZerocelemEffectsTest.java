/*
 * Drives the host through console lines after HostSession.reset, then reads effects, attributes,
 * health and blocks straight off the live entities and level. The first test checks each themed
 * item alone, then shows that an off-hand bow loses to the main-hand sword. The second applies the
 * three effects directly. The third pushes the ice cat into its domain, fires a snowball for one
 * of its snow golems, then removes the cat and scans the area's blocks.
 */
package com.ixdaro.zerocelem;

import static com.ixdaro.zerocelem.MemeBeastTest.amp;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import devhost.HostSession;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Held-item buffs (ZeroCItemEnhance); huff, paralysis, cosmic frost, the ice domain's snowballs. */
class ZerocelemEffectsTest {
    @Test
    void heldThemedItemsRefreshTheirBuffsMainHandFirst() {
        HostSession.reset();
        ServerPlayer p = HostSession.player();
        // 每种主题一件代表物品 → 其特有的效果与等级
        Map<String, Map<String, Integer>> themes = Map.of(
                "weixin_sword", Map.of("strength", 0, "speed", 0),
                "weixin_bow", Map.of("speed", 1, "jump_boost", 0),
                "weixin_pickaxe", Map.of("haste", 1, "luck", 0),
                "weixin_crystal", Map.of("resistance", 0, "regeneration", 0, "absorption", 0),
                "v50_chicken", Map.of("regeneration", 0, "speed", 0),
                "rickroll_disc", Map.of("night_vision", 0, "speed", 0),
                "doge_amulet", Map.of("luck", 1, "absorption", 0));
        for (var theme : themes.entrySet()) {
            HostSession.reset();
            // Twenty ticks give the held item time to apply its buffs. The reset before each theme
            // keeps one theme's effects out of the next.
            HostSession.run("/give guiyi_ninja:" + theme.getKey(), "tick 20");
            for (var e : theme.getValue().entrySet()) assertEquals(e.getValue(), amp(p, e.getKey()), theme.getKey() + " " + e.getKey());
            // Only the map's first key is checked, and Map.of gives no fixed order. A duration of
            // at most 60 ticks means the buff lapses within three seconds unless the held item
            // refreshes it.
            assertTrue(p.m_21124_(ZcRules.eff(theme.getValue().keySet().iterator().next())).m_19557_() <= 60);
        }
        // 主手优先：副手的弓不生效
        HostSession.reset();
        HostSession.run("/give guiyi_ninja:weixin_bow");
        // Moves the given bow to the off hand and empties the main hand, so the sword given next
        // lands in the selected slot.
        p.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, p.m_21205_());
        p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.f_41583_);
        HostSession.run("/give guiyi_ninja:weixin_sword", "tick 20");
        assertEquals(0, amp(p, "strength"));
        // Jump boost comes only from the bow, so -1 shows that the off-hand bow gave nothing while
        // the sword's strength still applied.
        assertEquals(-1, amp(p, "jump_boost"));
    }

    @Test
    void huffParalysisAndFrostSlowAndTick() {
        HostSession.reset();
        IronGolem huff = HostSession.summon("minecraft:iron_golem", 30.5, 64, -30.5);
        IronGolem para = HostSession.summon("minecraft:iron_golem", 40.5, 64, -30.5);
        IronGolem frost = HostSession.summon("minecraft:iron_golem", 50.5, 64, -30.5);
        double speed = huff.m_21133_(Attributes.f_22279_);
        huff.m_7292_(new MobEffectInstance(HajimiEffects.HUFF.get(), 200));
        para.m_7292_(new MobEffectInstance(HajimiEffects.PARALYSIS.get(), 200));
        frost.m_7292_(new MobEffectInstance(HajimiEffects.COSMIC_FROST.get(), 200, 1));
        assertEquals(speed * 0.8, huff.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(0, para.m_21133_(Attributes.f_22279_), 1e-6);
        // 等级 1：-40% × 2
        assertEquals(speed * 0.2, frost.m_21133_(Attributes.f_22279_), 1e-6);
        // 麻痹：每 tick 清掉水平速度，只留下落
        para.m_20256_(new Vec3(1, 0, 0));
        HostSession.run("tick 40");
        assertEquals(40.5, para.m_20185_(), 1e-6);
        int interval = HajimiConfig.HUFF_SUFF_INTERVAL.get();
        // Integer division counts whole intervals in 40 ticks: an interval of 15 gives 2 hits, so
        // the expected loss is 2 times HUFF_SUFF_DMG.
        assertEquals(40 / interval * HajimiConfig.HUFF_SUFF_DMG.get(), huff.m_21233_() - huff.m_21223_(), 0.01);
        // 星穹霜寒每 20 tick 造成 等级+1 点
        assertEquals(2 * 2, frost.m_21233_() - frost.m_21223_(), 0.01);
        frost.m_21195_(HajimiEffects.COSMIC_FROST.get());
        // Removing the effect must also drop its speed modifier, which brings speed back to the
        // base value read at the start.
        assertEquals(speed, frost.m_21133_(Attributes.f_22279_), 1e-6);
    }

    @Test
    void iceDomainGolemSnowballsDealMagicDamageAndSlow() {
        HostSession.reset();
        // 半血以下的寒冰猫有目标时展开寒极结界，召唤登记过的雪傀儡
        ElementCatEntity cat = HostSession.summon("guiyi_ninja:ice_cat", 80.5, 64, 80.5);
        IronGolem foe = HostSession.summon("minecraft:iron_golem", 80.5, 64, 95.5);
        // 重寒息的 150（暴击 225）点真伤整段打满，目标要扛得住才能让结界展开
        foe.m_21051_(Attributes.f_22276_).m_22100_(400);
        foe.m_21153_(400);
        cat.m_21153_(cat.m_21233_() * 0.5f);
        cat.m_6710_(foe);
        List<SnowGolem> guards = List.of();
        // Runs up to 40 single ticks, stopping once any snow golem stands within 6 blocks of the
        // cat's block.
        for (int i = 0; i < 40 && guards.isEmpty(); i++) {
            HostSession.run("tick 1");
            guards = HostSession.level().m_6443_(SnowGolem.class, new AABB(cat.m_20183_()).m_82400_(6), g -> true);
        }
        assertEquals(5, guards.size());
        // 猫自己的地震波几 tick 内就把身边的雪傀儡打死了，所以这里替登记过的雪傀儡
        // 按替身雪傀儡的方式掷一个雪球，砸向外侧 7 格（猫的范围技能之外）的受害者
        SnowGolem guard = guards.get(0);
        // The direction from cat to guard is scaled to 7 and added to the guard's position: with
        // the guard 2 blocks east of the cat, the victim lands 9 blocks east, at the guard's
        // height.
        Vec3 out = guard.m_20182_().m_82546_(cat.m_20182_()).m_82541_().m_82490_(7).m_82549_(guard.m_20182_());
        IronGolem victim = HostSession.summon("minecraft:iron_golem", out.f_82479_, guard.m_20186_(), out.f_82481_);
        Snowball ball = new Snowball(HostSession.level(), guard);
        ball.m_6686_(out.f_82479_ - guard.m_20185_(), 0, out.f_82481_ - guard.m_20189_(), 1.6f, 0);
        HostSession.level().m_7967_(ball);
        for (int i = 0; i < 10 && victim.m_21223_() == victim.m_21233_(); i++) HostSession.run("tick 1");
        assertEquals(21, victim.m_21233_() - victim.m_21223_(), 0.01);
        assertEquals(0, amp(victim, "slowness"));
        // 结界中的猫离场：铺下的冰雪与冰墙都还原（地面只剩石头和空气）
        cat.m_146870_();
        // The box covers 12 blocks on either side of the cat along x and runs from 68 to 112 along
        // z, past the foe at z 95.5, over y 60 to 75.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(68, 60, 68), new BlockPos(92, 75, 112))) {
            var b = HostSession.level().m_8055_(p).m_60734_();
            assertTrue(b == Blocks.f_50069_ || b == Blocks.f_50016_, p.toString());
        }
    }
}
