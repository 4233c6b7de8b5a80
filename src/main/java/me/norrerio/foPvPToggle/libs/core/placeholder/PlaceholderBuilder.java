/*
 * Collects named text resolvers into a key-normalized map through a fluent API, and on register
 * hands a snapshot of them to a PlaceholderAPI expansion. Player, offline and supplier resolvers
 * are all wrapped into one offline-player form. Numeric resolvers register two keys: a formatted
 * base key and a plain "_raw" key. Keys are normalized with the same rule on insert and on lookup,
 * so "Kill-Count" and "kill_count" reach the same entry. Author, persistence and logging must be
 * set before register, because the expansion copies them when it is built.
 */
package me.norrerio.foPvPToggle.libs.core.placeholder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.norrerio.foPvPToggle.libs.core.config.PluginIdentity;
import me.norrerio.foPvPToggle.libs.core.format.NumberFormatter;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Small fluent PlaceholderAPI helper built around this library's number formatter.
 *
 * <p>The builder is load-safe: registration checks whether PlaceholderAPI is enabled before touching
 * its expansion classes. Consumers only register placeholders here and do not need direct
 * PlaceholderAPI expansion classes.</p>
 */
public final class PlaceholderBuilder {

    /** Plugin name of PlaceholderAPI. */
    static final String PLACEHOLDER_API_NAME = "PlaceholderAPI";

    private final JavaPlugin plugin;
    private final String identifierPrefix;
    /**
     * Insertion-ordered so the logged placeholder list follows registration order. Adding a key
     * that normalizes to an existing one replaces the earlier resolver.
     */
    private final Map<String, OfflineTextResolver> placeholders = new LinkedHashMap<>();
    private String author;
    private boolean persist = true;
    private boolean logRegistration = true;

