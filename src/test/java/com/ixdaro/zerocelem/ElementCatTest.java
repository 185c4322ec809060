package com.ixdaro.zerocelem;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Element cats (fire, ice, metal, wood, water, shadow) as the console drives them. */
class ElementCatTest {
    /** Puts the player at x (away from the origin) with the most health the attribute allows, so cat skills do not kill it. */
    static void arena(double x) {
        reset();
        player().m_21051_(Attributes.f_22276_).m_22100_(1024.0);
        player().m_21153_(1024.0F);
        player().m_6034_(x + 0.5, 64, 0.5);
        player().f_19789_ = 0.0F;
        player().m_20095_();
        player().f_19802_ = 0; // no hurt cooldown left from the last arena
    }

    @AfterEach
    void restore() {
        reset();
        player().m_21051_(Attributes.f_22276_).m_22100_(20.0);
        player().m_21153_(20.0F);
    }

    static ElementCatEntity cat(String id, double x) {
        return summon("guiyi_ninja:" + id, x + 0.5, 64, 0.5);
    }

    /** Punches the cat, without letting it move, until a hit lands past its block; the hit makes the cat target the player. */
    static void provoke(ElementCatEntity cat) {
        for (int i = 0; i < 40 && cat.m_5448_() != player(); i++) run("attack " + cat.m_19879_());
        assertSame(player(), cat.m_5448_(), "the hurt cat retaliates against the player");
    }

    static MobEffectInstance effect(LivingEntity e, String id) {
        return e.m_21124_(ZcRules.eff(id));
    }

