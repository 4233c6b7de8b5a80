/*
 * Supplies shared ArgumentParser instances for online player names, on/off booleans and fixed word
 * lists, along with the prefix matching and normalization they rely on. Parsing and completion
 * compare values after trimming and lowercasing them with Locale.ROOT. A null input is treated as
 * an empty string.
 */
package me.norrerio.foPvPToggle.libs.core.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Common argument parsers for admin commands.
 */
public final class ArgumentParsers {
    private static final ArgumentParser<Player> PLAYERS = new ArgumentParser<>() {
        @Override
        public Optional<Player> parse(String input) {
            String value = trimmed(input);
            if (value.isBlank()) {
                return Optional.empty();
            }
            // The lookup uses the trimmed but not lowercased name via Bukkit.getPlayerExact. A
            // name with no online player gives an empty Optional.
            return Optional.ofNullable(Bukkit.getPlayerExact(value));
        }

        @Override
        public List<String> complete(String input) {
            // Completion ignores case: typing "AB" keeps every online name whose lowercased form
            // starts with "ab".
            String prefix = normalize(input);
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> normalize(name).startsWith(prefix))
                    .toList();
        }
    };

    private static final ArgumentParser<Boolean> BOOLEANS = new ArgumentParser<>() {
        @Override
        public Optional<Boolean> parse(String input) {
            // Only "on" and "off" parse, in any case and with surrounding spaces ignored. Other
            // words such as "true" give an empty Optional.
            return switch (normalize(input)) {
                case "on" -> Optional.of(true);
                case "off" -> Optional.of(false);
                default -> Optional.empty();
            };
        }

        @Override
        public List<String> complete(String input) {
            return matching(List.of("on", "off"), input);
        }
    };

    private static final ArgumentParser<String> STATUS = oneOf("status", "on", "off");

    private ArgumentParsers() {
    }

    public static ArgumentParser<Player> players() {
        return PLAYERS;
    }

    public static ArgumentParser<Boolean> booleans() {
        return BOOLEANS;
    }

    public static ArgumentParser<String> status() {
        return STATUS;
    }

    public static ArgumentParser<String> oneOf(String... values) {
        // Options are trimmed, blank ones are dropped, and exact duplicates are removed in
        // first-seen order. Duplicates are compared case-sensitively, so "On" and "on" both stay.
        // A null varargs array gives no options.
        List<String> options = Arrays.stream(values == null ? new String[0] : values)
                .map(ArgumentParsers::trimmed)
                .filter(value -> !value.isBlank())
                .distinct()
                .toList();
        return new ArgumentParser<>() {
            @Override
            public Optional<String> parse(String input) {
                // The result is the stored option's own spelling, so oneOf("Status") parses
                // "STATUS" to "Status".
                String normalized = normalize(input);
                return options.stream()
                        .filter(option -> normalize(option).equals(normalized))
                        .findFirst();
            }

            @Override
            public List<String> complete(String input) {
                return matching(options, input);
            }
        };
    }

    public static List<String> matching(Collection<String> options, String input) {
        String prefix = normalize(input);
        // A null collection gives an empty list and null entries are skipped. An empty or null
        // input matches every option.
        return (options == null ? List.<String>of() : options).stream()
                .filter(Objects::nonNull)
                .filter(option -> normalize(option).startsWith(prefix))
                .toList();
    }

    public static String normalize(String value) {
        return trimmed(value).toLowerCase(Locale.ROOT);
    }

    private static String trimmed(String value) {
        return Objects.toString(value, "").trim();
    }
}
