// Stand-in for Minecraft 1.20.1: MinecraftServer, the integrated server: one level, its players, commands and tick count.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    public final List<ServerPlayer> hostPlayers = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> hostCommands = new CommandDispatcher<>();
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer() {
        overworld = new ServerLevel(this);
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public int m_129921_() {
        return tickCount;
    }

    /**
     * Unlike Minecraft, a tick here only bumps the counter and ticks the single level.
     */
    public void hostTick() {
        tickCount++;
        overworld.m_8793_(() -> true);
    }
}
