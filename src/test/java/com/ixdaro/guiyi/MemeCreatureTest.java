package com.ixdaro.guiyi;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.entity.MemeCreatureEntity;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The meme creature's variants and their skills. */
class MemeCreatureTest {
    static final String MEME = "guiyi_ninja:meme_creature";

    @AfterEach
    void after() {
        player().m_20331_(false);
    }

    private static int lanes;

    /** Each test plays on its own strip of ground (skills break blocks), away from other tests. */
    static int lane() {
        return 3000 + 40 * lanes++;
    }

    /** Summons until the rolled variant is v, discarding the others. */
    static MemeCreatureEntity summonVariant(int v, double x, double z) {
        for (int i = 0; i < 200; i++) {
            MemeCreatureEntity m = summon(MEME, x, 64, z);
            if (m.getVariant() == v) return m;
            m.m_146870_();
        }
        throw new AssertionError("variant " + v + " never rolled");
    }

    @Test
    void summonsRollEveryVariantWhileEggsKeepTheDog() {
        reset();
        int z = lane();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            MemeCreatureEntity m = summon(MEME, 500, 64, z);
            seen.add(m.getVariant());
            m.m_146870_();
        }
        assertEquals(Set.of(0, 1, 2, 3, 4), seen);
        run("tp 500 64 " + (z + 10), "/give guiyi_ninja:meme_creature_spawn_egg 5");
        for (int i = 0; i < 5; i++) run("useon " + (502 + i) + " 63 " + (z + 10));
        var eggBorn = level().hostEntities().stream().filter(e -> e instanceof MemeCreatureEntity && !e.m_213877_()).map(MemeCreatureEntity.class::cast).toList();
        assertEquals(5, eggBorn.size());
        for (MemeCreatureEntity m : eggBorn) assertEquals(MemeCreatureEntity.VAR_DOG, m.getVariant());
    }

    /** The player stands on a pillar: targeted, but out of melee reach, so only the skill touches them. */
    static float skillOnPlayer(int variant, int x, java.util.function.Predicate<MobEffectInstance> sign, net.minecraft.world.effect.MobEffect effect) {
        reset();
        int z = lane();
        for (int y = 64; y <= 66; y++) level().m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
        run("tp " + (x + 0.5) + " 67 " + (z + 0.5), "tick 1");
        summonVariant(variant, x + 4.5, z + 0.5);
        for (int i = 0; i < 200; i++) {
            float before = player().m_21223_();
            run("tick 1");
            MobEffectInstance e = player().m_21124_(effect);
            if (e != null && sign.test(e)) return before - player().m_21223_();
        }
        throw new AssertionError("variant " + variant + " never used its skill");
    }

    @Test
    void eachVariantUsesItsSkill() {
        assertEquals(6f, skillOnPlayer(MemeCreatureEntity.VAR_KEYBOARD, 520, e -> e.m_19564_() == 0, MobEffects.f_19597_), 1e-3);
        assertEquals(15f, skillOnPlayer(MemeCreatureEntity.VAR_ICE, 540, e -> e.m_19564_() == 1, MobEffects.f_19597_), 1e-3,
                "all three frost hits land");
        assertEquals(0f, skillOnPlayer(MemeCreatureEntity.VAR_CAPY, 560, e -> e.m_19571_(), MobEffects.f_19606_), 1e-3);
        skillOnPlayer(MemeCreatureEntity.VAR_BLUESCREEN, 580, e -> true, MobEffects.f_216964_);
        assertEquals(1, player().m_21124_(MobEffects.f_19597_).m_19564_(), "blue screen slows too");
    }

    @Test
    void dogThrowsItsAttackerBackSometimes() {
        reset();
        int z = lane();
        player().m_20331_(true);
        run("tp 600 64 " + z);
        MemeCreatureEntity dog = summonVariant(MemeCreatureEntity.VAR_DOG, 601.5, z);
        boolean thrown = false;
        for (int i = 0; i < 30 && !thrown; i++) {
            run("motion 0 0 0", "attack " + dog.m_19879_());
            thrown = player().m_20184_().f_82480_ == 0.25 && player().m_20184_().f_82479_ < 0;
            run("tick 11");
        }
        assertTrue(thrown, "pushed away from the dog and up");
    }
}
