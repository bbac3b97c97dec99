/*
 * Stand-in for the Bukkit host, not the real API: a scheduled task, which can be cancelled.
 */
package org.bukkit.scheduler;

import java.util.concurrent.Future;

public class BukkitTask {

    private final Future<?> future;

    BukkitTask(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(false);
    }
}
