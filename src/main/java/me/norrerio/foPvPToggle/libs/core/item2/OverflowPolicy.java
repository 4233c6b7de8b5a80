/*
 * Selects what giving does with items that do not fit: drop them, or refuse the whole batch. next
 * cycles through the constants in declaration order, which suits a toggle.
 */
package me.norrerio.foPvPToggle.libs.core.item2;

import java.util.Locale;

public enum OverflowPolicy {
    DROP_OVERFLOW("Drop Overflow"),
    BLOCK_COLLECTION("Block Collection");

    private final String label;

    OverflowPolicy(String label) {
        this.label = label;
    }

    public String displayName() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public OverflowPolicy next() {
        var values = values();
        // Wraps from the last constant to the first, so BLOCK_COLLECTION.next() is DROP_OVERFLOW.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Turns hyphens and spaces into underscores and uppercases the text, so "block-collection" or
     * " Block Collection " match BLOCK_COLLECTION. Null, blank and unknown text fall back to
     * DROP_OVERFLOW.
     */
    public static OverflowPolicy parse(String value) {
        if (value == null || value.isBlank()) {
            return DROP_OVERFLOW;
        }

        var normalized = value.trim()
                .replace('-', '_')
                .replace(' ', '_')
                .toUpperCase(Locale.ROOT);

        for (var policy : values()) {
            if (policy.name().equals(normalized)) {
                return policy;
            }
        }

        return DROP_OVERFLOW;
    }
}
