/*
 * Stand-in for the Bukkit host, not the real API: runs asynchronous tasks on a thread pool, off
 * the caller's thread, and timers on one thread that stands for the server's main thread, with
 * delay and period counted in ticks. A task that throws is reported and a timer keeps running.
 */
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final ThreadFactory DAEMONS = task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    };

    private final long tickMillis;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(DAEMONS);
    private final ExecutorService async = Executors.newCachedThreadPool(DAEMONS);

    public BukkitScheduler(long tickMillis) {
        this.tickMillis = tickMillis;
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        return new BukkitTask(async.submit(reported(task)));
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return new BukkitTask(mainThread.scheduleAtFixedRate(
                reported(task), delay * tickMillis, period * tickMillis, TimeUnit.MILLISECONDS));
    }

    public void shutdown() {
        mainThread.shutdownNow();
        async.shutdownNow();
    }

    private static Runnable reported(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }
}
