/*
 * Converts between collections of enabled and disabled keys and the normalized state maps used by
 * TriStateSelectionRequest, and reads back which entries of a request hold a given state. Every
 * key comparison goes through TriStateSelectionRequest.normalizeKey, so case and surrounding
 * spaces never matter.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TriStateSelections {

    private TriStateSelections() {
    }

    /**
     * Disabled keys are written after enabled ones, so a key in both collections ends up DISABLED,
     * the same outcome stateFromSets gives. The result is a mutable LinkedHashMap that can be
     * passed to Builder.states.
     */
    public static Map<String, TriStateSelectionState> fromEnabledDisabled(
            Collection<String> enabled,
            Collection<String> disabled
    ) {
        LinkedHashMap<String, TriStateSelectionState> states = new LinkedHashMap<>();
        putKeys(states, enabled, TriStateSelectionState.ENABLED);
        putKeys(states, disabled, TriStateSelectionState.DISABLED);
        return states;
    }

    public static List<String> enabledKeys(TriStateSelectionRequest request) {
        return keysWithState(request, TriStateSelectionState.ENABLED);
    }

    public static List<String> disabledKeys(TriStateSelectionRequest request) {
        return keysWithState(request, TriStateSelectionState.DISABLED);
    }

    /**
     * Walks the request's entries in order and returns each key as it appears on the entry, not
     * normalized; entries with no stored state match NEUTRAL. A null request or state gives an
     * empty list.
     */
    public static List<String> keysWithState(TriStateSelectionRequest request, TriStateSelectionState state) {
        if (request == null || state == null) {
            return List.of();
        }
        return request.entries().stream()
                .filter(entry -> request.state(entry.key()) == state)
                .map(TriStateSelectionEntry::key)
                .toList();
    }

    /**
     * Checks disabled before enabled, so a key in both collections resolves to DISABLED; a null or
     * blank key is never found and yields NEUTRAL.
     */
    public static TriStateSelectionState stateFromSets(
            String key,
            Collection<String> enabled,
            Collection<String> disabled
    ) {
        String normalized = TriStateSelectionRequest.normalizeKey(key);
        if (containsNormalized(disabled, normalized)) {
            return TriStateSelectionState.DISABLED;
        }
        if (containsNormalized(enabled, normalized)) {
            return TriStateSelectionState.ENABLED;
        }
        return TriStateSelectionState.NEUTRAL;
    }

    private static void putKeys(
            Map<String, TriStateSelectionState> states,
            Collection<String> keys,
            TriStateSelectionState state
    ) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        for (String key : keys) {
            String normalized = TriStateSelectionRequest.normalizeKey(key);
            if (!normalized.isBlank()) {
                states.put(normalized, state);
            }
        }
    }

    /**
     * A linear scan that normalizes each candidate, so "World " matches "world".
     */
    private static boolean containsNormalized(Collection<String> keys, String normalized) {
        if (keys == null || keys.isEmpty() || normalized.isBlank()) {
            return false;
        }
        for (String key : keys) {
            if (TriStateSelectionRequest.normalizeKey(key).equals(normalized)) {
                return true;
            }
        }
        return false;
    }
}
