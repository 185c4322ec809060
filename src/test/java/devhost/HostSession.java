package devhost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Boots the host once per test JVM, as the start command does, and drives it with console lines. */
public final class HostSession {
    static {
        try {
            Host.boot(Path.of(System.getProperty("host.run", "target/run")));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        level().hostMute = true;
    }

    private HostSession() {
    }

    /** Runs console lines in order; returns what they printed. */
    public static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Host.run(line)).append('\n');
        return out.toString();
    }

    public static ServerLevel level() {
        return Host.server().m_129783_();
    }

    public static ServerPlayer player() {
        return Host.player();
    }

    /** Summons through the console's /summon and returns the new entity. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T summon(String id, double x, double y, double z) {
        List<Entity> before = new ArrayList<>(level().hostEntities());
        String out = run("/summon " + id + " " + x + " " + y + " " + z);
        for (Entity e : level().hostEntities()) if (!before.contains(e)) return (T) e;
        throw new AssertionError("nothing summoned: " + out);
    }

    /** Removes every entity but the player and puts the player back at the origin, whole and empty-handed. */
    public static void reset() {
        ServerPlayer p = player();
        for (Entity e : new ArrayList<>(level().hostEntities())) if (e != p) e.m_146870_();
        run("tick 1");
        p.m_21219_();
        p.hostRespawn();
        var inv = p.m_150109_();
        for (var slots : List.of(inv.f_35974_, inv.hostArmor, inv.hostOffhand)) slots.replaceAll(st -> ItemStack.f_41583_);
        inv.hostSelected = 0;
        for (var item : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValues()) p.m_36335_().m_41524_(item, 0);
        p.m_6034_(0.5, 64, 0.5);
        p.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        p.f_19789_ = 0; // no fall left over from a test that lifted the player
        p.hostOpLevel = 4;
        p.m_217043_().hostReseed(1);
        level().f_46441_.hostReseed(0); // every test starts from the same random state
    }
}
