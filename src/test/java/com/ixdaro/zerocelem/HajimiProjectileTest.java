/*
 * Drives the hajimi projectiles through the shared console session and checks what each one leaves
 * behind in the world. throwAt moves the player into a lane and charges and releases one item,
 * then a fixed run of ticks lets it land before near and lost inspect the target golem against the
 * matching HajimiConfig value. Every test starts with reset and works in its own x range, so
 * blocks and entities from one check do not reach another. The black hole and the cosmic missile
 * are summoned directly instead of thrown.
 */
package com.ixdaro.zerocelem;

import static com.ixdaro.zerocelem.MemeBeastTest.amp;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import com.ixdaro.zerocelem.projectile.BlackHoleEntity;
import com.ixdaro.zerocelem.projectile.CosmicMissileEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectileEntity;
import com.ixdaro.zerocelem.projectile.ProjKind;
import devhost.HostSession;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The 14 hajimi projectile items thrown by the player, the black hole and the cosmic missile. */
class HajimiProjectileTest {
    /**
     * Builds a zero-size box at the point and grows it by r on each side, so the search is a cube
     * and its corners reach farther than r; the filter accepts every entity of the class.
     */
    private static <T extends Entity> List<T> near(Class<T> type, Vec3 at, double r) {
        return HostSession.level().m_6443_(type, new AABB(at, at).m_82400_(r), e -> true);
    }

    /** The player, moved to lane x, throws one fully charged item of kind straight ahead (+z) or at the ground. */
    private static void throwAt(ProjKind kind, double x, float pitch) {
        ServerPlayer p = HostSession.player();
        p.m_6034_(x, 64, 0.5);
        p.m_146926_(pitch);
        HostSession.run("/give guiyi_ninja:" + kind.regId, "use 20");
        // Pitch goes back to 0 after each throw, so a lob or ground throw does not carry over to
        // the next kind's straight throw.
        p.m_146926_(0);
    }

    /**
     * Measured against max health, so it only works for a mob that started full; the HEAL_BOLT and
     * PURIFY_BOLT cases change or rely on the starting health and check absolute health instead.
     */
    private static double lost(LivingEntity e) {
        return e.m_21233_() - e.m_21223_();
    }

