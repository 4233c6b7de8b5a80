// Stand-in for Bukkit's ConfigurationOptions: whether defaults are copied into the configuration.
package org.bukkit.configuration;

/**
 * Holds only copyDefaults; Bukkit's also holds a path separator.
 */
public class ConfigurationOptions {

    private final Configuration configuration;
    private boolean copyDefaults;

    protected ConfigurationOptions(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration configuration() {
        return configuration;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
