package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.Objects;

/**
 * Outcome of an editor change: the config path it concerned and, on failure, why.
 */
public record ActionResult(boolean successful, String path, String message) {

    public static ActionResult success(String path) {
        return new ActionResult(true, Objects.toString(path, ""), "");
    }

    /**
     * A null message, as from an exception without one, becomes "Unknown error.".
     */
    public static ActionResult failure(String path, String message) {
        return new ActionResult(false, Objects.toString(path, ""), Objects.toString(message, "Unknown error."));
    }
}
