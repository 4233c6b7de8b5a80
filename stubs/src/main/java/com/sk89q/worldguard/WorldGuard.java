// Stand-in for WorldGuard's entry point: one platform whose region container holds in-memory cuboid regions per world.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private final RegionContainer regionContainer = new RegionContainer();
    private final WorldGuardPlatform platform = () -> regionContainer;

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
