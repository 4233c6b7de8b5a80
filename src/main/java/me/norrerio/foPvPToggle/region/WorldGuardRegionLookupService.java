/*
 * Answers region queries using WorldGuard's region container, which is fetched once at
 * construction. Each Bukkit world is adapted to WorldGuard's world type to get its region manager.
 * Lookups that throw are caught and answered with an empty list or false, and a shared flag lets
 * only the first failure be logged.
 */
package me.norrerio.foPvPToggle.region;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import me.norrerio.foPvPToggle.FoPvPToggle;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class WorldGuardRegionLookupService implements RegionLookupService {
    private final FoPvPToggle plugin;
    private final RegionContainer regionContainer;
    /**
     * Set by the first logged failure, so later failures from either lookup stay silent.
     */
    private final AtomicBoolean failureLogged = new AtomicBoolean(false);

    public WorldGuardRegionLookupService(FoPvPToggle plugin) {
        this.plugin = plugin;
        this.regionContainer = WorldGuard.getInstance().getPlatform().getRegionContainer();
    }

    @Override
    public boolean available() {
        // Checks live plugin state, so it turns false if WorldGuard is disabled after this service
        // was built.
        return plugin.getServer().getPluginManager().isPluginEnabled("WorldGuard");
    }

    @Override
    public List<String> regionNames() {
        // Case-insensitive ordering sorts the names and merges ones differing only in case across
        // worlds, e.g. Spawn in one world and spawn in another appear once.
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        try {
            for (World world : plugin.getServer().getWorlds()) {
                RegionManager manager = regionContainer.get(BukkitAdapter.adapt(world));
                // A world without a region manager is skipped rather than ending the scan.
                if (manager == null) {
                    continue;
                }

                names.addAll(manager.getRegions().keySet());
            }
        } catch (RuntimeException | LinkageError exception) {
            // Names gathered before the failure are still returned.
            logFailure(exception);
        }

        return new ArrayList<>(names);
    }

    @Override
    public boolean isInAnyRegion(Player player, Set<String> regionNames) {
        if (player == null || regionNames == null || regionNames.isEmpty()) {
            return false;
        }

        return isInAnyRegion(player.getLocation(), regionNames);
    }

    @Override
    public boolean isInAnyRegion(Location location, Set<String> regionNames) {
        if (location == null || regionNames == null || regionNames.isEmpty() || location.getWorld() == null) {
            return false;
        }

        try {
            RegionManager manager = regionContainer.get(BukkitAdapter.adapt(location.getWorld()));
            if (manager == null) {
                return false;
            }

            // Block coordinates are used, so a location at x 10.7 is tested as block 10.
            BlockVector3 point = BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            for (String regionName : regionNames) {
                // Names are lower-cased before the manager lookup, so configured names match
                // whatever their case.
                ProtectedRegion region = manager.getRegion(regionName.toLowerCase(Locale.ROOT));
                if (region != null && region.contains(point)) {
                    return true;
                }
            }
        } catch (RuntimeException | LinkageError exception) {
            logFailure(exception);
        }

        return false;
    }

    private void logFailure(Throwable exception) {
        // compareAndSet lets exactly one caller log, even when lookups fail on several threads.
        if (failureLogged.compareAndSet(false, true)) {
            plugin.getLogger().warning(plugin.plainPrefix() + " WorldGuard region lookup failed; further failures hidden: " + exception.getMessage());
        }
    }
}
