package me.norrerio.foPvPToggle.libs.core.storage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;

/**
 * Queues writes per key and writes them in the background, at most every periodTicks. A later
 * write of the same key replaces a queued one, so only the newest value is written.
 */
public final class WriteBehindStore<K, V> {

    private final SchedulerBridge scheduler;
    private final long periodTicks;
    private final SnapshotProvider<K, V> snapshotProvider;
    private final WriteOperation<K, V> writeOperation;
    private final Map<K, V> pending = new ConcurrentHashMap<>();
    private final AtomicBoolean flushScheduled = new AtomicBoolean(false);
    /**
     * Held while writing, so a synchronous flush waits for a background flush that is running.
     */
    private final Object writeLock = new Object();

    private WriteBehindStore(
            SchedulerBridge scheduler,
            long periodTicks,
            SnapshotProvider<K, V> snapshotProvider,
            WriteOperation<K, V> writeOperation) {
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
        this.periodTicks = Math.max(1L, periodTicks);
        this.snapshotProvider = Objects.requireNonNull(snapshotProvider, "snapshotProvider");
        this.writeOperation = Objects.requireNonNull(writeOperation, "writeOperation");
    }

    public static <K, V> WriteBehindStore<K, V> create(
            SchedulerBridge scheduler,
            long periodTicks,
            SnapshotProvider<K, V> snapshotProvider,
            WriteOperation<K, V> writeOperation) {
        return new WriteBehindStore<>(scheduler, periodTicks, snapshotProvider, writeOperation);
    }

    /**
     * Queues the value and makes sure a background flush runs after periodTicks.
     */
    public void writeAsync(K key, V value) {
        pending.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(value, "value"));
        if (flushScheduled.compareAndSet(false, true)) {
            scheduler.executeDelayed(() -> scheduler.executeAsync(this::flushPending), periodTicks);
        }
    }

    /**
     * Writes on the calling thread. The given keys are first queued with their current snapshot
     * (unload tells the provider the keys are leaving memory), then everything queued is written.
     * Returns once every write has been attempted.
     */
    public void flushSynchronously(Collection<K> keys, boolean unload) {
        for (K key : keys) {
            V snapshot = snapshotProvider.snapshot(key, unload);
            if (snapshot != null) {
                pending.put(key, snapshot);
            }
        }
        writePending(false);
    }

    private void flushPending() {
        flushScheduled.set(false);
        writePending(true);
    }

    /**
     * A failed write is queued again unless a newer value was queued meanwhile; retry asks for
     * another background flush for it.
     */
    private void writePending(boolean retry) {
        Map<K, V> failed = new HashMap<>();
        synchronized (writeLock) {
            for (K key : pending.keySet()) {
                V value = pending.remove(key);
                if (value == null) {
                    continue;
                }
                boolean written;
                try {
                    written = writeOperation.write(key, value);
                } catch (RuntimeException exception) {
                    written = false;
                }
                if (!written) {
                    failed.put(key, value);
                }
            }
            failed.forEach(pending::putIfAbsent);
        }
        if (!failed.isEmpty() && retry && flushScheduled.compareAndSet(false, true)) {
            scheduler.executeDelayed(() -> scheduler.executeAsync(this::flushPending), periodTicks);
        }
    }

    /**
     * Gives the current value of a key, or null when there is nothing to write.
     */
    @FunctionalInterface
    public interface SnapshotProvider<K, V> {
        V snapshot(K key, boolean unload);
    }

    /**
     * Writes one value and reports whether it was stored.
     */
    @FunctionalInterface
    public interface WriteOperation<K, V> {
        boolean write(K key, V value);
    }
}
