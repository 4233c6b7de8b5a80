/*
 * Steps a string setting through an ordered list of options and builds lore lines that mark the
 * current option; matching is case-insensitive, and the first matching option wins.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.List;

public final class CycleOptions {
    private CycleOptions() {
    }

    public static String next(String currentValue, List<CycleOption> options) {
        if (options == null || options.isEmpty()) {
            return currentValue;
        }
        int index = indexOf(currentValue, options);
        // An unknown or null current value restarts at the first option, and the last option wraps
        // around: with 3 options, index 2 moves to (2 + 1) % 3 = 0.
        return options.get(index < 0 ? 0 : (index + 1) % options.size()).value();
    }

    public static List<String> labels(String currentValue, List<CycleOption> options) {
        if (options == null || options.isEmpty()) {
            return List.of("#ff5d73No options configured.");
        }
        return options.stream()
                .map(option -> {
                    boolean current = option.value().equalsIgnoreCase(currentValue);
                    // The current option gets a different colour and a "»" marker; every other
                    // option is prefixed with "- ".
                    return (current ? "#03fc88" : "#ffffff") + (current ? "\u00BB " : "- ") + option.label();
                })
                .toList();
    }

    private static int indexOf(String currentValue, List<CycleOption> options) {
        for (int index = 0; index < options.size(); index++) {
            if (options.get(index).value().equalsIgnoreCase(currentValue)) {
                return index;
            }
        }
        return -1;
    }
}
