package com.ixdaro.guiyi;

import static com.ixdaro.guiyi.WeixinWeaponsTest.all;
import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.registry.ModBlocks;
import com.ixdaro.guiyi.registry.ModItems;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** G13 weixin ore drops, G15 village weaponsmith loot. */
class GuiyiWorldTest {
    @Test
    void weixinOreDropsCrystalsAndExperienceOnlyToAPickaxe() {
        reset();
        BlockPos pos = new BlockPos(40, 64, 0);
        run("/give guiyi_ninja:weixin_ore", "useon 40 63 0");
        assertEquals(ModBlocks.WEIXIN_ORE.get(), level().m_8055_(pos).m_60734_());
        assertTrue(run("break 40 64 0").trim().endsWith("xp 0"), "bare hands get nothing");
        assertTrue(all(ItemEntity.class).isEmpty());
        run("/give guiyi_ninja:weixin_pickaxe");
        Set<Integer> counts = new TreeSet<>(), xps = new TreeSet<>();
        Pattern xp = Pattern.compile("xp (\\d+)");
        for (int i = 0; i < 30; i++) {
            level().m_7731_(pos, ModBlocks.WEIXIN_ORE.get().m_49966_(), 3);
            Matcher m = xp.matcher(run("break 40 64 0"));
            assertTrue(m.find());
            xps.add(Integer.parseInt(m.group(1)));
            ItemEntity drop = all(ItemEntity.class).get(0);
            assertEquals(ModItems.WEIXIN_CRYSTAL.get(), drop.m_32055_().m_41720_());
            counts.add(drop.m_32055_().m_41613_());
            drop.m_146870_();
        }
        assertEquals(Set.of(1, 2, 3), counts);
        assertTrue(((TreeSet<Integer>) xps).first() >= 4 && ((TreeSet<Integer>) xps).last() <= 8 && xps.size() > 1, xps.toString());
    }

    @Test
    void villageWeaponsmithChestGainsWeixinCrystals() {
        reset();
        Set<String> rolls = new TreeSet<>();
        for (int i = 0; i < 30; i++) {
            String out = run("loot minecraft:chests/village/village_weaponsmith").trim();
            rolls.add(out.substring(out.indexOf("->") + 3));
        }
        assertEquals(Set.of("1 guiyi_ninja:weixin_crystal", "2 guiyi_ninja:weixin_crystal"), rolls);
        assertFalse(run("loot minecraft:chests/village/village_armorer").contains("weixin"));
    }
}
