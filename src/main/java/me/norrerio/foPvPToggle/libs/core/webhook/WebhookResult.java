package me.norrerio.foPvPToggle.libs.core.webhook;

import java.util.Objects;

/**
 * Outcome of one send. statusCode is the HTTP status, or 0 when no response came back.
 */
public record WebhookResult(Status status, int statusCode, String detail) {

    public enum Status {
        SUCCESS,
        PLUGIN_DISABLED,
        DISABLED,
        EVENT_DISABLED,
        EMPTY_MESSAGE,
        INVALID_URL,
        HTTP_ERROR,
        REQUEST_FAILED
    }

    public WebhookResult {
        status = Objects.requireNonNull(status, "status");
        detail = Objects.toString(detail, "");
    }

    public static WebhookResult success(int statusCode) {
        return new WebhookResult(Status.SUCCESS, statusCode, "");
    }

    public static WebhookResult of(Status status) {
        return new WebhookResult(status, 0, "");
    }

    public static WebhookResult of(Status status, int statusCode, String detail) {
        return new WebhookResult(status, statusCode, detail);
    }
}
