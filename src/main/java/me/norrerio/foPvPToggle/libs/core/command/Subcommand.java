/*
 * Describes an admin subcommand through an interface whose defaults make a bare name-and-execute
 * implementation usable, and offers a builder for subcommands backed by a CommandAction. The
 * Builder normalizes the name and aliases and collects the permission and player-only flag.
 * build() then freezes them into a Built record whose names list starts with the name. Built
 * overrides only isPlayerOnly and execute; its record accessors supply name(), names() and
 * permission(), while usage and completions keep their defaults.
 */
package me.norrerio.foPvPToggle.libs.core.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One named admin subcommand. Names and aliases are trimmed and lower-cased, so they match the
 * router's lookup. A null or blank permission leaves it open to everyone with the root permission.
 */
public interface Subcommand {

    String name();

    /**
     * The name first, then the aliases.
     */
    default List<String> names() {
        // Without an override this is a single-element list; Built replaces it with its names
        // component, which includes the aliases.
        return List.of(name());
    }

    default String permission() {
        return null;
    }

    default boolean isPlayerOnly() {
        return false;
    }

    /**
     * False means bad arguments; the router then shows usage().
     */
    boolean execute(CommandContext context);

    default String usage() {
        return name();
    }

    default List<String> completions(CommandContext context) {
        return List.of();
    }

    /**
     * Shorthand for a builder with no aliases, no permission and no player-only flag.
     */
    static Subcommand of(String name, CommandAction action) {
        return builder(name, action).build();
    }

    static Builder builder(String name, CommandAction action) {
        return new Builder(name, action);
    }

    final class Builder {
        private final String name;
        private final CommandAction action;
        private final List<String> aliases = new ArrayList<>();
        private String permission;
        private boolean playerOnly;

        private Builder(String name, CommandAction action) {
            // Normalization runs before the blank check, so a null name becomes "" and is rejected
            // here.
            this.name = normalize(name);
            if (this.name.isBlank()) {
                throw new IllegalArgumentException("Subcommand name cannot be blank.");
            }
            this.action = Objects.requireNonNull(action, "action");
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder playerOnly() {
            this.playerOnly = true;
            return this;
        }

        /**
         * Blank aliases and the name itself are skipped.
         */
        public Builder aliases(String... aliases) {
            // A null array counts as no aliases, and null entries become "" and are skipped as
            // blank. Example: with name "reload", aliases(" Rl ", "RELOAD", "rl") adds only "rl".
            for (String alias : aliases == null ? new String[0] : aliases) {
                String normalized = normalize(alias);
                if (!normalized.isBlank() && !normalized.equals(name) && !this.aliases.contains(normalized)) {
                    this.aliases.add(normalized);
                }
            }
            return this;
        }

        public Subcommand build() {
            List<String> names = new ArrayList<>();
            names.add(name);
            names.addAll(aliases);
            // List.copyOf makes the list unmodifiable, and aliases added to this builder
            // afterwards do not reach an already built subcommand.
            return new Built(name, List.copyOf(names), permission, playerOnly, action);
        }

        /**
         * Locale.ROOT keeps lower-casing independent of the server's default locale.
         */
        private static String normalize(String value) {
            return Objects.toString(value, "").trim().toLowerCase(Locale.ROOT);
        }
    }

    record Built(String name, List<String> names, String permission, boolean playerOnly, CommandAction action)
            implements Subcommand {
        @Override
        public boolean isPlayerOnly() {
            return playerOnly;
        }

        @Override
        public boolean execute(CommandContext context) {
            return action.execute(context);
        }
    }
}
