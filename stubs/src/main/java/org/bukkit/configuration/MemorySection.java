// Stand-in for Bukkit's MemorySection: values under '.'-separated paths in nested sections, read through the root's defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>();
    private final Map<String, List<String>> inlineComments = new HashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.root = configuration;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.root = parent.getRoot();
        this.path = path;
        this.fullPath = createPath(parent, path);
    }

    public static String createPath(ConfigurationSection section, String key) {
        String base = section.getCurrentPath();
        return base == null || base.isEmpty() ? key : base + "." + key;
    }

    /** The section holding the last key of path, from this section's own values (no defaults). */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        int dot;
        // Paths always split on '.' here, as in lastKey and createPath; Bukkit splits on the
        // separator set in the root's ConfigurationOptions, which is '.' unless changed.
        while ((dot = path.indexOf('.', start)) != -1) {
            String key = path.substring(start, dot);
            Object child = section.map.get(key);
            if (!(child instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                child = section.createSection(key);
            }
            section = (MemorySection) child;
            start = dot + 1;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // A key set both here and in copied defaults comes after the defaults-only keys, as in
        // getValues; Bukkit's key set keeps it where the defaults put it.
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defaults = root.options().copyDefaults() ? getDefaultSection() : null;
        if (defaults != null) {
            result.putAll(defaults.getValues(deep));
        }
        collect(result, "", deep);
        return result;
    }

    private void collect(Map<String, Object> output, String prefix, boolean deep) {
        map.forEach((key, value) -> {
            // Own values come after defaults not set here, in the order they were set.
            output.remove(prefix + key);
            output.put(prefix + key, value);
            if (deep && value instanceof MemorySection section) {
                section.collect(output, prefix + key + ".", true);
            }
        });
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = holder(path, false);
        Object value = section == null ? null : section.map.get(lastKey(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = holder(path, value != null);
        if (section == null) {
            return;
        }
        String key = lastKey(path);
        if (value == null) {
            section.map.remove(key);
            section.comments.remove(key);
            section.inlineComments.remove(key);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = holder(path, true);
        String key = lastKey(path);
        MemorySection created = new MemorySection(section, key);
        section.map.put(key, created);
        return created;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                section.createSection(key.toString(), child);
            } else {
                section.set(key.toString(), value);
            }
        });
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number number ? number.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean bool && bool);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean bool ? bool : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number number ? number.doubleValue() : 0.0D);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number number ? number.longValue() : 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> list ? list : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> list ? list : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                    result.add(String.valueOf(value));
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof Number number) {
                    result.add(number.intValue());
                } else if (value instanceof Character character) {
                    result.add((int) character);
                } else if (value instanceof String text) {
                    try {
                        result.add(Integer.valueOf(text));
                    } catch (NumberFormatException ignored) {
                        // Not a number: skipped.
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> entry) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        // A section only present in the defaults is created here, so writes land in this configuration.
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        return defaults != null && defaults.isConfigurationSection(fullPath) ? defaults.getConfigurationSection(fullPath) : null;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root == this) {
            throw new UnsupportedOperationException("Unsupported addDefault(String, Object) implementation");
        }
        root.addDefault(createPath(this, path), value);
    }

    @Override
    public List<String> getComments(String path) {
        return comments(path, false);
    }

    @Override
    public List<String> getInlineComments(String path) {
        return comments(path, true);
    }

    private List<String> comments(String path, boolean inline) {
        MemorySection section = holder(path, false);
        List<String> lines = section == null ? null : (inline ? section.inlineComments : section.comments).get(lastKey(path));
        return lines == null ? Collections.emptyList() : lines;
    }

    @Override
    public void setComments(String path, List<String> comments) {
        setComments(path, comments, false);
    }

    @Override
    public void setInlineComments(String path, List<String> comments) {
        setComments(path, comments, true);
    }

    /** Comments attach only to a path set in this configuration itself, as in Bukkit. null lines are blank lines. */
    private void setComments(String path, List<String> lines, boolean inline) {
        MemorySection section = holder(path, false);
        String key = lastKey(path);
        if (section != null && section.map.containsKey(key)) {
            (inline ? section.inlineComments : section.comments).put(key,
                    lines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(lines)));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
