/*
 * Asks the Modrinth API for a project's featured versions and compares the first version number in
 * the reply with the running plugin version. It keeps the newest result as a cached UpdateState,
 * which counts as fresh for ten minutes. It reports the result to a command sender, to the server
 * log, or through a join listener registered by start. refreshAsync is the single entry point for
 * fetching: an AtomicBoolean lets only one blocking HTTP request run at a time on a Bukkit async
 * task, and later callers share that request's future. deliver then moves the reply back to the
 * main thread before any message is sent.
 */
package me.norrerio.foPvPToggle.libs.core.update;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;
import me.norrerio.foPvPToggle.listener.UpdateJoinListener;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks Modrinth for a newer version of the plugin and tells admins about it. The API base URL
 * comes from the system property modrinth.api.base-url.
 */
public final class UpdateNoticeService {
    /**
     * baseUrl() reads this property on every fetch, so a change to it applies to the next request.
     */
    public static final String BASE_URL_PROPERTY = "modrinth.api.base-url";
    private static final String DEFAULT_BASE_URL = "https://api.modrinth.com";
    /**
     * Scans the raw JSON text rather than parsing it, so the first "version_number" value in text
     * order is taken as the latest version.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * 10 * 60 * 1000 = 600000 ms; isCacheFresh compares a state's age against this.
     */
    private static final long TTL_MILLIS = 10 * 60 * 1000L;

    private final JavaPlugin plugin;
    private final UpdateMessenger messenger;
    private final SchedulerBridge scheduler;
    private final String projectId;
    private final String projectUrl;
    private final HttpClient httpClient;
    /**
     * compareAndSet in refreshAsync sets this to true, and every completion path sets it back to
     * false, so at most one fetch is scheduled at a time.
     */
    private final AtomicBoolean refreshInProgress = new AtomicBoolean(false);

    /**
     * Volatile because the async fetch writes it and other threads read it; it starts as
     * unknown(), whose checkedAtMillis of 0 always counts as stale.
     */
    private volatile UpdateState cachedState = UpdateState.unknown();
    /**
     * The future of the running fetch, which callers that lose the compareAndSet are given; it is
     * null when no fetch is running.
     */
    private volatile CompletableFuture<UpdateState> inFlightRefresh;

