/*
 * Picks the region lookup backend. When the WorldGuard plugin is registered and its classes
 * resolve, it builds the WorldGuard-backed service by reflection. Otherwise, or when construction
 * fails, it returns a stub that answers every query negatively.
 */
package me.norrerio.foPvPToggle.region;

import java.lang.reflect.Constructor;

import me.norrerio.foPvPToggle.FoPvPToggle;

public final class RegionLookupServiceFactory {
    private RegionLookupServiceFactory() {
    }

    public static RegionLookupService create(FoPvPToggle plugin) {
        if (!isWorldGuardPresent(plugin)) {
            return new UnavailableRegionLookupService();
        }

        try {
            // Loading by name keeps WorldGuard types out of this class, so it still links when
            // WorldGuard is absent.
            Class<?> implementation = Class.forName(
                    "me.norrerio.foPvPToggle.region.WorldGuardRegionLookupService",
                    true,
                    plugin.getClass().getClassLoader()
            );
            Constructor<?> constructor = implementation.getConstructor(FoPvPToggle.class);
            return (RegionLookupService) constructor.newInstance(plugin);
        } catch (ReflectiveOperationException | LinkageError exception) {
            plugin.getLogger().warning(plugin.plainPrefix() + " WorldGuard region lookup failed to initialize: " + exception.getMessage());
            return new UnavailableRegionLookupService();
        }
    }

    private static boolean isWorldGuardPresent(FoPvPToggle plugin) {
        if (plugin.getServer().getPluginManager().getPlugin("WorldGuard") == null) {
            return false;
        }

        try {
            // Passing false checks that the classes exist without running their static
            // initializers.
            Class.forName("com.sk89q.worldguard.WorldGuard", false, plugin.getClass().getClassLoader());
            Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter", false, plugin.getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }
}
