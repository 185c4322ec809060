// Stand-in for Forge 47: ServerLifecycleHooks, gives access to the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void hostSetServer(MinecraftServer server) {
        currentServer = server;
    }
}