    @Test
    void everyKindHitsItsTarget() {
        HostSession.reset();
        // Each kind gets its own lane 30 blocks apart (-1970, -1940, ...), with the thrower at z
        // 0.5 and its golem 8 blocks ahead at z 8.5.
        double x = -2000; // a strip of ground no other test builds on
        for (ProjKind kind : ProjKind.values()) {
            x += 30;
            // 追踪弹的目标偏在一侧，要靠转向才打得中
            IronGolem g = HostSession.summon("minecraft:iron_golem", kind == ProjKind.TRACKING_BOLT ? x + 2.5 : x, 64, 8.5);
            // The second golem sits beside the first and is hit only by kinds that spread, as the
            // LIGHTNING_BOLT and THUNDER_CHAIN cases check.
            IronGolem other = HostSession.summon("minecraft:iron_golem", x + 4, 64, 10);
            // 50 health leaves room below the iron golem's maximum for the heal to show.
            if (kind == ProjKind.HEAL_BOLT) g.m_21153_(50);
            if (kind == ProjKind.PURIFY_BOLT) g.m_7292_(new MobEffectInstance(ZcRules.eff("glowing"), 400));
            // 闪烁弹斜向上抛远：落地时投掷冷却（PROJ_COOLDOWN）已过，才会传送
            throwAt(kind, x, kind == ProjKind.FLICKER_BOLT ? -20 : 0);
            HostSession.run(kind == ProjKind.FLICKER_BOLT ? "tick 60" : "tick 8");
            Vec3 at = g.m_20182_();
            String k = kind.regId;
            // Every projectile must be gone within 20 blocks before any check, so a stray one
            // cannot land in a later lane.
            assertTrue(near(HajimiProjectileEntity.class, at, 20).isEmpty(), k + " still flying");
            switch (kind) {
                case ICE_BOLT -> assertTrue(lost(g) >= HajimiConfig.ICE_DMG.get() && g.m_21023_(HajimiEffects.COSMIC_FROST.get()), k);
                case METAL_MISSILE -> assertTrue(lost(g) >= HajimiConfig.METAL_DMG.get(), k);
                case LIGHTNING_BOLT -> assertTrue(lost(g) >= HajimiConfig.LIGHT_DMG.get() && g.m_21023_(HajimiEffects.PARALYSIS.get())
                        && amp(g, "wither") == 0 && lost(other) > 0, k);
                case COSMIC_BOLT -> {
                    assertTrue(lost(g) >= HajimiConfig.COSMIC_BOLT_DMG.get() && g.m_21023_(HajimiEffects.PARALYSIS.get()), k);
                    List<BlackHoleEntity> holes = near(BlackHoleEntity.class, at, 10);
                    assertEquals(1, holes.size(), k);
                    // The hole is discarded at once so it does not keep pulling while the next
                    // lanes run.
                    holes.get(0).m_146870_();
                }
                case POISON_BOMB -> assertTrue(lost(g) >= HajimiConfig.POISON_DMG.get() && amp(g, "poison") == HajimiConfig.POISON_AMP.get()
                        && !near(AreaEffectCloud.class, at, 5).isEmpty(), k);
                case LAVA_BOMB -> assertTrue(lost(g) >= HajimiConfig.LAVA_BOLT_DMG.get() && g.m_6060_(), k);
                case SNOW_BOMB -> assertTrue(lost(g) >= HajimiConfig.SNOW_DMG.get() && g.m_21023_(HajimiEffects.COSMIC_FROST.get())
                        && !near(AreaEffectCloud.class, at, 5).isEmpty(), k);
                // The chained hit on the second golem only has to reach the decayed amount: with
                // THUNDER_DMG 10 and THUNDER_DECAY 0.3 that is 7, less 0.01 for float rounding.
                case THUNDER_CHAIN -> assertTrue(lost(g) >= HajimiConfig.THUNDER_DMG.get()
                        && lost(other) >= HajimiConfig.THUNDER_DMG.get() * (1 - HajimiConfig.THUNDER_DECAY.get()) - 0.01, k);
                case QUAKE_BOMB -> assertTrue(lost(g) >= HajimiConfig.QUAKE_DMG.get() && g.m_21023_(HajimiEffects.PARALYSIS.get()), k);
                // The golem started at z 8.5, so a z below 8 means it moved at least half a block
                // toward the thrower at z 0.5.
                case GRAVITY_HOOK -> assertTrue(at.f_82481_ < 8, k + " pulled toward the thrower, z " + at.f_82481_);
                // Exact equality from the golem's full 100, so the hit and the heal must each
                // apply once.
                case PURIFY_BOLT -> assertEquals(100 - HajimiConfig.PURIFY_DMG.get() + HajimiConfig.PURIFY_HEAL.get(), g.m_21223_(), 0.01, k);
                // The thrower stood at z 0.5, so a z past 20 shows the upward lob carried it to
                // the landing point.
                case FLICKER_BOLT -> assertTrue(HostSession.player().m_20189_() > 20, k + " teleports the thrower to where it lands");
                case HEAL_BOLT -> assertTrue(g.m_21223_() >= 50 + HajimiConfig.HEAL_BOLT_AMOUNT.get() && amp(g, "regeneration") == 0, k);
                case TRACKING_BOLT -> assertTrue(lost(g) >= HajimiConfig.TRACKING_DMG.get(), k);
            }
        }
    }

