/*
 * Defines the configuration keys under discord-webhook and installs their defaults and comments
 * into a Bukkit FileConfiguration. addDefaults registers the default values, then the comments,
 * then turns on copyDefaults so the keys are filled in when they are missing. addEventDefaults
 * adds a true default for each event under discord-webhook.events, using the name produced by
 * WebhookSettings.normalizeEvent. defaultYaml returns fixed YAML text that matches those defaults
 * and comments.
 */
package me.norrerio.foPvPToggle.libs.core.webhook;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class WebhookConfig {

    public static final String ENABLED_KEY = "discord-webhook.enabled";
    public static final String WEBHOOK_URL_KEY = "discord-webhook.webhook-url";
    public static final String USERNAME_KEY = "discord-webhook.username";
    public static final String AVATAR_URL_KEY = "discord-webhook.avatar-url";
    public static final String LOG_FAILURES_KEY = "discord-webhook.log-failures";

    private WebhookConfig() {
    }

    public static void addDefaults(JavaPlugin plugin) {
        var safePlugin = Objects.requireNonNull(plugin, "plugin");
        addDefaults(safePlugin.getConfig(), safePlugin.getName());
    }

    public static void addDefaults(FileConfiguration config, String pluginTitle) {
        var safeConfig = Objects.requireNonNull(config, "config");

        safeConfig.addDefault(ENABLED_KEY, false);
        safeConfig.addDefault(WEBHOOK_URL_KEY, "");
        safeConfig.addDefault(USERNAME_KEY, "");
        safeConfig.addDefault(AVATAR_URL_KEY, "");
        safeConfig.addDefault(LOG_FAILURES_KEY, true);
        addComments(safeConfig);
        // Makes the registered defaults part of the configuration, so a save writes any key the
        // file did not have.
        safeConfig.options().copyDefaults(true);
    }

    public static void addEventDefaults(FileConfiguration config, Collection<String> eventNames) {
        var safeConfig = Objects.requireNonNull(config, "config");
        // A null or empty collection leaves the configuration unchanged, and copyDefaults is not
        // touched either.
        if (eventNames == null || eventNames.isEmpty()) {
            return;
        }

        for (var eventName : eventNames) {
            var normalized = WebhookSettings.normalizeEvent(eventName);
            // Names that normalize to blank are skipped, so no key ending in "events." is created;
            // each remaining event is enabled by default.
            if (!normalized.isBlank()) {
                safeConfig.addDefault("discord-webhook.events." + normalized, true);
            }
        }
        safeConfig.options().copyDefaults(true);
    }

    public static void addComments(FileConfiguration config) {
        var safeConfig = Objects.requireNonNull(config, "config");
        // Turns on comment parsing, so comments in the file are kept and can be read by
        // setCommentIfAbsent.
        safeConfig.options().parseComments(true);

        setCommentIfAbsent(safeConfig, "discord-webhook", List.of(
                "Sends selected plugin events to a Discord webhook when enabled.",
                "No Discord bot token or gateway connection is used."
        ));
        setCommentIfAbsent(safeConfig, ENABLED_KEY, List.of("Set this to true to enable webhook sends."));
        setCommentIfAbsent(safeConfig, WEBHOOK_URL_KEY, List.of("Discord webhook URL. Leave blank to disable sends safely."));
        setCommentIfAbsent(safeConfig, USERNAME_KEY, List.of("Webhook display name. Leave blank to use plugin-title."));
        setCommentIfAbsent(safeConfig, AVATAR_URL_KEY, List.of("Optional webhook avatar image URL."));
        setCommentIfAbsent(safeConfig, LOG_FAILURES_KEY, List.of("Logs the first send failure until a later send succeeds."));
    }

    /**
     * The closing delimiter lines up with "discord-webhook:", so that line starts at column 0, its
     * children are indented by two spaces, and the text ends with a newline.
     */
    public static String defaultYaml(String pluginTitle) {
        return """
                discord-webhook:
                  # Sends selected plugin events to a Discord webhook when enabled.
                  # No Discord bot token or gateway connection is used.
                  # Set this to true to enable webhook sends.
                  enabled: false

                  # Discord webhook URL. Leave blank to disable sends safely.
                  webhook-url: ""

                  # Webhook display name. Leave blank to use plugin-title.
                  username: ""

                  # Optional webhook avatar image URL.
                  avatar-url: ""

                  # Logs the first send failure until a later send succeeds.
                  log-failures: true
                """;
    }

    /**
     * Comments are only written where the path has none, so comments already in the loaded file
     * are kept.
     */
    private static void setCommentIfAbsent(FileConfiguration config, String path, List<String> comments) {
        if (config.getComments(path).isEmpty()) {
            config.setComments(path, comments);
        }
    }
}