    static int blocks(Block block, double x) {
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(new BlockPos((int) x - 6, 64, -6), new BlockPos((int) x + 6, 66, 6)))
            if (level().m_8055_(p).m_60734_() == block) n++;
        return n;
    }

    static boolean tickUntil(int max, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) run("tick 1");
        return done.getAsBoolean();
    }

    @Test
    void eachElementReachesItsOwnSkill() {
        // FIRE: fireSkill's breath (within 8) deals zcAttack x2 and sets the target on fire.
        arena(400);
        ElementCatEntity fire = cat("fire_cat", 405);
        provoke(fire);
        assertTrue(tickUntil(20, () -> player().m_6060_()), "fire breath ignites the player");
        // the breath lands inside the hurt cooldown of earlier hits, so the total lost reaches its amount
        assertTrue(1024.0F - player().m_21223_() >= fire.m_21133_(Attributes.f_22281_) * 2.0 - 0.01, "fire breath damage");

        // ICE: iceSkill raises an ice wall between itself and a target 1.6..3.7 blocks away.
        arena(440);
        ElementCatEntity ice = cat("ice_cat", 443);
        provoke(ice);
        assertTrue(tickUntil(1, () -> blocks(Blocks.f_50045_, 441) > 0), "ice wall placed");

        // METAL: metalSkill guards itself with resistance II once its target is within 5.
        arena(480);
        ElementCatEntity metal = cat("metal_cat", 484);
        provoke(metal);
        run("tick 1");
        assertEquals(1, effect(metal, "resistance").m_19564_());

        // WOOD: woodSkill throws a log for 8 and raises an oak log wall in front of itself.
        arena(520);
        provoke(cat("wood_cat", 524));
        Block log = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("oak_log"));
        assertTrue(tickUntil(1, () -> blocks(log, 522) > 0), "log wall placed");

        // WATER: with no target, waterSkill pulls everyone within 7 (5 damage, slowness II 60t),
        // then, once its first 20-tick skill cooldown ends, pushes everyone within 5 (9 damage, slowness II 80t).
        arena(560);
        cat("water_cat", 562);
        run("tick 1");
        assertEquals(1024.0F - 5.0F, player().m_21223_(), 0.01F);
        assertEquals(1, effect(player(), "slowness").m_19564_());
        run("tick 20");
        assertEquals(1024.0F - 14.0F, player().m_21223_(), 0.01F);
        assertTrue(effect(player(), "slowness").m_19557_() > 60, "the push renews slowness II for 80 ticks");

        // SHADOW: shadowSkill summons its five clones once at half health.
        arena(600);
        ElementCatEntity shadow = cat("shadow_cat", 603);
        provoke(shadow);
        shadow.m_21153_(shadow.m_21233_() * 0.5F);
        run("tick 1");
        assertEquals(5, level().hostEntities().stream().filter(e -> e instanceof ElementCatEntity c && c.isClone()).count());
    }

    @Test
    void dodgeBlockAndHitThroughZcRules() {
        arena(640);
        ElementCatEntity cat = cat("shadow_cat", 670); // beyond its follow range of 16: it does not chase
        run("tick 1"); // on the ground, as a dodge needs
        int dodges = 0, blocks = 0, hits = 0;
        for (int i = 0; i < 60 && (dodges == 0 || blocks == 0 || hits == 0); i++) {
            float hp = cat.m_21223_();
            int dodge = cat.zcDodgeData();
            int blockSounds = level().hostSounds.getOrDefault("guiyi_ninja:zc.block", 0);
            run("attack " + cat.m_19879_());
            if (cat.zcDodgeData() != dodge) {
                dodges++;
                assertEquals(hp, cat.m_21223_());
                assertEquals((dodge >>> 4) + 1, cat.zcDodgeData() >>> 4, "dodge counter bumped");
            } else if (cat.m_21223_() == hp) {
                blocks++;
                assertEquals(blockSounds + 1, level().hostSounds.get("guiyi_ninja:zc.block"));
            } else hits++;
            run("tick 12"); // past ZcRules.DODGE_COOLDOWN and the hurt cooldown
        }
        assertTrue(dodges > 0 && blocks > 0 && hits > 0, dodges + " dodges, " + blocks + " blocks, " + hits + " hits");
        // 完美格挡（宇宙哈基米的格挡走这条规则）：推开攻击者并挂上负面效果
        player().m_6034_(cat.m_20185_() - 2, 64, cat.m_20189_());
        player().m_20256_(Vec3.f_82478_);
        assertEquals(0.3f, ZcRules.rollParry(cat, level().m_269111_().m_269075_(player()), 10f, 1f, 0, 0.7, 1.0, 10), 1e-6);
        assertTrue(player().m_20184_().f_82479_ < 0, "the attacker is pushed away");
        assertNotNull(player().m_21124_(MobEffects.f_19613_));
        assertEquals(1024.0, player().m_21233_(), "no health boost for the attacker");
    }

    @Test
    void sittingCatHoldsItsSkillsUntilItStands() {
        arena(700);
        ElementCatEntity water = summon("guiyi_ninja:water_cat", 702.5, 64, 0.5);
        run("/give minecraft:golden_apple");
        String out = run("interact " + water.m_19879_());
        assertTrue(water.isSitting());
        assertEquals(2, water.zcGetPose());
        assertTrue(out.contains(ElementCatEntity.Element.WATER.display + " 坐下了"), out);
        run("tick 25");
        assertEquals(1024.0F, player().m_21223_(), "a sitting cat neither pulls nor pushes");
        player().m_6034_(water.m_20185_() - 2, 64, water.m_20189_()); // it may have strolled while sitting
        out = run("interact " + water.m_19879_(), "tick 1");
        assertFalse(water.isSitting());
        assertTrue(out.contains("站起来了"), out);
        assertEquals(1024.0F - 5.0F, player().m_21223_(), 0.01F);
    }

    @Test
    void deathLeavesACorpseAndDrops() {
        arena(740);
        ElementCatEntity cat = cat("shadow_cat", 760);
        run("/give guiyi_ninja:weixin_sword");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 40 && cat.m_6084_(); i++) out.append(run("attack " + cat.m_19879_(), "tick 11"));
        assertFalse(cat.m_6084_(), "the sword kills the cat");
        assertTrue(out.toString().contains("影分身猫倒下了……手持【维新水晶】右键它的身体即可复活"), out.toString());
        List<ZcCatCorpseEntity> corpses = level().hostEntities().stream()
                .filter(e -> e instanceof ZcCatCorpseEntity).map(e -> (ZcCatCorpseEntity) e).toList();
        assertEquals(1, corpses.size());
        ZcCatCorpseEntity corpse = corpses.get(0);
        assertEquals(ZcCatCorpseEntity.KIND_ELEM, corpse.zcKind());
        assertEquals("shadow_cat", corpse.zcVid());
        assertEquals("影分身猫", corpse.zcDisplayName());
        List<String> table = List.of("ender_pearl", "gunpowder", "glowstone_dust", "amethyst_shard", "weixin_crystal");
        for (Entity e : level().hostEntities()) if (e instanceof ItemEntity item)
            assertTrue(table.contains(ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_()).m_135815_()), "drop from the shadow_cat table");
    }
}
