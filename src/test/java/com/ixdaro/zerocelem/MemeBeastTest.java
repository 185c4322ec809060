/*
 * Summons one beast per MemeBeastEntity.Meme kind, each targeting an iron golem, and ticks the
 * host for at most 200 ticks until every kind has once shown the outcome its own skill leaves.
 * Each kind maps to a Kind: the health fraction the beast starts at and a predicate over beast and
 * golem, built from amp and the shared hurt and flung checks. Pairs sit 60 blocks apart along x.
 * Effects wear off, so a beast that passes is tagged "done" and not tested again.
 */
package com.ixdaro.zerocelem;

import static org.junit.jupiter.api.Assertions.*;

import devhost.HostSession;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Every meme beast kind, with an iron golem as its target, reaches its own skill. */
class MemeBeastTest {
    /** Amplifier of the vanilla effect id on e, or -1. */
    static int amp(LivingEntity e, String id) {
        MobEffectInstance i = e.m_21124_(ZcRules.eff(id));
        // -1 keeps an absent effect apart from amplifier 0, the first level, so a check for == 0
        // passes only while the effect is on.
        return i == null ? -1 : i.m_19564_();
    }

    /**
     * hp is the fraction of max health the beast is set to before ticking; for a beast with 40 max
     * health, 0.5 gives 20. done is tested once per round until it first holds.
     */
    private record Kind(double hp, BiPredicate<MemeBeastEntity, IronGolem> done) {
    }

