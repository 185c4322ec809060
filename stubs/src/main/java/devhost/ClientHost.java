// Stand-in for Minecraft 1.20.1: the single-player client of the host: registration events, client ticks, console lines.
package devhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ClientHost {
    private static final List<KeyMapping> keys = new ArrayList<>();
    private static final Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private static final Map<ParticleType<?>, ParticleProvider<?>> particles = new LinkedHashMap<>();
    private static final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
    private static Minecraft mc;

    private ClientHost() {}

    /** Creates the client, then posts the client registration events to the mod buses and keeps what was registered. */
    public static void setup(Consumer<Event> postToModBuses) {
        ClientLevel level = new ClientLevel(particles);
        mc = new Minecraft(level, new LocalPlayer(level, "Dev"));
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        postToModBuses.accept(keyEvent);
        keys.addAll(keyEvent.hostMappings);
        EntityRenderersEvent.RegisterLayerDefinitions layerEvent = new EntityRenderersEvent.RegisterLayerDefinitions();
        postToModBuses.accept(layerEvent);
        layerEvent.hostLayers.forEach((loc, def) -> layers.put(loc, def.get()));
        EntityRenderersEvent.RegisterRenderers rendererEvent = new EntityRenderersEvent.RegisterRenderers();
        postToModBuses.accept(rendererEvent);
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(layers, dispatcher, new ItemInHandRenderer());
        rendererEvent.hostProviders.forEach((type, provider) -> {
            try {
                // A renderer whose construction fails is logged and skipped here; the game stops
                // with an exception instead.
                renderers.put(type, provider.m_174009_(ctx));
            } catch (RuntimeException ex) {
                System.out.println("[client] renderer for " + ForgeRegistries.ENTITY_TYPES.getKey(type) + " failed: " + ex);
            }
        });
        RegisterParticleProvidersEvent particleEvent = new RegisterParticleProvidersEvent(ClientHost::sprites);
        postToModBuses.accept(particleEvent);
        particles.putAll(particleEvent.hostProviders);
        System.out.println("[client] " + keys.size() + " key mappings, " + layers.size() + " model layers, "
                + renderers.size() + " entity renderers, " + particles.size() + " particle providers");
    }

    /** The sprites named by assets/<ns>/particles/<path>.json, as texture locations. */
    private static SpriteSet sprites(ParticleType<?> type) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        List<ResourceLocation> list = new ArrayList<>();
        try (InputStream in = ClientHost.class.getResourceAsStream("/assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json")) {
            if (in != null) {
                // Sprite sets hold only texture locations read from the classpath json, e.g.
                // texture "ns:spark" becomes ns:textures/particle/spark.png; nothing is stitched
                // into an atlas, and a missing json gives an empty set.
                for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation t = new ResourceLocation(e.getAsString());
                    list.add(new ResourceLocation(t.m_135827_(), "textures/particle/" + t.m_135815_() + ".png"));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return () -> list;
    }


    public static Map<ModelLayerLocation, LayerDefinition> hostLayers() { return layers; }

    private static ServerLevel overworld() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_129783_();
    }

    /** One client tick: ClientTickEvent START, particles, END; then one frame of GUI overlays, printing what they drew. */
    public static void tick() {
        if (mc == null) return;
        ServerLevel level = overworld();
        if (level != null && !level.m_6907_().isEmpty()) {
            Entity p = level.m_6907_().get(0);
            // The local player copies the first server player's position and rotation each tick,
            // in place of the packets that carry them in the game.
            mc.f_91074_.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.f_91073_.hostTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        GuiGraphics g = new GuiGraphics();
        for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) {
            // Each vanilla overlay gets only a Post event, with partial tick 0, and the ops
            // printed are what handlers recorded; nothing reaches a screen.
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.hostWindow(), g, 0f, o.type()));
        }
        for (String op : g.hostOps) System.out.println("[gui] " + op);
    }

    public static String run(String line) {
        String[] a = line.trim().split("\\s+", 3);
        try {
            switch (a[0]) {
                case "key": return key(a[1]);
                case "screen": return screen();
                case "type": return type(Integer.parseInt(a[1]), a.length > 2 ? a[2] : "");
                case "click": return click(line.trim().substring(5).trim());
                case "render": return render(Integer.parseInt(a[1]));
                default: return "unknown client command: " + line;
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            return "usage: key NAME | screen | type N TEXT | click LABEL | render ID";
        }
    }

    private static String key(String name) {
        for (KeyMapping k : keys) {
            if (!k.hostMatches(name)) continue;
            if (!k.hostPress()) return "key " + name + " not active here (a screen is open)";
            tick();
            return "pressed " + k + "; screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName());
        }
        return "no key mapping " + name;
    }

    private static String screen() {
        Screen s = mc.f_91080_;
        if (s == null) return "no screen open";
        GuiGraphics g = new GuiGraphics();
        // The screen renders once with the mouse at 0,0 and partial tick 0, only to collect the
        // text it draws.
        s.m_88315_(g, 0, 0, 0f);
        StringBuilder out = new StringBuilder(s.getClass().getSimpleName() + " '" + s.hostTitle().getString() + "' "
                + s.f_96543_ + "x" + s.f_96544_ + " pause=" + s.m_7043_());
        int n = 0;
        for (AbstractWidget w : s.hostWidgets()) {
            out.append("\n  ").append(w instanceof EditBox ? "#" + ++n + " " : "").append(w).append(w == s.hostFocused() ? " (focused)" : "");
        }
        for (String op : g.hostOps) if (op.startsWith("text")) out.append("\n  drew ").append(op);
        return out.toString();
    }

    private static String type(int n, String text) {
        List<EditBox> boxes = new ArrayList<>();
        if (mc.f_91080_ != null) for (AbstractWidget w : mc.f_91080_.hostWidgets()) if (w instanceof EditBox b) boxes.add(b);
        if (n < 1 || n > boxes.size()) return "no edit box #" + n + " (" + boxes.size() + " on screen)";
        EditBox box = boxes.get(n - 1);
        box.m_94144_(text);
        return "#" + n + " '" + box.hostMessage().getString() + "' = '" + box.m_94155_() + "'";
    }

    private static String click(String label) {
        Screen s = mc.f_91080_;
        if (s == null) return "no screen open";
        for (AbstractWidget w : s.hostWidgets()) {
            if (w instanceof Button b && b.hostMessage().getString().equals(label)) {
                b.hostPress();
                return "clicked '" + label + "'; now '" + b.hostMessage().getString() + "'; screen: "
                        + (mc.f_91080_ == null ? "closed" : mc.f_91080_.getClass().getSimpleName());
            }
        }
        return "no button '" + label + "'";
    }

    @SuppressWarnings("unchecked")
    private static String render(int id) {
        ServerLevel level = overworld();
        Entity e = level == null ? null : level.m_6815_(id);
        if (e == null) return "no entity " + id;
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        EntityRenderer<Entity> r = (EntityRenderer<Entity>) renderers.get(e.m_6095_());
        if (r == null) return "no renderer for " + typeId;
        dispatcher.hostSetCamera(mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_());
        PoseStack pose = new PoseStack();
        MultiBufferSource.HostCounting buf = new MultiBufferSource.HostCounting();
        // One brightness b fills both the block-light and sky-light fields of the packed light,
        // which the game reads separately; e.g. b = 15 gives 0xF000F0.
        int b = level.m_46803_(e.m_20183_());
        String state = RenderSystem.hostState();
        StringBuilder out = new StringBuilder("render " + id + " " + typeId + " with " + r.getClass().getSimpleName() + ": ");
        try {
            // No GPU is involved: vertices go to counting buffers, and the report gives counts,
            // bounds, texture files and render state instead of pixels.
            r.m_7392_(e, e.m_146908_(), 0f, pose, buf, b << 4 | b << 20);
        } catch (RuntimeException ex) {
            return out.append("failed: ").append(ex).toString();
        }
        out.append(buf.hostVertices()).append(" vertices");
        for (Map.Entry<RenderType, MultiBufferSource.Counter> en : buf.hostBuffers.entrySet()) {
            ResourceLocation tex = en.getKey().hostTexture();
            out.append("\n  ").append(en.getKey()).append(": ").append(en.getValue().hostVertices).append(" vertices, texture ")
                    .append(textureExists(tex) ? "present" : "missing");
            if (en.getValue().hostBad > 0) out.append(", ").append(en.getValue().hostBad).append(" incomplete vertices");
            MultiBufferSource.Counter c = en.getValue();
            if (c.hostVertices > 0) out.append(String.format(", from (%.2f %.2f %.2f) to (%.2f %.2f %.2f)",
                    c.hostMin.x, c.hostMin.y, c.hostMin.z, c.hostMax.x, c.hostMax.y, c.hostMax.z));
            out.append(", drawn with ").append(buf.hostDrawnWith.getOrDefault(en.getKey(), RenderSystem.hostState() + " at the frame's end"));
        }
        if (buf.hostBuffers.isEmpty()) {
            ResourceLocation tex = r.m_5478_(e);
            out.append("\n  nothing drawn; texture ").append(tex).append(textureExists(tex) ? " present" : " missing");
        }
        if (pose.hostDepth() != 1) out.append("\n  pose stack left at depth ").append(pose.hostDepth());
        if (!state.equals(RenderSystem.hostState())) out.append("\n  render state now ").append(RenderSystem.hostState());
        return out.toString();
    }

    private static boolean textureExists(ResourceLocation tex) {
        return ClientHost.class.getResource("/assets/" + tex.m_135827_() + "/" + tex.m_135815_()) != null;
    }
}
