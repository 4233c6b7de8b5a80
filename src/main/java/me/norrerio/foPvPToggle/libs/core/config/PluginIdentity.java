package me.norrerio.foPvPToggle.libs.core.config;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Names derived from the plugin name: the lower-case identifier used for placeholders, the admin
 * command name and the admin permission. For "FoPvPToggle" these are "fopvptoggle",
 * "fopvptoggleadmin" and "fopvptoggle.admin".
 */
public record PluginIdentity(String identifier, String rootName, String permission) {

    public static PluginIdentity of(JavaPlugin plugin) {
        Objects.requireNonNull(plugin, "plugin");
        // Only ASCII letters and digits are kept; a name with none of them falls back to "foplugin".
        String identifier = Objects.toString(plugin.getName(), "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (identifier.isBlank()) {
            identifier = "foplugin";
        }
        return new PluginIdentity(identifier, identifier + "admin", identifier + ".admin");
    }

    public static PluginIdentity from(JavaPlugin plugin) {
        return of(plugin);
    }
}