    private UpdateNoticeService(Builder builder) {
        this.plugin = builder.plugin;
        this.messenger = builder.messenger;
        // Without a scheduler from the builder, one is created from the plugin.
        this.scheduler = builder.scheduler == null ? SchedulerBridge.create(builder.plugin) : builder.scheduler;
        // A missing project id throws NullPointerException when build() is called.
        this.projectId = Objects.requireNonNull(builder.modrinthProjectId, "modrinthProjectId");
        this.projectUrl = "https://modrinth.com/plugin/" + this.projectId;
        // Limits only the connection phase to 4 seconds; fetchLatest gives the whole request 7
        // seconds.
        this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(4)).build();
    }

    /**
     * Wraps FoMessageService as an UpdateMessenger, so text rendering and clickable links go
     * through it.
     */
    public static Builder builder(JavaPlugin plugin, FoMessageService messages) {
        Objects.requireNonNull(messages, "messages");
        return new Builder(plugin, new UpdateMessenger() {
            @Override
            public String render(String key, String fallback, Map<String, String> replacements) {
                return messages.render(key, fallback, replacements);
            }

            @Override
            public void sendLink(Player player, String message, String url) {
                messages.sendClickableUrl(player, message, url);
            }
        });
    }

    public static Builder builder(JavaPlugin plugin, UpdateMessenger messenger) {
        return new Builder(plugin, messenger);
    }

    /**
     * Registers the join notice for admins and starts the first check in the background.
     */
    public UpdateNoticeService start() {
        plugin.getServer().getPluginManager().registerEvents(new UpdateJoinListener(plugin, this), plugin);
        // The first check runs in the background, so start returns before any result exists.
        refreshIfNeededAsync();
        return this;
    }

    /**
     * Checks Modrinth again and sends the update line: a newer version, up to date, or why the
     * check failed. The result also replaces the cached one the join notice reads.
     */
    public void sendVersion(CommandSender sender) {
        // Always starts a new fetch and ignores the cache, unless a fetch is already running, in
        // which case it waits on that one.
        deliver(sender, refreshAsync());
    }

    /**
     * Sends the running version, then checks Modrinth again and sends the update line.
     */
    public void checkAndSendVersion(CommandSender sender) {
        // This line goes out at once on the caller's thread, and the update line follows only
        // after the fetch completes.
        sender.sendMessage(messenger.render("version-running", "{prefix}{muted}Running version: {white}{version}",
                Map.of("{version}", plugin.getDescription().getVersion())));
        deliver(sender, refreshAsync());
    }

    public UpdateState getCachedState() {
        return cachedState;
    }

    /**
     * Does nothing while the cache is under ten minutes old; otherwise it logs a newer version or
     * a failure, and logs nothing when up to date.
     */
    public void refreshIfNeededAsync() {
        if (isCacheFresh()) {
            return;
        }
        refreshAsync().thenAccept(state -> {
            if (state.updateAvailable()) {
                plugin.getLogger().info(plainPrefix() + " New version available: " + state.latestVersion() + " " + projectUrl);
            } else if (state.error() != null && !state.error().isBlank()) {
                plugin.getLogger().warning(plainPrefix() + " Update check failed: " + state.error());
            }
        });
    }

    public CompletableFuture<UpdateState> getOrRefreshAsync() {
        if (isCacheFresh()) {
            return CompletableFuture.completedFuture(cachedState);
        }
        return refreshAsync();
    }

    public CompletableFuture<UpdateState> refreshAsync() {
        // Only the caller that flips the flag from false to true starts a fetch; any other caller
        // gets the running future, or the cached state if that future has not been assigned yet.
        if (!refreshInProgress.compareAndSet(false, true)) {
            CompletableFuture<UpdateState> currentRefresh = inFlightRefresh;
            return currentRefresh == null ? CompletableFuture.completedFuture(cachedState) : currentRefresh;
        }

        CompletableFuture<UpdateState> future = new CompletableFuture<>();
        inFlightRefresh = future;

        // A disabled plugin cannot schedule tasks, so the failure is recorded and the guard
        // released right away, and the future is returned already complete.
        if (!plugin.isEnabled()) {
            UpdateState failed = UpdateState.failed(plugin.getDescription().getVersion(), "plugin is disabled");
            cachedState = failed;
            future.complete(failed);
            refreshInProgress.set(false);
            inFlightRefresh = null;
            return future;
        }

        try {
            // The blocking HTTP call runs on a Bukkit async worker, and the future completes on
            // that worker thread.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    UpdateState updated = fetchLatest();
                    cachedState = updated;
                    future.complete(updated);
                } catch (Exception exception) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    if (exception instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    // A failed state carries the current time, so refreshIfNeededAsync and
                    // getOrRefreshAsync also treat a failure as fresh for ten minutes.
                    UpdateState failed = UpdateState.failed(plugin.getDescription().getVersion(), describeFailure(exception));
                    cachedState = failed;
                    future.complete(failed);
                } finally {
                    // The guard is released here whether the fetch succeeded or threw.
                    refreshInProgress.set(false);
                    inFlightRefresh = null;
                }
            });
        } catch (IllegalPluginAccessException exception) {
            UpdateState failed = UpdateState.failed(plugin.getDescription().getVersion(), describeFailure(exception));
            cachedState = failed;
            future.complete(failed);
            refreshInProgress.set(false);
            inFlightRefresh = null;
        }

        return future;
    }

    public void sendUpdateNotice(CommandSender sender, UpdateState state) {
        // A null or blank latest version is shown as "unknown".
        String latest = state.latestVersion() == null || state.latestVersion().isBlank() ? "unknown" : state.latestVersion();
        String message = messenger.render("update-available", "{bad}New version available: {white}{latest} {white}{url}", Map.of(
                "{latest}", latest,
                "{current}", plugin.getDescription().getVersion(),
                "{url}", projectUrl
        ));
        // Players get the message through the messenger's link method; the console and other
        // senders get plain text.
        if (sender instanceof Player player) {
            messenger.sendLink(player, message, projectUrl);
            return;
        }
        sender.sendMessage(message);
    }

    private UpdateState fetchLatest() throws IOException, InterruptedException {
        String currentVersion = plugin.getDescription().getVersion();
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(baseUrl() + "/v2/project/" + projectId + "/version?featured=true"))
                .GET()
                .timeout(Duration.ofSeconds(7))
                .header("User-Agent", plugin.getName() + "/" + currentVersion)
                .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        return stateFromResponse(currentVersion, response.statusCode(), response.body());
    }

    /**
     * Static and free of plugin state; any status outside 200–299, such as 404, becomes the
     * failure "Modrinth returned HTTP 404".
     */
    static UpdateState stateFromResponse(String currentVersion, int statusCode, String body) {
        if (statusCode < 200 || statusCode >= 300) {
            return UpdateState.failed(currentVersion, "Modrinth returned HTTP " + statusCode);
        }

        String latestVersion = extractLatestVersion(body);
        if (latestVersion == null || latestVersion.isBlank()) {
            return UpdateState.failed(currentVersion, "Modrinth response did not include a version");
        }

        // A null error marks success, and checkedAtMillis starts the ten-minute freshness window.
        return new UpdateState(
                currentVersion == null ? "" : currentVersion,
                latestVersion,
                isNewerVersion(latestVersion, currentVersion),
                System.currentTimeMillis(),
                null
        );
    }

    /**
     * Runs on the main thread: at once when the check has finished there, else as a task.
     */
    private void deliver(CommandSender sender, CompletableFuture<UpdateState> future) {
        // If the future is already complete, for example in the disabled case, this callback runs
        // at once on the calling thread.
        future.thenAccept(state -> {
            if (Bukkit.isPrimaryThread()) {
                sendUpdateLine(sender, state);
            } else {
                scheduler.execute(() -> sendUpdateLine(sender, state));
            }
        });
    }

    private void sendUpdateLine(CommandSender sender, UpdateState state) {
        // Failed states always have updateAvailable false, so they reach the error branch; a state
        // with neither an update nor an error is reported as up to date.
        if (state.updateAvailable()) {
            sendUpdateNotice(sender, state);
        } else if (state.error() != null && !state.error().isBlank()) {
            sender.sendMessage(messenger.render("update-check-failed", "{prefix}{bad}Update check failed: {muted}{error}", Map.of("{error}", state.error())));
        } else {
            sender.sendMessage(messenger.render("update-up-to-date", "{prefix}{good}You are running the latest version.", Map.of()));
        }
    }

    private String plainPrefix() {
        return "[" + plugin.getName() + "]";
    }

    private static String baseUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trim();
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    private boolean isCacheFresh() {
        UpdateState current = cachedState;
        // A checkedAtMillis of 0 or less means no check has ever finished.
        if (current.checkedAtMillis() <= 0L) {
            return false;
        }
        // A state checked 599000 ms ago is fresh; one checked 600000 ms ago is stale.
        return (System.currentTimeMillis() - current.checkedAtMillis()) < TTL_MILLIS;
    }

    private static String extractLatestVersion(String body) {
        if (body == null || body.isBlank()) {
            return null;
        }
        Matcher matcher = VERSION_PATTERN.matcher(body);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Identical strings are never newer, and a numeric difference decides the result; for strings
     * that differ but compare equal, e.g. latest "1.2.0" and current "1.2", the missing part
     * counts as 0, so the ignore-case check returns true.
     */
    private static boolean isNewerVersion(String latest, String current) {
        if (Objects.equals(latest, current)) {
            return false;
        }
        int compare = compareVersions(latest, current);
        if (compare != 0) {
            return compare > 0;
        }
        return !latest.equalsIgnoreCase(current);
    }

    private static int compareVersions(String left, String right) {
        // Splits on runs of non-digits: "1.10.0" gives [1, 10, 0], and against "1.9.5" the second
        // part, 10 > 9, makes the result positive.
        String[] leftParts = left == null ? new String[0] : left.split("[^0-9]+");
        String[] rightParts = right == null ? new String[0] : right.split("[^0-9]+");
        int max = Math.max(leftParts.length, rightParts.length);
        for (int i = 0; i < max; i++) {
            // A missing or blank part counts as 0, so shorter versions are padded with zeros.
            int leftValue = i < leftParts.length && !leftParts[i].isBlank() ? parseInt(leftParts[i]) : 0;
            int rightValue = i < rightParts.length && !rightParts[i].isBlank() ? parseInt(rightParts[i]) : 0;
            if (leftValue != rightValue) {
                return Integer.compare(leftValue, rightValue);
            }
        }
        return 0;
    }

    private static int parseInt(String value) {
        try {
            // A digit run too large for an int throws NumberFormatException and counts as 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private static String describeFailure(Exception exception) {
        String message = exception.getMessage();
        // An exception without a message is described by its class name, e.g. "IOException".
        if (message == null || message.isBlank()) {
            return exception.getClass().getSimpleName();
        }
        return message;
    }

    /**
     * The error field is null on success and holds the reason on failure; latestVersion is empty
     * whenever no version was read.
     */
    public record UpdateState(
            String runningVersion,
            String latestVersion,
            boolean updateAvailable,
            long checkedAtMillis,
            String error
    ) {
        public static UpdateState unknown() {
            return new UpdateState("", "", false, 0L, null);
        }

        public static UpdateState failed(String runningVersion, String reason) {
            // Stamps the current time, so a failure is cached like any other result.
            return new UpdateState(runningVersion == null ? "" : runningVersion, "", false, System.currentTimeMillis(), reason);
        }
    }

    /**
     * Renders the update texts, and sends the link to a player. Without sendLink the player gets
     * the plain text.
     */
    public interface UpdateMessenger {
        String render(String key, String fallback, Map<String, String> replacements);

        default void sendLink(Player player, String message, String url) {
            player.sendMessage(message);
        }
    }

    /**
     * The plugin and messenger are required when the builder is created, the scheduler is
     * optional, and the project id is checked only by build().
     */
    public static final class Builder {
        private final JavaPlugin plugin;
        private final UpdateMessenger messenger;
        private SchedulerBridge scheduler;
        private String modrinthProjectId;

        private Builder(JavaPlugin plugin, UpdateMessenger messenger) {
            this.plugin = Objects.requireNonNull(plugin, "plugin");
            this.messenger = Objects.requireNonNull(messenger, "messenger");
        }

        public Builder scheduler(SchedulerBridge scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public Builder modrinthProjectId(String modrinthProjectId) {
            this.modrinthProjectId = modrinthProjectId;
            return this;
        }

        public UpdateNoticeService build() {
            return new UpdateNoticeService(this);
        }
    }
}
