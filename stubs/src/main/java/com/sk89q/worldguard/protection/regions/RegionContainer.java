// Stand-in for WorldGuard's region container: one in-memory region manager per server world.
package com.sk89q.worldguard.protection.regions;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {

    // Keyed by the server's world object, so a new stand-in server starts with no regions.
    private final Map<org.bukkit.World, RegionManager> managers = Collections.synchronizedMap(new WeakHashMap<>());

    public RegionManager get(World world) {
        if (!(world instanceof BukkitWorld bukkitWorld) || bukkitWorld.getWorld() == null) {
            return null;
        }
        return managers.computeIfAbsent(bukkitWorld.getWorld(), ignored -> new RegionManager());
    }
}
