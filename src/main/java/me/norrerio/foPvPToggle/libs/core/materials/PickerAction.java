package me.norrerio.foPvPToggle.libs.core.materials;

public enum PickerAction {
    NONE,
    PREVIOUS_PAGE,
    NEXT_PAGE,
    SEARCH,
    CLEAR_SEARCH,
    BACK, @Deprecated CLOSE,
    SELECT,
    TOGGLE;

    /**
     * Each call returns a new array, so callers can change it freely.
     */
    public static PickerAction[] copyValues() {
        return values();
    }

    /**
     * Uses valueOf, so the input must match a constant name exactly, with the same case.
     */
    public static PickerAction parse(String input) {
        return valueOf(input);
    }
}
