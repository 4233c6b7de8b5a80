package me.norrerio.foPvPToggle.libs.core.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Rules that rewrite messages.yml entries saved in older formats. Rules run in the order they were
 * added, and each one only changes a value that still matches what it looks for, so owner edits
 * stay.
 */
public final class FoMessageMigrations {

    private final List<Rule> rules;

    private FoMessageMigrations(List<Rule> rules) {
        this.rules = List.copyOf(rules);
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * Returns true when any rule changed the messages, so the caller knows to save the file.
     */
    boolean apply(ConfigurationSection messages) {
        boolean changed = false;
        for (Rule rule : this.rules) {
            changed |= rule.apply(messages);
        }
        return changed;
    }

    @FunctionalInterface
    private interface Rule {
        boolean apply(ConfigurationSection messages);
    }

    public static final class Builder {
        private final List<Rule> rules = new ArrayList<>();

        private Builder() {
        }

        /**
         * Replaces every occurrence of target inside the string at path.
         */
        public Builder replaceInString(String path, String target, String replacement) {
            this.rules.add(messages -> {
                String value = messages.isString(path) ? messages.getString(path) : null;
                if (value == null || !value.contains(target)) {
                    return false;
                }
                messages.set(path, value.replace(target, replacement));
                return true;
            });
            return this;
        }

        public Builder remove(String path) {
            this.rules.add(messages -> {
                if (!messages.contains(path)) {
                    return false;
                }
                messages.set(path, null);
                return true;
            });
            return this;
        }

        /**
         * Rewrites the value only while it still equals the exact old text.
         */
        public Builder replaceExact(String path, String oldValue, String newValue) {
            this.rules.add(messages -> {
                if (!messages.isString(path) || !oldValue.equals(messages.getString(path))) {
                    return false;
                }
                messages.set(path, newValue);
                return true;
            });
            return this;
        }

        /**
         * Removes the entry only while it equals one of the given texts.
         */
        public Builder removeExact(String path, String... values) {
            Set<String> known = Set.of(values);
            this.rules.add(messages -> {
                if (!messages.isString(path) || !known.contains(messages.getString(path))) {
                    return false;
                }
                messages.set(path, null);
                return true;
            });
            return this;
        }

        /**
         * Removes a string that holds the text of a configuration section, such as
         * "{prefix}MemorySection[path='general', root='YamlConfiguration']", which older versions
         * saved in place of the section.
         */
        public Builder removeIfMemorySectionString(String path) {
            this.rules.add(messages -> {
                if (!messages.isString(path) || !messages.getString(path).contains("MemorySection[")) {
                    return false;
                }
                messages.set(path, null);
                return true;
            });
            return this;
        }

        /**
         * Puts prefix in front of every top-level string that does not contain it yet. Keys in
         * excludedKeys and values that are not strings, such as sections, are left alone.
         */
        public Builder prefixTopLevelStrings(String prefix, Set<String> excludedKeys) {
            this.rules.add(messages -> {
                boolean changed = false;
                for (String key : messages.getKeys(false)) {
                    if (excludedKeys.contains(key) || !messages.isString(key)) {
                        continue;
                    }
                    String value = messages.getString(key);
                    if (value == null || value.isBlank() || value.contains(prefix)) {
                        continue;
                    }
                    messages.set(key, prefix + value);
                    changed = true;
                }
                return changed;
            });
            return this;
        }

        public FoMessageMigrations build() {
            return new FoMessageMigrations(this.rules);
        }
    }
}
