// Stand-in for the Bukkit server API: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml like Bukkit but ignores keys such as api-version and loadbefore, and its
 * getters return mutable collections, where Bukkit's are immutable.
 */
public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private List<Permission> permissions = new ArrayList<>();
    private PermissionDefault defaultPerm = PermissionDefault.OP;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (RuntimeException ex) {
            throw new InvalidDescriptionException(ex, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new InvalidDescriptionException("plugin.yml is empty or not a map");
        }
        loadMap(map);
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        name = required(map, "name");
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
        name = name.replace(' ', '_');
        version = required(map, "version");
        main = required(map, "main");
        if (main.startsWith("org.bukkit.")) {
            throw new InvalidDescriptionException("main may not be within the org.bukkit namespace");
        }
        description = optional(map, "description");
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        // Bukkit rejects an authors, depend or softdepend value that is not a list, and replaces
        // spaces in dependency names with underscores; here a single scalar is taken and spaces
        // stay.
        authors.addAll(stringList(map.get("authors")));
        depend = stringList(map.get("depend"));
        softDepend = stringList(map.get("softdepend"));
        if (map.get("default-permission") != null) {
            defaultPerm = PermissionDefault.getByName(map.get("default-permission").toString());
            if (defaultPerm == null) {
                throw new InvalidDescriptionException("default-permission is not a valid choice");
            }
        }
        // A commands value that is not a map, or a command value that is neither null nor a map,
        // is skipped here; Bukkit fails the load instead.
        if (map.get("commands") instanceof Map<?, ?> commandMap) {
            for (Map.Entry<?, ?> command : commandMap.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (command.getValue() instanceof Map<?, ?> commandValues) {
                    for (Map.Entry<?, ?> value : commandValues.entrySet()) {
                        values.put(value.getKey().toString(), value.getValue());
                    }
                }
                commands.put(command.getKey().toString(), values);
            }
        }
        // Bukkit loads permissions lazily and logs and skips a bad one; here a bad default fails
        // the whole file, and a child value that is not true or false, even a nested permission
        // map, becomes false.
        if (map.get("permissions") instanceof Map<?, ?> permissionMap) {
            for (Map.Entry<?, ?> entry : permissionMap.entrySet()) {
                permissions.add(loadPermission(entry.getKey().toString(), entry.getValue()));
            }
        }
    }

    private Permission loadPermission(String permissionName, Object data) throws InvalidDescriptionException {
        PermissionDefault value = defaultPerm;
        String desc = null;
        Map<String, Boolean> children = new LinkedHashMap<>();
        if (data instanceof Map<?, ?> values) {
            if (values.get("default") != null) {
                value = PermissionDefault.getByName(values.get("default").toString());
                if (value == null) {
                    throw new InvalidDescriptionException("'default' key of permission " + permissionName + " is not valid");
                }
            }
            if (values.get("description") != null) {
                desc = values.get("description").toString();
            }
            if (values.get("children") instanceof Map<?, ?> childMap) {
                for (Map.Entry<?, ?> child : childMap.entrySet()) {
                    children.put(child.getKey().toString(), Boolean.parseBoolean(String.valueOf(child.getValue())));
                }
            } else if (values.get("children") instanceof List<?> childList) {
                for (Object child : childList) {
                    children.put(child.toString(), Boolean.TRUE);
                }
            }
        }
        return new Permission(permissionName, desc, value, children);
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    private static String optional(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private static List<String> stringList(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object entry : list) {
                result.add(entry.toString());
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
