/*
 * Dispatches plugin tasks onto the scheduler that fits the server. create probes the server by
 * reflection for Folia's global-region, async and per-player schedulers and caches whatever it
 * finds. Each execute method uses those schedulers when Folia is detected, or the Bukkit scheduler
 * otherwise. Every task is wrapped so that it is skipped once the plugin is disabled and its
 * exceptions are logged. When a reflective call is missing or fails, dispatch steps down from
 * player scheduler to global region, from delayed to immediate, and finally to running inline or
 * on a virtual thread.
 */
package me.norrerio.foPvPToggle.libs.core.scheduler;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Safe scheduler dispatcher that prefers Folia region schedulers when they exist and falls back to
 * Bukkit schedulers on Paper/Spigot.
 */
public final class SchedulerBridge {

    private final Plugin plugin;
    private final BukkitScheduler scheduler;
    /**
     * True only when the server exposes getGlobalRegionScheduler; every Folia path is gated on
     * this flag.
     */
    private final boolean folia;
    private final Object globalRegionScheduler;
    private final Object asyncScheduler;
    /**
     * Reflective handles that are null when the method wasn't found; each use checks for null
     * first.
     */
    private final Method globalExecute;
    private final Method globalRunDelayed;
    private final Method asyncRunNow;
    private final Method getPlayerScheduler;
    private final Method playerExecute;
    private final Method playerRunNow;
    private final Method playerRunDelayed;

