/*
 * Region queries: whether lookups work, the known region names, and whether a player or location
 * lies in any given region.
 */
package me.norrerio.foPvPToggle.region;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface RegionLookupService {
    boolean available();

    List<String> regionNames();

    boolean isInAnyRegion(Player player, Set<String> regionNames);

    boolean isInAnyRegion(Location location, Set<String> regionNames);
}
