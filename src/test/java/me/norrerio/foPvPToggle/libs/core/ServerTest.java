package me.norrerio.foPvPToggle.libs.core;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import me.norrerio.foPvPToggle.TestServer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;

/** Each test gets the stand-in server on a folder whose plugins/ holds the built jar, alice online (TestServer is out of reach). */
abstract class ServerTest {
    @TempDir
    Path folder;
    TestServer testServer;
    StandinServer server;

    @BeforeEach
    void boot() {
        boot(new StandinServer.Options());
    }

    void boot(StandinServer.Options options) {
        stop();
        testServer = TestServer.start(folder, options);
        server = testServer.server();
        run("join alice");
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

    /** As run, without log lines (the plugin's own update check may log at any time). */
    List<String> said(String... actions) {
        return run(actions).stream().filter(line -> !line.matches("\\[(INFO|WARNING|SEVERE)] .*")).toList();
    }

    <T> T sync(Callable<T> task) {
        return server.sync(task);
    }

    StandinPlayer player(String name) {
        return server.player(name);
    }

    JavaPlugin plugin() {
        return (JavaPlugin) server.plugin("FoPvPToggle");
    }

    Path file(String relative) {
        return folder.resolve("plugins/FoPvPToggle").resolve(relative);
    }

    /** Registers a click handler for the plugin, as a plugin's menu listener would be. */
    void onClick(Consumer<InventoryClickEvent> handler) {
        sync(() -> {
            plugin().getServer().getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void click(InventoryClickEvent event) {
                    handler.accept(event);
                }
            }, plugin());
            return null;
        });
    }
}
