// Stand-in for Forge 47: Host, the mod loader and the console: loads the mods of mods.toml, starts the integrated server, runs console lines.
package devhost;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Host {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final Map<ResourceLocation, LootTable> LOOT_TABLES = new HashMap<>();
    /** Where Dev starts and respawns. */
    private static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);
    private static AiEndpoint ai;
    private static MinecraftServer server;
    private static ServerPlayer player;

    private Host() {
    }

    public static AiEndpoint ai() {
        return ai;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    /** Loads both mods in Forge's order and starts the server with the player Dev; a second call does nothing. */
    public static synchronized void boot(Path runDir) throws Exception {
        if (server != null) return;
        MixinHost.install();
        Path configDir = runDir.resolve("config");
        ai = AiEndpoint.start();
        // The mod's chat requests are sent to the local AiEndpoint instead of the service the file
        // names; other keys in the file are kept.
        pointAiConfig(configDir.resolve("guiyi_ninja-common.toml"));
        // Classes are found by scanning com/ixdaro on the classpath, where Forge reads the scan
        // data of each mod file.
        List<ClassNode> classes = scan("com/ixdaro");
        for (String modId : modIds()) construct(modId, classes);
        for (IForgeRegistry<?> registry : ForgeRegistries.hostAll()) {
            postToModBuses(new RegisterEvent(registry));
            long added = registry.getKeys().stream().filter(k -> !k.m_135827_().equals("minecraft")).count();
            if (added > 0) log("registry " + registry.getRegistryName() + ": " + added + " mod entries");
        }
        for (ModConfig config : ModLoadingContext.get().hostConfigs) {
            boolean wrote = config.hostLoad(configDir);
            log("config " + config.hostType + " of " + config.hostModId + " " + configDir.resolve(config.hostFileName) + (wrote ? " written with defaults, read back" : " read"));
        }
        postToModBuses(new EntityAttributeCreationEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        postToModBuses(setup);
        setup.hostWork.forEach(Runnable::run);
        IForgeRegistry<CreativeModeTab> tabs = ForgeRegistries.hostRegistry(Registries.f_279569_.m_135782_());
        for (ResourceLocation id : tabs.getKeys()) {
            postToModBuses(new BuildCreativeModeTabContentsEvent(tabs.getValue(id), ResourceKey.m_135785_(Registries.f_279569_, id)));
            log("creative tab " + id + ": " + tabs.getValue(id).hostItems().size() + " items");
        }
        ClientHost.setup(Host::postToModBuses);
        server = new MinecraftServer();
        ServerLifecycleHooks.hostSetServer(server);
        ServerLevel level = server.m_129783_();
        player = new ServerPlayer(server, level, "Dev");
        player.m_6034_(SPAWN.f_82479_, SPAWN.f_82480_, SPAWN.f_82481_);
        // Dev is added straight to the player list and the level rather than joining through a
        // connection.
        server.hostPlayers.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        registerHostCommands(server.hostCommands);
        // RegisterCommandsEvent comes after ServerStartingEvent here; in Forge it fires while the
        // server's command tree is built, before the server starts.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.hostCommands));
        log("server started, player Dev id " + player.m_19879_());
    }

    /** Runs one console line; returns everything it printed plus its result. */
    public static String run(String line) {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        String result;
        try {
            result = execute(line.trim());
        } catch (Exception e) {
            e.printStackTrace();
            result = "error: " + e;
        } finally {
            System.setOut(console);
        }
        return captured.toString(StandardCharsets.UTF_8) + result;
    }

    private static String execute(String line) throws Exception {
        ServerLevel level = server.m_129783_();
        if (line.startsWith("/")) {
            try {
                return line + " -> " + server.hostCommands.execute(line.substring(1), new CommandSourceStack(player, level));
            } catch (CommandSyntaxException e) {
                return line + " failed: " + e.getMessage();
            }
        }
        String[] a = line.split("\\s+");
        // A dead player sees the death screen: he neither uses nor attacks until he respawns.
        if (!player.m_6084_() && List.of("use", "useon", "attack", "interact").contains(a[0])) return "Dev is dead: respawn first";
        switch (a[0]) {
            case "tick":
                return "ticked " + tick(Integer.parseInt(a[1])) + ", server tick " + server.m_129921_();
            case "use": {
                ItemStack held = player.m_21205_();
                // An item on cooldown is not used (PASS), as the game's server checks before Item.use.
                InteractionResultHolder<ItemStack> r = player.m_36335_().m_41519_(held.m_41720_()) ? InteractionResultHolder.m_19098_(held)
                        : held.m_41682_(level, player, InteractionHand.MAIN_HAND);
                player.m_21008_(InteractionHand.MAIN_HAND, r.m_19095_());
                // Use is held for N server ticks and then released, standing in for the client
                // letting go of the key.
                tick(Integer.parseInt(a[1]));
                boolean released = player.m_6117_();
                if (released) player.m_5810_();
                return "use -> " + r.m_19089_() + (released ? ", released after " + a[1] + " ticks" : ", not using at the end");
            }
            case "attack": {
                Entity target = entity(level, a[1]);
                // No reach check is made before attacking or interacting, unlike the game's
                // server, which ignores out-of-reach targets.
                player.m_5706_(target);
                return "attacked " + describe(target);
            }
            case "interact": {
                Entity target = entity(level, a[1]);
                return "interact -> " + player.m_36157_(target, InteractionHand.MAIN_HAND) + ", " + describe(target);
            }
            case "useon": {
                ItemStack held = player.m_21205_();
                if (player.m_36335_().m_41519_(held.m_41720_())) return "useon -> PASS (on cooldown)";
                return "useon -> " + held.m_41661_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, held, blockPos(a, 1)));
            }
            case "break":
                return breakBlock(level, blockPos(a, 1));
            case "drop": {
                ItemStack held = player.m_21205_();
                if (held.m_41619_()) return "nothing to drop";
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, player.m_20185_(), player.m_146892_().f_82480_ - 0.3, player.m_20189_(), held);
                item.m_32010_(40);
                // The throw is the vector scaled by 0.3 and raised by 0.1, without the random
                // spread the game's drop adds; e.g. (0, 0, -1) gives (0, 0.1, -0.3).
                item.m_20256_(player.m_20154_().m_82490_(0.3).m_82520_(0, 0.1, 0));
                level.m_7967_(item);
                return "dropped " + held.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(held.m_41720_()) + " as " + describe(item);
            }
            case "tp": case "motion": {
                Vec3 v = vec(a[1] + " " + a[2] + " " + a[3]);
                if (a[0].equals("tp")) player.m_6034_(v.f_82479_, v.f_82480_, v.f_82481_);
                else player.m_20256_(v);
                return a[0] + " -> " + describe(player);
            }
            case "spawn":
                return spawnNatural(level, a);
            case "list": {
                StringBuilder out = new StringBuilder();
                for (Entity e : level.hostEntities()) out.append(describe(e)).append('\n');
                return out.append("end of list").toString();
            }
            case "loot": {
                StringBuilder out = new StringBuilder("loot " + a[1] + " ->");
                // The table is rolled with only a random source, without the loot context (killer,
                // luck, position) the game passes.
                for (ItemStack stack : lootTable(new ResourceLocation(a[1])).hostRoll(level.m_213780_())) {
                    out.append(' ').append(stack.m_41613_()).append(' ').append(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
                }
                return out.toString();
            }
            case "nbt": {
                CompoundTag tag = new CompoundTag();
                entity(level, a[1]).m_20240_(tag);
                return tag.toString();
            }
            case "key": case "screen": case "type": case "click": case "render":
                return ClientHost.run(line);
            case "select": // hotbar slot N (0-8) becomes the main hand, as the number keys do
                player.m_150109_().hostSelected = Integer.parseInt(a[1]);
                return "selected slot " + a[1] + ": " + player.m_21205_().m_41613_() + " " + ForgeRegistries.ITEMS.getKey(player.m_21205_().m_41720_());
            case "respawn": // the death screen's Respawn button: whole again at the spawn point
                if (player.m_6084_()) return "Dev is alive";
                // The same ServerPlayer object comes back; the game builds a new ServerPlayer on
                // respawn.
                player.hostRespawn();
                player.m_21219_(); // a new life carries no effects
                player.m_6034_(SPAWN.f_82479_, SPAWN.f_82480_, SPAWN.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                return "respawned " + describe(player);
            case "op": case "deop":
                // 4 is the game's highest operator level and 0 is none.
                player.hostOpLevel = a[0].equals("op") ? 4 : 0;
                return "Dev op level " + player.hostOpLevel;
            case "quit":
                ai.stop();
                return "bye";
            default:
                return "unknown line: " + line + " (/cmd, tick, use, attack, interact, useon, break, drop, tp, motion, spawn natural, list, nbt,"
                        + " loot, key, screen, type, click, render, respawn, op, deop, quit)";
        }
    }

    /** Runs server ticks, each followed by a client tick; a short pause lets replies from other threads arrive. */
    private static int tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            server.hostTick();
            ClientHost.tick();
            // The game's server ticks every 50 ms; here ticks run back to back with a 5 ms pause
            // between them.
            Thread.sleep(5);
        }
        return n;
    }

    /** A table is loaded on first use: empty (no vanilla data packs here), then LootTableLoadEvent lets mods add pools. */
    private static LootTable lootTable(ResourceLocation id) {
        return LOOT_TABLES.computeIfAbsent(id, key -> {
            LootTable table = new LootTable();
            MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(key, table));
            return table;
        });
    }

    private static String breakBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return "nothing to break at " + pos;
        ItemStack tool = player.m_21205_();
        // A block that needs the right tool drops nothing (items or experience) when broken with another.
        boolean harvest = !state.m_60734_().hostRequiresTool() || tool.m_41720_().hostCorrectTool(state);
        if (!level.m_46953_(pos, harvest, player)) return "could not break " + pos;
        tool.m_41686_(level, state, pos, player);
        int xp = !harvest ? 0 : state.m_60734_().getExpDrop(state, level, level.m_213780_(), pos, enchantLevel("fortune", tool), enchantLevel("silk_touch", tool));
        return "broke " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + " at " + pos + ", xp " + xp;
    }

    private static int enchantLevel(String id, ItemStack tool) {
        Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(id));
        return enchantment == null ? 0 : EnchantmentHelper.m_44843_(enchantment, tool);
    }

    /** spawn natural TYPE X Y Z: the placement rule, then finalizeSpawn with NATURAL, as the natural spawner does. */
    private static String spawnNatural(ServerLevel level, String[] a) {
        if (a.length < 6 || !a[1].equals("natural")) return "usage: spawn natural TYPE X Y Z";
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[2]));
        if (type == null) return "unknown entity type " + a[2];
        BlockPos pos = blockPos(a, 3);
        if (!SpawnPlacements.hostCheck(type, level, MobSpawnType.NATURAL, pos, level.m_213780_())) return "placement rule refused " + a[2] + " at " + pos;
        Entity e = type.m_20615_(level);
        e.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        if (e instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        if (e.m_213877_()) return "spawn of " + a[2] + " discarded by finalizeSpawn";
        level.m_7967_(e);
        return "spawned " + describe(e);
    }

    private static void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike vanilla /summon, the position is three plain numbers with no ~ or ^ forms, and no
        // NBT can follow.
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", StringArgumentType.word())
                        .executes(ctx -> summon(ctx, null))
                        .then(Commands.m_82129_("pos", StringArgumentType.greedyString())
                                .executes(ctx -> summon(ctx, StringArgumentType.getString(ctx, "pos"))))));
        // Unlike vanilla /give there is no target argument: the item goes to the command's own
        // player, and count is a number truncated to an int, e.g. 2.7 gives 2.
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("item", StringArgumentType.word())
                        .executes(ctx -> give(ctx, "1"))
                        .then(Commands.m_82129_("count", StringArgumentType.word())
                                .executes(ctx -> give(ctx, StringArgumentType.getString(ctx, "count"))))));
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, String pos) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        ResourceLocation id = new ResourceLocation(StringArgumentType.getString(ctx, "entity"));
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) throw new CommandSyntaxException("Unknown entity type " + id);
        Vec3 at = pos == null ? source.m_81375_().m_20182_() : vec(pos);
        Entity e = type.m_20615_(level);
        e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (e instanceof Mob mob) mob.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(e);
        source.m_288197_(() -> Component.m_237113_("Summoned " + describe(e)), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> ctx, String count) throws CommandSyntaxException {
        ResourceLocation id = new ResourceLocation(StringArgumentType.getString(ctx, "item"));
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw new CommandSyntaxException("Unknown item " + id);
        ServerPlayer p = ctx.getSource().m_81375_();
        int n = number(count).intValue();
        p.m_36356_(new ItemStack(ForgeRegistries.ITEMS.getValue(id), n));
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + n + " " + id + " to Dev"), true);
        return n;
    }

    private static Vec3 vec(String xyz) throws CommandSyntaxException {
        String[] p = xyz.trim().split("\\s+");
        if (p.length != 3) throw new CommandSyntaxException("Expected x y z, got " + xyz);
        return new Vec3(number(p[0]).doubleValue(), number(p[1]).doubleValue(), number(p[2]).doubleValue());
    }

    private static Double number(String s) throws CommandSyntaxException {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, got " + s);
        }
    }

    private static BlockPos blockPos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Entity entity(ServerLevel level, String id) {
        Entity e = level.m_6815_(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity with id " + id);
        return e;
    }

    /** id, type, position, and for living entities health and effects (id xamplifier duration). */
    private static String describe(Entity e) {
        Vec3 p = e.m_20182_();
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        StringBuilder out = new StringBuilder(String.format("%d %s at %.2f %.2f %.2f", e.m_19879_(),
                type != null ? type : e.getClass().getSimpleName(), p.f_82479_, p.f_82480_, p.f_82481_));
        if (e.m_213877_()) out.append(" removed");
        if (e instanceof LivingEntity le) {
            out.append(String.format(" health %.1f/%.1f", le.m_21223_(), le.m_21233_()));
            for (MobEffectInstance i : le.m_21220_()) {
                out.append(' ').append(ForgeRegistries.MOB_EFFECTS.getKey(i.m_19544_())).append(" x").append(i.m_19564_() + 1).append(' ').append(i.m_19557_()).append('t');
            }
        }
        return out.toString();
    }

    private static void postToModBuses(Event event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
    }

    private static void log(String message) {
        System.out.println("[loader] " + message);
    }

    /** The run's chat-completions URL points at the local AI endpoint before the config is loaded. */
    private static void pointAiConfig(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            config.load();
            config.set("ai.apiUrl", ai.url());
            config.save();
        }
    }

    /** Mod ids of META-INF/mods.toml in order, after checking that their mandatory dependencies are present. */
    private static List<String> modIds() throws IOException {
        CommentedConfig toml;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) throw new IOException("META-INF/mods.toml not on the classpath");
            toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        List<String> ids = new ArrayList<>();
        for (Config mod : toml.<List<Config>>get("mods")) ids.add(mod.get("modId"));
        Config dependencies = toml.get("dependencies");
        for (String id : ids) {
            List<Config> deps = dependencies == null ? null : dependencies.get(List.of(id));
            for (Config dep : deps == null ? List.<Config>of() : deps) {
                String needed = dep.get("modId");
                // Only presence is checked: versionRange, ordering and side are ignored, and
                // minecraft and forge always count as present.
                boolean present = ids.contains(needed) || Set.of("minecraft", "forge").contains(needed);
                if (!present && dep.<Boolean>get("mandatory")) throw new IllegalStateException(id + " needs missing mod " + needed);
            }
        }
        return ids;
    }

    /** Constructs the @Mod class of modId with its own mod bus current, then registers its @Mod.EventBusSubscriber classes. */
    private static void construct(String modId, List<ClassNode> classes) throws Exception {
        EventBus bus = new EventBus();
        MOD_BUSES.add(bus);
        ModLoadingContext.get().hostModId = modId;
        ModLoadingContext.get().hostModBus = bus;
        for (ClassNode c : classes) {
            AnnotationNode mod = annotation(c, MOD);
            if (mod != null && modId.equals(value(mod, "value"))) load(c).getDeclaredConstructor().newInstance();
        }
        log("constructed " + modId);
        for (ClassNode c : classes) {
            AnnotationNode sub = annotation(c, SUBSCRIBER);
            // A subscriber naming no modid is skipped here, where Forge falls back to the mod id
            // of its file.
            if (sub == null || !modId.equals(value(sub, "modid"))) continue;
            List<String[]> dists = value(sub, "value");
            // ASM gives each enum value as {descriptor, name}, so d[1] is a Dist name; no value
            // means both sides, as in Forge.
            if (dists != null && dists.stream().noneMatch(d -> d[1].equals(FMLEnvironment.dist.name()))) continue;
            // With no bus value the class goes to the Forge event bus, as Forge's default does.
            String[] target = value(sub, "bus");
            (target != null && target[1].equals("MOD") ? bus : MinecraftForge.EVENT_BUS).register(load(c));
        }
    }

    private static Class<?> load(ClassNode c) throws ClassNotFoundException {
        return Class.forName(c.name.replace('/', '.'));
    }

    private static AnnotationNode annotation(ClassNode c, String desc) {
        if (c.visibleAnnotations == null) return null;
        return c.visibleAnnotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode a, String name) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
            if (a.values.get(i).equals(name)) return (T) a.values.get(i + 1);
        }
        return null;
    }

    /** Reads (without loading them) the class files under root in every classpath directory or jar. */
    private static List<ClassNode> scan(String root) throws Exception {
        List<ClassNode> classes = new ArrayList<>();
        for (URL url : Collections.list(Host.class.getClassLoader().getResources(root))) {
            URI uri = url.toURI();
            FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
            try (Stream<Path> files = Files.walk(Path.of(uri))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    classes.add(node);
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
        return classes;
    }
}
