// Stand-in for Minecraft 1.20.1: CommandSourceStack, who runs a command (the player, or the console when null) and where.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;

    public CommandSourceStack(ServerPlayer player, ServerLevel level) {
        this.player = player;
        this.level = level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    /** The console has every permission; a player has its op level. */
    public boolean m_6761_(int level) {
        return player == null || player.m_20310_(level);
    }

    public void m_81352_(Component message) {
        System.out.println("[command failed] " + message.getString());
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println("[command] " + message.get().getString());
    }
}
