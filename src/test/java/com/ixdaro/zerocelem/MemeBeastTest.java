package com.ixdaro.zerocelem;

import static org.junit.jupiter.api.Assertions.*;

import devhost.HostSession;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import org.junit.jupiter.api.Test;

/** Z3: every meme beast kind, with an iron golem as its target, reaches its own skill. */
class MemeBeastTest {
    /** Amplifier of the vanilla effect id on e, or -1. */
    static int amp(LivingEntity e, String id) {
        MobEffectInstance i = e.m_21124_(ZcRules.eff(id));
        return i == null ? -1 : i.m_19564_();
    }

    private record Kind(double hp, BiPredicate<MemeBeastEntity, IronGolem> done) {
    }

    @Test
    void everyKindUsesItsSkill() {
        HostSession.reset();
        Map<MemeBeastEntity.Meme, Kind> kinds = new LinkedHashMap<>();
        BiPredicate<MemeBeastEntity, IronGolem> hurt = (b, g) -> g.m_21223_() < g.m_21233_();
        kinds.put(MemeBeastEntity.Meme.DAGOUJIAO, new Kind(1, hurt));
        kinds.put(MemeBeastEntity.Meme.HAJIMI, new Kind(1, (b, g) -> amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.SHUSHU, new Kind(0.4, (b, g) -> amp(b, "invisibility") == 0 && amp(b, "regeneration") == 1));
        kinds.put(MemeBeastEntity.Meme.CHEESE, new Kind(1, hurt));
        kinds.put(MemeBeastEntity.Meme.MALOU, new Kind(0.5, (b, g) -> amp(b, "strength") == 1 && amp(b, "speed") == 1));
        kinds.put(MemeBeastEntity.Meme.BANWEI, new Kind(1, (b, g) -> amp(g, "mining_fatigue") == 2 && amp(g, "weakness") == 0));
        kinds.put(MemeBeastEntity.Meme.CUIPI, new Kind(0.3, (b, g) -> amp(b, "speed") == 2 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.XIANYAN, new Kind(1, (b, g) -> amp(g, "blindness") == 1));
        kinds.put(MemeBeastEntity.Meme.QINGXU, new Kind(1, (b, g) -> amp(g, "slowness") == 3 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.YAOYAO, new Kind(0.5, (b, g) -> amp(b, "strength") == 1 && g.m_21223_() <= g.m_21233_() - 16));
        kinds.put(MemeBeastEntity.Meme.BUSHAOXIN, new Kind(1, (b, g) -> amp(g, "weakness") == 1 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.HONGWEN, new Kind(1, (b, g) -> amp(b, "strength") == 2));
        kinds.put(MemeBeastEntity.Meme.XIEXIU, new Kind(1, (b, g) -> g.m_21223_() <= g.m_21233_() - 15));
        kinds.put(MemeBeastEntity.Meme.HUORENWEISI, new Kind(0.5, (b, g) -> amp(g, "nausea") == 0 && amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.DANREN, new Kind(1, (b, g) -> amp(g, "slowness") == 2 && amp(g, "weakness") == 1));
        kinds.put(MemeBeastEntity.Meme.CHAOJIYAOJI, new Kind(1, (b, g) -> amp(g, "slowness") == 2 && amp(g, "blindness") == 0));
        kinds.put(MemeBeastEntity.Meme.YINKUN, new Kind(1, hurt));
        kinds.put(MemeBeastEntity.Meme.LUDINGJI, new Kind(1, (b, g) -> amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.CHAOJIDIANNAO, new Kind(1, (b, g) -> amp(g, "glowing") == 0 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.WEIWEI, new Kind(1, (b, g) -> amp(b, "resistance") == 1 && amp(g, "slowness") == 1));
        kinds.put(MemeBeastEntity.Meme.TUITUITUI, new Kind(1, (b, g) -> amp(g, "blindness") == 0 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.SHUANQ, new Kind(1, (b, g) -> amp(g, "poison") == 1 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.TAIKULA, new Kind(1, (b, g) -> g.m_6060_() && amp(b, "speed") == 1 && hurt.test(b, g)));
        kinds.put(MemeBeastEntity.Meme.ZUNJIA, new Kind(1, (b, g) -> amp(b, "invisibility") == 0 && amp(b, "speed") == 2));
        kinds.put(MemeBeastEntity.Meme.WAYAWA, new Kind(1, (b, g) -> amp(b, "strength") == 1));
        kinds.put(MemeBeastEntity.Meme.KUANGSU, new Kind(1, (b, g) -> amp(b, "speed") == 3));
        assertEquals(MemeBeastEntity.Meme.values().length, kinds.size());

        List<MemeBeastEntity> beasts = new ArrayList<>();
        List<IronGolem> golems = new ArrayList<>();
        int x = 100;
        for (var e : kinds.entrySet()) {
            MemeBeastEntity b = HostSession.summon("guiyi_ninja:" + e.getKey().id, x, 64, 100);
            assertEquals(e.getKey(), b.meme);
            b.m_21153_((float) (b.m_21233_() * e.getValue().hp()));
            // 目标悬在正上方 6 格：近战、冲刺、穿刺都够不着，只有种类技能打得到它；红温要靠互殴攒怒气，目标放身边
            boolean melee = e.getKey() == MemeBeastEntity.Meme.HONGWEN;
            IronGolem g = HostSession.summon("minecraft:iron_golem", x + (melee ? 1.5 : 0), melee ? 64 : 70, 100);
            g.m_20242_(true);
            b.m_6710_(g);
            beasts.add(b);
            golems.add(g);
            x += 60;
        }
        List<String> missing = new ArrayList<>();
        for (int t = 0; t < 200 && !(missing = missing(kinds, beasts, golems)).isEmpty(); t += 10) HostSession.run("tick 10");
        assertEquals(List.of(), missing);
    }

    private static List<String> missing(Map<MemeBeastEntity.Meme, Kind> kinds, List<MemeBeastEntity> beasts, List<IronGolem> golems) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < beasts.size(); i++) {
            MemeBeastEntity b = beasts.get(i);
            if (!kinds.get(b.meme).done().test(b, golems.get(i))) out.add(b.meme.id);
        }
        return out;
    }
}
