/*
 * Keeps a concurrent set of player UUIDs that callers mark and unmark, and can remove a mark after
 * a delay through SchedulerBridge. With the no-argument constructor, scheduleRemoval creates a
 * bridge from the plugin on every call; otherwise it uses the bridge it was given.
 */
package me.norrerio.foPvPToggle.libs.core.item2;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerTagSet {

    private final Set<UUID> trackedPlayers = ConcurrentHashMap.newKeySet();
    private final SchedulerBridge scheduler;

    public PlayerTagSet() {
        this.scheduler = null;
    }

    public PlayerTagSet(SchedulerBridge scheduler) {
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
    }

    public void track(Player player) {
        trackedPlayers.add(player.getUniqueId());
    }

    /**
     * Reports whether the player was marked; clear does the same removal and discards that answer.
     */
    public boolean untrack(Player player) {
        return trackedPlayers.remove(player.getUniqueId());
    }

    public void clear(Player player) {
        trackedPlayers.remove(player.getUniqueId());
    }

    public void scheduleRemoval(JavaPlugin plugin, Player player, long delayTicks) {
        // Only the UUID is captured, so the delayed task removes by ID and keeps no Player
        // reference.
        var playerId = player.getUniqueId();

        // When the plugin is disabled, the mark is removed at once instead of being scheduled.
        if (!plugin.isEnabled()) {
            trackedPlayers.remove(playerId);
            return;
        }

        var activeScheduler = scheduler == null ? SchedulerBridge.create(plugin) : scheduler;
        activeScheduler.executeForPlayerDelayed(
                player,
                () -> trackedPlayers.remove(playerId),
                delayTicks
        );
    }

    public int getTrackedCount() {
        return trackedPlayers.size();
    }
}
