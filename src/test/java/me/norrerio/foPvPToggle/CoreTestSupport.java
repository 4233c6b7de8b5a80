package me.norrerio.foPvPToggle;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

import standin.server.StandinEntity;
import standin.server.StandinPlayer;
import standin.server.StandinServer;

/** Shared steps of the plugin-core tests: files before start, config edits, reload, polling, reflection. */
final class CoreTestSupport {
    static final String PREFIX = "FoPvPToggle » ";

    private CoreTestSupport() {
    }

    /** Writes plugin files (pairs of relative path and text) into the data folder, then starts the server. */
    static TestServer start(Path folder, String... files) {
        return settled(TestServer.start(folder, new StandinServer.Options(), files));
    }

    /** Restarts on the same folder (the Modrinth stand-in starts afresh, serving nothing). */
    static void restart(TestServer server) {
        server.restart();
        settled(server);
    }

    /** Waits for the start-up update check (HTTP 404 while nothing is served), so its line lands in no capture. */
    private static TestServer settled(TestServer server) {
        try {
            if (server.plugin().isEnabled()) {
                awaitLine(server, 0, line -> line.contains("Update check failed: Modrinth returned HTTP 404"));
            }
            return server;
        } catch (RuntimeException | Error failure) {
            server.close();
            throw failure;
        }
    }

    static void setConfig(TestServer server, String path, Object value) {
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(server.file("config.yml").toFile());
            config.set(path, value);
            config.save(server.file("config.yml").toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** /fopvptoggleadmin reload from the console, which must report success. */
    static void reload(TestServer server) {
        List<String> lines = server.run("console fopvptoggleadmin reload");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[console] ")
                && line.endsWith("Config, messages, and editor settings reloaded.")), lines.toString());
    }

    /** Polls the server output from line index `from` on (bounded) for a line matching. */
    static String awaitLine(TestServer server, int from, Predicate<String> matching) {
        for (int tick = 0; tick < 200; tick++) {
            List<String> output = server.server().output();
            for (String line : output.subList(Math.min(from, output.size()), output.size())) {
                if (matching.test(line)) {
                    return line;
                }
            }
            server.server().waitTicks(1);
        }
        return fail("no such line in " + server.server().output().subList(from, server.server().output().size()));
    }

    /** Polls a file (bounded) until it contains the text. */
    static String awaitFile(TestServer server, Path file, String text) throws IOException {
        for (int tick = 0; tick < 100; tick++) {
            if (Files.exists(file) && Files.readString(file).contains(text)) {
                return Files.readString(file);
            }
            server.server().waitTicks(1);
        }
        return fail(file + " lacks " + text + ": " + (Files.exists(file) ? Files.readString(file) : "(missing)"));
    }

    /** Calls a public query of the main class by reflection, on the server thread. */
    static Object query(TestServer server, String name, Object... args) {
        return server.server().sync(() -> {
            for (var method : server.plugin().getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(server.plugin(), args);
                }
            }
            throw new NoSuchMethodException(name);
        });
    }

    static boolean pvp(TestServer server, String player) {
        return (Boolean) query(server, "isPvpEnabled", id(player));
    }

    static UUID id(String player) {
        return StandinPlayer.offlineUuid(player);
    }

    /** What the mob of that console id targets, or null. */
    static LivingEntity targetOf(TestServer server, String mobId) {
        return server.server().sync(() -> {
            for (Entity entity : server.server().getWorld("world").getEntities()) {
                if (entity instanceof StandinEntity standin && standin.consoleName().equals(mobId)) {
                    return ((Mob) entity).getTarget();
                }
            }
            throw new IllegalStateException("no mob " + mobId);
        });
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
