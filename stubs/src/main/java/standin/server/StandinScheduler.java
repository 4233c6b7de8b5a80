// Stand-in server: the scheduler. Sync tasks run on the server thread when their tick comes; async tasks are
// handed to a thread pool when their tick comes. A delay of 0 or 1 means the next tick; a period of 0 means
// every tick.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps every task in one queue ordered by due tick and then by id; heartbeat, called once per
 * tick, takes out the due tasks, puts repeating ones back at tick plus period, and runs sync ones
 * in place and async ones on a daemon thread pool.
 */
public class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger asyncThreads = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in Scheduler Thread - " + asyncThreads.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    StandinScheduler(StandinServer server) {
        this.server = server;
    }

    /** Runs on the server thread once per tick: starts every task whose tick has come. */
    void heartbeat(long tick) {
        currentTick = tick;
        List<Task> due = new ArrayList<>();
        synchronized (queue) {
            while (!queue.isEmpty() && queue.peek().nextRun <= tick) {
                due.add(queue.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period >= 0) {
                task.nextRun = tick + task.period;
                synchronized (queue) {
                    queue.add(task);
                }
            }
            if (task.sync) {
                task.runGuarded();
            } else {
                asyncPool.execute(task::runGuarded);
            }
        }
    }

    void shutdown() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
        asyncPool.shutdown();
        try {
            if (!asyncPool.awaitTermination(5, TimeUnit.SECONDS)) {
                server.getLogger().warning("Async tasks still running after the scheduler stopped");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        long normalizedPeriod = period == 0 ? 1 : Math.max(-1, period);
        Task task = new Task(ids.getAndIncrement(), plugin, runnable, sync, normalizedPeriod);
        task.nextRun = currentTick + Math.max(0, delay);
        tasks.put(task.id, task);
        synchronized (queue) {
            queue.add(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        // A null plugin matches no task here, so nothing is cancelled, whereas Bukkit's scheduler
        // rejects a null plugin with an IllegalArgumentException.
        for (Task task : tasks.values()) {
            if (task.owner.equals(plugin)) {
                task.cancel();
            }
        }
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        private void runGuarded() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable throwable) {
                server.getLogger().log(Level.WARNING, "Plugin " + owner.getDescription().getFullName()
                        + " generated an exception while executing task " + id, throwable);
            } finally {
                if (period < 0) {
                    tasks.remove(id, this);
                }
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id, this);
            synchronized (queue) {
                queue.remove(this);
            }
        }
    }
}
