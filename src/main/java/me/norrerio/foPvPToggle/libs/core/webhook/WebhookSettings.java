package me.norrerio.foPvPToggle.libs.core.webhook;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.norrerio.foPvPToggle.libs.core.config.PluginTitle;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Webhook settings read from the discord-webhook config section. events maps normalized event
 * names to their on/off switch; events not listed are enabled.
 */
public record WebhookSettings(
        boolean enabled,
        String webhookUrl,
        String username,
        String avatarUrl,
        boolean logFailures,
        Duration requestTimeout,
        Map<String, Boolean> events
) {
    private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(10);

    public WebhookSettings {
        webhookUrl = Objects.toString(webhookUrl, "").trim();
        username = Objects.toString(username, "").trim();
        avatarUrl = Objects.toString(avatarUrl, "").trim();
        requestTimeout = requestTimeout == null || requestTimeout.isNegative() || requestTimeout.isZero() ? DEFAULT_TIMEOUT : requestTimeout;
        events = events == null ? Map.of() : Map.copyOf(events);
    }

    /**
     * Missing keys take the WebhookConfig defaults. A blank username uses the plugin title.
     */
    public static WebhookSettings load(JavaPlugin plugin) {
        var config = Objects.requireNonNull(plugin, "plugin").getConfig();
        var username = config.getString(WebhookConfig.USERNAME_KEY, "");
        Map<String, Boolean> events = new LinkedHashMap<>();
        ConfigurationSection eventSection = config.getConfigurationSection("discord-webhook.events");
        if (eventSection != null) {
            for (var key : eventSection.getKeys(false)) {
                events.put(normalizeEvent(key), eventSection.getBoolean(key, true));
            }
        }
        return new WebhookSettings(
                config.getBoolean(WebhookConfig.ENABLED_KEY, false),
                config.getString(WebhookConfig.WEBHOOK_URL_KEY, ""),
                username == null || username.isBlank() ? PluginTitle.getTitle(plugin) : username,
                config.getString(WebhookConfig.AVATAR_URL_KEY, ""),
                config.getBoolean(WebhookConfig.LOG_FAILURES_KEY, true),
                DEFAULT_TIMEOUT,
                events
        );
    }

    /**
     * A blank event name, as sent by plain messages, is always enabled.
     */
    public boolean isEventEnabled(String eventName) {
        var normalized = normalizeEvent(eventName);
        return normalized.isBlank() || events.getOrDefault(normalized, true);
    }

    /**
     * Lower-case config key form: "Player Join" and "player_join" both give "player-join". Other
     * characters, dots included, are dropped.
     */
    public static String normalizeEvent(String eventName) {
        return Objects.toString(eventName, "")
                .trim()
                .toLowerCase(Locale.ROOT)
                .replace('_', '-')
                .replace(' ', '-')
                .replaceAll("[^a-z0-9-]", "");
    }
}
