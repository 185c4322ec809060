// Stand-in for Forge 47: mod-bus event collecting key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> hostMappings = new ArrayList<>();

    public void register(KeyMapping key) { hostMappings.add(key); }
}
