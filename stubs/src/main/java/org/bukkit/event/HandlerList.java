// Stand-in for the Bukkit server API: the listeners registered for one event type, by priority.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> allLists = new ArrayList<>();

    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] handlers;

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) {
            for (HandlerList h : allLists) {
                h.unregister(plugin);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (allLists) {
            for (HandlerList h : allLists) {
                h.unregister(listener);
            }
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // A listener registered twice is kept twice here, whereas Bukkit's register throws
        // IllegalStateException when that listener is already registered.
        listeners.add(listener);
        handlers = null;
    }

    public synchronized void unregister(Plugin plugin) {
        if (listeners.removeIf(l -> l.getPlugin().equals(plugin))) {
            handlers = null;
        }
    }

    public synchronized void unregister(Listener listener) {
        if (listeners.removeIf(l -> l.getListener().equals(listener))) {
            handlers = null;
        }
    }

    /** The listeners in priority order (stable within one priority). */
    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] result = handlers;
        if (result == null) {
            synchronized (this) {
                List<RegisteredListener> sorted = new ArrayList<>(listeners);
                sorted.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
                result = sorted.toArray(new RegisteredListener[0]);
                handlers = result;
            }
        }
        return result;
    }
}