    private SchedulerBridge(
            Plugin plugin,
            boolean folia,
            Object globalRegionScheduler,
            Object asyncScheduler,
            Method globalExecute,
            Method globalRunDelayed,
            Method asyncRunNow,
            Method getPlayerScheduler,
            Method playerExecute,
            Method playerRunNow,
            Method playerRunDelayed
    ) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        // Captured on every server, but used only on the non-Folia paths.
        this.scheduler = Bukkit.getScheduler();
        this.folia = folia;
        this.globalRegionScheduler = globalRegionScheduler;
        this.asyncScheduler = asyncScheduler;
        this.globalExecute = globalExecute;
        this.globalRunDelayed = globalRunDelayed;
        this.asyncRunNow = asyncRunNow;
        this.getPlayerScheduler = getPlayerScheduler;
        this.playerExecute = playerExecute;
        this.playerRunNow = playerRunNow;
        this.playerRunDelayed = playerRunDelayed;
    }

    public static SchedulerBridge create(Plugin plugin) {
        Objects.requireNonNull(plugin, "plugin");

        Object globalRegion = invokeNoArg(plugin.getServer(), "getGlobalRegionScheduler");
        // Folia is detected by the presence of the global region scheduler, not by a version or
        // brand check.
        boolean foliaDetected = globalRegion != null;
        Object asyncScheduler = foliaDetected ? invokeNoArg(plugin.getServer(), "getAsyncScheduler") : null;

        Method globalExecute = findMethod(globalRegion == null ? null : globalRegion.getClass(),
                "execute", Plugin.class, Runnable.class);
        Method globalRunDelayed = findMethod(globalRegion == null ? null : globalRegion.getClass(),
                "runDelayed", Plugin.class, Consumer.class, long.class);
        Method asyncRunNow = findMethod(asyncScheduler == null ? null : asyncScheduler.getClass(),
                "runNow", Plugin.class, Consumer.class);
        // Looked up on Player even when Folia is absent, but the per-player scheduling methods are
        // resolved only when Folia was detected.
        Method getPlayerScheduler = findMethod(Player.class, "getScheduler");

        Method playerExecute = null;
        Method playerRunNow = null;
        Method playerRunDelayed = null;
        if (foliaDetected && getPlayerScheduler != null) {
            Class<?> playerSchedulerType = getPlayerScheduler.getReturnType();
            // The execute form takes a retired callback and a delay. The run and runDelayed forms
            // take a Consumer of the scheduled task, which toConsumer supplies.
            playerExecute = findMethod(playerSchedulerType, "execute", Plugin.class, Runnable.class, Runnable.class, long.class);
            playerRunNow = findMethod(playerSchedulerType, "run", Plugin.class, Consumer.class, Runnable.class);
            playerRunDelayed = findMethod(playerSchedulerType, "runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
        }

        return new SchedulerBridge(
                plugin,
                foliaDetected,
                globalRegion,
                asyncScheduler,
                globalExecute,
                globalRunDelayed,
                asyncRunNow,
                getPlayerScheduler,
                playerExecute,
                playerRunNow,
                playerRunDelayed
        );
    }

    public boolean isFolia() {
        return this.folia;
    }

    public void execute(Runnable runnable) {
        // Wrapping comes before the enabled check, so a null runnable throws even while the plugin
        // is disabled.
        Runnable guarded = guard(runnable);
        if (!this.plugin.isEnabled()) {
            return;
        }

        if (!this.folia) {
            this.scheduler.runTask(this.plugin, guarded);
            return;
        }

        if (this.globalRegionScheduler != null && this.globalExecute != null) {
            try {
                this.globalExecute.invoke(this.globalRegionScheduler, this.plugin, guarded);
                return;
            } catch (Exception exception) {
                this.logFailure("global execute", exception);
            }
        }
        // Last resort when no global scheduler method is usable: the task runs inline on the
        // calling thread.
        guarded.run();
    }

    public void executeDelayed(Runnable runnable, long delayTicks) {
        // Negative delays clamp to zero; for example, -5 becomes 0 and is treated as immediate on
        // Folia.
        long delay = Math.max(0L, delayTicks);
        Runnable guarded = guard(runnable);
        if (!this.plugin.isEnabled()) {
            return;
        }

        if (!this.folia) {
            this.scheduler.runTaskLater(this.plugin, guarded, delay);
            return;
        }

        // A zero delay skips runDelayed and dispatches immediately through execute.
        if (delay == 0L) {
            this.execute(guarded);
            return;
        }

        if (this.globalRegionScheduler != null && this.globalRunDelayed != null) {
            try {
                this.globalRunDelayed.invoke(this.globalRegionScheduler, this.plugin, toConsumer(guarded), delay);
                return;
            } catch (Exception exception) {
                this.logFailure("global delayed", exception);
            }
        }
        this.execute(guarded);
    }

    public void executeAsync(Runnable runnable) {
        Runnable guarded = guard(runnable);
        if (!this.plugin.isEnabled()) {
            return;
        }

        if (!this.folia) {
            this.scheduler.runTaskAsynchronously(this.plugin, guarded);
            return;
        }

        if (this.asyncScheduler != null && this.asyncRunNow != null) {
            try {
                this.asyncRunNow.invoke(this.asyncScheduler, this.plugin, toConsumer(guarded));
                return;
            } catch (Exception exception) {
                this.logFailure("async", exception);
            }
        }

        // Used when Folia's async scheduler is unavailable or the reflective call failed.
        Thread.ofVirtual().name("fo-core-async-fallback").start(guarded);
    }

    public void executeForPlayer(Player player, Runnable runnable) {
        // Unlike execute, these checks come before guard, so a null runnable is silently ignored
        // when the player is null or the plugin is disabled.
        if (player == null || !this.plugin.isEnabled()) {
            return;
        }

        Runnable guarded = guard(runnable);
        if (!this.folia) {
            // Without Folia the player isn't consulted: the task runs on the main thread even if
            // the player has left.
            this.scheduler.runTask(this.plugin, guarded);
            return;
        }

        // On Folia, tasks for players who are offline are dropped.
        if (!player.isOnline()) {
            return;
        }

        try {
            if (this.getPlayerScheduler == null) {
                this.execute(guarded);
                return;
            }

            Object playerScheduler = this.getPlayerScheduler.invoke(player);
            if (playerScheduler == null) {
                this.execute(guarded);
                return;
            }

            if (this.playerExecute != null) {
                // Passes a null retired callback and zero delay. execute is tried before run when
                // both were found.
                this.playerExecute.invoke(playerScheduler, this.plugin, guarded, null, 0L);
                return;
            }

            if (this.playerRunNow != null) {
                this.playerRunNow.invoke(playerScheduler, this.plugin, toConsumer(guarded), null);
                return;
            }
        } catch (Exception exception) {
            this.logFailure("player execute", exception);
        }

        // Reached when neither player method was found or reflection failed; the task then goes
        // through the global region, or runs inline.
        this.execute(guarded);
    }

    public void executeForPlayerDelayed(Player player, Runnable runnable, long delayTicks) {
        if (player == null || !this.plugin.isEnabled()) {
            return;
        }

        long delay = Math.max(0L, delayTicks);
        Runnable guarded = guard(runnable);
        if (!this.folia) {
            this.scheduler.runTaskLater(this.plugin, guarded, delay);
            return;
        }

        if (!player.isOnline()) {
            return;
        }
        if (delay == 0L) {
            // Zero delay reuses the immediate per-player path, which repeats the online and Folia
            // checks.
            this.executeForPlayer(player, guarded);
            return;
        }

        try {
            if (this.getPlayerScheduler == null) {
                this.executeDelayed(guarded, delay);
                return;
            }

            Object playerScheduler = this.getPlayerScheduler.invoke(player);
            if (playerScheduler == null) {
                this.executeDelayed(guarded, delay);
                return;
            }

            if (this.playerExecute != null) {
                this.playerExecute.invoke(playerScheduler, this.plugin, guarded, null, delay);
                return;
            }

            if (this.playerRunDelayed != null) {
                this.playerRunDelayed.invoke(playerScheduler, this.plugin, toConsumer(guarded), null, delay);
                return;
            }
        } catch (Exception exception) {
            this.logFailure("player delayed", exception);
        }

        // Falls back to the global delayed path, losing the per-player region but keeping the
        // delay.
        this.executeDelayed(guarded, delay);
    }

    private Runnable guard(Runnable runnable) {
        // Enabled state is rechecked when the task actually runs, since the plugin may be disabled
        // between scheduling and execution. Any Throwable is logged and swallowed so it doesn't
        // reach the scheduler.
        Runnable checked = Objects.requireNonNull(runnable, "runnable");
        return () -> {
            if (!this.plugin.isEnabled()) {
                return;
            }
            try {
                checked.run();
            } catch (Throwable throwable) {
                this.plugin.getLogger().severe("FoPluginCore task failed: " + throwable.getMessage());
                throwable.printStackTrace();
            }
        };
    }

    private Consumer<Object> toConsumer(Runnable runnable) {
        // Folia's scheduled-task argument is ignored.
        return task -> runnable.run();
    }

    private void logFailure(String dispatchName, Exception exception) {
        this.plugin.getLogger().warning("Failed to dispatch " + dispatchName + " task through Folia scheduler bridge: " + exception.getMessage());
    }

    /**
     * Any reflection failure, including a missing method, returns null, which create treats as
     * "not Folia".
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * getMethod matches public methods with exactly these parameter types; for example, runDelayed
     * must take (Plugin, Consumer, long) or the handle stays null.
     */
    private static Method findMethod(Class<?> type, String methodName, Class<?>... parameterTypes) {
        if (type == null) {
            return null;
        }
        try {
            return type.getMethod(methodName, parameterTypes);
        } catch (Exception ignored) {
            return null;
        }
    }
}
