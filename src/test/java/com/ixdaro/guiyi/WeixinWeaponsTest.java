/*
 * Drives the weixin sword, weixin bow and blank pickaxe through console commands on a reset world,
 * measuring effects on snow-golem dummies that do not strike back. Expected damage, drains, charge
 * lengths and cooldowns are read from NinjaConfig, so the tests follow configuration changes. The
 * number after use is a charge length in ticks, and tick commands give projectiles time to land
 * before each assertion. airborne lifts the player off the ground to trigger the air-only
 * behaviour of each weapon.
 */
package com.ixdaro.guiyi;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.client.TimeStopFX;
import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.FlyingSwordEntity;
import com.ixdaro.guiyi.entity.StarBulletEntity;
import com.ixdaro.guiyi.entity.SwordQiEntity;
import com.ixdaro.guiyi.entity.WeixinArrowEntity;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** G6 weixin sword, G7 weixin bow, G8 blank pickaxe, each driven through the console. */
class WeixinWeaponsTest {
    /**
     * Keeps entities of the class whose m_213877_ is false, so removed dummies and projectiles are
     * not counted.
     */
    static <T extends Entity> List<T> all(Class<T> c) {
        return level().hostEntities().stream().filter(c::isInstance).map(c::cast).filter(e -> !e.m_213877_()).toList();
    }

    /** A snow golem (it never strikes back) with hp health, as a dummy target. */
    static SnowGolem dummy(double x, double y, double z, double hp) {
        SnowGolem g = summon("minecraft:snow_golem", x, y, z);
        // The attribute is set before health so an hp above the golem's default maximum, such as
        // 1000, is kept.
        g.m_21051_(Attributes.f_22276_).m_22100_(hp);
        g.m_21153_((float) hp);
        return g;
    }

    /** Puts the player in the air above where it stands: placed at y, one tick to leave the ground. */
    static void airborne(double y) {
        // Same x and z, height y; one tick lets the player begin falling, and the assert fails
        // fast if it stayed grounded.
        run("tp " + player().m_20185_() + " " + y + " " + player().m_20189_(), "tick 1");
        assertFalse(player().m_20096_());
    }

    @Test
    void swordChargeFiresQiThenStarBulletAndTimeStopsInTheAir() {
        reset();
        player().m_36335_().m_41524_(ModItems.WEIXIN_SWORD.get(), 0); // no cooldown left from other tests
        int full = NinjaConfig.SWORD_CHARGE_FULL_TICKS.get();
        SnowGolem q = dummy(0.5, 64, 6, 100);
        // Releasing 10 ticks short of full charge fires sword qi, not a star bullet, and starts
        // the sword cooldown.
        run("/give guiyi_ninja:weixin_sword", "tick 1", "use " + (full - 10));
        assertEquals(1, all(SwordQiEntity.class).size());
        assertTrue(all(StarBulletEntity.class).isEmpty());
        assertTrue(player().m_36335_().m_41519_(ModItems.WEIXIN_SWORD.get()));
        run("tick 8");
        // The qi has crossed the 6 blocks by now: 100 to 92 is 8 damage, and a time rift is
        // applied.
        assertEquals(92, q.m_21223_(), 0.01);
        assertNotNull(q.m_21124_(ModEffects.TIME_RIFT.get()));
        // Removed so the star bullet can only hit g.
        q.m_146870_();
        SnowGolem g = dummy(0.5, 64, 12, 200);
        run("use " + full);
        assertEquals(1, all(StarBulletEntity.class).size());
        run("tick 10");
        // 200 minus the configured star-bullet damage.
        assertEquals(200 - NinjaConfig.STAR_BULLET_DAMAGE.get(), g.m_21223_(), 0.01);
        // 空中蓄力松手：时停
        g.m_146870_();
        LivingEntity near = dummy(3.5, 64, 0.5, 50);
        run("tick 20");
        airborne(90);
        // A 15-tick release in the air sends the time-stop packet, which shows in the printed
        // output.
        assertTrue(run("use 15").contains("S2CTimeStopPacket -> client"));
        int dur = NinjaConfig.TIMESTOP_DURATION_TICKS.get();
        // The remaining duration must be within 20 ticks of the configured one.
        assertTrue(player().m_21124_(ModEffects.TIMESTOP_ACTIVE.get()).m_19557_() > dur - 20);
        // The dummy 3 blocks away is frozen.
        assertNotNull(near.m_21124_(ModEffects.TIME_FROZEN.get()));
        assertEquals(1, player().m_21124_(MobEffects.f_19600_).m_19564_(), "strength II");
        assertTrue(player().m_21124_(MobEffects.f_19598_).m_19557_() > dur - 20, "haste");
        assertTrue(TimeStopFX.isActive(), "the packet's handler started the client effect");
        // 冷却中：再次空中松手不再时停，也不发射
        player().m_21219_();
        airborne(90);
        // Projectile total before the release; it must not change.
        int shots = all(SwordQiEntity.class).size() + all(StarBulletEntity.class).size();
        run("use 15");
        assertNull(player().m_21124_(ModEffects.TIMESTOP_ACTIVE.get()));
        assertEquals(shots, all(SwordQiEntity.class).size() + all(StarBulletEntity.class).size());
    }

