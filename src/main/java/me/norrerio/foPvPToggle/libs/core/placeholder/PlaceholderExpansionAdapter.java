/*
 * Exposes a builder's placeholder snapshot to PlaceholderAPI. It reports the identifier, author,
 * version and persist flag fixed at construction, and routes both online and offline requests to
 * one lookup. That lookup normalizes the requested params with the builder's key rule and returns
 * an empty string for null params, unknown keys or null resolver output.
 */
package me.norrerio.foPvPToggle.libs.core.placeholder;

import java.util.Map;
import java.util.Objects;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI adapter class. This file is loaded only after PlaceholderAPI itself is available.
 */
final class PlaceholderExpansionAdapter extends PlaceholderExpansion {

    private final String identifier;
    private final String author;
    private final String version;
    private final boolean persist;
    private final Map<String, PlaceholderBuilder.OfflineTextResolver> placeholders;

    PlaceholderExpansionAdapter(
            String identifier,
            String author,
            String version,
            boolean persist,
            Map<String, PlaceholderBuilder.OfflineTextResolver> placeholders
    ) {
        this.identifier = identifier;
        this.author = author;
        this.version = version;
        this.persist = persist;
        // Stored as given; register passes an unmodifiable copy, so this map doesn't change after
        // construction.
        this.placeholders = placeholders;
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean persist() {
        return this.persist;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        return this.resolve(player, params);
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Player is an OfflinePlayer, so online requests go through the same lookup as offline
        // ones.
        return this.resolve(player, params);
    }

    private String resolve(OfflinePlayer player, String params) {
        if (params == null) {
            return "";
        }

        // The same normalization as registration, so "Kill-Count" finds a resolver stored under
        // "kill_count".
        PlaceholderBuilder.OfflineTextResolver resolver = this.placeholders.get(PlaceholderBuilder.normalizeKey(params));
        if (resolver == null) {
            return "";
        }
        return Objects.toString(resolver.resolve(player), "");
    }
}
