/*
 * Checks the base hajimi's affection, huff, roll dodge and purr healing, and the snow sprite's
 * hunting, soul state and milk revival, all through the console session. Each test resets the
 * session and summons at its own spot, then reads state from entity getters or, for affection,
 * from the saved tag. Thresholds and amounts come from HajimiConfig, so the expected numbers
 * follow the config; the one test that changes a value puts it back in a finally block.
 */
package com.ixdaro.zerocelem;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import devhost.HostSession;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** The base hajimi (guiyi_ninja:base_hajimi); the snow sprite. */
class HajimiTest {
    /**
     * Reads the hajimiAffection entry from a freshly saved tag, the only way these tests reach the
     * value.
     */
    private static int affection(HajimiEntity h) {
        return h.m_20240_(new CompoundTag()).m_128451_("hajimiAffection");
    }

    @Test
    void feedingRaisesAffectionUntilItFollows() {
        HostSession.reset();
        HajimiEntity h = HostSession.summon("guiyi_ninja:base_hajimi", 0.5, 64, -12);
        // Ceiling division: with AFFECT_FOLLOW 30 and AFFECT_FEED 8 this is (30 + 7) / 8 = 4
        // feeds, reaching 32.
        int feeds = (HajimiConfig.AFFECT_FOLLOW.get() + HajimiConfig.AFFECT_FEED.get() - 1) / HajimiConfig.AFFECT_FEED.get();
        // One cod beyond the feeds needed, so the stack holds exactly feeds after the first
        // interaction.
        HostSession.run("/give minecraft:cod " + (feeds + 1));
        String out = HostSession.run("interact " + h.m_19879_());
        assertTrue(out.contains("哈基米亲密度：" + HajimiConfig.AFFECT_FEED.get() + "/100"), out);
        assertEquals(feeds, HostSession.player().m_21205_().m_41613_());
        // Starts at 1 because the first feed already happened above.
        for (int i = 1; i < feeds; i++) HostSession.run("interact " + h.m_19879_());
        assertEquals(feeds * HajimiConfig.AFFECT_FEED.get(), affection(h));
        // 亲密度到门槛后（无目标时）每 20 tick 朝最近的玩家走，停在 2.5 格内外（随机闲逛会和它抢路）
        for (int i = 0; i < 30 && h.m_20270_(HostSession.player()) > 3.5; i++) HostSession.run("tick 10");
        // The 3.5 limit leaves a block of slack over the 2.5 stopping distance.
        assertTrue(h.m_20270_(HostSession.player()) <= 3.5, "follows the player, at " + h.m_20182_());
    }

    @Test
    void hitOpensHuffThatHurtsAndDebuffsWhatIsInFront() {
        HostSession.reset();
        ServerPlayer p = HostSession.player();
        // 哈基米朝 +z 看，玩家在它正前方 3 格
        HajimiEntity h = HostSession.summon("guiyi_ninja:base_hajimi", 0.5, 64, -2.5);
        // A roll dodge can cancel a hit, so it keeps attacking, one tick apart, until health
        // drops.
        for (int i = 0; i < 20 && h.m_21223_() == h.m_21233_(); i++) HostSession.run("attack " + h.m_19879_(), "tick 1");
        assertTrue(h.m_21223_() < h.m_21233_(), "one of 20 hits lands (roll dodge is " + HajimiConfig.ROLL_DODGE_CHANCE.get() + ")");
        assertTrue(p.m_21023_(HajimiEffects.HUFF.get()));
        // The player stands in the huff's path, so it must carry the effect and have lost at least
        // HUFF_DAMAGE.
        assertTrue(p.m_21233_() - p.m_21223_() >= HajimiConfig.HUFF_DAMAGE.get());
        // 被打掉亲密度，且不会低于 0
        assertEquals(0, affection(h));
    }

