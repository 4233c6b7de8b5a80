/*
 * Sends an update notice to players with fopvptoggle.admin when they join. A cached state that
 * reports an update is shown at once. Otherwise the service refreshes asynchronously, and if an
 * update is found the notice is sent on the main server thread after checking again that the
 * player is online, still has the permission and the plugin is enabled.
 */
package me.norrerio.foPvPToggle.listener;

import me.norrerio.foPvPToggle.libs.core.update.UpdateNoticeService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

public final class UpdateJoinListener implements Listener {

    private final JavaPlugin plugin;
    private final UpdateNoticeService updateService;

    public UpdateJoinListener(JavaPlugin plugin, UpdateNoticeService updateService) {
        this.plugin = plugin;
        this.updateService = updateService;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("fopvptoggle.admin")) {
            return;
        }

        UpdateNoticeService.UpdateState cached = this.updateService.getCachedState();
        if (cached.updateAvailable()) {
            this.updateService.sendUpdateNotice(player, cached);
            // Returning here skips a refresh when the cache already reports an update.
            return;
        }

        this.updateService.getOrRefreshAsync().thenAccept(state -> {
            if (!state.updateAvailable()) {
                return;
            }
            // The callback may run off the main thread, so sending is handed to the server
            // scheduler.
            runSyncIfPluginEnabled(() -> {
                // Checked again because the player may leave or lose permission while the refresh
                // runs.
                if (player.isOnline() && player.hasPermission("fopvptoggle.admin")) {
                    this.updateService.sendUpdateNotice(player, state);
                }
            });
        });
    }

    private void runSyncIfPluginEnabled(Runnable task) {
        if (!this.plugin.isEnabled()) {
            return;
        }
        try {
            this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
                // Checked again inside the task because the plugin can be disabled between
                // scheduling and running.
                if (this.plugin.isEnabled()) {
                    task.run();
                }
            });
        } catch (IllegalPluginAccessException ignored) {
            // plugin was disabled before the task could be scheduled
        }
    }
}
