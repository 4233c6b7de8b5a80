package me.norrerio.foPvPToggle.libs.core.dialog;

/**
 * Null-safe values for dialog requests.
 */
public final class DialogValues {

    private DialogValues() {
    }

    /**
     * Null becomes "".
     */
    public static String orEmpty(final String value) {
        return value == null ? "" : value;
    }
}
