// Stand-in for PlaceholderAPI: the registry of expansions and the replacement of %identifier_params% in text.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * Keeps expansions in a concurrent map keyed by lower-cased identifier and replaces each
 * %identifier_params% match with that expansion's onRequest answer; in %player_name% the
 * identifier is player and the params name.
 */
public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** Registers the expansion under its lower-case identifier, replacing one registered before. */
    public static boolean register(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isBlank()) {
            return false;
        }
        EXPANSIONS.put(identifier.toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public static boolean unregister(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        return identifier != null && EXPANSIONS.remove(identifier.toLowerCase(Locale.ROOT), expansion);
    }

    public static boolean isRegistered(String identifier) {
        return identifier != null && EXPANSIONS.containsKey(identifier.toLowerCase(Locale.ROOT));
    }

    /** Unknown identifiers and expansions answering null leave the placeholder as it was. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
