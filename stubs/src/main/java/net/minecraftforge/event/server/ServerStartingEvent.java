// Stand-in for Forge 47: ServerStartingEvent, posted once the server and its level exist.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
    public ServerStartingEvent(MinecraftServer server) {
    }
}
