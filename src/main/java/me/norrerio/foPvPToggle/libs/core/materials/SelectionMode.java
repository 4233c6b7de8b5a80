/*
 * Selects how the picker treats a click and how it labels each material: SINGLE_SELECT makes a
 * click a SELECT, the two toggle modes make it a TOGGLE.
 */
package me.norrerio.foPvPToggle.libs.core.materials;

public enum SelectionMode {
    SINGLE_SELECT,
    MULTI_TOGGLE,
    DISABLED_TOGGLE;

    public static SelectionMode[] copyValues() {
        return values();
    }

    /**
     * valueOf needs the exact constant name, so any other text throws IllegalArgumentException.
     */
    public static SelectionMode parse(String input) {
        return valueOf(input);
    }

    public String colorFor(boolean selected) {
        return switch (this) {
            case SINGLE_SELECT, MULTI_TOGGLE -> selected ? "#3ecf8e" : "#03fc88";
            // In DISABLED_TOGGLE a selected material takes the same color as its "Disabled" label.
            case DISABLED_TOGGLE -> selected ? "#ff5d73" : "#3ecf8e";
        };
    }

    public String stateLabel(boolean selected) {
        return switch (this) {
            case SINGLE_SELECT -> selected ? "#3ecf8eSelected" : "#a7b8b0Not selected";
            case MULTI_TOGGLE -> selected ? "#3ecf8eEnabled" : "#a7b8b0Not enabled";
            case DISABLED_TOGGLE -> selected ? "#ff5d73Disabled" : "#3ecf8eAllowed";
        };
    }

    public String clickHint() {
        return switch (this) {
            case SINGLE_SELECT -> "Click to choose this material.";
            case MULTI_TOGGLE, DISABLED_TOGGLE -> "Click to toggle this material.";
        };
    }
}
