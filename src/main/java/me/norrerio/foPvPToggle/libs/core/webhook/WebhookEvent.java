package me.norrerio.foPvPToggle.libs.core.webhook;

import java.util.Objects;

/**
 * A plugin event shown as one Discord embed. color is an RGB value such as 0x03FC88.
 */
public record WebhookEvent(String title, String description, int color) {

    public WebhookEvent {
        title = Objects.toString(title, "");
        description = Objects.toString(description, "");
    }

    public boolean isEmpty() {
        return title.isBlank() && description.isBlank();
    }

    String toJson() {
        var json = new StringBuilder("{");
        JsonBuilder.appendString(json, "title", title);
        JsonBuilder.appendString(json, "description", description);
        JsonBuilder.appendInt(json, "color", color);
        return json.append('}').toString();
    }
}
