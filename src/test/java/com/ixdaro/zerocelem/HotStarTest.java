/*
 * Summons one hot star of every kind against an iron golem and checks, tick by tick, that each
 * kind's skill leaves its expected trace. Kind pairs a Star with the golem's distance, the star's
 * starting health fraction and a done predicate over the star and its golem. everyKindUsesItsSkill
 * lays the pairs out 60 blocks apart and tags a star "done" on the first tick its predicate holds,
 * so it need not hold again on later ticks. The other tests check exact single-tick damage from a
 * volley, a beam and a melee hit, that the whale fall leaves a block above its target in place,
 * and that a sitting star does not move.
 */
package com.ixdaro.zerocelem;

import static com.ixdaro.zerocelem.MemeBeastTest.amp;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.zerocelem.HotStarEntity.Star;
import devhost.HostSession;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Every hot star kind, with an iron golem as its target, reaches its own skill. */
class HotStarTest {
    /**
     * hp is the fraction of max health set before the first tick; only SHOUJIKUANGTU starts below
     * full, at 40%.
     */
    private record Kind(double distance, double hp, BiPredicate<HotStarEntity, IronGolem> done) {
    }

    /**
     * Counts entities of the type in a box around the block position of at, grown by r on each
     * side.
     */
    private static long near(Class<? extends Entity> type, Entity at, double r) {
        return HostSession.level().m_6443_(type, new AABB(at.m_20183_()).m_82400_(r), e -> true).size();
    }

    @Test
    void everyKindUsesItsSkill() {
        HostSession.reset();
        Map<Star, Kind> kinds = new EnumMap<>(Star.class);
        BiPredicate<HotStarEntity, IronGolem> hurt = (s, g) -> g.m_21223_() < g.m_21233_();
        kinds.put(Star.BILIYABO, new Kind(6, 1, (s, g) -> amp(g, "slowness") == 0 && hurt.test(s, g)));
        kinds.put(Star.BABABOYI, new Kind(8, 1, hurt));
        // Checks the player rather than the golem, since the player is the one hitting this star
        // each tick.
        kinds.put(Star.DAODUNBOYI, new Kind(4, 1, (s, g) -> HostSession.player().m_21223_() < 20));
        kinds.put(Star.SHOUJIKUANGTU, new Kind(8, 0.4, (s, g) -> amp(g, "blindness") == 0 && amp(g, "glowing") == 0 && amp(s, "strength") == 0));
        kinds.put(Star.CILUO, new Kind(8, 1, hurt));
        kinds.put(Star.LIBAI, new Kind(8, 1, (s, g) -> amp(g, "weakness") == 1 && amp(s, "speed") == 1));
        kinds.put(Star.ZUGUOREN, new Kind(10, 1, (s, g) -> g.m_6060_() && amp(g, "slowness") == 1));
        kinds.put(Star.ZUOZHU, new Kind(5, 1, (s, g) -> amp(g, "slowness") == 2));
        kinds.put(Star.CHAOJIDIANDA, new Kind(8, 1, hurt));
        // Needs at least 30 falling blocks within 24 of the golem, plus slowness III and weakness
        // II on it.
        kinds.put(Star.LANSEDAFEIYU, new Kind(8, 1, (s, g) -> near(FallingBlockEntity.class, g, 24) >= 30 && amp(g, "slowness") == 2 && amp(g, "weakness") == 1));
        kinds.put(Star.LINGDEAY, new Kind(10, 1, (s, g) -> near(LightningBolt.class, g, 3) > 0 && hurt.test(s, g)));
        kinds.put(Star.XIANGJIAOJUN, new Kind(2.5, 1, (s, g) -> amp(g, "slowness") == 1));
        kinds.put(Star.DALIWANG, new Kind(3.5, 1, (s, g) -> amp(g, "slowness") == 1));
        kinds.put(Star.JIROUJINLUN, new Kind(3, 1, (s, g) -> amp(g, "slowness") == 1 && amp(s, "strength") == 1));
        kinds.put(Star.DIANYAO, new Kind(6, 1, (s, g) -> amp(g, "nausea") == 0 && hurt.test(s, g)));
        kinds.put(Star.KEMUSAN, new Kind(2.5, 1, (s, g) -> amp(g, "slowness") == 1 && amp(s, "speed") == 1));
        kinds.put(Star.LANSEYAOJI, new Kind(10, 1, hurt));
        kinds.put(Star.HONGSEFENGBAO, new Kind(8, 1, (s, g) -> near(SmallFireball.class, s, 4) >= 3 && g.m_6060_()));
        // Fails if a Star kind has no entry here, so a new kind must get its own Kind.
        assertEquals(Star.values().length, kinds.size());

        List<HotStarEntity> stars = new ArrayList<>();
        List<IronGolem> golems = new ArrayList<>();
        // Stars start at x 100 and step 60 along z 300, each golem placed distance blocks further
        // along x.
        int x = 100;
        for (var e : kinds.entrySet()) {
            HotStarEntity s = HostSession.summon("guiyi_ninja:" + e.getKey().id, x, 64, 300);
            assertEquals(e.getKey(), s.star);
            s.m_21153_((float) (s.m_21233_() * e.getValue().hp()));
            IronGolem g = HostSession.summon("minecraft:iron_golem", x + e.getValue().distance(), 64, 300);
            // The golem is set as the target directly, so the skill does not wait for the star to
            // find it.
            s.m_6710_(g);
            stars.add(s);
            golems.add(g);
            x += 60;
        }
        // 技能冷却从 0 起算，有目标的第一 tick 就放；几 tick 内近战还够不着远处的目标
        List<String> missing = new ArrayList<>();
        // Eight ticks at most; stars whose skills are already done are not retested.
        for (int t = 0; t < 8; t++) {
            HostSession.run("tick 1");
            missing.clear();
            for (int i = 0; i < stars.size(); i++) {
                HotStarEntity s = stars.get(i);
                if (s.m_19880_().contains("done") || kinds.get(s.star).done().test(s, golems.get(i))) s.m_20049_("done");
                else missing.add(s.star.id);
                // 刀盾博伊开盾后玩家打它：反伤为其攻击的 40%
                if (s.star == Star.DAODUNBOYI && !s.m_19880_().contains("done")) HostSession.run("attack " + s.m_19879_());
            }
            if (missing.isEmpty()) break;
        }
        // Comparing to an empty list makes a failure name every kind still missing.
        assertEquals(List.of(), missing);
    }

