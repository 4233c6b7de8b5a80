/*
 * Boots the test server on a temp folder with the built plugin jar and follows it from start to
 * shutdown. The plugin must be enabled, log its startup line, create config.yml and userdata.db,
 * and register both commands. It must be disabled once the server closes.
 */
package me.norrerio.foPvPToggle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void serverLoadsEnablesAndDisablesTheBuiltPlugin(@TempDir Path folder) {
        // Declared outside the try block so its state can be checked after close.
        JavaPlugin plugin;
        try (TestServer server = TestServer.start(folder)) {
            plugin = server.plugin();
            assertNotNull(plugin);
            assertTrue(plugin.isEnabled());
            // The captured log is the failure message, so a failed start shows what happened.
            assertTrue(server.server().output().contains("[INFO] [FoPvPToggle] Enabled."), server.server().output().toString());
            assertTrue(Files.isRegularFile(server.file("config.yml")));
            assertTrue(Files.isRegularFile(server.file("userdata.db")));
            assertNotNull(plugin.getCommand("fopvptoggle"));
            assertNotNull(plugin.getCommand("fopvptoggleadmin"));
        }
        assertFalse(plugin.isEnabled());
    }
}
