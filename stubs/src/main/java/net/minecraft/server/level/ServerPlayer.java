// Stand-in for Minecraft 1.20.1: the server-side player (one, "Dev"); its op level is hostOpLevel (4 unless the console says deop).
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public int hostOpLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public boolean m_20310_(int level) {
        return hostOpLevel >= level;
    }

    /** The respawn screen's button: a dead player stays in the level until it respawns whole. */
    public void hostRespawn() {
        f_20890_ = false;
        f_20919_ = 0;
        m_20095_();
        m_21153_(m_21233_());
    }
}