    @Test
    void swordComboDrainsAfterTheRiftFadesAndAirHitFreezes() {
        reset();
        SnowGolem g = dummy(0.5, 64, 2, 1000);
        run("/give guiyi_ninja:weixin_sword");
        int need = NinjaConfig.SWORD_COMBO_HITS.get();
        float before = 0;
        // Lands need-1 hits 11 ticks apart; hit keeps the damage of the last one.
        for (int i = 1; i < need; i++) {
            before = g.m_21223_();
            run("attack " + g.m_19879_(), "tick 11");
        }
        float hit = before - g.m_21223_();
        // One stack per hit, so the amplifier after need-1 hits is need-2.
        assertEquals(need - 2, g.m_21124_(ModEffects.TIME_RIFT.get()).m_19564_());
        // 裂隙过期，十连计数不过期：第 N 下只叠一层裂隙，并剥夺最大生命的 drain 比例
        run("tick 201");
        assertNull(g.m_21124_(ModEffects.TIME_RIFT.get()));
        before = g.m_21223_();
        run("attack " + g.m_19879_());
        // The expired stacks are gone, so this hit leaves amplifier 0.
        assertEquals(0, g.m_21124_(ModEffects.TIME_RIFT.get()).m_19564_());
        // The normal hit plus the drain fraction of the 1000 max health; a drain of 0.1 would add
        // 100.
        assertEquals(hit + 1000 * NinjaConfig.SWORD_COMBO_DRAIN.get(), before - g.m_21223_(), 0.01);
        // 空中近战：冻结目标、按最大生命扣血、自身爆发
        run("tick 11");
        airborne(90);
        before = g.m_21223_();
        run("attack " + g.m_19879_());
        // Read right after the hit, the freeze has its full 40 ticks.
        assertEquals(40, g.m_21124_(ModEffects.TIME_FROZEN.get()).m_19557_());
        assertEquals(hit + 1000 * NinjaConfig.SWORD_JUMP_HP_DRAIN.get(), before - g.m_21223_(), 0.01);
        assertNotNull(player().m_21124_(ModEffects.WEIXIN_SURGE.get()));
    }

