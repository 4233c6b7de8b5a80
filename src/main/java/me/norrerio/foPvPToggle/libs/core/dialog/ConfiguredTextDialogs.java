/*
 * Keeps one YAML file per registered text dialog in a folder under the plugin's data folder, and
 * builds TextDialogRequest objects from those files, using a registered or caller-given request as
 * the fallback for every key. register records an id with its fallback, load reads or creates each
 * registered file, and request merges file values over the fallback and then replaces placeholders
 * in the text fields. Loaded configurations are cached by normalized id, and request loads and
 * caches a file on first use if load has not already covered it. Ids and the folder are normalized
 * before they reach any file path.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfiguredTextDialogs {

    private final JavaPlugin plugin;
    private final String folder;
    /**
     * Registered fallbacks keyed by normalized id; insertion order sets the order in which load
     * reads the files.
     */
    private final Map<String, TextDialogRequest> requests = new LinkedHashMap<>();
    /**
     * Cache of parsed files keyed by normalized id, filled by load and lazily by request. load
     * empties it first, so entries added only through request are dropped and read again on their
     * next use.
     */
    private final Map<String, FileConfiguration> configurations = new LinkedHashMap<>();

    private ConfiguredTextDialogs(
            final JavaPlugin plugin,
            final String folder
    ) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.folder = normalizeFolder(folder);
    }

    public static ConfiguredTextDialogs create(final JavaPlugin plugin) {
        return create(plugin, "dialogs");
    }

    public static ConfiguredTextDialogs create(
            final JavaPlugin plugin,
            final String folder
    ) {
        return new ConfiguredTextDialogs(plugin, folder);
    }

    public static void ensureDefaultFolder(final JavaPlugin plugin) {
        ensureFolder(plugin, "dialogs");
    }

    public static void ensureFolder(
            final JavaPlugin plugin,
            final String folder
    ) {
        Objects.requireNonNull(plugin, "plugin");

        final File target = new File(plugin.getDataFolder(), normalizeFolder(folder));

        // A failed mkdirs only logs a warning; nothing is thrown, and later loads try to create
        // the folder again.
        if (!target.exists() && !target.mkdirs()) {
            plugin.getLogger().warning("Could not create dialog config folder: " + target.getPath());
        }
    }

    public ConfiguredTextDialogs register(final String id, final TextDialogRequest fallback) {
        // Registering the same normalized id again replaces the earlier fallback; for example
        // "Rename" and " rename " share one entry. Returns this for chaining.
        requests.put(normalizeId(id), Objects.requireNonNull(fallback, "fallback"));
        return this;
    }

    /**
     * Should run after the register calls; an id registered later is loaded only when it is first
     * requested.
     */
    public void load() {
        configurations.clear();

        for (final Map.Entry<String, TextDialogRequest> entry : requests.entrySet()) {
            configurations.put(entry.getKey(), loadConfiguration(entry.getKey(), entry.getValue()));
        }
    }

    public void reload() {
        load();
    }

    public TextDialogRequest request(final String id) {
        return request(id, Map.of());
    }

    public TextDialogRequest request(final String id, final Map<String, String> placeholders) {
        final String key = normalizeId(id);
        final TextDialogRequest fallback = requests.get(key);

        // Only registered ids work here; an unregistered id throws IllegalArgumentException. The
        // raw id is passed on, and the three-argument overload normalizes it again.
        if (fallback == null) {
            throw new IllegalArgumentException("Unknown dialog id: " + id);
        }

        return request(id, fallback, placeholders);
    }

    /**
     * Accepts ids that were never registered; the given fallback seeds the file on first use.
     */
    public TextDialogRequest request(final String id, final TextDialogRequest fallback) {
        return request(id, fallback, Map.of());
    }

    public TextDialogRequest request(
            final String id,
            final TextDialogRequest fallback,
            final Map<String, String> placeholders
    ) {
        final String key = normalizeId(id);
        final TextDialogRequest source = Objects.requireNonNull(fallback, "fallback");
        // Whichever fallback first loads an id seeds its file. Later calls with a different
        // fallback for the same id reuse the cached configuration.
        final FileConfiguration config = configurations.computeIfAbsent(key, ignored -> loadConfiguration(key, source));

        final DialogButton confirm = readButton(config, "confirm-button", source.submitButton(), placeholders);
        final DialogButton cancel = readButton(config, "cancel-button", source.cancelButton(), placeholders);

        // Each field takes the file's value when the key holds one and the fallback's otherwise.
        // Placeholders are applied only to text fields; the numeric and boolean settings are read
        // as they are.
        return new TextDialogRequest(
                applyPlaceholders(config.getString("title", source.title()), placeholders),
                applyPlaceholdersToList(readBody(config, source.body()), placeholders),
                applyPlaceholders(config.getString("field-label", source.fieldLabel()), placeholders),
                applyPlaceholders(config.getString("initial-value", source.initialValue()), placeholders),
                applyPlaceholders(config.getString("placeholder", source.placeholder()), placeholders),
                confirm,
                cancel,
                config.getInt("body-width", source.bodyWidth()),
                config.getInt("input-width", source.inputWidth()),
                config.getInt("max-length", source.maxLength()),
                config.getBoolean("label-visible", source.labelVisible()),
                config.getBoolean("can-close-with-escape", source.canCloseWithEscape()),
                config.getBoolean("pause", source.pause())
        );
    }

    private FileConfiguration loadConfiguration(
            final String id,
            final TextDialogRequest fallback
    ) {
        // The file is <data folder>/<folder>/<id>.yml; for example, id "rename" with the default
        // folder gives dialogs/rename.yml.
        final File file = configFile(id);
        final File parent = file.getParentFile();

        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            plugin.getLogger().warning("Could not create dialog config folder: " + parent.getPath());
        }

        if (!file.exists()) {
            // A bundled default is copied only when no file exists, so edited files are never
            // replaced. Resource paths use "/" on every platform, while configFile uses
            // File.separator for the disk path.
            saveResourceQuietly(folder + "/" + id + ".yml");
        }

        final FileConfiguration config = new YamlConfiguration();
        boolean readable = true;
        try {
            config.load(file);
        } catch (final FileNotFoundException ignored) {
            // A missing file is written from the defaults below.
        } catch (final IOException | InvalidConfigurationException exception) {
            readable = false;
            plugin.getLogger().warning("Could not load dialog config " + file.getName() + ": " + exception.getMessage());
        }
        // Defaults come from the fallback, so with copyDefaults any key missing from the file is
        // added when the file is written back.
        addDefaults(config, fallback);
        config.options().copyDefaults(true);

        try {
            // The file is rewritten on every load, except one that failed to load, which keeps the
            // owner's text to be fixed. If saving fails, the in-memory configuration is still
            // returned.
            if (readable) {
                config.save(file);
            }
        } catch (final IOException exception) {
            plugin.getLogger().warning("Could not save dialog config " + file.getName() + ": " + exception.getMessage());
        }

        return config;
    }

    private void addDefaults(
            final FileConfiguration config,
            final TextDialogRequest fallback
    ) {
        config.addDefault("title", fallback.title());
        config.addDefault("body", fallback.body());
        config.addDefault("field-label", fallback.fieldLabel());
        config.addDefault("initial-value", fallback.initialValue());
        config.addDefault("placeholder", fallback.placeholder());
        config.addDefault("confirm-button.label", fallback.submitButton().label());
        config.addDefault("confirm-button.tooltip", fallback.submitButton().tooltip());
        config.addDefault("confirm-button.width", fallback.submitButton().width());
        config.addDefault("confirm-button.icon", fallback.submitButton().icon());
        config.addDefault("cancel-button.label", fallback.cancelButton().label());
        config.addDefault("cancel-button.tooltip", fallback.cancelButton().tooltip());
        config.addDefault("cancel-button.width", fallback.cancelButton().width());
        config.addDefault("cancel-button.icon", fallback.cancelButton().icon());
        config.addDefault("body-width", fallback.bodyWidth());
        config.addDefault("input-width", fallback.inputWidth());
        config.addDefault("max-length", fallback.maxLength());
        config.addDefault("label-visible", fallback.labelVisible());
        config.addDefault("can-close-with-escape", fallback.canCloseWithEscape());
        config.addDefault("pause", fallback.pause());
    }

    private DialogButton readButton(
            final FileConfiguration config,
            final String path,
            final DialogButton fallback,
            final Map<String, String> placeholders
    ) {
        // A button may be a section with label, tooltip, width and icon keys, or a plain string
        // that is used as its label, as in confirm-button: "Save".
        final String label = config.isConfigurationSection(path)
                ? config.getString(path + ".label", fallback.label())
                : config.getString(path, fallback.label());

        final String tooltip = config.getString(path + ".tooltip", fallback.tooltip());
        // Width priority is the button's own width, then the shared "button-width", then the
        // fallback width. The file is seeded with the fallback width, so only a width that
        // differs from it counts as the button's own.
        final int ownWidth = config.getInt(path + ".width", fallback.width());
        // Example with fallback width 100: confirm-button.width 120 gives 120;
        // confirm-button.width 100 with button-width 150 gives 150; with neither set the width is
        // 100.
        final int width = ownWidth != fallback.width() ? ownWidth : config.getInt("button-width", fallback.width());
        final String icon = config.getString(path + ".icon", fallback.icon());

        // The cancel button is built through DialogButton.cancel. Its icon is replaced only when
        // the file sets cancel-button.icon to something other than the seeded fallback icon.
        if ("cancel-button".equals(path)) {
            final DialogButton built = DialogButton.cancel(
                    applyPlaceholders(label, placeholders),
                    applyPlaceholders(tooltip, placeholders),
                    width
            );

            return !Objects.equals(icon, fallback.icon())
                    ? new DialogButton(
                            built.label(),
                            built.tooltip(),
                            built.width(),
                            applyPlaceholders(icon, placeholders)
                    )
                    : built;
        }

        // Every other path, here confirm-button, gets placeholders applied to its label, tooltip
        // and icon.
        return new DialogButton(
                applyPlaceholders(label, placeholders),
                applyPlaceholders(tooltip, placeholders),
                width,
                applyPlaceholders(icon, placeholders)
        );
    }

    private List<String> readBody(
            final FileConfiguration config,
            final List<String> fallback
    ) {
        final Object value = config.get("body");

        // A YAML list keeps one entry per line, with null entries turned into empty lines;
        // placeholders are applied later, in request.
        if (value instanceof final List<?> lines) {
            final List<String> body = new ArrayList<>(lines.size());

            for (final Object line : lines) {
                body.add(Objects.toString(line, ""));
            }

            return body;
        }

        final String text = config.getString("body", String.join("\n", fallback));

        if (text == null || text.isBlank()) {
            return List.of();
        }

        // A single string is split at any line break and keeps trailing empty lines, so "a\nb\n"
        // gives ["a", "b", ""]; a blank string gives no lines at all.
        return List.of(text.split("\\R", -1));
    }

    private List<String> applyPlaceholdersToList(
            final List<String> lines,
            final Map<String, String> placeholders
    ) {
        // Returns an immutable empty list for null or empty input, and otherwise a new list.
        if (lines == null || lines.isEmpty()) {
            return List.of();
        }

        final List<String> result = new ArrayList<>(lines.size());

        for (final String line : lines) {
            result.add(applyPlaceholders(line, placeholders));
        }

        return result;
    }

    private String applyPlaceholders(
            final String value,
            final Map<String, String> placeholders
    ) {
        // Null values become empty strings, so the result is never null.
        String result = Objects.toString(value, "");

        if (placeholders == null || placeholders.isEmpty()) {
            return result;
        }

        for (final Map.Entry<String, String> entry : placeholders.entrySet()) {
            final String rawKey = Objects.toString(entry.getKey(), "");

            if (rawKey.isBlank()) {
                continue;
            }

            final String replacement = Objects.toString(entry.getValue(), "");

            // Keys that already start with { or % are matched literally; any other key replaces
            // both {key} and %key%. With player=Steve, "Hi {player} (%player%)" becomes "Hi Steve
            // (Steve)". Entries run in map order on the growing result, so a replacement that
            // contains another placeholder can be replaced by a later entry.
            if (rawKey.startsWith("{") || rawKey.startsWith("%")) {
                result = result.replace(rawKey, replacement);
                continue;
            }

            result = result
                    .replace("{" + rawKey + "}", replacement)
                    .replace("%" + rawKey + "%", replacement);
        }

        return result;
    }

    private void saveResourceQuietly(final String resourcePath) {
        try {
            // With replace set to false an existing file is never overwritten; a missing bundled
            // resource throws IllegalArgumentException, which is swallowed here.
            plugin.saveResource(resourcePath, false);
        } catch (final IllegalArgumentException ignored) {
            // Optional bundled dialogs may not exist.
        }
    }

    private File configFile(final String id) {
        return new File(plugin.getDataFolder(), folder + File.separator + id + ".yml");
    }

    private static String normalizeFolder(final String folder) {
        // Example: " /custom\dialogs/ " becomes "custom/dialogs", and null or an all-slash value
        // becomes "dialogs".
        String normalized = Objects.toString(folder, "dialogs").trim().replace('\\', '/');

        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        if (normalized.isBlank()) {
            normalized = "dialogs";
        }

        // Any ".." segment, as in "a/../b", throws IllegalArgumentException before a path is
        // built.
        for (final String part : normalized.split("/")) {
            if (part.equals("..")) {
                throw new IllegalArgumentException("Dialog folder cannot contain '..'");
            }
        }

        return normalized;
    }

    private static String normalizeId(final String id) {
        // Lowercases with the root locale and turns every character outside a-z, 0-9, _, . and -
        // into -, so "Set Name!" becomes "set-name-". A value that is blank after trimming throws.
        final String normalized = Objects.toString(id, "")
                .trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_.-]", "-");

        if (normalized.isBlank()) {
            throw new IllegalArgumentException("Dialog id cannot be blank");
        }

        return normalized;
    }
}
