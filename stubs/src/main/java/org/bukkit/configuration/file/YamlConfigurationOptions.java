// Stand-in for Bukkit's YamlConfigurationOptions: the options of a YAML configuration.
package org.bukkit.configuration.file;

import java.util.List;

/**
 * Has no indent or width settings, unlike Bukkit's YamlConfigurationOptions.
 */
public class YamlConfigurationOptions extends FileConfigurationOptions {

    protected YamlConfigurationOptions(YamlConfiguration configuration) {
        super(configuration);
    }

    @Override
    public YamlConfiguration configuration() {
        return (YamlConfiguration) super.configuration();
    }

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions setHeader(List<String> value) {
        super.setHeader(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions parseComments(boolean value) {
        super.parseComments(value);
        return this;
    }
}
