/*
 * Covers two item uses through the host console. A weixin crystal used on a cat corpse either
 * revives the fallen cat or refuses and keeps the crystal. A random gacha card drops one spawn egg
 * per card. The tests stand at separate x positions (1100, 1150, 1200) so their entities do not
 * meet. restore() resets the session after each test and puts max health and health back to 20,
 * undoing the 1024 set by the revive test.
 */
package com.ixdaro.zerocelem;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A weixin crystal revives a cat corpse. The gacha card drops a weighted spawn egg. */
class CatCorpseGachaTest {
    @AfterEach
    void restore() {
        reset();
        // Max health is restored before current health, so setting 20 health fits under the
        // restored maximum.
        player().m_21051_(Attributes.f_22276_).m_22100_(20.0);
        player().m_21153_(20.0F);
    }

    /**
     * Reads the level afresh on every call, so a used-up corpse disappears from later results.
     */
    static List<ZcCatCorpseEntity> corpses() {
        return level().hostEntities().stream().filter(e -> e instanceof ZcCatCorpseEntity).map(e -> (ZcCatCorpseEntity) e).toList();
    }

    @Test
    void crystalRevivesTheFallenCat() {
        reset();
        // 1024 max and current health let the player survive up to 40 rounds against the shadow
        // cat.
        player().m_21051_(Attributes.f_22276_).m_22100_(1024.0);
        player().m_21153_(1024.0F);
        player().m_6034_(1100.5, 64, 0.5);
        ElementCatEntity cat = summon("guiyi_ninja:shadow_cat", 1120.5, 64, 0.5);
        run("tick 1", "/give guiyi_ninja:weixin_sword");
        // Attacks every 11 ticks until the cat dies or 40 rounds pass; the extra tick afterward
        // lets the corpse appear.
        for (int i = 0; i < 40 && cat.m_6084_(); i++) run("attack " + cat.m_19879_(), "tick 11");
        run("tick 1");
        assertEquals(1, corpses().size(), "the fallen cat leaves a corpse");
        ZcCatCorpseEntity corpse = corpses().get(0);
        run("/give guiyi_ninja:weixin_crystal 2");
        run("select 1"); // the crystals went to the second hotbar slot

        String out = run("interact " + corpse.m_19879_());
        assertTrue(corpse.m_213877_(), "the corpse is used up");
        assertTrue(out.contains("维新水晶的力量——影分身猫复活了！"), out);
        // Two crystals were given, so one left confirms that exactly one was consumed.
        assertEquals(1, player().m_21205_().m_41613_(), "one crystal consumed");
        // The revived cat is a new entity: any live ElementCatEntity other than the original
        // counts, and exactly one must exist.
        List<ElementCatEntity> cats = level().hostEntities().stream()
                .filter(e -> e instanceof ElementCatEntity c && c != cat && c.m_6084_()).map(e -> (ElementCatEntity) e).toList();
        assertEquals(1, cats.size());
        ElementCatEntity back = cats.get(0);
        assertEquals(ElementCatEntity.Element.SHADOW, back.element);
        assertEquals(ZeroCElemMod.catType(ElementCatEntity.Element.SHADOW), back.m_6095_());
        assertEquals("影分身猫", back.m_7755_().getString());
        assertEquals(corpse.m_20182_(), back.m_20182_());
        assertEquals(back.m_21233_(), back.m_21223_(), "revived whole");
    }

    @Test
    void corpseRefusesWrongItemAndUnknownBody() {
        reset();
        player().m_6034_(1150.5, 64, 0.5);
        // This corpse is summoned by command, not left by a dying cat; the test expects the
        // crystal to leave it in place and stay unspent.
        ZcCatCorpseEntity unknown = summon("guiyi_ninja:zc_cat_corpse", 1152.5, 64, 0.5);
        // A golden apple is the wrong item: the interaction passes and the hint text is shown.
        run("/give minecraft:golden_apple");
        String out = run("interact " + unknown.m_19879_());
        assertTrue(out.contains("interact -> PASS"), out);
        assertTrue(out.contains("零C生物已倒下……手持【维新水晶】右键这具身体即可复活"), out);
        reset();
        player().m_6034_(1150.5, 64, 0.5);
        unknown = summon("guiyi_ninja:zc_cat_corpse", 1152.5, 64, 0.5);
        run("/give guiyi_ninja:weixin_crystal");
        out = run("interact " + unknown.m_19879_());
        assertTrue(out.contains("这具身体的身份已无法辨认，维新水晶没有生效（未消耗）"), out);
        assertFalse(unknown.m_213877_());
        assertEquals(1, player().m_21205_().m_41613_(), "crystal kept");
        assertEquals(1, corpses().size());
    }

    @Test
    void gachaCardDropsAWeightedSpawnEgg() {
        reset();
        player().m_6034_(1200.5, 64, 0.5);
        List<Item> eggs = new ArrayList<>();
        for (RegistryObject<Item> egg : ZeroCElemMod.EGGS) eggs.add(egg.get());
        int elements = ElementCatEntity.Element.values().length, memes = MemeBeastEntity.Meme.values().length;
        run("/give guiyi_ninja:random_gacha_card 16", "use 0");
        assertEquals(15, player().m_21205_().m_41613_(), "one card used");
        // The level was just reset, so the first ItemEntity found is the first card's egg.
        ItemEntity first = (ItemEntity) level().hostEntities().stream().filter(e -> e instanceof ItemEntity).findFirst().orElseThrow();
        // dropped 3.5 blocks further from the world origin than the player, 10 blocks up
        assertEquals(1204.0, first.m_20185_(), 0.01);
        assertEquals(74.0, first.m_20186_(), 0.01);
        int[] drawn = new int[3]; // element, meme, star eggs
        // Six rounds of 16 cards, with card 0 of the first round already used above, so that round
        // starts at 1: 96 uses in all.
        for (int round = 0; round < 6; round++) {
            if (round > 0) run("/give guiyi_ninja:random_gacha_card 16");
            for (int i = round == 0 ? 1 : 0; i < 16; i++) run("use 0");
        }
        int total = 0;
        for (Entity e : level().hostEntities()) {
            if (!(e instanceof ItemEntity item)) continue;
            ItemStack s = item.m_32055_();
            total++;
            // The position in EGGS decides the bucket. Indices below the element count are element
            // eggs, the next block of meme-count indices are meme eggs, and the rest are star
            // eggs. For example, index elements + 2 is a meme egg.
            int idx = eggs.indexOf(s.m_41720_());
            // An egg outside EGGS must be the one whose m_135815_ is guiyi_ninja_spawn_egg; it
            // counts toward the total but falls in no bucket.
            if (idx < 0) assertEquals("guiyi_ninja_spawn_egg", net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_());
            else drawn[idx < elements ? 0 : idx < elements + memes ? 1 : 2]++;
        }
        assertEquals(96, total, "one egg per card");
        // weights: element 10 (cosmic 1), meme 4, star 2, so the 26 meme eggs (104) far outweigh the 18 star eggs (36)
        assertTrue(drawn[1] > drawn[2], java.util.Arrays.toString(drawn));
        // The draws are random, so buckets are only compared or checked for presence, never fixed
        // to exact counts.
        assertTrue(drawn[0] > 0, java.util.Arrays.toString(drawn));
    }
}