    @Test
    void bowShootsSpreadWithoutAmmoOneArrowWithAndFlyingSwordAtFullCharge() {
        reset();
        // With no arrows a 12-tick charge still fires three charged arrows that cannot be picked
        // up.
        run("/give guiyi_ninja:weixin_bow", "use 12");
        List<WeixinArrowEntity> spread = all(WeixinArrowEntity.class);
        assertEquals(3, spread.size());
        for (WeixinArrowEntity a : spread) {
            assertTrue(a.isChargedShot());
            assertEquals(AbstractArrow.Pickup.DISALLOWED, a.f_36705_);
        }
        // 有箭：一支（未蓄满 10 刻为普通箭），可拾取，按配置伤害命中；连中 N 支再剥夺最大生命
        int combo = NinjaConfig.BOW_COMBO_TO_EXECUTE.get();
        // combo+1 arrows: combo for the single shots and one spent by the full-charge shot at the
        // end.
        run("tick 12", "/give minecraft:arrow " + (combo + 1));
        SnowGolem t = dummy(0.5, 64, 10, 500);
        // 7 ticks is under the 10 needed for a charged arrow.
        run("use 7");
        assertEquals(4, all(WeixinArrowEntity.class).size());
        // The arrow stack at index 1 drops from combo+1 to combo.
        assertEquals(combo, player().m_150109_().f_35974_.get(1).m_41613_());
        // Index 3 is the new arrow after the three spread arrows.
        WeixinArrowEntity one = all(WeixinArrowEntity.class).get(3);
        assertFalse(one.isChargedShot());
        assertEquals(AbstractArrow.Pickup.ALLOWED, one.f_36705_);
        run("tick 6");
        double arrow = NinjaConfig.BOW_BASE_DAMAGE.get();
        assertEquals(500 - arrow, t.m_21223_(), 0.01);
        // Fires the remaining combo-1 shots, resetting the dummy's position and velocity each time
        // so every arrow lands.
        for (int i = 1; i < combo; i++) {
            t.m_6034_(0.5, 64, 10); // back where the arrows land, still
            t.m_20256_(Vec3.f_82478_);
            run("use 7", "tick 6");
        }
        // For combo 3, base damage 4 and drain 0.1: 500 - 12 - 50 = 438.
        assertEquals(500 - combo * arrow - 500 * NinjaConfig.BOW_COMBO_HP_DRAIN.get(), t.m_21223_(), 0.01);
        t.m_146870_();
        SnowGolem g = dummy(0.5, 64, 10, 500);
        // A charge of the configured length fires the flying sword.
        run("use " + NinjaConfig.BOW_FLYING_SWORD_CHARGE_TICKS.get());
        assertEquals(1, all(FlyingSwordEntity.class).size());
        assertTrue(player().m_150109_().f_35974_.get(1).m_41619_(), "full charge uses the last arrow");
        assertEquals(3, all(WeixinArrowEntity.class).size());
        run("tick 10");
        float dealt = NinjaConfig.FLYING_SWORD_DAMAGE.get().floatValue() + NinjaConfig.FLYING_SWORD_THUNDER_DAMAGE.get().floatValue();
        // The sword's damage and its thunder damage both land.
        assertEquals(500 - dealt, g.m_21223_(), 0.01);
        assertNotNull(g.m_21124_(ModEffects.TIME_RIFT.get()));
    }

    @Test
    void pickaxeSmashesOnReleaseNearGroundAndOnLandingAfterAnAirRelease() {
        reset();
        player().m_36335_().m_41524_(ModItems.BLANK_PICKAXE.get(), 0); // no cooldown left from an earlier run
        run("tp 30.5 64 0.5");
        // The dummy stands 2 blocks east of the player.
        SnowGolem g = dummy(32.5, 64, 0.5, 100);
        run("/give guiyi_ninja:blank_pickaxe", "use 12");
        // On the ground the release only hints, and m_6117_ stays false.
        assertFalse(player().m_6117_(), "on the ground it only hints");
        // Two blocks above the ground, close enough for an immediate smash.
        airborne(66);
        run("use 12");
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) assertTrue(level().m_8055_(new BlockPos(30 + dx, 63, dz)).m_60795_());
        assertEquals(100 - NinjaConfig.PICKAXE_SMASH_DAMAGE.get(), g.m_21223_(), 0.01);
        assertTrue(player().m_36335_().m_41519_(ModItems.BLANK_PICKAXE.get()));
        // 起跳上升中松手：标记，落地瞬间由 ServerForgeEvents 触发砸地
        run("tick " + NinjaConfig.PICKAXE_SMASH_COOLDOWN_TICKS.get(), "motion 0 1.2 0", "tick 1", "use 12");
        assertFalse(player().m_20096_());
        // The block under the landing spot is still whole.
        assertFalse(level().m_8055_(new BlockPos(30, 62, 0)).m_60795_(), "not yet smashed in the air");
        for (int i = 0; i < 60 && !player().m_20096_(); i++) run("tick 1");
        BlockPos under = player().m_20183_().m_7495_();
        // Layer 63 was already smashed, so the player lands on 62.
        assertEquals(62, under.m_123342_());
        // One more tick lets the landing smash run.
        run("tick 1");
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) assertTrue(level().m_8055_(under.m_7918_(dx, 0, dz)).m_60795_());
        // 下落途中松手（离地面还远）：同样等落地再砸
        run("tick " + NinjaConfig.PICKAXE_SMASH_COOLDOWN_TICKS.get(), "tp 30.5 76 0.5", "tick 1", "use 12");
        assertFalse(player().m_36335_().m_41519_(ModItems.BLANK_PICKAXE.get()), "no smash in the air");
        for (int i = 0; i < 60 && !player().m_20096_(); i++) run("tick 1");
        run("tick 1");
        assertTrue(player().m_36335_().m_41519_(ModItems.BLANK_PICKAXE.get()), "the smash on landing");
        // Refills the 3x3x3 region the smashes opened so later runs start on whole ground.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(29, 61, -1), new BlockPos(31, 63, 1))) level().m_7731_(p, Blocks.f_50069_.m_49966_(), 3);
    }
}
