package me.norrerio.foPvPToggle.listener;

import me.norrerio.foPvPToggle.PvpToggleService;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Forces PvP on for players in a forced-PvP region. The player is told once on entering such a
 * region, not on every step inside it.
 */
public final class RegionRestrictionListener implements Listener {

    private final PvpToggleService toggleService;
    private final FoMessageService messages;

    public RegionRestrictionListener(PvpToggleService toggleService, FoMessageService messages) {
        this.toggleService = toggleService;
        this.messages = messages;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        enforce(event.getPlayer(), event.getPlayer().getLocation());
    }

    /**
     * Only a move onto another block can change the region, so moves within a block are skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || (from.getWorld() == to.getWorld()
                && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ())) {
            return;
        }
        enforce(event.getPlayer(), to);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getTo() != null) {
            enforce(event.getPlayer(), event.getTo());
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        enforce(event.getPlayer(), event.getPlayer().getLocation());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        toggleService.clearCachedRegionRestriction(event.getPlayer().getUniqueId());
    }

    private void enforce(Player player, Location location) {
        boolean wasForced = toggleService.isKnownPvpForcedByRegion(player);
        if (toggleService.enforceRegionRestriction(player, location) && !wasForced) {
            messages.send(player, "region-pvp-forced-enabled", "{prefix}{good}PvP was forced on for you in this region.");
        }
    }
}
