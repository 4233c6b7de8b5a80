/*
 * Holds one selectable key with its shown name and lore, keeping the lore as an unmodifiable copy
 * that is empty when none is given.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.List;

/**
 * One selectable key with its shown name and extra lore lines.
 */
public record TriStateSelectionEntry(String key, String displayName, List<String> lore) {

    public TriStateSelectionEntry {
        // List.copyOf throws NullPointerException if any lore line is null.
        lore = lore == null ? List.of() : List.copyOf(lore);
    }

    public static TriStateSelectionEntry of(String key, String displayName) {
        return new TriStateSelectionEntry(key, displayName, List.of());
    }

    public static TriStateSelectionEntry of(String key, String displayName, List<String> lore) {
        return new TriStateSelectionEntry(key, displayName, lore);
    }
}
