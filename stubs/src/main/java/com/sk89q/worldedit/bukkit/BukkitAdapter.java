// Stand-in for WorldEdit's Bukkit adapter: turns a server world into a WorldEdit world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        if (world == null) {
            throw new NullPointerException("world");
        }
        return new BukkitWorld(world);
    }
}
