/*
 * Replaces placeholder tokens in a template, writing each value over both the %key% and {key}
 * forms. The player helpers supply the player's name and UUID as values.
 */
package me.norrerio.foPvPToggle.libs.core.command;

import java.util.Map;
import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Placeholder helpers for plugins that support both %token% and {token} formats.
 */
public final class Placeholders {
    private Placeholders() {
    }

    public static String expandForPlayer(String template, Player player) {
        Objects.requireNonNull(player, "player");
        return expand(template, Map.of(
                "player", player.getName(),
                "uuid", player.getUniqueId().toString()
        ));
    }

    public static String expandForOfflinePlayer(String template, OfflinePlayer player) {
        Objects.requireNonNull(player, "player");
        // An offline player's name can be null. It becomes an empty string here, because Map.of
        // rejects null values.
        return expand(template, Map.of(
                "player", player.getName() == null ? "" : player.getName(),
                "uuid", player.getUniqueId().toString()
        ));
    }

    public static String expand(String template, Map<String, String> values) {
        // A null template yields "". A null or empty map returns the template unchanged.
        String result = Objects.toString(template, "");
        if (values == null || values.isEmpty()) {
            return result;
        }
        // Entries are applied one after another to the running result. Example: "Hi {player}" with
        // player="a" gives "Hi a". A value that itself contains another key's token can be
        // expanded again by a later entry.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            result = result
                    .replace("%" + entry.getKey() + "%", value)
                    .replace("{" + entry.getKey() + "}", value);
        }
        return result;
    }
}
