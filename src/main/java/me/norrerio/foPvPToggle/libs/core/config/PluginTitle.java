/*
 * Resolves and seeds the "plugin-title" config value. Reading falls back first to the plugin name
 * and then to a fixed default. Seeding registers the value as a copied default with explanatory
 * comments, and the YAML builder renders a standalone snippet holding it. Every path runs the
 * value through the same trim-and-blank check, so whitespace-only values count as missing.
 */
package me.norrerio.foPvPToggle.libs.core.config;

import java.util.List;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Small helper for showing a consumer plugin name in config comments and user-facing banners.
 */
public final class PluginTitle {

    public static final String TITLE_KEY = "plugin-title";

    private PluginTitle() {
    }

    public static String getTitle(JavaPlugin plugin) {
        Objects.requireNonNull(plugin, "plugin");
        return readTitle(plugin.getConfig(), plugin.getName());
    }

    public static String readTitle(FileConfiguration config, String pluginName) {
        // Two-level fallback: a blank config value falls back to the plugin name, and a blank
        // plugin name to the fixed default. For example, title "  " with plugin name "Foo" yields
        // "Foo".
        String fallback = valueOrDefault(pluginName, "FoPlugin");
        if (config == null) {
            return fallback;
        }

        return valueOrDefault(config.getString(TITLE_KEY), fallback);
    }

    public static void setDefaultTitle(FileConfiguration config, String pluginName) {
        Objects.requireNonNull(config, "config");
        config.addDefault(TITLE_KEY, valueOrDefault(pluginName, "FoPlugin"));
        addComments(config);
        // copyDefaults(true) makes the added default count as a real value, so it is written out
        // when the config is saved.
        config.options().copyDefaults(true);
    }

    public static void addComments(FileConfiguration config) {
        Objects.requireNonNull(config, "config");
        // Comment parsing is switched on so comments already loaded from the file can be read back
        // by getComments.
        config.options().parseComments(true);
        // Existing comments are left alone, so a user's edited comment survives repeated calls.
        if (config.getComments(TITLE_KEY).isEmpty()) {
            config.setComments(TITLE_KEY, List.of(
                    "Visible plugin name used in prefixes, update notices, and default webhook display names.",
                    "This does not change plugin.yml command names or permissions."
            ));
        }
    }

    public static String buildConfigYaml(String pluginName) {
        return """
                # Visible plugin name used in prefixes, update notices, and default webhook display names.
                # This does not change plugin.yml command names or permissions.
                plugin-title: "%s"
                """.formatted(escapeYaml(valueOrDefault(pluginName, "FoPlugin")));
    }

    private static String valueOrDefault(String value, String fallback) {
        String normalized = Objects.toString(value, "").trim();
        return normalized.isBlank() ? fallback : normalized;
    }

    private static String escapeYaml(String value) {
        // Backslashes are escaped before quotes; reversing the order would double the backslashes
        // just added for quotes. For example, say "hi" becomes say \"hi\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
