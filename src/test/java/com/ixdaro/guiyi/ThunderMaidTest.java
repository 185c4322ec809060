/*
 * Drives the thunder maid through a shared host session. Each test resets the world, takes a fresh
 * lane, summons what it needs, advances the game with tick commands and then inspects live
 * entities, health, effects and printed output. Several tests read state between single ticks to
 * catch short-lived values such as an upward velocity or a punch start. The after hook clears the
 * player flag that some tests set with m_20331_(true), so it never leaks into the next test.
 */
package com.ixdaro.guiyi;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.FingerThunderEntity;
import com.ixdaro.guiyi.entity.MaidTombstoneEntity;
import com.ixdaro.guiyi.entity.ThunderMaidEntity;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.thunder.ThunderSkillCore;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The thunder maid, her skills and wolves, and her tombstone. */
class ThunderMaidTest {
    /**
     * Entity id that maidAt passes to /summon.
     */
    static final String MAID = "guiyi_ninja:thunder_maid";

    /**
     * Runs after every test, failing ones included, because the player object is shared across the
     * whole session.
     */
    @AfterEach
    void after() {
        player().m_20331_(false);
    }

    /**
     * Static counter shared by every test in the class; it only grows, so no two tests in one run
     * share a lane.
     */
    private static int lanes;

    /** Each test plays on its own strip of ground (skills break blocks), away from other tests. */
    static int lane() {
        // Post-increment: the first call gives z=2000, then 2040, then 2080, each lane 40 blocks
        // from the last.
        return 2000 + 40 * lanes++;
    }

    static <T extends Entity> List<T> all(Class<T> c) {
        // Keeps entities of the class and drops those with m_213877_ true, the flag the revival
        // test expects on the spent tombstone, so counts see live entities only.
        return level().hostEntities().stream().filter(c::isInstance).map(c::cast).filter(e -> !e.m_213877_()).toList();
    }

    /** /summon also adds her arrival bolt first, so she is looked up by type. */
    static ThunderMaidEntity maidAt(double x, double z) {
        run("/summon " + MAID + " " + x + " 64 " + z);
        // Matches on the exact x passed in, so the bolt and any earlier maid are skipped;
        // orElseThrow fails the test if no maid stands there.
        return all(ThunderMaidEntity.class).stream().filter(m -> m.m_20185_() == x).findFirst().orElseThrow();
    }

    @Test
    void eggSpawnedMaidHuntsMobsNotPlayersWithThunderAndPunches() {
        reset();
        int z = lane();
        // The egg is used on the block below 303,64,z, three blocks from the player.
        run("tp 300 64 " + z, "/give guiyi_ninja:thunder_maid_spawn_egg", "useon 303 63 " + z);
        // get(0) works because reset left no earlier maid.
        ThunderMaidEntity maid = all(ThunderMaidEntity.class).get(0);
        assertEquals("雷电女仆", maid.m_7755_().getString());
        assertEquals(1, all(LightningBolt.class).size(), "she arrives with a bolt");
        assertTrue(player().m_21205_().m_41619_(), "the egg is used up");
        // The near golem is punched first; the far one is shot at afterwards.
        LivingEntity golem = summon("minecraft:iron_golem", 308, 64, z);
        summon("minecraft:iron_golem", 324, 64, z);
        // The loop exits once thunder, punched and thrust are all seen, or after 500 ticks; hunted
        // is not part of the exit test.
        boolean thunder = false, punched = false, hunted = false, thrust = false;
        for (int i = 0; i < 500 && !(thunder && punched && thrust); i++) {
            // Health and punch start are sampled before each tick so that tick's effect can be
            // isolated.
            float before = golem.m_21223_();
            int punch = maid.getPunchStartClient();
            run("tick 1");
            // The close thrust of her bare hand: a flat 5 on a tick without a punch.
            thrust |= before - golem.m_21223_() == 5f && punch == maid.getPunchStartClient();
            hunted |= maid.m_5448_() == golem;
            // Checked on every tick, not only at the end.
            assertNotSame(player(), maid.m_5448_(), "players are no prey without true power");
            thunder |= !all(FingerThunderEntity.class).isEmpty();
            // Finger thunder plays the thrust; every other style comes from a melee punch.
            punched |= maid.getPunchStartClient() >= 0 && maid.getPunchStyleClient() != ThunderMaidEntity.STYLE_THRUST;
        }
        assertTrue(hunted);
        assertTrue(thunder, "finger or palm thunder");
        assertTrue(punched, "a melee punch");
        assertTrue(thrust);
        // Only the near golem's health is checked.
        assertTrue(golem.m_21223_() < golem.m_21233_());
    }

