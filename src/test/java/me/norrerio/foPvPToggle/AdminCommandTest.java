package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.PREFIX;
import static me.norrerio.foPvPToggle.CoreTestSupport.awaitLine;
import static me.norrerio.foPvPToggle.CoreTestSupport.field;
import static me.norrerio.foPvPToggle.CoreTestSupport.setConfig;
import static me.norrerio.foPvPToggle.CoreTestSupport.setField;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /fopvptoggleadmin version and reload, and the update notice on join (jobs 9 and 10). */
class AdminCommandTest {
    private static final String NEWER = PREFIX + "New version available: 9.9.9 https://modrinth.com/plugin/fopvptoggle";

    @Test
    void versionAsksModrinthEachTimeForTheUpdateLine(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            String running = "[console] " + PREFIX + "Running version: " + server.plugin().getDescription().getVersion();
            server.server().modrinth().setVersions("fopvptoggle", List.of("9.9.9", "1.0.0"));
            assertEquals(List.of("[console] " + PREFIX + "Author: Pinewick", running),
                    version(server, "[console] " + NEWER));
            server.server().modrinth().setVersions("fopvptoggle", List.of(server.plugin().getDescription().getVersion()));
            version(server, "[console] " + PREFIX + "You are running the latest version.");
            server.server().modrinth().setStatus("fopvptoggle", 500);
            version(server, "[console] " + PREFIX + "Update check failed: Modrinth returned HTTP 500");
        }
    }

    @Test
    void adminWhoJoinsGetsTheNoticeOthersDoNot(@TempDir Path folder) throws Exception {
        try (TestServer server = start(folder)) {
            server.server().modrinth().setVersions("fopvptoggle", List.of("9.9.9"));
            // the start-up result (404) is cached; the version command refreshes the cache the notice reads
            version(server, "[console] " + NEWER);
            server.run("op alice", "op carol");
            assertTrue(server.run("join alice").contains("[alice] " + NEWER));
            assertTrue(server.run("join bob").stream().noneMatch(line -> line.contains("New version")));
            // with no fresh result the join asks Modrinth and sends the notice when the answer comes
            Object updates = field(field(server.plugin().getCommand("fopvptoggleadmin"), "executor"), "updateService");
            Class<?> state = Class.forName(updates.getClass().getName() + "$UpdateState", true, updates.getClass().getClassLoader());
            setField(updates, "cachedState", state.getMethod("unknown").invoke(null));
            int from = server.server().output().size();
            assertTrue(server.run("join carol").stream().noneMatch(line -> line.contains("New version")));
            awaitLine(server, from, ("[carol] " + NEWER)::equals);
            assertTrue(server.player("bob").messages().isEmpty());
        }
    }

    @Test
    void usageAndPermissionRefusals(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice");
            String noPermission = "[alice] " + PREFIX + "You do not have permission.";
            assertEquals(List.of(noPermission), server.run("cmd alice fopvptoggleadmin"));
            assertEquals(List.of(noPermission), server.run("cmd alice fopvptoggleadmin reload"));
            server.run("op alice");
            String usage = "[alice] " + PREFIX + "Usage: /fopvptoggleadmin <version|reload|editor>";
            assertEquals(List.of(usage), server.run("cmd alice fopvptoggleadmin"));
            assertEquals(List.of(usage), server.run("cmd alice fopvptoggleadmin reload now"));
            assertEquals(List.of(usage), server.run("cmd alice fopvptoggleadmin nope"));
        }
    }

    @Test
    void reloadNamesTheFailingStepAndStopsThere(@TempDir Path folder) throws Exception {
        try (TestServer server = start(folder)) {
            Object toggleService = field(server.plugin(), "toggleService");
            setConfig(server, "file-logging", true);
            setField(server.plugin(), "toggleService", null);
            try {
                List<String> lines = server.run("console fopvptoggleadmin reload").stream()
                        .filter(line -> line.startsWith("[console]")).toList();
                assertEquals(1, lines.size(), lines.toString());
                assertTrue(lines.get(0).startsWith("[console] " + PREFIX + "Reload failed at pvp-settings: "), lines.toString());
                // the file-logging step after it did not run
                assertFalse(Files.exists(server.file("logs/latest.log")));
            } finally {
                setField(server.plugin(), "toggleService", toggleService);
            }
        }
    }

    /** Runs the version command from the console; returns its immediate lines once the update line came. */
    private static List<String> version(TestServer server, String updateLine) {
        int from = server.server().output().size();
        List<String> lines = server.run("console fopvptoggleadmin version");
        awaitLine(server, from, updateLine::equals);
        return lines.stream().filter(line -> !line.equals(updateLine)).toList();
    }
}
