// Stand-in for Forge 47: IEventBus, registers listeners and posts events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** Drops the listeners that register(target) added. */
    void unregister(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Returns true if the event was cancelled. */
    boolean post(Event event);
}
