// Stand-in for WorldGuard's region manager: the regions of one world by lower-case id.
package com.sk89q.worldguard.protection.managers;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public final class RegionManager {

    private final Map<String, ProtectedRegion> regions = new ConcurrentSkipListMap<>();

    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    /**
     * A null id gives null in this stub, unlike WorldGuard, which throws NullPointerException.
     */
    public ProtectedRegion getRegion(String id) {
        return id == null ? null : regions.get(id.toLowerCase(Locale.ROOT));
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }
}
