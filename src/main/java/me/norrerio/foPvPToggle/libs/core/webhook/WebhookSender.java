/*
 * Posts a WebhookMessage as JSON to the configured Discord webhook URL without blocking and
 * reports the outcome as a future WebhookResult. Settings come from a supplier that is read once
 * per send: the single-argument create reloads them from the plugin each time, while the settings
 * overload keeps them fixed. send checks, in order, that the plugin is enabled, the webhook is
 * enabled, the event is enabled, the message is not empty and the URL is usable. It returns an
 * already completed future for each refusal and only then sends the request. Two atomic flags
 * limit warnings to one per run of failures, and each flag is cleared by the next success of its
 * kind.
 */
package me.norrerio.foPvPToggle.libs.core.webhook;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.bukkit.plugin.java.JavaPlugin;

public final class WebhookSender {

    private final JavaPlugin plugin;
    private final HttpClient httpClient;
    private final Supplier<WebhookSettings> settingsSupplier;
    /**
     * Set after a missing or invalid URL warning and cleared once a request is built from a valid
     * URL.
     */
    private final AtomicBoolean missingUrlWarned = new AtomicBoolean();
    /**
     * Set after a send-failure warning and cleared by the next 2xx response.
     */
    private final AtomicBoolean sendFailureWarned = new AtomicBoolean();

    private WebhookSender(JavaPlugin plugin, Supplier<WebhookSettings> settingsSupplier) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.settingsSupplier = Objects.requireNonNull(settingsSupplier, "settingsSupplier");
        this.httpClient = HttpClient.newBuilder().build();
    }

    public static WebhookSender create(JavaPlugin plugin) {
        var safePlugin = Objects.requireNonNull(plugin, "plugin");
        return new WebhookSender(safePlugin, () -> WebhookSettings.load(safePlugin));
    }

    public static WebhookSender create(JavaPlugin plugin, WebhookSettings settings) {
        var safeSettings = Objects.requireNonNull(settings, "settings");
        return new WebhookSender(plugin, () -> safeSettings);
    }

    public static WebhookSender create(JavaPlugin plugin, Supplier<WebhookSettings> settingsSupplier) {
        return new WebhookSender(plugin, settingsSupplier);
    }

    public CompletableFuture<WebhookResult> send(WebhookMessage message) {
        return send("", message);
    }

    /**
     * The settings are fetched before the null check on the message, so the supplier runs even for
     * a null message.
     */
    public CompletableFuture<WebhookResult> send(String eventName, WebhookMessage message) {
        var settings = settingsSupplier.get();
        var safeMessage = Objects.requireNonNull(message, "message");
        if (!plugin.isEnabled()) {
            return failed(WebhookResult.Status.PLUGIN_DISABLED);
        }

        if (!settings.enabled()) {
            return failed(WebhookResult.Status.DISABLED);
        }
        if (!settings.isEventEnabled(eventName)) {
            return failed(WebhookResult.Status.EVENT_DISABLED);
        }
        if (safeMessage.isEmpty()) {
            return failed(WebhookResult.Status.EMPTY_MESSAGE);
        }

        var webhookUrl = settings.webhookUrl();
        if (webhookUrl.isBlank()) {
            warnMissingUrl(settings);
            return failed(WebhookResult.Status.INVALID_URL);
        }

        HttpRequest request;
        try {
            // URI.create and the builder throw IllegalArgumentException for a malformed or
            // unsupported URL. That case is reported as INVALID_URL with code 0 and the
            // exception's class name as the detail.
            request = HttpRequest.newBuilder(URI.create(webhookUrl))
                    .timeout(settings.requestTimeout())
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(safeMessage.toJson(settings)))
                    .build();
        } catch (IllegalArgumentException exception) {
            warnMissingUrl(settings);
            return CompletableFuture.completedFuture(
                    WebhookResult.of(WebhookResult.Status.INVALID_URL, 0, exception.getClass().getSimpleName())
            );
        }
        // A valid URL re-arms the missing-URL warning.
        missingUrlWarned.set(false);

        // The response is handled on the HttpClient's threads. Because exceptionally comes after
        // thenApply, it also catches anything thrown inside handleResponse.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> handleResponse(settings, response))
                .exceptionally(exception -> handleFailure(settings, exception));
    }

    public CompletableFuture<WebhookResult> send(String eventName, WebhookEvent event) {
        return send(eventName, WebhookMessage.fromEvent(event));
    }

    private WebhookResult handleResponse(WebhookSettings settings, HttpResponse<String> response) {
        var statusCode = response.statusCode();
        // Any 2xx code counts as success, for example the 204 No Content that Discord returns for
        // a plain webhook post.
        if (statusCode >= 200 && statusCode < 300) {
            sendFailureWarned.set(false);
            return WebhookResult.success(statusCode);
        }

        var body = response.body();
        // For example, a 429 with an empty body gives the detail "HTTP 429", and a longer body is
        // cut to 300 characters after the prefix.
        var detail = body == null || body.isBlank()
                ? "HTTP " + statusCode
                : "HTTP " + statusCode + ": " + truncate(body, 300);
        warnSendFailure(settings, detail);
        return WebhookResult.of(WebhookResult.Status.HTTP_ERROR, statusCode, detail);
    }

    private WebhookResult handleFailure(WebhookSettings settings, Throwable throwable) {
        // Unwraps one level, because failures from sendAsync usually arrive wrapped in a
        // CompletionException. The detail is the cause's message, or its class name when there is
        // no message.
        var cause = throwable.getCause() == null ? throwable : throwable.getCause();
        var detail = cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
        warnSendFailure(settings, detail);
        return WebhookResult.of(WebhookResult.Status.REQUEST_FAILED, 0, detail);
    }

    /**
     * Refusals complete normally and carry a status, so callers read the outcome from the result
     * and not from an exceptional future.
     */
    private CompletableFuture<WebhookResult> failed(WebhookResult.Status status) {
        return CompletableFuture.completedFuture(WebhookResult.of(status));
    }

    private void warnMissingUrl(WebhookSettings settings) {
        // A warning is logged only if logging is on and this call is the one that flips the flag
        // from false to true.
        if (settings.logFailures() && missingUrlWarned.compareAndSet(false, true)) {
            plugin.getLogger().warning("Discord webhook is enabled, but webhook-url is missing or invalid.");
        }
    }

    private void warnSendFailure(WebhookSettings settings, String detail) {
        if (settings.logFailures() && sendFailureWarned.compareAndSet(false, true)) {
            plugin.getLogger().warning("Discord webhook send failed: " + truncate(detail, 300));
        }
    }

    /**
     * Keeps maxLength - 3 characters and adds "...", so the result is at most maxLength long. For
     * example, a 310-character detail such as "HTTP 500: " plus 300 body characters becomes 297
     * characters plus "...".
     */
    private String truncate(String value, int maxLength) {
        var safeValue = Objects.toString(value, "");
        if (safeValue.length() <= maxLength) {
            return safeValue;
        }
        return safeValue.substring(0, maxLength - 3) + "...";
    }
}
