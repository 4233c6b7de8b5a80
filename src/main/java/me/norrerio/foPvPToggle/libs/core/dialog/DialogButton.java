/*
 * Holds one dialog button's label, tooltip, width and icon, turns null text into empty strings,
 * and offers factory methods for the search and cancel buttons.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

/**
 * A dialog button. The icon is any spelling DialogIcons accepts; "" means none.
 */
public record DialogButton(String label, String tooltip, int width, String icon) {

    public DialogButton {
        label = DialogValues.orEmpty(label);
        tooltip = DialogValues.orEmpty(tooltip);
        icon = DialogValues.orEmpty(icon);
    }

    /**
     * The width of 150 equals the native dialog service's default button width.
     */
    public static DialogButton search() {
        return new DialogButton("Search", "Apply this search.", 150, "compass");
    }

    public static DialogButton cancel() {
        return cancel("Cancel", "Close without changes.", 150);
    }

    public static DialogButton cancel(final String label, final String tooltip, final int width) {
        return new DialogButton(label, tooltip, width, "barrier");
    }
}