    @Test
    void everyKindUsesItsSkill() {
        HostSession.reset();
        Map<MemeBeastEntity.Meme, Kind> kinds = new LinkedHashMap<>();
        BiPredicate<MemeBeastEntity, IronGolem> hurt = (b, g) -> g.m_21223_() < g.m_21233_();
        // 穿刺只把目标抬起 0.14，击飞技能抬起 0.5 以上
        BiPredicate<MemeBeastEntity, IronGolem> flung = (b, g) -> g.m_20186_() > 68.6 && hurt.test(b, g);
        kinds.put(MemeBeastEntity.Meme.DAGOUJIAO, new Kind(1, flung));
        kinds.put(MemeBeastEntity.Meme.HAJIMI, new Kind(1, (b, g) -> amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.SHUSHU, new Kind(0.4, (b, g) -> amp(b, "invisibility") == 0 && amp(b, "regeneration") == 1));
        // Here it is the beast that must rise, from y 64 to above 65.
        kinds.put(MemeBeastEntity.Meme.CHEESE, new Kind(1, (b, g) -> b.m_20186_() > 65 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.MALOU, new Kind(0.5, (b, g) -> amp(b, "strength") == 1 && amp(b, "speed") == 1));
        kinds.put(MemeBeastEntity.Meme.BANWEI, new Kind(1, (b, g) -> amp(g, "mining_fatigue") == 2 && amp(g, "weakness") == 0));
        kinds.put(MemeBeastEntity.Meme.CUIPI, new Kind(0.3, (b, g) -> amp(b, "speed") == 2 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.XIANYAN, new Kind(1, (b, g) -> amp(g, "blindness") == 1));
        kinds.put(MemeBeastEntity.Meme.QINGXU, new Kind(1, (b, g) -> amp(g, "slowness") == 3 && hurt.test(b, g)));
        // At least 16 health must be gone, not just any damage.
        kinds.put(MemeBeastEntity.Meme.YAOYAO, new Kind(0.5, (b, g) -> amp(b, "strength") == 1 && g.m_21223_() <= g.m_21233_() - 16));
        kinds.put(MemeBeastEntity.Meme.BUSHAOXIN, new Kind(1, (b, g) -> amp(g, "weakness") == 1 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.HONGWEN, new Kind(1, (b, g) -> amp(b, "strength") == 2));
        // Any one of fire, slowness IV or weakness II counts, unlike the and-checks around it.
        kinds.put(MemeBeastEntity.Meme.XIEXIU, new Kind(1, (b, g) -> g.m_6060_() || amp(g, "slowness") == 3 || amp(g, "weakness") == 1));
        kinds.put(MemeBeastEntity.Meme.HUORENWEISI, new Kind(0.5, (b, g) -> amp(g, "nausea") == 0 && amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.DANREN, new Kind(1, (b, g) -> amp(g, "slowness") == 2 && amp(g, "weakness") == 1));
        kinds.put(MemeBeastEntity.Meme.CHAOJIYAOJI, new Kind(1, (b, g) -> amp(g, "slowness") == 2 && amp(g, "blindness") == 0));
        kinds.put(MemeBeastEntity.Meme.YINKUN, new Kind(1, flung));
        kinds.put(MemeBeastEntity.Meme.LUDINGJI, new Kind(1, (b, g) -> amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.CHAOJIDIANNAO, new Kind(1, (b, g) -> amp(g, "glowing") == 0 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.WEIWEI, new Kind(1, (b, g) -> amp(b, "resistance") == 1));
        kinds.put(MemeBeastEntity.Meme.TUITUITUI, new Kind(1, (b, g) -> amp(g, "blindness") == 0 && flung.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.SHUANQ, new Kind(1, (b, g) -> amp(g, "poison") == 1 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.TAIKULA, new Kind(1, (b, g) -> g.m_6060_() && amp(b, "speed") == 1 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.ZUNJIA, new Kind(1, (b, g) -> amp(b, "invisibility") == 0 && amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.WAYAWA, new Kind(1, (b, g) -> amp(b, "strength") == 1));
        kinds.put(MemeBeastEntity.Meme.KUANGSU, new Kind(1, (b, g) -> amp(b, "speed") == 3));
        // Fails before anything is summoned if an enum constant has no entry here.
        assertEquals(MemeBeastEntity.Meme.values().length, kinds.size());

        List<MemeBeastEntity> beasts = new ArrayList<>();
        List<IronGolem> golems = new ArrayList<>();
        int x = 100;
        for (var e : kinds.entrySet()) {
            MemeBeastEntity b = HostSession.summon("guiyi_ninja:" + e.getKey().id, x, 64, 100);
            assertEquals(e.getKey(), b.meme);
            b.m_21153_((float) (b.m_21233_() * e.getValue().hp()));
            // 目标悬在正上方 4 格：近战、冲刺、穿刺都够不着，只有种类技能打得到它；红温要靠互殴攒怒气，目标放身边
            boolean melee = e.getKey() == MemeBeastEntity.Meme.HONGWEN;
            HostSession.level().m_46597_(new BlockPos(x, 67, 100), Blocks.f_50080_.m_49966_());
            // For HONGWEN the golem stands 1.5 blocks away on the beast's level. For every other
            // kind it stands on the block just placed at y 67.
            IronGolem g = HostSession.summon("minecraft:iron_golem", x + (melee ? 1.5 : 0), melee ? 64 : 68, 100);
            if (melee) {
                // Max health is raised before health is set, because setting health clamps it to
                // the current maximum.
                g.m_21051_(Attributes.f_22276_).m_22100_(1000);
                g.m_21153_(1000);
            }
            b.m_6710_(g);
            beasts.add(b);
            golems.add(g);
            x += 60;
        }
        // 技能冷却 40 tick 起算；每种做到一次即记下（效果会过期）
        List<String> missing = new ArrayList<>();
        // 100 rounds of 2 ticks, so at most 200 ticks pass before the assertion.
        for (int t = 0; t < 200; t += 2) {
            HostSession.run("tick 2");
            // Only the last round's list survives, so it names the kinds still unmet when time
            // runs out.
            missing.clear();
            for (int i = 0; i < beasts.size(); i++) {
                MemeBeastEntity b = beasts.get(i);
                // The done tag short-circuits the predicate, so a skill that passed once stays
                // passed after its effect expires.
                if (b.m_19880_().contains("done") || kinds.get(b.meme).done().test(b, golems.get(i))) b.m_20049_("done");
                else missing.add(b.meme.id);
            }
            if (missing.isEmpty()) break;
        }
        assertEquals(List.of(), missing);
    }
}
