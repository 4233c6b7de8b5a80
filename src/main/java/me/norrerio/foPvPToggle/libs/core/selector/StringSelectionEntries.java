/*
 * Builds tri-state selection entries from plain string keys. Keys and additional keys are trimmed
 * and stripped of null or blank values, then de-duplicated and sorted, both case-insensitively.
 * Each key becomes an entry whose display name comes from an optional mapper.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public final class StringSelectionEntries {

    private StringSelectionEntries() {
    }

    public static List<TriStateSelectionEntry> fromKeys(Collection<String> keys) {
        return fromKeys(keys, Function.identity());
    }

    public static List<TriStateSelectionEntry> fromKeys(Collection<String> keys, Collection<String> additionalKeys) {
        return fromKeys(keys, additionalKeys, Function.identity());
    }

    public static List<TriStateSelectionEntry> fromKeys(Collection<String> keys, Function<String, String> displayNameMapper) {
        return fromKeys(keys, List.of(), displayNameMapper);
    }

    /**
     * Keys are gathered before additionalKeys, and putIfAbsent keeps the first spelling, so keys
     * [Nether, world] with additional [" WORLD "] give entries Nether and world. A null mapper
     * falls back to the key itself.
     */
    public static List<TriStateSelectionEntry> fromKeys(
        Collection<String> keys,
        Collection<String> additionalKeys,
        Function<String, String> displayNameMapper
    ) {
        List<String> rawKeys = new ArrayList<>();
        addNonBlank(rawKeys, keys);
        addNonBlank(rawKeys, additionalKeys);
        if (rawKeys.isEmpty()) {
            return List.of();
        }
        Function<String, String> safeDisplayNameMapper = displayNameMapper == null ? Function.identity() : displayNameMapper;
        Map<String, String> distinct = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String key : rawKeys) {
            distinct.putIfAbsent(key, key);
        }
        return distinct.values().stream()
            .map(key -> TriStateSelectionEntry.of(key, safeDisplayNameMapper.apply(key)))
            .toList();
    }

    /**
     * Null collections are ignored, and each value is trimmed before it is kept.
     */
    private static void addNonBlank(List<String> target, Collection<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (String value : values) {
            String safe = value == null ? "" : value.trim();
            if (!safe.isBlank()) {
                target.add(safe);
            }
        }
    }
}
