/*
 * Static factory for FoCoreContext, whose constructors are package-private. Both methods reject a
 * null plugin. The two-argument form also rejects null dialog settings and uses them instead of
 * reading the plugin config.
 */
package me.norrerio.foPvPToggle.libs.core;

import java.util.Objects;

import me.norrerio.foPvPToggle.libs.core.dialog.NativeDialogSettings;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Static entry point for the shared plugin core.
 */
public final class FoPluginCore {
    public static final String VERSION = "0.1.0-SNAPSHOT";

    private FoPluginCore() {}

    public static FoCoreContext create(JavaPlugin plugin) {
        return new FoCoreContext(Objects.requireNonNull(plugin, "plugin"));
    }

    public static FoCoreContext create(JavaPlugin plugin, NativeDialogSettings dialogSettings) {
        return new FoCoreContext(
                Objects.requireNonNull(plugin, "plugin"),
                Objects.requireNonNull(dialogSettings, "dialogSettings"));
    }
}
