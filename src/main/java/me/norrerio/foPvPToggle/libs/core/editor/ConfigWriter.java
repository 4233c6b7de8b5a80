/*
 * Writes one config value guarded by PathGuard, saves, then runs the change callback; when that
 * callback throws, the earlier value is restored and saved, and any RuntimeException ends as a
 * failure ActionResult with its message.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigWriter {

    private final JavaPlugin plugin;
    private final Runnable onChange;

    public ConfigWriter(JavaPlugin plugin, Runnable onChange) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.onChange = onChange == null ? () -> {} : onChange;
    }

    public ActionResult setValue(String path, Object value) {
        try {
            PathGuard.requireEditable(path);

            FileConfiguration config = plugin.getConfig();
            // Defaults are ignored, so a key that only exists as a default counts as absent and is
            // removed again on rollback rather than pinned.
            boolean hadPrevious = config.contains(path, true);
            Object previous = config.get(path);

            config.set(path, value);
            plugin.saveConfig();

            try {
                onChange.run();
            } catch (RuntimeException ex) {
                config.set(path, hadPrevious ? previous : null);
                plugin.saveConfig();
                throw ex;
            }

            return ActionResult.success(path);
        } catch (RuntimeException exception) {
            return ActionResult.failure(path, exception.getMessage());
        }
    }

}
