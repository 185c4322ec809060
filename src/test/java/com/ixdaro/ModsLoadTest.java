package com.ixdaro;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.network.Network;
import com.ixdaro.guiyi.registry.ModBlocks;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.ZeroCElemMod;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;
import devhost.Host;
import devhost.HostSession;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Both mods load through the host as the start command loads them. */
class ModsLoadTest {
    private static List<RegistryObject<?>> entries(Class<?>... holders) throws IllegalAccessException {
        List<RegistryObject<?>> out = new ArrayList<>();
        for (Class<?> c : holders) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof RegistryObject<?> r) out.add(r);
                else if (v instanceof List<?> l) l.stream().filter(RegistryObject.class::isInstance).forEach(r -> out.add((RegistryObject<?>) r));
                else if (v instanceof Map<?, ?> m) m.values().stream().filter(RegistryObject.class::isInstance).forEach(r -> out.add((RegistryObject<?>) r));
            }
        }
        return out;
    }

    private static long entityTypes(List<RegistryObject<?>> entries) {
        return entries.stream().filter(r -> r.get() instanceof EntityType<?>).count();
    }

    @Test
    void bothModsLoadEveryPart() throws Exception {
        HostSession.reset();
        Path config = Path.of(System.getProperty("host.run", "target/run"), "config");
        assertTrue(Files.readString(config.resolve("guiyi_ninja-common.toml")).contains("apiUrl"));
        assertTrue(Files.readString(config.resolve("hajimi-common.toml")).length() > 0);
        // The host writes the endpoint's URL into the file before loading; the spec reads it from there.
        assertEquals(Host.ai().url(), NinjaConfig.AI_URL.get());

        List<RegistryObject<?>> guiyi = entries(ModEntities.class, ModItems.class, ModBlocks.class, ModEffects.class, ModParticles.class);
        List<RegistryObject<?>> zerocelem = entries(ZeroCElemMod.class, HajimiProjectiles.class, HajimiEffects.class, HajimiSounds.class);
        for (RegistryObject<?> r : guiyi) assertTrue(r.isPresent());
        for (RegistryObject<?> r : zerocelem) assertTrue(r.isPresent());
        assertEquals(10, entityTypes(guiyi));
        assertEquals(70, entityTypes(zerocelem));
        long registered = ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(k -> k.m_135827_().equals("guiyi_ninja")).count();
        assertEquals(80, registered);

        // Every entity type of both mods can be created: living ones need their attributes from the event.
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (!id.m_135827_().equals("guiyi_ninja")) continue;
            assertTrue(HostSession.run("/summon " + id + " 40 64 40").contains("-> 1"), id.toString());
        }
        HostSession.reset();

        // Spawn placements: on the ground the rule lets the meme creature spawn, in mid-air it refuses.
        assertTrue(HostSession.run("spawn natural guiyi_ninja:meme_creature 20 80 20").contains("placement rule refused"));
        assertTrue(HostSession.run("spawn natural guiyi_ninja:meme_creature 20 64 20").contains("spawned"));

        assertNotNull(Network.CHANNEL);

        CreativeModeTab tab = ForgeRegistries.<CreativeModeTab>hostRegistry(new ResourceLocation("creative_mode_tab"))
                .getValue(new ResourceLocation("guiyi_ninja", "lingxing"));
        List<ItemStack> items = tab.hostItems();
        assertTrue(items.stream().anyMatch(s -> s.m_41720_() == ModItems.WEIXIN_SWORD.get()));
        assertTrue(items.stream().anyMatch(s -> s.m_41720_() == ZeroCElemMod.GACHA_CARD.get()));
    }
}
