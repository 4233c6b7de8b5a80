package me.norrerio.foPvPToggle.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.norrerio.foPvPToggle.TestServer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinServer;

/** The stand-in server with the built plugin jar, driven through console actions by an admin player. */
abstract class GuiTestSupport {
    @TempDir
    Path folder;
    TestServer testServer;
    StandinServer server;

    /** Writes the given plugin files (path, content pairs) and starts the server. */
    void start(StandinServer.Options options, String... files) {
        testServer = TestServer.start(folder, options, files);
        server = testServer.server();
    }

    /** Starts the server, joins and ops "admin" and opens the editor; returns what that printed. */
    List<String> openEditor(String... files) {
        start(new StandinServer.Options(), files);
        return run("join admin", "op admin", "cmd admin fopvptoggleadmin editor");
    }

    @AfterEach
    void stop() {
        if (testServer != null) {
            testServer.close();
        }
    }

    List<String> run(String... actions) {
        return testServer.run(actions);
    }

    YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(folder.resolve("plugins/FoPvPToggle/config.yml").toFile());
    }

    static void assertHas(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), "missing <" + line + "> in\n" + String.join("\n", lines));
        }
    }

    static void assertLacks(List<String> lines, String text) {
        assertFalse(lines.stream().anyMatch(line -> line.contains(text)), "unexpected <" + text + "> in\n" + String.join("\n", lines));
    }
}
