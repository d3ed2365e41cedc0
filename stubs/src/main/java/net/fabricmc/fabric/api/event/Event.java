// Stand-in for Fabric API's Event: the callbacks registered for one event.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    /** Adds a callback to run each time the event fires. */
    public void register(T listener) {
        listeners.add(listener);
    }

    /** Returns the registered callbacks in the order they were added. */
    public List<T> listeners() {
        return listeners;
    }
}
