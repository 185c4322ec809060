package com.ixdaro.guiyi;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.entity.LingxingCorpseEntity;
import com.ixdaro.guiyi.entity.SwordQiEntity;
import com.ixdaro.guiyi.registry.ModItems;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.biome.Biomes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The ninja's ultimate command and the Guiyi ninja boss. */
class NinjaBossTest {
    static final String NINJA = "guiyi_ninja:guiyi_ninja";

    @AfterEach
    void after() {
        player().m_20331_(false);
        level().hostBiome = Biomes.f_48202_;
        level().m_8606_(0, 0, false, false);
    }

    private static int lanes;

    /** Each test plays on its own strip of ground (skills break blocks), away from other tests. */
    static int lane() {
        return 1000 + 40 * lanes++;
    }

    static <T extends Entity> List<T> all(Class<T> c) {
        return level().hostEntities().stream().filter(c::isInstance).map(c::cast).filter(e -> !e.m_213877_()).toList();
    }

    @Test
    void ultimateCommandStartsTheUltimateOrReportsTheCooldown() {
        reset();
        int z = lane();
        // Without a target the shots fly where the ninja looks; the player is kept out of the count.
        player().m_20331_(true);
        run("tp 0 64 " + z);
        assertTrue(run("/ninja ultimate").contains("-> 0"), "no ninja near: nothing to command");
        GuiyiNinjaEntity n = summon(NINJA, 20, 64, z);
        assertTrue(run("/ninja ultimate").contains("已命令忍者释放大招"));
        assertTrue(n.isUltimating());
        assertTrue(n.m_20184_().f_82480_ > 0.5, "the ninja leaps up");
        assertTrue(run("/ninja ultimate").contains("大招冷却中"));

        int length = NinjaConfig.ULTIMATE_SHOTS.get() * NinjaConfig.SHOT_INTERVAL.get() + 24;
        Set<SwordQiEntity> shots = new HashSet<>();
        for (int i = 0; i < length; i++) {
            run("tick 1");
            shots.addAll(all(SwordQiEntity.class));
        }
        assertEquals(NinjaConfig.ULTIMATE_SHOTS.get(), shots.size());
        assertFalse(n.isUltimating());
        assertTrue(run("/ninja ultimate").contains("大招冷却中"), "the cooldown counts from the start");
        run("tick " + (NinjaConfig.ULT_COOLDOWN_TICKS.get() - length));
        assertTrue(run("/ninja ultimate").contains("已命令忍者释放大招"));
    }

