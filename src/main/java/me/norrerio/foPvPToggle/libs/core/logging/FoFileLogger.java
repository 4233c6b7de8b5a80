/*
 * Writes plugin log lines to logs/latest.log in the plugin's data folder through a background
 * daemon thread. The info, warn, error and debug methods format a line and put it on a queue, or
 * drop it while logging is disabled. A worker thread polls that queue and writes and flushes each
 * line. configureFromConfig reads a boolean config path to start or stop the writer, and at
 * startup it first moves an existing latest.log to a timestamped archive. configureFromConfig and
 * shutdown share one lock, so start, stop and rotation do not interleave, and shutdown joins the
 * worker and writes the remaining lines before the file closes.
 */
package me.norrerio.foPvPToggle.libs.core.logging;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public final class FoFileLogger {

    private static final DateTimeFormatter LINE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private final JavaPlugin plugin;
    /**
     * Unbounded, so offer never blocks a caller; lines pile up if the worker falls behind.
     */
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    /**
     * Guards starting, stopping and rotation; log calls do not take it.
     */
    private final Object lock = new Object();

    /**
     * Volatile so log calls on any thread see the latest value without locking.
     */
    private volatile boolean enabled;
    /**
     * Keeps the worker loop polling; stopWriter clears it so the loop can finish.
     */
    private volatile boolean running;
    private BufferedWriter writer;
    private Thread worker;

    private FoFileLogger(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public static FoFileLogger create(JavaPlugin plugin) {
        return new FoFileLogger(plugin);
    }

    public void configureFromConfig(String path, boolean startup) {
        // A missing key counts as disabled.
        boolean targetEnabled = this.plugin.getConfig().getBoolean(path, false);
        synchronized (this.lock) {
            if (startup) {
                // Rotation runs before startWriter opens the file, so new lines go to a fresh
                // latest.log.
                rotateLatestIfPresent();
            }
            if (targetEnabled) {
                startWriter();
            } else {
                stopWriter();
            }
            this.enabled = targetEnabled;
        }
    }

    public void info(String message) {
        log("INFO", message);
    }

    public void warn(String message) {
        log("WARN", message);
    }

    public void error(String message, Throwable throwable) {
        // The stack trace, when there is one, follows the message on the next lines.
        StringWriter trace = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(trace));
        }
        // With a throwable, the message, a line separator and the trace with trailing whitespace
        // removed form one queued entry, so only its first line in the file carries the time and
        // level prefix.
        log("ERROR", throwable == null ? message : message + System.lineSeparator() + trace.toString().stripTrailing());
    }

    public void debug(String message) {
        log("DEBUG", message);
    }

    public void shutdown() {
        synchronized (this.lock) {
            stopWriter();
            this.enabled = false;
        }
    }

    private void log(String level, String message) {
        // When disabled, the line is never built, so no timestamp is formatted.
        if (!this.enabled) {
            return;
        }
        // The layout is a bracketed timestamp, a bracketed level, the bracketed plugin name, then
        // the message.
        String line = "[" + LocalDateTime.now().format(LINE_TIME) + "] [" + level + "] " + plainPrefix() + " " + message;
        this.queue.offer(line);
    }

    private void startWriter() {
        // A second call while running keeps the existing thread and file.
        if (this.running) {
            return;
        }
        try {
            Path logsDirectory = this.plugin.getDataFolder().toPath().resolve("logs");
            Files.createDirectories(logsDirectory);
            // APPEND keeps earlier lines when latest.log was not rotated, for example on a config
            // reload with startup false.
            this.writer = Files.newBufferedWriter(logsDirectory.resolve("latest.log"), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // Set before the thread starts so the loop condition holds on its first check.
            this.running = true;
            this.worker = new Thread(this::runWriter, this.plugin.getName() + " File Logger");
            // A daemon thread does not keep the JVM alive if shutdown is never called.
            this.worker.setDaemon(true);
            this.worker.start();
        } catch (IOException exception) {
            this.plugin.getLogger().warning(plainPrefix() + " Failed to start file logging: " + exception.getMessage());
            this.running = false;
            // Closes a writer that was opened before a later step threw.
            closeWriter();
        }
    }

    private void stopWriter() {
        // Returns early when no worker is running and no file is open.
        if (!this.running && this.writer == null) {
            return;
        }
        this.running = false;
        Thread currentWorker = this.worker;
        if (currentWorker != null) {
            try {
                // Waits up to two seconds; once running is false and the queue is empty, the
                // worker leaves its loop within one 250 ms poll.
                currentWorker.join(2000L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
        // Writes any lines still queued before the file is closed.
        drainQueue();
        closeWriter();
        this.worker = null;
    }

    private void runWriter() {
        // The loop keeps going after running turns false until the queue is empty, so lines queued
        // before the stop still reach the file.
        while (this.running || !this.queue.isEmpty()) {
            try {
                // The timeout lets the loop re-check running instead of waiting forever for a
                // line.
                String line = this.queue.poll(250L, TimeUnit.MILLISECONDS);
                if (line != null) {
                    writeLine(line);
                }
            } catch (InterruptedException exception) {
                // Restores the interrupt flag; the drainQueue call below still writes what is
                // left.
                Thread.currentThread().interrupt();
                break;
            }
        }
        drainQueue();
    }

    private void drainQueue() {
        String line;
        while ((line = this.queue.poll()) != null) {
            writeLine(line);
        }
    }

    private void writeLine(String line) {
        // Read once into a local so the null check and the writes use the same writer.
        BufferedWriter currentWriter = this.writer;
        if (currentWriter == null) {
            return;
        }
        try {
            currentWriter.write(line);
            currentWriter.newLine();
            // Flushing each line keeps the file current even if the process stops abruptly.
            currentWriter.flush();
        } catch (IOException exception) {
            this.plugin.getLogger().warning(plainPrefix() + " Failed to write file log line: " + exception.getMessage());
        }
    }

    private void closeWriter() {
        if (this.writer == null) {
            return;
        }
        try {
            this.writer.flush();
            this.writer.close();
        } catch (IOException exception) {
            this.plugin.getLogger().warning(plainPrefix() + " Failed to close file log: " + exception.getMessage());
        } finally {
            // Cleared even when closing fails, so writeLine skips later lines and stopWriter's
            // early return can apply.
            this.writer = null;
        }
    }

    private void rotateLatestIfPresent() {
        try {
            Path logsDirectory = this.plugin.getDataFolder().toPath().resolve("logs");
            Path latest = logsDirectory.resolve("latest.log");
            if (!Files.exists(latest)) {
                return;
            }
            Files.createDirectories(logsDirectory);
            Path target = nextArchivePath(logsDirectory);
            Files.move(latest, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            this.plugin.getLogger().warning(plainPrefix() + " Failed to rotate latest.log: " + exception.getMessage());
        }
    }

    private Path nextArchivePath(Path logsDirectory) {
        String baseName = LocalDateTime.now().format(FILE_TIME);
        Path candidate = logsDirectory.resolve(baseName + ".log");
        int suffix = 1;
        // If the timestamped name exists, it tries the name with -1, then -2, and so on until a
        // free name is found.
        while (Files.exists(candidate)) {
            candidate = logsDirectory.resolve(baseName + "-" + suffix + ".log");
            suffix++;
        }
        return candidate;
    }

    private String plainPrefix() {
        return "[" + this.plugin.getName() + "]";
    }
}
