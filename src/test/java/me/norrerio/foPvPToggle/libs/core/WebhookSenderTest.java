/*
 * Tests the Discord webhook sender against a local HTTP server. The server records each request's
 * method, content type and body, and answers with the code held in status. Each test starts from
 * the plugin config with the webhook enabled, the local URL and a quoted username, then awaits the
 * future from send. The result, the recorded posts and the warnings in server output are then
 * checked.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import me.norrerio.foPvPToggle.libs.core.webhook.WebhookConfig;
import me.norrerio.foPvPToggle.libs.core.webhook.WebhookEvent;
import me.norrerio.foPvPToggle.libs.core.webhook.WebhookMessage;
import me.norrerio.foPvPToggle.libs.core.webhook.WebhookResult;
import me.norrerio.foPvPToggle.libs.core.webhook.WebhookResult.Status;
import me.norrerio.foPvPToggle.libs.core.webhook.WebhookSender;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebhookSenderTest extends ServerTest {
    private HttpServer http;
    private final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the HTTP handler reads it on the server's own thread while the test thread
     * sets it.
     */
    private volatile int status = 204;
    private FileConfiguration config;
    private WebhookSender sender;

    @BeforeEach
    void hook() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when the webhook URL is
        // built.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // For 204, -1 means no response body. Otherwise 12 is the byte length of "rate
            // limited", which the next line writes.
            exchange.sendResponseHeaders(status, status == 204 ? -1 : 12);
            exchange.getResponseBody().write(status == 204 ? new byte[0] : "rate limited".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        http.start();
        config = plugin().getConfig();
        WebhookConfig.addDefaults(plugin());
        config.set(WebhookConfig.ENABLED_KEY, true);
        config.set(WebhookConfig.WEBHOOK_URL_KEY, "http://127.0.0.1:" + http.getAddress().getPort() + "/hook");
        // The quotes force the sender to escape them in the JSON, as the expected bodies show.
        config.set(WebhookConfig.USERNAME_KEY, "Guard \"Bot\"");
        // Later tests change the config after this point and see the effect, so the sender reads
        // its settings at send time.
        sender = WebhookSender.create(plugin());
    }

    @AfterEach
    void stopHook() {
        http.stop(0);
    }

    /**
     * The timeout turns a send that never completes into a test failure instead of a hang.
     */
    private WebhookResult await(CompletableFuture<WebhookResult> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    private Status status(String event, String content) throws Exception {
        return await(sender.send(event, new WebhookMessage(content, null))).status();
    }

    @Test
    void postsEventsAndMessagesAsJson() throws Exception {
        // The color 0x03FC88 is 3*65536 + 252*256 + 136 = 261256 in the JSON, and the newline in
        // the description is escaped as \n.
        assertEquals(WebhookResult.success(204), await(sender.send("PvP Toggle", new WebhookEvent("PvP off", "alice\nleft", 0x03FC88))));
        assertEquals(Status.SUCCESS, status("", "hi"));
        assertEquals(List.of("POST application/json; charset=utf-8 {\"username\":\"Guard \\\"Bot\\\"\",\"embeds\":"
                        + "[{\"title\":\"PvP off\",\"description\":\"alice\\nleft\",\"color\":261256}]}",
                "POST application/json; charset=utf-8 {\"content\":\"hi\",\"username\":\"Guard \\\"Bot\\\"\"}"), posts);
    }

    @Test
    void refusedSendsGiveTheirStatusWithoutPosting() throws Exception {
        // The event name PvP_Toggle is matched to the key pvp-toggle.
        config.set("discord-webhook.events.pvp-toggle", false);
        assertEquals(Status.EVENT_DISABLED, status("PvP_Toggle", "x"));
        // A blank content and an event with a blank title and description count as empty.
        assertEquals(Status.EMPTY_MESSAGE, await(sender.send("join", new WebhookMessage(" ", new WebhookEvent("", " ", 1)))).status());
        config.set(WebhookConfig.WEBHOOK_URL_KEY, "not a url");
        assertEquals(Status.INVALID_URL, status("", "x"));
        config.set(WebhookConfig.WEBHOOK_URL_KEY, " ");
        assertEquals(Status.INVALID_URL, status("", "x"));
        // Three invalid-URL sends are made in all, yet the check at the end expects the warning
        // only once.
        assertEquals(Status.INVALID_URL, status("", "x"));
        config.set(WebhookConfig.ENABLED_KEY, false);
        // Once the webhook is disabled, DISABLED is reported even though the URL is still invalid.
        assertEquals(Status.DISABLED, status("", "x"));
        assertTrue(posts.isEmpty(), posts.toString());
        assertEquals(1, server.output().stream().filter("[WARNING] Discord webhook is enabled, but webhook-url is missing or invalid."::equals).count());
    }

    @Test
    void httpErrorsAreReportedAndWarnedOnce() throws Exception {
        status = 429;
        // The detail carries the status code and the response body.
        assertEquals(WebhookResult.of(Status.HTTP_ERROR, 429, "HTTP 429: rate limited"), await(sender.send(new WebhookMessage("a", null))));
        assertEquals(Status.HTTP_ERROR, status("", "b"));
        // Both failing sends did reach the server; only the warning is limited to one.
        assertEquals(2, posts.size());
        assertEquals(1, server.output().stream().filter("[WARNING] Discord webhook send failed: HTTP 429: rate limited"::equals).count());
    }
}