    @Test
    void ninjaSpawnsWithConfigStatsAndFightsANearbyMob() {
        reset();
        int z = lane();
        GuiyiNinjaEntity n = summon(NINJA, 100, 64, z);
        assertEquals(NinjaConfig.MAX_HEALTH.get() * 1.25, n.m_21233_(), 1e-3);
        assertEquals(n.m_21233_(), n.m_21223_());
        assertEquals(NinjaConfig.NORMAL_DAMAGE.get() + 6.0, n.m_21133_(Attributes.f_22281_), 1e-6);
        LivingEntity golem = summon("minecraft:iron_golem", 104, 64, z);
        run("tick 1");
        assertTrue(n.m_21205_().m_150930_(ModItems.WEIXIN_SWORD.get()), "the sword is equipped");
        // The thunder field: slowness V, mining fatigue III and 5 damage to mobs within 6 blocks.
        assertEquals(4, golem.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(2, golem.m_21124_(MobEffects.f_19599_).m_19564_());
        assertTrue(golem.m_21223_() < golem.m_21233_());
        boolean targeted = false;
        for (int i = 0; i < 400 && golem.m_6084_(); i++) {
            run("tick 1");
            targeted |= n.m_5448_() == golem;
        }
        assertTrue(targeted, "the nearest mob becomes the target");
        assertFalse(golem.m_6084_(), "the ninja kills it");
    }

    @Test
    void atHalfHealthTheNinjaSummonsTwoWeakClonesOncePerCycle() {
        reset();
        int z = lane();
        GuiyiNinjaEntity n = summon(NINJA, 210, 64, z);
        summon("minecraft:iron_golem", 214, 64, z);
        for (int i = 0; i < 200 && n.m_5448_() == null; i++) run("tick 1");
        n.m_21153_(n.m_21233_() * 0.5f);
        run("tick 1");
        List<GuiyiNinjaEntity> clones = all(GuiyiNinjaEntity.class).stream().filter(GuiyiNinjaEntity::isClone).toList();
        assertEquals(2, clones.size());
        for (GuiyiNinjaEntity c : clones) {
            assertEquals(40f, c.m_21233_());
            assertEquals(8.0, c.m_21133_(Attributes.f_22281_));
            assertEquals("零星·分身", c.m_7755_().getString());
            assertFalse(c.m_6469_(level().m_269111_().m_269333_(n), 10f), "ninjas never hurt each other");
        }
        run("tick 20");
        assertEquals(3, all(GuiyiNinjaEntity.class).size(), "no second pair before health is back above 85%");
        GuiyiNinjaEntity clone = clones.get(0);
        LivingEntity golem = summon("minecraft:iron_golem", 210, 64, z + 8);
        assertTrue(clone.m_7327_(golem));
        assertEquals(8f + 3f, golem.m_21233_() - golem.m_21223_(), 1e-3, "a clone's slash hits with its attack of 8, plus the toxin hit");
        clone.m_21153_(0);
        clone.m_6667_(level().m_269111_().m_269075_(player())); // the player's killing blow
        assertEquals(0, all(LingxingCorpseEntity.class).size(), "a clone leaves no corpse");
    }

    @Test
    void groundMeleeCyclesSlashHookThrustAndAddsTheToxinHit() {
        reset();
        int z = lane();
        GuiyiNinjaEntity n = summon(NINJA, 110, 64, z);
        run("tick 1");
        LivingEntity golem = summon("minecraft:iron_golem", 111, 64, z);
        float base = NinjaConfig.NORMAL_DAMAGE.get().floatValue();
        float[] damage = {base, base * 1.25f, Math.max(base, 20f)};
        int[] style = {GuiyiNinjaEntity.STYLE_SLASH, GuiyiNinjaEntity.STYLE_HOOK, GuiyiNinjaEntity.STYLE_THRUST};
        for (int i = 0; i < 3; i++) {
            float before = golem.m_21223_();
            golem.f_19802_ = 0;
            assertTrue(n.m_7327_(golem));
            assertEquals(style[i], n.getAttackStyle());
            // The hit plus 20% (at least 3) as an extra hit.
            assertEquals(damage[i] + Math.max(3f, damage[i] * 0.2f), before - golem.m_21223_(), 1e-3);
            assertEquals(1, golem.m_21124_(MobEffects.f_19597_).m_19564_(), "frost");
        }
    }

    @Test
    void hurtRulesHalveCapAndIgnoreLightningAndNinjas() {
        reset();
        int z = lane();
        GuiyiNinjaEntity n = summon(NINJA, 120, 64, z);
        GuiyiNinjaEntity other = summon(NINJA, 124, 64, z);
        var src = level().m_269111_();
        // Fresh from /summon it is not on the ground yet (no dodge) and has no buffs; magic has no attacker (no guard).
        assertFalse(n.m_6469_(src.m_269548_(), 40f), "lightning");
        assertFalse(n.m_6469_(src.m_269333_(other), 40f), "another ninja");
        float before = n.m_21223_();
        assertTrue(n.m_6469_(src.m_269425_(), 40f));
        assertEquals(before - 20f, n.m_21223_(), 1e-3, "halved");
        n.f_19802_ = 0;
        before = n.m_21223_();
        assertTrue(n.m_6469_(src.m_269425_(), 250f));
        assertEquals(before - 10f, n.m_21223_(), 1e-3, "a half above 100 is replaced by 10");

        // Hits from a living attacker are guarded (or dodged) most of the time, without losing health.
        player().m_20331_(true);
        run("tp 120 64 " + (z - 2), "tick 2");
        before = n.m_21223_();
        boolean guarded = false;
        for (int i = 0; i < 20 && !guarded; i++) {
            run("attack " + n.m_19879_());
            guarded = n.isGuarding();
        }
        assertTrue(guarded);
    }

    @Test
    void ninjaEatsDroppedFoodHealingMoreWhenLow() {
        reset();
        int z = lane();
        GuiyiNinjaEntity n = summon(NINJA, 140, 64, z + 3);
        run("tp 140 64 " + z, "tick 1");
        // Below half health an apple heals 8, else 4 (plus 3 if its 40-tick regeneration falls on that tick).
        n.m_21153_(100f);
        float healed = eatDroppedApple(n, z);
        assertTrue(healed == 8f || healed == 11f, "healed " + healed);
        assertEquals(0, n.zcGetPose(), "below 60% it does not sit down");
        n.m_21153_(200f);
        healed = eatDroppedApple(n, z);
        assertTrue(healed == 4f || healed == 7f, "healed " + healed);
        assertEquals(2, n.zcGetPose(), "above 60% it sits down after eating");
    }

    /** The player drops a golden apple, steps away and the ninja walks to it; returns the health gained that tick. */
    private static float eatDroppedApple(GuiyiNinjaEntity n, int z) {
        run("tp 140 64 " + z, "/give minecraft:golden_apple", "drop", "tp 130 64 " + z);
        ItemEntity food = all(ItemEntity.class).get(0);
        for (int i = 0; i < 300 && food.m_6084_(); i++) {
            float before = n.m_21223_();
            run("tick 1");
            if (!food.m_6084_()) return n.m_21223_() - before;
        }
        throw new AssertionError("the food was not eaten");
    }

    @Test
    void deathLeavesALingxingCorpseUnlessBypassingDamageKills() {
        reset();
        int z = lane();
        player().m_20331_(true);
        GuiyiNinjaEntity n = summon(NINJA, 160, 64, z);
        run("tp 160 64 " + (z - 2), "tick 1", "/give guiyi_ninja:weixin_sword");
        n.m_21153_(1f);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 100 && n.m_6084_(); i++) out.append(run("attack " + n.m_19879_()));
        assertFalse(n.m_6084_());
        assertTrue(out.toString().contains("零星倒下了"));
        LingxingCorpseEntity corpse = all(LingxingCorpseEntity.class).get(0);
        assertEquals(n.m_20185_(), corpse.m_20185_(), 1e-6);
        assertEquals(n.m_20189_(), corpse.m_20189_(), 1e-6);

        GuiyiNinjaEntity m = summon(NINJA, 170, 64, z);
        m.m_21153_(5f);
        m.m_6469_(level().m_269111_().m_269341_(), 100f);
        assertFalse(m.m_6084_());
        assertEquals(1, all(LingxingCorpseEntity.class).size(), "the void leaves no corpse");
    }

