package com.ixdaro.zerocelem;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.zerocelem.projectile.CosmicMissileEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Cosmic Hajimi boss as the console drives it. */
class CosmicHajimiTest {
    /** Gives the player the most health the attribute allows, so the boss's strikes do not kill it. */
    static void arena() {
        reset();
        player().m_21051_(Attributes.f_22276_).m_22100_(1024.0);
        player().m_21153_(1024.0F);
        player().m_20095_();
    }

    @AfterEach
    void restore() {
        reset();
        player().m_21051_(Attributes.f_22276_).m_22100_(20.0);
        player().m_21153_(20.0F);
    }

    static boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) run("tick 1");
        return done.getAsBoolean();
    }

    static int nbtInt(LivingEntity e, String key) {
        Matcher m = Pattern.compile(key + ":(-?\\d+)").matcher(run("nbt " + e.m_19879_()));
        assertTrue(m.find(), key);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void growsPerKillAndFiresMissilesFromItsHoveringBeam() {
        arena();
        CosmicHajimiEntity boss = summon("guiyi_ninja:cosmic_hajimi", 830.5, 64, 0.5);
        double atk = boss.m_21051_(Attributes.f_22281_).m_22115_();
        run("tick 31"); // its cosmic domain has granted Strength III by now: growth must not bake it in
        // golems 10..24 blocks away start its hovering beam, which launches cosmic missiles every 12 ticks
        List<LivingEntity> golems = new ArrayList<>();
        for (int[] d : new int[][] {{18, 0}, {-18, 0}, {0, 18}, {0, -18}})
            golems.add(summon("minecraft:iron_golem", 830.5 + d[0], 64, 0.5 + d[1]));
        boolean[] missile = {false};
        assertTrue(tickUntil(400, () -> {
            missile[0] |= level().hostEntities().stream().anyMatch(e -> e instanceof CosmicMissileEntity);
            return golems.stream().noneMatch(LivingEntity::m_6084_);
        }), "the boss hunts down the golems");
        assertTrue(missile[0], "missile volley");
        int kills = nbtInt(boss, "zcKills");
        assertTrue(kills >= 1, "the LivingDeathEvent handler counts the boss's kills");
        assertEquals(atk * (1.0 + 0.01 * kills), boss.m_21051_(Attributes.f_22281_).m_22115_(), 1.0E-6, "+1% base attack per kill");
        // 存档再读档：成长按读出的击杀数重放一次，不在已成长的数值上再乘
        CompoundTag tag = boss.m_20240_(new CompoundTag());
        boss.m_146870_();
        CosmicHajimiEntity loaded = (CosmicHajimiEntity) boss.m_6095_().m_20615_(level());
        loaded.m_20258_(tag);
        level().m_7967_(loaded);
        run("tick 1");
        assertEquals(atk * (1.0 + 0.01 * kills), loaded.m_21051_(Attributes.f_22281_).m_22115_(), 1.0E-6, "a reload keeps the growth");
    }

    @Test
    void shieldBlocksFirstHitThenAbsorbsAndReflects() {
        arena();
        player().m_6034_(900.5, 64, 0.5);
        CosmicHajimiEntity boss = summon("guiyi_ninja:cosmic_hajimi", 960.5, 64, 0.5); // beyond its follow range
        run("/give guiyi_ninja:weixin_sword", "tick 1");
        String out = "";
        float hp = 0, playerHp = 0;
        for (int i = 0; i < 40 && !out.contains("【宇宙护盾】§7 展开了"); i++) {
            if (i > 0) run("tick 11");
            boss.m_21195_(com.ixdaro.guiyi.registry.ModEffects.TIME_RIFT.get()); // the sword's rift would shatter it before the shield rolls
            hp = boss.m_21223_();
            playerHp = player().m_21223_();
            out = run("attack " + boss.m_19879_());
        }
        assertTrue(out.contains("韧性 300，首次伤害完全格挡，持续 10 秒"), out);
        assertTrue(out.contains("完全格挡了这次攻击"), out);
        assertEquals(hp, boss.m_21223_(), "the first hit on a raised shield is blocked whole");
        float sword = (float) player().m_21133_(Attributes.f_22281_);
        assertEquals(playerHp - sword * 0.5F, player().m_21223_(), 0.01F, "half the hit reflected as true damage");
        assertEquals(2, player().m_21124_(ZcRules.eff("slowness")).m_19564_());
        run("tick 11");
        hp = boss.m_21223_();
        run("attack " + boss.m_19879_());
        assertEquals(hp, boss.m_21223_(), "later hits are soaked by the shield's toughness");
    }

    @Test
    void finisherAscendsAndSummonsAllies() {
        arena();
        CosmicHajimiEntity boss = summon("guiyi_ninja:cosmic_hajimi", 1010.5, 64, 0.5);
        // well below the 10% finisher threshold, so regeneration has not lifted it past 10% when the
        // first finisher cooldown (60 ticks) runs out
        boss.m_21153_(boss.m_21233_() * 0.05F);
        assertTrue(tickUntil(100, () -> boss.m_20186_() > 64.5), "the finisher starts: phase 1 ascent");
        assertEquals(1, nbtInt(boss, "Invulnerable"));
        long cats = level().hostEntities().stream().filter(e -> e instanceof ElementCatEntity).count();
        assertTrue(tickUntil(30, () -> boss.m_20186_() >= 64 + 15 - 0.01), "ascends 15 blocks in 26 ticks");
        // phase 2 (aurora) opens by summoning three element cats around the ground point
        assertEquals(cats + 3, level().hostEntities().stream().filter(e -> e instanceof ElementCatEntity).count());
    }

    @Test
    void blackHoleOpensWithNoTarget() {
        arena();
        summon("guiyi_ninja:cosmic_hajimi", 1060.5, 64, 0.5);
        int ink = level().hostParticles.getOrDefault("minecraft:squid_ink", 0);
        // first black hole cooldown 240 ticks, then a 10% roll per idle tick
        assertTrue(tickUntil(400, () -> level().hostParticles.getOrDefault("minecraft:squid_ink", 0) > ink), "black hole");
    }
}
