/*
 * Fallback when WorldGuard lookups cannot be set up: it reports itself unavailable, lists no
 * regions, and treats every player and location as outside all regions.
 */
package me.norrerio.foPvPToggle.region;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

final class UnavailableRegionLookupService implements RegionLookupService {
    @Override
    public boolean available() {
        return false;
    }

    @Override
    public List<String> regionNames() {
        return List.of();
    }

    @Override
    public boolean isInAnyRegion(Player player, Set<String> regionNames) {
        return false;
    }

    @Override
    public boolean isInAnyRegion(Location location, Set<String> regionNames) {
        return false;
    }
}
