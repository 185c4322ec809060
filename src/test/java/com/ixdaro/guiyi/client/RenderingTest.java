/*
 * Summons, renders and ticks mod content through the host's client commands and reads the printed
 * draw summaries. The first vertex line of a render output names the renderer and its vertex
 * count, and each texture buffer line gives a 'from ... to (...)' box. DRAWN and box() extract
 * these by regex, so the tests depend on that output format. Comparing boxes shows that a glow
 * pass covers its base model. Comparing the lowest box coordinate across renders shows that a
 * lying ninja's pose does not carry over to the next standing ninja.
 */
package com.ixdaro.guiyi.client;

import static devhost.HostSession.run;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.client.model.CatFormModel;
import com.ixdaro.guiyi.client.model.ClientLayer;
import com.ixdaro.guiyi.client.model.MemeCreatureModel;
import com.ixdaro.guiyi.client.model.ThunderMaidModel;
import com.ixdaro.guiyi.client.particle.StarParticle;
import com.ixdaro.guiyi.client.particle.ThunderParticle;
import com.ixdaro.guiyi.client.render.MaidTombstoneRenderer;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.entity.ThunderMaidEntity;
import com.ixdaro.zerocelem.SnowSpriteEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;
import com.mojang.blaze3d.vertex.PoseStack;
import devhost.ClientHost;
import devhost.HostSession;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Every entity type of both mods renders with its textures; the layer definitions bake; star and thunder particles tick. */
class RenderingTest {
    /**
     * Group 1 is the renderer name and group 2 the vertex count; only the first match in an output
     * is read.
     */
    private static final Pattern DRAWN = Pattern.compile("with (\\w+): (\\d+) vertices");

