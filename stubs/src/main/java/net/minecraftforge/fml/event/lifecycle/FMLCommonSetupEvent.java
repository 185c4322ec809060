// Stand-in for Forge 47: FMLCommonSetupEvent, posted on each mod bus; queued work runs after every mod has seen it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    public final List<Runnable> hostWork = new ArrayList<>();

    public void enqueueWork(Runnable work) {
        hostWork.add(work);
    }
}