    private PlaceholderBuilder(JavaPlugin plugin, String identifier) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.identifierPrefix = resolveIdentifier(identifier, PluginIdentity.of(plugin).identifier());
        // Starts from the plugin.yml authors; setAuthor can override it only with a non-blank
        // value.
        this.author = defaultAuthor(plugin);
    }

    public static PlaceholderBuilder create(JavaPlugin plugin) {
        return new PlaceholderBuilder(plugin, PluginIdentity.of(plugin).identifier());
    }

    public static PlaceholderBuilder withIdentifier(JavaPlugin plugin, String identifier) {
        return new PlaceholderBuilder(plugin, identifier);
    }

    public PlaceholderBuilder setAuthor(String author) {
        String normalized = Objects.toString(author, "").trim();
        // Blank or null authors are ignored, so the current author is kept.
        if (!normalized.isBlank()) {
            this.author = normalized;
        }
        return this;
    }

    public PlaceholderBuilder setPersist(boolean persist) {
        this.persist = persist;
        return this;
    }

    public PlaceholderBuilder setLogRegistration(boolean logRegistration) {
        this.logRegistration = logRegistration;
        return this;
    }

    public PlaceholderBuilder addPlaceholder(String identifier, PlayerTextResolver resolver) {
        Objects.requireNonNull(resolver, "placeholder");
        // An online-only resolver is never handed an offline player; the request yields an empty
        // string instead.
        return addPlaceholder(identifier, (OfflineTextResolver) player -> player instanceof Player online ? resolver.resolve(online) : "");
    }

    public PlaceholderBuilder addPlaceholder(String identifier, OfflineTextResolver resolver) {
        this.placeholders.put(requireKey(identifier), Objects.requireNonNull(resolver, "placeholder"));
        return this;
    }

    public PlaceholderBuilder addPlaceholder(String identifier, TextSupplier resolver) {
        Objects.requireNonNull(resolver, "placeholder");
        return addPlaceholder(identifier, (OfflineTextResolver) player -> resolver.resolveText());
    }

    public PlaceholderBuilder addPlaceholderWithRaw(String identifier, PlayerTextResolver resolver, PlayerTextResolver rawResolver) {
        // The raw key is built from the normalized base, so "Coins" registers "coins" and
        // "coins_raw".
        String baseKey = requireBaseKey(identifier);
        addPlaceholder(baseKey, resolver);
        addPlaceholder(baseKey + "_raw", rawResolver);
        return this;
    }

    public PlaceholderBuilder addPlaceholderWithRaw(String identifier, OfflineTextResolver resolver, OfflineTextResolver rawResolver) {
        String baseKey = requireBaseKey(identifier);
        addPlaceholder(baseKey, resolver);
        addPlaceholder(baseKey + "_raw", rawResolver);
        return this;
    }

    public PlaceholderBuilder addPlayerNumber(String identifier, PlayerNumberResolver resolver) {
        Objects.requireNonNull(resolver, "placeholder");
        // The number resolver is called once per request on each key, so the formatted and raw
        // placeholders each evaluate it separately.
        return addPlaceholderWithRaw(identifier,
                (PlayerTextResolver) player -> formatNumber(resolver.resolveNumber(player)),
                (PlayerTextResolver) player -> formatRawNumber(resolver.resolveNumber(player)));
    }

    public PlaceholderBuilder addPlayerNumberAlias(String identifier, PlayerNumberResolver resolver) {
        return addPlayerNumber(identifier, resolver);
    }

    public PlaceholderBuilder addOfflineNumber(String identifier, OfflineNumberResolver resolver) {
        Objects.requireNonNull(resolver, "placeholder");
        return addPlaceholderWithRaw(identifier,
                (OfflineTextResolver) player -> formatNumber(resolver.resolveNumber(player)),
                (OfflineTextResolver) player -> formatRawNumber(resolver.resolveNumber(player)));
    }

    public PlaceholderBuilder addOfflineNumberAlias(String identifier, OfflineNumberResolver resolver) {
        return addOfflineNumber(identifier, resolver);
    }

    public PlaceholderBuilder addNumberSupplier(String identifier, NumberSupplier resolver) {
        Objects.requireNonNull(resolver, "placeholder");
        return addPlaceholderWithRaw(identifier,
                (OfflineTextResolver) player -> formatNumber(resolver.resolveNumber()),
                (OfflineTextResolver) player -> formatRawNumber(resolver.resolveNumber()));
    }

    public boolean register() {
        // An empty builder registers nothing. PlaceholderAPI is checked by plugin name first, so
        // the adapter class, and with it PlaceholderAPI's classes, is only loaded when that plugin
        // is enabled.
        if (this.placeholders.isEmpty() || !this.plugin.getServer().getPluginManager().isPluginEnabled(PLACEHOLDER_API_NAME)) {
            return false;
        }

        try {
            // The map is copied and wrapped, so placeholders added after this call don't reach
            // this expansion.
            PlaceholderExpansionAdapter expansion = new PlaceholderExpansionAdapter(
                    this.identifierPrefix,
                    this.author,
                    this.plugin.getDescription().getVersion(),
                    this.persist,
                    Collections.unmodifiableMap(new LinkedHashMap<>(this.placeholders))
            );
            boolean registered = expansion.register();
            if (registered && this.logRegistration) {
                this.plugin.getLogger().info("Registered PlaceholderAPI placeholders: " + String.join(", ", placeholderNames()));
            }
            return registered;
        } catch (NoClassDefFoundError exception) {
            this.plugin.getLogger().warning("PlaceholderAPI is enabled but its API was not available: " + exception.getMessage());
            return false;
        }
    }

    /**
     * Performs the same lookup as the adapter: null params, unknown keys and null resolver output
     * all give an empty string.
     */
    String resolve(OfflinePlayer player, String params) {
        if (params == null) {
            return "";
        }

        OfflineTextResolver resolver = this.placeholders.get(normalizeKey(params));
        if (resolver == null) {
            return "";
        }
        return Objects.toString(resolver.resolve(player), "");
    }

    private List<String> placeholderNames() {
        List<String> names = new ArrayList<>(this.placeholders.size());
        for (String key : this.placeholders.keySet()) {
            // For example, prefix "pvp" and key "kills" give "%pvp_kills%".
            names.add("%" + this.identifierPrefix + "_" + key + "%");
        }
        return names;
    }

    private static String defaultAuthor(JavaPlugin plugin) {
        List<String> authors = plugin.getDescription().getAuthors();
        // Used when plugin.yml lists no authors; several authors are joined with commas.
        return authors == null || authors.isEmpty() ? "ExampleAuthor" : String.join(", ", authors);
    }

    /**
     * A requested identifier that normalizes to blank falls back to the plugin identity, and if
     * that is blank too, to "foplugin".
     */
    private static String resolveIdentifier(String requestedIdentifier, String fallbackIdentifier) {
        String identifier = normalizeKey(requestedIdentifier);
        if (identifier.isBlank()) {
            identifier = normalizeKey(fallbackIdentifier);
        }
        return identifier.isBlank() ? "foplugin" : identifier;
    }

    private static String requireKey(String key) {
        String normalized = normalizeKey(key);
        if (normalized.isBlank()) {
            throw new IllegalArgumentException("Placeholder key cannot be blank.");
        }
        return normalized;
    }

    private static String requireBaseKey(String key) {
        String normalized = requireKey(key);
        // Base keys ending in "_raw" are rejected so that a formatted key is never itself shaped
        // like a raw key.
        if (normalized.endsWith("_raw")) {
            throw new IllegalArgumentException("Register numeric placeholders with the formatted base key, not _raw.");
        }
        return normalized;
    }

    /**
     * Trims, maps hyphens and spaces to underscores, lowercases with the root locale so results
     * don't vary by server locale, then drops anything outside a-z, 0-9 and underscore. For
     * example, " Top-Killer 1! " becomes "top_killer_1".
     */
    static String normalizeKey(String key) {
        return Objects.toString(key, "")
                .trim()
                .replace('-', '_')
                .replace(' ', '_')
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "");
    }

    private static String formatNumber(Number value) {
        return NumberFormatter.formatDecimal(toBigDecimal(value));
    }

    private static String formatRawNumber(Number value) {
        return NumberFormatter.toPlainString(toBigDecimal(value));
    }

    /**
     * Converts any Number for the formatter. Null, NaN, infinities and strings that don't parse as
     * decimals all become zero, so a bad value shows as 0 instead of throwing.
     */
    private static BigDecimal toBigDecimal(Number value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal decimal) {
            return decimal;
        }
        if (value instanceof BigInteger integer) {
            return new BigDecimal(integer);
        }
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            // Integral boxed types widen to long without loss.
            return BigDecimal.valueOf(value.longValue());
        }
        if (value instanceof Float || value instanceof Double) {
            double doubleValue = value.doubleValue();
            // valueOf(double) goes through Double.toString, so 0.1 stays 0.1 rather than showing
            // the exact binary expansion.
            return Double.isFinite(doubleValue) ? BigDecimal.valueOf(doubleValue) : BigDecimal.ZERO;
        }

        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException exception) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Used only for online players; addPlaceholder wraps it so that offline requests return an
     * empty string.
     */
    @FunctionalInterface
    public interface PlayerTextResolver {
        String resolve(Player player);
    }

    @FunctionalInterface
    public interface OfflineTextResolver {
        String resolve(OfflinePlayer player);
    }

    @FunctionalInterface
    public interface TextSupplier {
        String resolveText();
    }

    /**
     * May return any Number subtype or null; toBigDecimal normalizes the result before formatting.
     */
    @FunctionalInterface
    public interface PlayerNumberResolver {
        Number resolveNumber(Player player);
    }

    @FunctionalInterface
    public interface OfflineNumberResolver {
        Number resolveNumber(OfflinePlayer player);
    }

    @FunctionalInterface
    public interface NumberSupplier {
        Number resolveNumber();
    }
}
