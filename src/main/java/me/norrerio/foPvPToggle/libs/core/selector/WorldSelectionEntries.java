/*
 * Builds selector entries for the server's worlds by combining loaded worlds with names from
 * configuration, and recognizes requests built from such entries. loadedAndConfigured is the one
 * place that makes entries; the other factory methods call it with an empty list or without a
 * plugin. The lore lines written on each entry are the same strings isWorldEntry later looks for,
 * so the two must stay identical.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldSelectionEntries {

    public static final String DEFAULT_TITLE = "\u1d21\u1d0f\u0280\u029f\u1d05 \ua731\u1d07\u029f\u1d07\u1d04\u1d1b\u026a\u1d0f\u0274";

    private static final String LOADED_LORE = "#a7b8b0Loaded world.";
    private static final String NOT_LOADED_LORE = "#a7b8b0Configured but not loaded.";

    private WorldSelectionEntries() {
    }

    public static String defaultTitle() {
        return DEFAULT_TITLE;
    }

    public static List<TriStateSelectionEntry> loaded() {
        return loadedAndConfigured(List.of());
    }

    public static List<TriStateSelectionEntry> loaded(JavaPlugin plugin) {
        return loadedAndConfigured(plugin, List.of());
    }

    public static List<TriStateSelectionEntry> loadedAndConfigured(Collection<String> configuredWorlds) {
        return loadedAndConfigured(null, configuredWorlds);
    }

    public static List<TriStateSelectionEntry> loadedAndConfigured(JavaPlugin plugin, Collection<String> configuredWorlds) {
        // The case-insensitive order both sorts the names and merges names that differ only in
        // case. Loaded worlds go in first with true, so a configured "WORLD" that matches a loaded
        // "world" keeps the loaded spelling and stays marked as loaded.
        Map<String, Boolean> worldNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Without a plugin, the static Bukkit server is used.
        Iterable<World> worlds = plugin == null ? Bukkit.getWorlds() : plugin.getServer().getWorlds();
        for (World world : worlds) {
            worldNames.putIfAbsent(world.getName(), true);
        }
        if (configuredWorlds != null) {
            for (String configuredWorld : configuredWorlds) {
                // Configured names are trimmed and blanks are skipped; a name is added as not
                // loaded only when no loaded world already has it.
                String name = configuredWorld == null ? "" : configuredWorld.trim();
                if (!name.isBlank()) {
                    worldNames.putIfAbsent(name, false);
                }
            }
        }

        List<TriStateSelectionEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : worldNames.entrySet()) {
            boolean loaded = entry.getValue();
            // The world name is passed as both of the first two arguments, with one lore line
            // telling whether the world is loaded.
            entries.add(TriStateSelectionEntry.of(
                    entry.getKey(),
                    entry.getKey(),
                    List.of(loaded ? LOADED_LORE : NOT_LOADED_LORE)
            ));
        }
        return entries;
    }

    // A request counts as a world selection if flagged, titled as one, or made only of world entries.
    static boolean isWorldSelection(TriStateSelectionRequest request) {
        if (request == null) {
            return false;
        }
        if (request.worldSelection()) {
            return true;
        }
        if (DEFAULT_TITLE.equals(GuiTitles.format(request.title()))) {
            return true;
        }
        // The non-empty check is needed because allMatch on an empty stream is true; without it,
        // every request with no entries would count as a world selection.
        return !request.entries().isEmpty()
                && request.entries().stream().allMatch(WorldSelectionEntries::isWorldEntry);
    }

    /**
     * Detection depends on the exact lore strings, so an entry whose lore text has been changed or
     * recolored no longer counts.
     */
    private static boolean isWorldEntry(TriStateSelectionEntry entry) {
        return entry != null && (entry.lore().contains(LOADED_LORE) || entry.lore().contains(NOT_LOADED_LORE));
    }
}
