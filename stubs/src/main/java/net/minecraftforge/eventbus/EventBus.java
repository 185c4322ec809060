// Stand-in for Forge 47: EventBus, the IEventBus used for MinecraftForge.EVENT_BUS and each mod bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, Consumer<Event> handler) {}

    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to class (\\S+)");
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            // Forge throws IllegalArgumentException for a @SubscribeEvent method that does not
            // take exactly one Event argument; this stub has no such check.
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Object owner = isClass ? null : target;
            listeners.add(new Listener(target, m.getParameterTypes()[0], e -> invoke(m, owner, e)));
        }
    }

    @Override
    public void unregister(Object target) {
        if (registered.remove(target)) listeners.removeIf(l -> l.owner == target);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(consumer, eventType(consumer), e -> consumer.accept((T) e)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            // Listeners run in the order they were added; Forge sorts them by EventPriority and
            // still calls receiveCanceled listeners after cancellation.
            if (l.type.isInstance(event) && !event.isCanceled()) l.handler.accept(event);
        }
        return event.isCanceled();
    }

    /** A lambda or method reference casts its argument to the event type first; a plain Object makes that cast name it. */
    @SuppressWarnings("unchecked")
    private static Class<?> eventType(Consumer<?> consumer) {
        // Forge reads the event type from the lambda's generic signature without calling it; this
        // stub calls the listener once with a plain Object.
        try {
            ((Consumer<Object>) consumer).accept(new Object());
        } catch (ClassCastException e) {
            Matcher m = CAST_TARGET.matcher(String.valueOf(e.getMessage()));
            if (m.find()) {
                try {
                    return Class.forName(m.group(1), false, consumer.getClass().getClassLoader());
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("Cannot resolve the event type of listener " + consumer);
    }

    private static void invoke(Method m, Object owner, Event event) {
        try {
            m.invoke(owner, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        }
    }
}
