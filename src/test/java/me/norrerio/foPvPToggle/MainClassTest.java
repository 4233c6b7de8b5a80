/*
 * Reaches the main class's public queries and bStats state by reflection. One test checks the
 * queries against live PvP and config state across a reload, and one checks them against a plugin
 * whose enable failed. The last follows the metrics object through a reload, which replaces it,
 * and a restart, which shuts it down.
 */
package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.field;
import static me.norrerio.foPvPToggle.CoreTestSupport.id;
import static me.norrerio.foPvPToggle.CoreTestSupport.query;
import static me.norrerio.foPvPToggle.CoreTestSupport.reload;
import static me.norrerio.foPvPToggle.CoreTestSupport.setConfig;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main class's public queries (job 13) and bStats metrics (job 14). */
class MainClassTest {

    @Test
    void publicQueriesAnswerFromTheLiveState(@TempDir Path folder) {
        // Only PvE protection is set in the config, yet the first check shows FoBoss protection on
        // as well.
        try (TestServer server = start(folder, "config.yml", "pve-protection:\n  enabled: true\n")) {
            server.run("join alice", "join bob", "cmd alice pvp off");
            assertEquals(Map.of("isPvpEnabled", false, "isPvpDisabled", true, "isPvpOverrideEnabled", false,
                    "isPveProtectionEnabled", true, "isPveProtected", true, "isFoBossProtectionEnabled", true,
                    "isFoBossProtected", true), queries(server, "alice"));
            // Bob has not run the toggle, so unlike alice he is not PvE protected.
            assertEquals(false, query(server, "isPveProtected", id("bob")));
            setConfig(server, "foboss-protection.enabled", false);
            setConfig(server, "pve-protection.enabled", false);
            // After the reload alice's PvP is still off, but with both protections disabled in the
            // config she is protected by neither.
            reload(server);
            assertEquals(Map.of("isPvpEnabled", false, "isPvpDisabled", true, "isPvpOverrideEnabled", false,
                    "isPveProtectionEnabled", false, "isPveProtected", false, "isFoBossProtectionEnabled", false,
                    "isFoBossProtected", false), queries(server, "alice"));
        }
    }

    @Test
    void publicQueriesFallBackAfterAFailedEnable(@TempDir Path folder) throws Exception {
        // userdata.db cannot be opened (a folder is in its place): the plugin disables itself early
        Files.createDirectories(folder.resolve("plugins/FoPvPToggle/userdata.db"));
        // default-pvp-enabled is false here, yet isPvpEnabled still answers true below, so the
        // fallback ignores the config.
        String config = "default-pvp-enabled: false\npve-protection:\n  enabled: true\n";
        try (TestServer server = start(folder, "config.yml", config)) {
            assertFalse(server.plugin().isEnabled());
            assertTrue(server.server().output().stream().anyMatch(line ->
                    line.startsWith("[SEVERE] [FoPvPToggle] Failed to initialize userdata.db")), server.server().output().toString());
            // No toggle service was built, so the answers below come from the fallback path.
            assertNull(field(server.plugin(), "toggleService"));
            assertEquals(Map.of("isPvpEnabled", true, "isPvpDisabled", false, "isPvpOverrideEnabled", false,
                    "isPveProtectionEnabled", false, "isPveProtected", false, "isFoBossProtectionEnabled", false,
                    "isFoBossProtected", false), queries(server, "alice"));
        }
    }

    @Test
    void bstatsStartsWithThePluginIdAndShutsDownOnDisable(@TempDir Path folder) throws Exception {
        try (TestServer server = start(folder)) {
            Object metrics = metrics(server);
            // Two levels down: the wrapper's bStats object, then its base, whose service id and
            // scheduler are checked.
            Object base = field(field(metrics, "bStatsMetrics"), "metricsBase");
            assertEquals(32426, field(base, "serviceId"));
            assertFalse(((ExecutorService) field(base, "scheduler")).isShutdown());
            // a reload replaces the core: the old metrics are shut down, new ones started
            reload(server);
            Object renewed = metrics(server);
            assertNotSame(metrics, renewed);
            // The base captured before the reload now has a shut-down scheduler.
            assertTrue(((ExecutorService) field(base, "scheduler")).isShutdown());
            Object renewedBase = field(field(renewed, "bStatsMetrics"), "metricsBase");
            assertEquals(32426, field(renewedBase, "serviceId"));
            // Restarting stops the plugin; the references held from before still reach its
            // metrics, which must be shut down and marked closed.
            server.restart();
            assertTrue(((ExecutorService) field(renewedBase, "scheduler")).isShutdown());
            assertEquals(true, field(renewed, "closed"));
        }
    }

    private static Object metrics(TestServer server) throws Exception {
        // core is looked up with getMethod, so it must be public; field reads a field declared on
        // the object's own runtime class, not on a superclass.
        Object metrics = field(server.plugin().getClass().getMethod("core").invoke(server.plugin()), "metrics");
        assertEquals(32426, field(metrics, "pluginId"));
        return metrics;
    }

    private static Map<String, Object> queries(TestServer server, String player) {
        Map<String, Object> answers = new LinkedHashMap<>();
        // These four take the player's UUID; query picks a method by name and argument count.
        for (String name : new String[] {"isPvpEnabled", "isPvpDisabled", "isPveProtected", "isFoBossProtected"}) {
            answers.put(name, query(server, name, id(player)));
        }
        // These three take no argument, so they are matched with zero parameters.
        for (String name : new String[] {"isPvpOverrideEnabled", "isPveProtectionEnabled", "isFoBossProtectionEnabled"}) {
            answers.put(name, query(server, name));
        }
        return answers;
    }
}