    @Test
    void palmThunderStrikesItsTargetAndFingerThunderBlastsWhereItHits() {
        reset();
        int z = lane();
        ThunderMaidEntity maid = maidAt(420, z);
        LivingEntity golem = summon("minecraft:iron_golem", 420, 64, z + 6);
        // One tick puts both entities in the level before the skill is fired directly, outside her
        // AI.
        run("tick 1");
        ThunderSkillCore.firePalmThunder(level(), maid, golem);
        // Waits up to 20 ticks for any finger-thunder projectile to be gone; if none exists the
        // wait ends at once.
        for (int i = 0; i < 20 && !all(FingerThunderEntity.class).isEmpty(); i++) run("tick 1");
        // Full health minus 18, within 0.001.
        assertEquals(golem.m_21233_() - 18f, golem.m_21223_(), 1e-3, "palm: 18");
        // Amplifier 0 after the palm; the finger shot below raises it to 1.
        assertEquals(0, golem.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(golem.m_21023_(MobEffects.f_19599_));

        golem.f_19802_ = 0; // both shots within a few ticks, before her own fight reaches the golem
        float before = golem.m_21223_();
        ThunderSkillCore.fireFingerThunder(level(), maid, golem);
        for (int i = 0; i < 20 && !all(FingerThunderEntity.class).isEmpty(); i++) run("tick 1");
        // Measured from the health just before the shot, so the palm's 18 is excluded.
        assertEquals(before - 15f, golem.m_21223_(), 1e-3, "finger: 15 around the hit");
        assertEquals(1, golem.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(golem.m_21023_(MobEffects.f_19613_));
    }

    @Test
    void fingerThunderKeepsItsOwnerThroughSaveAndLoad() {
        reset();
        int z = lane();
        ThunderMaidEntity maid = maidAt(460, z);
        LivingEntity golem = summon("minecraft:iron_golem", 460, 64, z + 12);
        ThunderSkillCore.fireFingerThunder(level(), maid, golem);
        FingerThunderEntity shot = all(FingerThunderEntity.class).get(0);
        // Round-trips the shot through a tag: save it, create a fresh entity of the same type in
        // the same level, load the tag, then the owner must resolve to this very maid object.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        shot.m_20240_(tag);
        FingerThunderEntity loaded = (FingerThunderEntity) shot.m_6095_().m_20615_(level());
        loaded.m_20258_(tag);
        assertSame(maid, loaded.m_19749_(), "the owner's UUID survives beside the shooter id");
    }

    @Test
    void truePowerMaidLeapsHowlsForWolvesAndOpensTheDomainWhenLow() {
        reset();
        int z = lane();
        // Cleared again by the after hook.
        player().m_20331_(true);
        run("tp 330 64 " + z);
        ThunderMaidEntity maid = maidAt(336, z);
        maid.setTruePower(true);
        // These 299 ticks plus the tick in the tp command below bring both skills to tick 300.
        run("tick 299");
        assertSame(player(), maid.m_5448_(), "with true power players are prey");

        // Both are ready at tick 300; 20 blocks off is too far to howl but in reach of the sky smash.
        run("tp " + (maid.m_20185_() - 20) + " 64 " + z, "tick 1");
        // Read right after that single tick: vertical velocity exactly 1.4.
        assertEquals(1.4, maid.m_20184_().f_82480_, 1e-9, "she shoots up");
        double ground = maid.m_20186_(), top = ground, startX = maid.m_20185_();
        // Keeps ticking while she has not yet risen or has not landed, tracking the highest y; 80
        // ticks at most.
        for (int i = 0; i < 80 && (top == ground || !maid.m_20096_()); i++) {
            run("tick 1");
            top = Math.max(top, maid.m_20186_());
        }
        assertTrue(top > ground + 8 && maid.m_20096_(), "up, hover, dive, landed");
        // The player was put 20 blocks toward -x, so a dive toward it moves her more than 4 blocks
        // that way.
        assertTrue(maid.m_20185_() < startX - 4, "the dive heads for the target");
        assertFalse(all(LightningBolt.class).isEmpty(), "the impact bolt");

        StringBuilder out = new StringBuilder();
        // Collects each tick's output until the first wolf appears, so the howl's chat line is
        // captured.
        for (int i = 0; i < 100 && all(Wolf.class).isEmpty(); i++) out.append(run("tick 1"));
        List<Wolf> wolves = all(Wolf.class);
        assertEquals(4, wolves.size(), "the howl once the target is within 16 blocks");
        assertTrue(out.toString().contains("唤来 4 只野狗助战"));
        for (Wolf w : wolves) assertTrue(ThunderSkillCore.isAlly(maid, w));
        assertTrue(maid.m_21023_(MobEffects.f_19605_), "the howl heals and buffs her");

        // The domain opens below 35% health once its cooldown (600 ticks from spawn) is over.
        run("tick " + (600 - maid.f_19797_));
        // 30% of max health, below the 35% threshold.
        maid.m_21153_(maid.m_21233_() * 0.3f);
        out.setLength(0);
        for (int i = 0; i < 40 && maid.getDomainTicksClient() == 0; i++) out.append(run("tick 1"));
        assertTrue(out.toString().contains("雷电女仆展开了领域——真正力量模式！"));
        // Right after opening, more than 90 domain ticks remain.
        assertTrue(maid.getDomainTicksClient() > 90);

        // Removes her directly; one tick later no wolf may remain.
        maid.m_146870_();
        run("tick 1");
        assertTrue(all(Wolf.class).isEmpty(), "her wolves leave with her");
    }

    @Test
    void maidDodgesEscapesWhenLowAndLeavesATombstoneWhenKilled() {
        reset();
        int z = lane();
        player().m_20331_(true);
        run("tp 360 64 " + z);
        ThunderMaidEntity maid = maidAt(361, z);
        run("tick 41");
        boolean dodged = false;
        // Attacks with no ticks between, up to 50 times, until her vertical velocity is exactly
        // 0.6, the dodge leap.
        for (int i = 0; i < 50 && !dodged; i++) {
            run("attack " + maid.m_19879_());
            dodged = maid.m_20184_().f_82480_ == 0.6;
        }
        assertTrue(dodged, "a dodge leaps away from the attacker");

        // A landed hit makes the player her target; below 25% health she leaps away from it.
        run("tick 11", "attack " + maid.m_19879_());
        // 20% of max health, below the 25% escape threshold.
        maid.m_21153_(maid.m_21233_() * 0.2f);
        run("tick 1");
        assertSame(player(), maid.m_5448_());
        // 0.72 tells the escape apart from the 0.6 dodge.
        assertEquals(0.72, maid.m_20184_().f_82480_, 1e-9, "emergency escape");

        run("/give guiyi_ninja:weixin_sword");
        // At 1 health one sword hit kills her.
        maid.m_21153_(1f);
        run("attack " + maid.m_19879_());
        assertFalse(maid.m_6084_());
        MaidTombstoneEntity stone = all(MaidTombstoneEntity.class).get(0);
        // The tombstone stands at her x, within 1e-6.
        assertEquals(maid.m_20185_(), stone.m_20185_(), 1e-6);
    }

    @Test
    void riftShatterKillLeavesOneTombstone() {
        reset();
        int z = lane();
        player().m_20331_(true);
        run("tp 420 64 " + z, "/give guiyi_ninja:weixin_sword");
        ThunderMaidEntity maid = maidAt(421, z);
        int need = NinjaConfig.RIFT_STACKS_TO_KILL.get();
        for (int i = 0; i < 200 && maid.m_6084_(); i++) {
            MobEffectInstance rift = maid.m_21124_(ModEffects.TIME_RIFT.get());
            // whole until the hit that shatters, which finds her low enough for the burst to kill
            maid.m_21153_(rift != null && rift.m_19564_() + 2 >= need ? NinjaConfig.BURST_DAMAGE.get().floatValue() : maid.m_21233_());
            run("attack " + maid.m_19879_(), "tick 11");
        }
        assertFalse(maid.m_6084_());
        // Exactly one tombstone from the single death.
        assertEquals(1, all(MaidTombstoneEntity.class).size(), "one death, one tombstone");
    }

    @Test
    void weixinCrystalRevivesTheMaidAtHerTombstone() {
        reset();
        int z = lane();
        run("tp 390 64 " + z);
        // Summoned directly, with no maid having died.
        MaidTombstoneEntity stone = summon("guiyi_ninja:maid_tombstone", 392, 64, z);
        // Empty-handed, the interaction passes and prints the hint to hold a crystal.
        String out = run("interact " + stone.m_19879_());
        assertTrue(out.contains("interact -> PASS") && out.contains("手持【维新水晶】右键即可复活她"));
        // Gives two crystals and interacts in the same run.
        out = run("/give guiyi_ninja:weixin_crystal 2", "interact " + stone.m_19879_());
        assertTrue(out.contains("雷电女仆复活了"));
        assertTrue(stone.m_213877_());
        // Two were given, so one remains.
        assertEquals(1, player().m_21205_().m_41613_(), "one crystal is spent");
        ThunderMaidEntity maid = all(ThunderMaidEntity.class).get(0);
        // She returns at the stone's x of 392.
        assertEquals(392, maid.m_20185_(), 1e-6);
        assertEquals("雷电女仆", maid.m_7755_().getString());
    }
}
