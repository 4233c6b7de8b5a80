package me.norrerio.foPvPToggle.libs.core.webhook;

import java.util.Objects;

/**
 * A webhook post: plain content, an optional event embed, or both.
 */
public record WebhookMessage(String content, WebhookEvent event) {

    public WebhookMessage {
        content = Objects.toString(content, "");
    }

    public static WebhookMessage fromEvent(WebhookEvent event) {
        return new WebhookMessage("", event);
    }

    public boolean isEmpty() {
        return content.isBlank() && (event == null || event.isEmpty());
    }

    /**
     * Username and avatar come from the settings; blank values are left out, so Discord uses the
     * webhook's own.
     */
    public String toJson(WebhookSettings settings) {
        var json = new StringBuilder("{");
        JsonBuilder.appendString(json, "content", content);
        JsonBuilder.appendString(json, "username", settings.username());
        JsonBuilder.appendString(json, "avatar_url", settings.avatarUrl());
        if (event != null && !event.isEmpty()) {
            JsonBuilder.appendRawJson(json, "embeds", "[" + event.toJson() + "]");
        }
        return json.append('}').toString();
    }
}
