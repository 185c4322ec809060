package com.ixdaro.guiyi;

import static com.ixdaro.guiyi.WeixinWeaponsTest.airborne;
import static com.ixdaro.guiyi.WeixinWeaponsTest.dummy;
import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModItems;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Time rift stacks and shatter, time frozen, the timestop-active and weixin-surge modifiers. */
class GuiyiEffectsTest {
    @Test
    void riftStacksUpToTheThresholdThenShatters() {
        reset();
        SnowGolem t = dummy(0.5, 64, 2, 1000);
        SnowGolem by = dummy(2.5, 64, 2, 1000);
        run("/give guiyi_ninja:weixin_sword");
        int need = NinjaConfig.RIFT_STACKS_TO_KILL.get();
        for (int i = 1; i < need; i++) {
            run("attack " + t.m_19879_(), "tick 11");
            assertEquals(i - 1, t.m_21124_(ModEffects.TIME_RIFT.get()).m_19564_());
        }
        assertTrue(t.m_21223_() > 500, "sword damage alone is far from lethal");
        by.m_6034_(t.m_20185_() + 2, t.m_20186_(), t.m_20189_());
        run("attack " + t.m_19879_());
        assertEquals(0, t.m_21223_());
        assertTrue(t.m_21224_() || t.m_213877_());
        assertEquals(1000 - NinjaConfig.BURST_DAMAGE.get(), by.m_21223_(), 0.01, "the shatter bursts on those around");
    }

    @Test
    void aRiftShatteredPlayerDiesAndRespawns() {
        reset();
        run("tp -199.5 64 -199.5"); // the sword qi break blocks: away from the others' ground
        GuiyiNinjaEntity n = summon("guiyi_ninja:guiyi_ninja", -191.5, 64, -199.5);
        player().m_21051_(Attributes.f_22276_).m_22100_(100000);
        player().m_21153_(100000);
        n.tryStartUltimate(player());
        for (int i = 0; i < 400 && player().m_6084_(); i++) run("tick 1");
        assertEquals(0, player().m_21223_(), "the sword qi stack the rift until it shatters");
        assertFalse(player().m_213877_(), "a dead player stays in the level");
        player().m_21051_(Attributes.f_22276_).m_22100_(20);
        assertTrue(run("respawn").startsWith("respawned"));
        assertTrue(player().m_6084_());
        assertTrue(level().hostEntities().contains(player()));
    }

    @Test
    void timeFrozenHoldsAMobUntilItEnds() {
        reset();
        SnowGolem g = dummy(0.5, 64, 3, 100);
        SnowGolem still = dummy(2.5, 64, 3, 100);
        still.m_21557_(true);
        run("/give guiyi_ninja:jojo_watch", "use 1");
        Vec3 held = g.m_20182_();
        g.m_20256_(new Vec3(0.5, 0.4, 0));
        run("tick 40");
        assertEquals(held, g.m_20182_(), "a push does not move it");
        assertTrue(g.m_21525_());
        run("tick 25");
        assertNull(g.m_21124_(ModEffects.TIME_FROZEN.get()));
        assertFalse(g.m_21525_());
        g.m_20256_(new Vec3(0.5, 0.4, 0));
        run("tick 5");
        assertTrue(g.m_20185_() > held.f_82479_ + 0.5, "it moves again");
        assertTrue(still.m_21525_(), "a mob without AI before the freeze stays so");
    }

    @Test
    void timestopActiveAndSurgeModifyAttributes() {
        reset();
        SnowGolem t = dummy(0.5, 64, 2, 1000);
        player().m_36335_().m_41524_(ModItems.WEIXIN_SWORD.get(), 0); // no cooldown left from other tests
        run("/give guiyi_ninja:weixin_sword");
        airborne(90);
        run("use 15");
        assertNotNull(player().m_21124_(ModEffects.TIMESTOP_ACTIVE.get()));
        assertEquals(30, player().m_21233_(), 1e-6);
        assertEquals(1, player().m_21133_(Attributes.f_22278_), 1e-6);
        double attack = player().m_21133_(Attributes.f_22281_);
        run("attack " + t.m_19879_());
        assertNotNull(player().m_21124_(ModEffects.WEIXIN_SURGE.get()));
        assertEquals(attack + 50, player().m_21133_(Attributes.f_22281_), 1e-6);
    }
}