    /**
     * Counts matching blocks at y 64 in a 7 by 10 window, x - 3 to x + 3 and z -1 to 8, around a
     * lane.
     */
    private static int count(net.minecraft.world.level.block.Block b, double x) {
        int n = 0;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -1; dz <= 8; dz++)
            if (HostSession.level().m_8055_(BlockPos.m_274561_(x + dx, 64, dz)).m_60734_() == b) n++;
        return n;
    }

    @Test
    void groundHitsLayIceAndLavaThatIsCleanedUp() {
        HostSession.reset();
        // A pitch of 45 aims down so the bolt hits the ground just ahead instead of flying on.
        throwAt(ProjKind.ICE_BOLT, 700.5, 45);
        HostSession.run("tick 5");
        int area = HajimiConfig.ICE_AREA.get();
        // ICE_AREA is a side length: an area of 3 must lay 9 blocks, all inside the counted
        // window.
        assertEquals(area * area, count(Blocks.f_50449_, 700.5));
        throwAt(ProjKind.LAVA_BOMB, 720.5, 45);
        HostSession.run("tick 5");
        assertEquals(1, count(Blocks.f_49991_, 720.5));
        // LavaCleanupHandler 在 LAVA_BOLT_TICKS 后把熔岩换回空气
        HostSession.run("tick " + HajimiConfig.LAVA_BOLT_TICKS.get());
        // The run of LAVA_BOLT_TICKS must clear every lava block the bomb laid.
        assertEquals(0, count(Blocks.f_49991_, 720.5));
    }

    @Test
    void blackHolePullsHurtsEatsBlocksAndCollapses() {
        HostSession.reset();
        // 64 格内有玩家黑洞才运转
        BlackHoleEntity hole = HostSession.summon("guiyi_ninja:hajimi_black_hole", 20.5, 64, 20.5);
        IronGolem g = HostSession.summon("minecraft:iron_golem", 20.5, 64, 22.5);
        HostSession.run("tick 20");
        assertTrue(g.m_20189_() < 22.5, "pulled in");
        // Twenty ticks are one second, so the golem has lost exactly one second of base damage.
        assertEquals(HajimiConfig.BH_BASE_DPS.get(), lost(g), 0.01);
        assertTrue(HostSession.level().m_8055_(new BlockPos(20, 63, 20)).m_60795_(), "ground under it eaten");
        // 黑洞停在成形处吞噬，寿命尽头在原处坍缩，击中身旁的生物
        HostSession.run("tick " + (HajimiConfig.BH_DURATION.get() - 21));
        assertFalse(hole.m_213877_());
        // Summoned only for the last tick, so its loss is compared to the collapse damage alone.
        IronGolem near = HostSession.summon("minecraft:iron_golem", 20.5, 64, 21.5);
        HostSession.run("tick 1");
        assertTrue(hole.m_213877_());
        assertEquals(64.0, hole.m_20186_(), 1e-9, "it stays at the height where it formed");
        assertEquals(HajimiConfig.BH_COLLAPSE_DMG.get(), lost(near), 0.01);
    }

    @Test
    void cosmicMissileHitsWithTrueAndMagicShares() {
        HostSession.reset();
        CosmicMissileEntity m = HostSession.summon("guiyi_ninja:cosmic_missile", 760.5, 65, 0.5);
        IronGolem g = HostSession.summon("minecraft:iron_golem", 760.5, 64, 8.5);
        // Aimed along +z at the golem 8 blocks away, with no owner and 10 base damage.
        m.zcInit(new Vec3(0, 0, 1), false, 10f, null);
        HostSession.run("tick 10");
        assertTrue(m.m_213877_());
        // 10 × 3 = 30：18 真实 + 12 魔法 + 1% 最大生命（无敌帧内只记最高的一击）
        assertTrue(lost(g) >= 10 * CosmicMissileEntity.MULT_NORMAL * 0.6, "lost " + lost(g));
        // The hit must also leave wither at exactly WITHER_AMP.
        assertEquals(CosmicMissileEntity.WITHER_AMP, amp(g, "wither"));
    }
}
