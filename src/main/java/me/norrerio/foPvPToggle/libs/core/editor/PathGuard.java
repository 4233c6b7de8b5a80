/*
 * Decides whether a config path may be changed through the editor by rejecting paths that touch
 * message, prefix, token, style or color sections and any title key.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.List;
import java.util.Locale;

public final class PathGuard {

    private static final List<String> guardedSegments = List.of(
            "messages", "message", "prefix", "tokens", "styles", "style", "colors", "color"
    );

    private PathGuard() {
    }

    public static boolean isEditable(String path) {
        String normalized = normalizePath(path);
        // A null or blank path is never editable.
        if (normalized.isBlank()) {
            return false;
        }

        // Each dot-separated segment must differ from every guarded word; for example "chat-color"
        // becomes "chat.color" and fails on "color", while "pvp_enabled" becomes "pvp.enabled" and
        // passes.
        for (String segment : normalized.split("\\.")) {
            if (guardedSegments.contains(segment)) {
                return false;
            }
        }

        // Example: "GUI.Title" normalizes to "gui.title" and is refused.
        return !normalized.endsWith(".title")
                && !normalized.equals("title")
                && !normalized.contains(".gui.title")
                && !normalized.contains(".inventory.title");
    }

    /**
     * Throws IllegalArgumentException, which ConfigWriter.setValue turns into a failure result.
     */
    public static void requireEditable(String path) {
        if (!isEditable(path)) {
            throw new IllegalArgumentException("Editor must not edit guide-protected path: " + path);
        }
    }

    // Dashes and underscores both end up as dots, so every separator splits a segment.
    private static String normalizePath(String path) {
        return path == null ? "" : path.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace('_', '.');
    }
}