    @Test
    void rollDodgeCancelsTheHitAndPurrHealsOutOfCombat() {
        HostSession.reset();
        HajimiEntity h = HostSession.summon("guiyi_ninja:base_hajimi", 0.5, 64, 10.5);
        double chance = HajimiConfig.ROLL_DODGE_CHANCE.get();
        // A chance of 1.0 makes the single attack below a certain dodge; the finally block
        // restores it even if the attack throws.
        HajimiConfig.ROLL_DODGE_CHANCE.set(1.0);
        try {
            HostSession.run("tick 1", "attack " + h.m_19879_());
        } finally {
            HajimiConfig.ROLL_DODGE_CHANCE.set(chance);
        }
        assertEquals(h.m_21233_(), h.m_21223_());
        // The dodge counter lives above the low four bits of zcDodgeData.
        assertEquals(1, h.zcDodgeData() >>> 4, "one roll");
        assertNotEquals(0, h.m_20184_().f_82479_, "rolled sideways");

        HajimiEntity hurt = HostSession.summon("guiyi_ninja:base_hajimi", -30.5, 64, 30.5); // clear of the black hole test's pit
        // Ten health leaves room for purr heals to show.
        hurt.m_21153_(10);
        HostSession.run("tick 1");
        assertEquals(10 + HajimiConfig.PURR_HEAL.get(), hurt.m_21223_(), 0.01);
        // With an interval of 100, ticks now total 99, one short of a second heal; the two ticks
        // below reach 101.
        HostSession.run("tick " + (HajimiConfig.PURR_INTERVAL.get() - 2));
        assertEquals(10 + HajimiConfig.PURR_HEAL.get(), hurt.m_21223_(), 0.01, "once per interval");
        HostSession.run("tick 2");
        assertEquals(10 + 2 * HajimiConfig.PURR_HEAL.get(), hurt.m_21223_(), 0.01);
    }

    @Test
    void snowSpriteHuntsWithIceBoltsTurnsSoulAndMilkRevivesIt() {
        HostSession.reset();
        SnowSpriteEntity s = HostSession.summon("guiyi_ninja:snow_sprite", 40.5, 66, 40.5);
        Zombie z = HostSession.summon("minecraft:zombie", 40.5, 64, 44.5);
        // Waits up to 100 ticks, five at a time, for an ice bolt to land.
        for (int i = 0; i < 20 && !z.m_21023_(HajimiEffects.COSMIC_FROST.get()); i++) HostSession.run("tick 5");
        // 冰弹：目标最大生命 6%（至少 1）+ 星穹霜寒
        assertTrue(z.m_21023_(HajimiEffects.COSMIC_FROST.get()) && z.m_21223_() <= 20 - Math.max(1, 20 * SnowSpriteEntity.PCT_MAX_HP));
        assertTrue(s.m_20186_() > 65, "hovers, y " + s.m_20186_());

        // Removing the zombie leaves the sprite with no foe while its soul state is checked.
        z.m_146870_();
        s.m_21153_(1);
        HostSession.run("attack " + s.m_19879_());
        assertTrue(s.isSoul());
        assertEquals(1, s.m_21223_());
        // Eleven ticks pass the hurt cooldown, so the second attack would land on a living sprite.
        HostSession.run("tick 11", "attack " + s.m_19879_());
        assertEquals(1, s.m_21223_(), "a soul takes no damage");
        double y = s.m_20186_();
        HostSession.run("tick 200");
        assertEquals(y, s.m_20186_(), 1.0, "the soul hovers where it fell, within reach of the milk");

        HostSession.run("/give minecraft:milk_bucket");
        String out = HostSession.run("interact " + s.m_19879_());
        assertTrue(out.contains("雪原小精灵已被你驯服复活"), out);
        assertFalse(s.isSoul());
        assertEquals(SnowSpriteEntity.MAX_HEALTH, s.m_21223_());
        assertEquals(1, MemeBeastTest.amp(s, "regeneration"));
        // Reviving records the player's UUID under spritePlayerOwner.
        assertEquals(HostSession.player().m_20148_(), s.m_20240_(new CompoundTag()).m_128342_("spritePlayerOwner"));
    }

    @Test
    void aSnowSpriteWithNoOwnerAndNoFoeHoversInPlace() {
        HostSession.reset();
        SnowSpriteEntity s = HostSession.summon("guiyi_ninja:snow_sprite", 80.5, 68, 80.5);
        HostSession.run("tick 100");
        // After 100 ticks alone it must still be within half a block of its starting height 68.
        assertEquals(68, s.m_20186_(), 0.5);
    }
}