    private static HotStarEntity starAt(Star star, int x, IronGolem target) {
        HotStarEntity s = HostSession.summon("guiyi_ninja:" + star.id, x, 64, 360);
        s.m_6710_(target);
        return s;
    }

    @Test
    void everyShotOfAVolleyBeamAndMeleeLandsInTheSameTick() {
        HostSession.reset();
        // 五发 2.5 的连射全中
        IronGolem g = HostSession.summon("minecraft:iron_golem", 108, 64, 360);
        starAt(Star.CILUO, 100, g);
        HostSession.run("tick 1");
        // Five shots of 2.5 take 12.5, leaving the 100-health golem at 87.5.
        assertEquals(100 - 5 * 2.5f, g.m_21223_(), 1e-3);
        // 祖国人双重光束：30，追加 8，再 22
        g = HostSession.summon("minecraft:iron_golem", 210, 64, 360);
        starAt(Star.ZUGUOREN, 200, g);
        HostSession.run("tick 1");
        // 30 + 8 + 22 = 60 lost in one tick, leaving 40.
        assertEquals(100 - 60, g.m_21223_(), 1e-3);
        // 近战之后同一 tick 的命中附加（蓝色妖姬 2.5 真伤）
        g = HostSession.summon("minecraft:iron_golem", 301, 64, 360);
        HotStarEntity s = starAt(Star.LANSEYAOJI, 300, g);
        // The direct melee call must report a hit, and the true damage must land in the same tick.
        assertTrue(s.m_7327_(g));
        assertTrue(100 - g.m_21223_() >= s.m_21133_(Attributes.f_22281_) + 2.5f - 1e-3, "health " + g.m_21223_());
    }

    @Test
    void theWhaleFallLeavesTheBlocksWhereItStartsAndASittingStarStays() {
        HostSession.reset();
        IronGolem g = HostSession.summon("minecraft:iron_golem", 408, 64, 360);
        // The roof sits 20 blocks above a point part way up the golem; a block is placed there
        // before the star acts.
        BlockPos roof = BlockPos.m_274561_(g.m_20185_(), g.m_20186_() + g.m_20192_() * 0.55 + 20, g.m_20189_());
        HostSession.level().m_7731_(roof, Blocks.f_50069_.m_49966_(), 3);
        starAt(Star.LANSEDAFEIYU, 400, g);
        HostSession.run("tick 1");
        assertTrue(near(FallingBlockEntity.class, g, 24) >= 30);
        // The falling blocks start elsewhere, so the roof block must still be there after the
        // fall.
        assertEquals(Blocks.f_50069_, HostSession.level().m_8055_(roof).m_60734_());
        HostSession.level().m_7731_(roof, Blocks.f_50016_.m_49966_(), 3);

        HotStarEntity s = HostSession.summon("guiyi_ninja:ciluo", 500.5, 64, 360.5);
        HostSession.summon("minecraft:iron_golem", 505.5, 64, 360.5);
        // Feeding from 2 blocks away makes the star sit; 200 ticks then pass with a golem 5 blocks
        // off.
        HostSession.run("/give minecraft:enchanted_golden_apple", "tp 498.5 64 360.5", "interact " + s.m_19879_(), "tick 200");
        assertTrue(s.isSitting());
        // Within 0.05 of where it was summoned on both x and z.
        assertEquals(500.5, s.m_20185_(), 0.05);
        assertEquals(360.5, s.m_20189_(), 0.05);
    }
}
