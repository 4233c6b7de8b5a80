package me.norrerio.foPvPToggle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandinPlayer;
import standin.server.StandinServer;

/**
 * Test helper: the stand-in server started on a folder whose plugins/ holds the built plugin jar,
 * as the start script does.
 */
public final class TestServer implements AutoCloseable {
    private final Path folder;
    private final StandinServer.Options options;
    private StandinServer server;

    private TestServer(Path folder, StandinServer.Options options) {
        this.folder = folder;
        this.options = options;
    }

    public static TestServer start(Path folder) {
        return start(folder, new StandinServer.Options());
    }

    /** Writes the plugin files given as pairs of relative path and text into the data folder first. */
    public static TestServer start(Path folder, StandinServer.Options options, String... files) {
        TestServer testServer = new TestServer(folder, options);
        try {
            for (int i = 0; i < files.length; i += 2) {
                Path file = folder.resolve("plugins/FoPvPToggle").resolve(files[i]);
                Files.createDirectories(file.getParent());
                Files.writeString(file, files[i + 1]);
            }
            Files.createDirectories(folder.resolve("plugins"));
            Files.copy(pluginJar(), folder.resolve("plugins/FoPvPToggle.jar"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        testServer.boot();
        return testServer;
    }

    /** The shaded jar that the build left in target/. */
    private static Path pluginJar() {
        try (Stream<Path> files = Files.list(Path.of("target"))) {
            return files.filter(path -> path.getFileName().toString().matches("FoPvPToggle-.*\\.jar"))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Build the plugin jar first (mvn verify)."));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private void boot() {
        try {
            server = StandinServer.start(folder, options);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Stops the server and starts it again on the same folder. */
    public void restart() {
        server.stop();
        boot();
    }

    /** Runs console actions in order and returns every line they printed. */
    public List<String> run(String... actions) {
        List<String> lines = new ArrayList<>();
        for (String action : actions) {
            lines.addAll(server.perform(action));
        }
        return lines;
    }

    public StandinServer server() {
        return server;
    }

    public StandinPlayer player(String name) {
        return server.player(name);
    }

    /** The plugin as the server loaded it (its classes come from the jar's own class loader). */
    public JavaPlugin plugin() {
        return (JavaPlugin) server.plugin("FoPvPToggle");
    }

    public Path file(String relative) {
        return folder.resolve("plugins/FoPvPToggle").resolve(relative);
    }

    @Override
    public void close() {
        server.stop();
    }
}
