package me.norrerio.foPvPToggle.libs.core.dialog;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Default values of the "native-dialogs" section, merged into config.yml.
 */
public final class NativeDialogConfigDefaults {

    private NativeDialogConfigDefaults() {
    }

    /**
     * Keys already in the file keep their values; missing ones are written on the next save.
     */
    public static void addDefaults(final FileConfiguration config) {
        config.addDefault("native-dialogs.enabled", NativeDialogSettings.DEFAULT_ENABLED);
        config.options().copyDefaults(true);
    }
}
