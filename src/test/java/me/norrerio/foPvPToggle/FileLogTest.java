/*
 * Checks the file-logging option on a running server: while it is off, PvP changes leave no
 * logs/latest.log; once it is enabled by config edit and reload, reloads and PvP changes are
 * written there; a restart archives that file under a timestamped name and starts a fresh one.
 */
package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.awaitFile;
import static me.norrerio.foPvPToggle.CoreTestSupport.id;
import static me.norrerio.foPvPToggle.CoreTestSupport.reload;
import static me.norrerio.foPvPToggle.CoreTestSupport.restart;
import static me.norrerio.foPvPToggle.CoreTestSupport.setConfig;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** file-logging: PvP changes and reloads in logs/latest.log, archived at the next start (job 12). */
class FileLogTest {

    @Test
    void logsOnlyWhileOnAndArchivesAtTheNextStart(@TempDir Path folder) throws Exception {
        try (TestServer server = start(folder)) {
            Path latest = server.file("logs/latest.log");
            server.run("join alice", "cmd alice pvp off");
            assertFalse(Files.exists(latest));
            setConfig(server, "file-logging", true);
            reload(server);
            // The reload line is the first one written, so logging began with the reloaded config.
            awaitFile(server, latest, "[INFO] [FoPvPToggle] Reloaded config, messages, and editor settings.");
            server.run("cmd alice pvp on");
            // The line names the player and the offline UUID derived from that name.
            String change = "PvP state changed for alice (" + id("alice") + "): enabled";
            awaitFile(server, latest, change);
            restart(server);
            // Start-up writes a new file, and since it lacks the earlier change, the old log was
            // not appended to.
            String fresh = awaitFile(server, latest, "Enabled.");
            assertFalse(fresh.contains(change));
            List<Path> archived;
            try (Stream<Path> files = Files.list(server.file("logs"))) {
                archived = files.filter(file -> !file.equals(latest)).toList();
            }
            // Exactly one archive must exist, named by date and time in that digit layout.
            assertEquals(1, archived.size(), archived.toString());
            assertTrue(archived.get(0).getFileName().toString().matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.log"));
            String old = Files.readString(archived.get(0));
            // It also holds the shutdown line, written before the next start archived the file.
            assertTrue(old.contains(change) && old.contains("Disabled."), old);
        }
    }
}
