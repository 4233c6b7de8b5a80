package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.Objects;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Whether the config asks for native dialogs and whether the server has the dialog API. The API is
 * found by class presence only, so no dialog class is loaded on a server without it.
 */
public record NativeDialogSupport(
        boolean configEnabled,
        boolean serverSupportsNativeDialogs,
        String unavailableReason
) {

    static final String DIALOG_API_CLASS = "io.papermc.paper.dialog.Dialog";

    public static NativeDialogSupport detect(final JavaPlugin plugin, final NativeDialogSettings settings) {
        Objects.requireNonNull(plugin, "plugin");
        final boolean configEnabled = settings != null && settings.enabled();
        final boolean serverSupports = hasClass(plugin, DIALOG_API_CLASS);
        final String reason;
        if (!serverSupports) {
            reason = "the server has no dialog API (" + DIALOG_API_CLASS + " not found); input uses the chat prompt.";
        } else if (!configEnabled) {
            reason = "native-dialogs.enabled is false in config.yml; input uses the chat prompt.";
        } else {
            reason = "";
        }
        return new NativeDialogSupport(configEnabled, serverSupports, reason);
    }

    public boolean canUseNativeDialogs() {
        return configEnabled && serverSupportsNativeDialogs;
    }

    private static boolean hasClass(final JavaPlugin plugin, final String className) {
        try {
            Class.forName(className, false, plugin.getClass().getClassLoader());
            return true;
        } catch (final ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