    @Test
    void everyModEntityTypeRendersWithExistingTextures() {
        HostSession.reset();
        // These two types must draw nothing through NoopRenderer; every other type must draw
        // vertices.
        Set<EntityType<?>> invisible = Set.of(HajimiProjectiles.BLACK_HOLE.get(), HajimiProjectiles.COSMIC_MISSILE.get());
        List<String> faults = new ArrayList<>();
        int n = 0;
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            // Keeps only ids whose m_135827_ value is guiyi_ninja or zerocelem, so n counts only
            // those types.
            if (!Set.of("guiyi_ninja", "zerocelem").contains(id.m_135827_())) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            // A snapshot taken before summoning lets the filter below pick the fresh entity of
            // this type, even when older ones of the same type exist.
            List<Entity> before = new ArrayList<>(HostSession.level().hostEntities());
            // Each summon lands 3 blocks further along x (40, 43, 46, ...), so the entities stay
            // apart.
            run("/summon " + id + " " + (40 + 3 * n++) + " 64 -40");
            Entity e = HostSession.level().hostEntities().stream().filter(x -> x.m_6095_() == type && !before.contains(x)).findFirst().orElseThrow();
            String out = run("render " + e.m_19879_());
            Matcher m = DRAWN.matcher(out);
            // An output with no vertex line is itself recorded as a fault.
            if (!m.find()) { faults.add(out); continue; }
            boolean drawn = Integer.parseInt(m.group(2)) > 0;
            // For the two invisible types, any drawn vertex or any renderer other than
            // NoopRenderer is a fault. For every other type, the fault conditions are zero
            // vertices or any of the words missing, incomplete, pose stack or render state. For
            // example, 0 vertices from the black hole with NoopRenderer passes, but 0 from a ninja
            // fails.
            if (invisible.contains(type) ? drawn || !m.group(1).equals("NoopRenderer") : !drawn
                    || out.contains("missing") || out.contains("incomplete") || out.contains("pose stack") || out.contains("render state")) faults.add(out);
        }
        // 80 is the number of types the loop summoned, so registering or removing an entity type
        // in either namespace changes it.
        assertEquals(80, n, "entity types of both mods");
        assertEquals(List.of(), faults);
    }

    /** Where the buffer of the texture ending so was drawn, as the render line gives it. */
    private static String box(String out, String texture) {
        // Quoting keeps the dot in the texture name literal. The captured 'from ... to (...)' text
        // is compared as a whole string, so two passes match only when their boxes are identical.
        Matcher m = Pattern.compile(Pattern.quote(texture) + "\\): \\d+ vertices, texture present, (from .*? to \\(.*?\\))").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void glowPassesLieOverTheirModel() {
        HostSession.reset();
        Entity ninja = HostSession.summon("guiyi_ninja:guiyi_ninja", 60, 60, -60);
        String out = run("render " + ninja.m_19879_());
        assertEquals(box(out, "lingxing_cat.png"), box(out, "lingxing_cat_glow.png"), "the glow in the dark");
        run("/summon guiyi_ninja:thunder_maid 60 64 -50");
        ThunderMaidEntity maid = HostSession.level().hostEntities().stream().filter(ThunderMaidEntity.class::isInstance)
                .map(ThunderMaidEntity.class::cast).findFirst().orElseThrow();
        // The maid's glow is compared with true power switched on.
        maid.setTruePower(true);
        out = run("render " + maid.m_19879_());
        assertEquals(box(out, "thunder_maid.png"), box(out, "thunder_maid_glow.png"), "the true power glow");
    }

    @Test
    void aNinjaLyingDownLeavesTheNextStandingNinjaItsLegs() {
        HostSession.reset();
        Entity lying = HostSession.summon("guiyi_ninja:guiyi_ninja", 60, 64, -70);
        Entity standing = HostSession.summon("guiyi_ninja:guiyi_ninja", 20, 64, -70);
        // Splitting 'from (x, y, z) to ...' on spaces puts the from corner's y at index 2: the
        // feet height of a standing ninja, taken before any ninja lies down.
        String feet = box(run("render " + standing.m_19879_()), "lingxing_cat.png").split(" ")[2];
        // The test expects the ninja at x 60 to be in pose 3 after the apple is dropped two blocks
        // away and five ticks pass.
        run("tp 58 64 -70", "/give minecraft:enchanted_golden_apple", "drop", "tick 5");
        assertEquals(3, ((GuiyiNinjaEntity) lying).zcGetPose());
        // The lying ninja is rendered first on purpose; the standing ninja rendered right after
        // must keep the feet height recorded earlier.
        run("render " + lying.m_19879_());
        assertEquals(feet, box(run("render " + standing.m_19879_()), "lingxing_cat.png").split(" ")[2], "the lowest point, the feet");
    }

    @Test
    void aSoulSnowSpriteDrawsWhileItsFlickerIsSet() {
        HostSession.reset();
        SnowSpriteEntity s = HostSession.summon("guiyi_ninja:snow_sprite", 70, 66, -60);
        // Up to 10 rounds of health 1, an attack and 11 ticks, stopping as soon as isSoul() holds.
        for (int i = 0; i < 10 && !s.isSoul(); i++) {
            s.m_21153_(1);
            run("attack " + s.m_19879_(), "tick 11");
        }
        assertTrue(s.isSoul());
        String out = run("render " + s.m_19879_());
        assertTrue(out.contains("drawn with blend=true"), out);
    }

    @Test
    void layerDefinitionsBakeAndDraw() {
        HostSession.reset();
        var layers = ClientHost.hostLayers();
        // The set of baked layer locations must match these five exactly.
        assertEquals(Set.of(ClientLayer.GUIYI_NINJA, CatFormModel.LAYER, MemeCreatureModel.LAYER, ThunderMaidModel.LAYER, MaidTombstoneRenderer.LAYER), layers.keySet());
        layers.forEach((loc, def) -> {
            ModelPart root = def.hostBakeRoot();
            MultiBufferSource.Counter vc = new MultiBufferSource.Counter();
            // Drawn with full packed light, no overlay and opaque white; only the vertex count and
            // the bad-vertex count are checked.
            root.m_104306_(new PoseStack(), vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            assertTrue(vc.hostVertices > 0 && vc.hostBad == 0, loc + ": " + vc.hostVertices + " vertices, " + vc.hostBad + " bad");
        });
    }

    @Test
    void starAndThunderParticlesTickThroughTheirProviders() {
        HostSession.reset();
        List<Particle> live = Minecraft.m_91087_().f_91073_.hostActiveParticles();
        // Clearing the live list first means every particle found below came from this sword use.
        live.clear();
        run("/summon guiyi_ninja:thunder_maid 30 64 30", "/give guiyi_ninja:weixin_sword", "use 2");
        List<Particle> stars = live.stream().filter(p -> p instanceof StarParticle).toList();
        List<Particle> sparks = live.stream().filter(p -> p instanceof ThunderParticle).toList();
        assertFalse(stars.isEmpty() || sparks.isEmpty(), live.toString());
        assertTrue(stars.stream().allMatch(p -> p.toString().contains("sprite guiyi_ninja:textures/particle/star.png")), stars.toString());
        Particle spark = sparks.get(0);
        String first = sprite(spark);
        // The part of the sprite name after ':' is looked up under /assets/guiyi_ninja/, so the
        // first thunder sprite must exist as a resource.
        assertNotNull(ClientHost.class.getResource("/assets/guiyi_ninja/" + first.substring(first.indexOf(':') + 1)), first);
        boolean changed = false;
        // At most 40 ticks, ending early once none of the recorded star or thunder particles
        // remain live.
        for (int t = 0; t < 40 && live.stream().anyMatch(p -> stars.contains(p) || sparks.contains(p)); t++) {
            run("tick 1");
            // A sprite change counts only while the spark is still alive.
            changed |= spark.hostAlive() && !sprite(spark).equals(first);
        }
        assertTrue(changed, "the thunder spark changes sprite as it ages");
        assertTrue(live.stream().noneMatch(p -> stars.contains(p) || sparks.contains(p)), "star and thunder particles die of age");
    }

    private static String sprite(Particle p) {
        String s = p.toString();
        // Returns everything after the ' sprite ' marker; 8 is that marker's length.
        return s.substring(s.indexOf(" sprite ") + 8);
    }
}
