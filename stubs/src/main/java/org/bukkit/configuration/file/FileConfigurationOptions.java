// Stand-in for Bukkit's FileConfigurationOptions: header and comment handling of a file configuration.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationOptions;

/**
 * Has no getFooter or setFooter, unlike Bukkit's FileConfigurationOptions.
 */
public class FileConfigurationOptions extends ConfigurationOptions {

    private List<String> header = Collections.emptyList();
    private boolean parseComments = true;

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override
    public FileConfiguration configuration() {
        return (FileConfiguration) super.configuration();
    }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    public List<String> getHeader() {
        return header;
    }

    public FileConfigurationOptions setHeader(List<String> value) {
        this.header = value == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(value));
        return this;
    }

    public String header() {
        return header.isEmpty() ? null : String.join("\n", header);
    }

    public FileConfigurationOptions header(String value) {
        return setHeader(value == null ? null : Arrays.asList(value.split("\n", -1)));
    }

    public boolean parseComments() {
        return parseComments;
    }

    public FileConfigurationOptions parseComments(boolean value) {
        this.parseComments = value;
        return this;
    }
}
