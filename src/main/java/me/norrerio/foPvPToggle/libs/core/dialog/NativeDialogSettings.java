package me.norrerio.foPvPToggle.libs.core.dialog;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The "native-dialogs" config section. enabled asks for the server's own dialog screens where the
 * server has them.
 */
public record NativeDialogSettings(boolean enabled) {

    static final boolean DEFAULT_ENABLED = true;

    /**
     * A missing section gives the defaults.
     */
    public static NativeDialogSettings fromConfig(final ConfigurationSection section) {
        return new NativeDialogSettings(section == null ? DEFAULT_ENABLED : section.getBoolean("enabled", DEFAULT_ENABLED));
    }
}
