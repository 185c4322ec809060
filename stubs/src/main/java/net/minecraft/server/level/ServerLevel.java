// Stand-in for Minecraft 1.20.1: the one server level; ticks its entities, clock and weather, records particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /**
     * Ticks only entities, the two clocks and a countdown weather between the Forge start and end
     * events.
     */
    public void m_8793_(BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        for (Entity e : new ArrayList<>(hostEntities)) if (!e.m_213877_()) e.m_8119_();
        hostEntities.removeIf(Entity::m_213877_);
        hostData.hostGameTime++;
        hostData.hostDayTime++;
        if (hostData.hostClearTime > 0) hostData.hostClearTime--;
        else if (hostData.hostRainTime > 0 && --hostData.hostRainTime == 0) hostData.hostRaining = hostData.hostThundering = false;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : hostEntities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : hostEntities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /**
     * Unlike Minecraft, this sets no separate thunder time.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        hostData.hostClearTime = clearTime;
        hostData.hostRainTime = rainTime;
        hostData.hostRaining = raining;
        hostData.hostThundering = thundering;
    }

    public <T extends ParticleOptions> int m_8767_(T p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        String id = String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(p.m_6012_()));
        hostParticles.merge(id, count, Integer::sum);
        hostLog(String.format("[particle] %s x%d at %.1f %.1f %.1f", id, count, x, y, z));
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91073_ != null)
            for (int i = 0; i < Math.min(Math.max(count, 1), 16); i++)
                mc.f_91073_.m_7106_(p, x + hostSpread(dx), y + hostSpread(dy), z + hostSpread(dz), 0, speed, 0);
        // Minecraft returns the number of players the particles were sent to, not the count.
        return count;
    }

    private double hostSpread(double d) { return (f_46441_.m_188500_() * 2 - 1) * d; }

    /**
     * Minecraft's server level drops this call; here it also reaches the client level when one
     * exists.
     */
    @Override public void m_7106_(ParticleOptions p, double x, double y, double z, double vx, double vy, double vz) {
        super.m_7106_(p, x, y, z, vx, vy, vz);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91073_ != null) mc.f_91073_.m_7106_(p, x, y, z, vx, vy, vz);
    }
}
