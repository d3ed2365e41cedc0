// Stand-in for Minecraft's client (class_310): the player field, a task queue and the tick that runs them.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {

    /** The player; null until a world is joined. */
    public class_746 field_1724;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Queues a task for the client's thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs one tick: the queued tasks, then every END_CLIENT_TICK callback. */
    public void runTick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ClientTickEvents.EndTick callback : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            callback.onEndTick(this);
        }
    }
}