    @Test
    void weixinCrystalRevivesTheNinjaFromItsCorpse() {
        reset();
        int z = lane();
        run("tp 190 64 " + z);
        LingxingCorpseEntity corpse = summon("guiyi_ninja:lingxing_corpse", 192, 64, z);
        String out = run("interact " + corpse.m_19879_());
        assertTrue(out.contains("interact -> PASS") && out.contains("手持【维新水晶】右键这具身体即可复活他"));
        out = run("/give guiyi_ninja:weixin_crystal 2", "interact " + corpse.m_19879_());
        assertTrue(out.contains("闪电哈基米复活了"));
        assertTrue(corpse.m_213877_());
        assertEquals(1, player().m_21205_().m_41613_(), "one crystal is spent");
        GuiyiNinjaEntity n = all(GuiyiNinjaEntity.class).get(0);
        assertEquals(192, n.m_20185_(), 1e-6);
        assertEquals("闪电哈基米", n.m_7755_().getString());
        assertEquals(n.m_21233_(), n.m_21223_());

        player().m_150110_().f_35937_ = true;
        corpse = summon("guiyi_ninja:lingxing_corpse", 194, 64, z);
        run("interact " + corpse.m_19879_());
        player().m_150110_().f_35937_ = false;
        assertTrue(corpse.m_213877_());
        assertEquals(1, player().m_21205_().m_41613_(), "creative players keep the crystal");
    }

    @Test
    void naturalSpawnKeepsANinjaByTheBiomeChance() {
        reset();
        int z = lane();
        double plains = keptShare(250, z);
        assertTrue(plains > 0);
        assertEquals(NinjaConfig.OTHER_KEEP_CHANCE.get(), plains, 0.1);
        level().hostBiome = Biomes.f_186761_;
        double snowy = keptShare(120, z);
        assertEquals(NinjaConfig.ICE_KEEP_CHANCE.get(), snowy, 0.2);
        assertTrue(level().m_6106_().hostThundering, "a kept ninja arrives with a thunderstorm");
        reset();
    }

    private static double keptShare(int tries, int z) {
        int kept = 0;
        for (int i = 0; i < tries; i++) {
            String out = run("spawn natural " + NINJA + " 180 64 " + z);
            if (out.contains("spawned")) kept++;
            else assertTrue(out.contains("discarded by finalizeSpawn"), out);
            for (GuiyiNinjaEntity e : all(GuiyiNinjaEntity.class)) e.m_146870_();
        }
        return kept / (double) tries;
    }
}
