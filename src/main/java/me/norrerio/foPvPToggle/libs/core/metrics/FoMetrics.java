/*
 * Registers bStats custom charts for a plugin through a chainable wrapper that owns one bStats
 * Metrics instance, created in the constructor and shut down by close. Each chart method checks
 * that the wrapper is still open and trims and validates the chart id. It then registers a chart
 * whose callable reads the caller's supplier each time bStats asks for data and normalizes the
 * result. After close, chart registration throws, and repeated close calls do nothing.
 */
package me.norrerio.foPvPToggle.libs.core.metrics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.AdvancedPie;
import org.bstats.charts.DrilldownPie;
import org.bstats.charts.SimpleBarChart;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;

import org.bukkit.plugin.java.JavaPlugin;

public final class FoMetrics implements AutoCloseable {

    private final int pluginId;
    private final Metrics bStatsMetrics;
    private boolean closed;

    /**
     * The id is checked before the bStats Metrics object is built, so a non-positive id throws
     * without creating one.
     */
    private FoMetrics(JavaPlugin plugin, int pluginId) {
        if (pluginId <= 0) {
            throw new IllegalArgumentException("bStats plugin id must be greater than 0.");
        }
        this.pluginId = pluginId;
        this.bStatsMetrics = new Metrics(Objects.requireNonNull(plugin, "plugin"), pluginId);
    }

    public static FoMetrics create(JavaPlugin plugin, int pluginId) {
        return new FoMetrics(plugin, pluginId);
    }

    public int pluginId() {
        return pluginId;
    }

    /**
     * The supplier is not checked here; a null supplier only fails inside valueOrUnknown when the
     * chart is evaluated. Null or blank values are sent as unknown.
     */
    public FoMetrics simplePie(String chartId, Supplier<String> valueSupplier) {
        ensureOpen();
        bStatsMetrics.addCustomChart(new SimplePie(requireChartId(chartId), () -> valueOrUnknown(valueSupplier)));
        return this;
    }

    public FoMetrics togglePie(String chartId, BooleanSupplier valueSupplier) {
        return togglePie(chartId, valueSupplier, "enabled", "disabled");
    }

    /**
     * The labels are not checked; a null or blank chosen label is sent as unknown by simplePie,
     * e.g. togglePie(id, () -> true, null, "off") reports unknown.
     */
    public FoMetrics togglePie(String chartId, BooleanSupplier valueSupplier, String enabledText, String disabledText) {
        Objects.requireNonNull(valueSupplier, "valueSupplier");
        return simplePie(chartId, () -> valueSupplier.getAsBoolean() ? enabledText : disabledText);
    }

    public FoMetrics singleLine(String chartId, IntSupplier valueSupplier) {
        ensureOpen();
        Objects.requireNonNull(valueSupplier, "valueSupplier");
        bStatsMetrics.addCustomChart(new SingleLineChart(requireChartId(chartId), valueSupplier::getAsInt));
        return this;
    }

    public FoMetrics advancedPie(String chartId, Supplier<Map<String, Integer>> valueSupplier) {
        ensureOpen();
        bStatsMetrics.addCustomChart(new AdvancedPie(requireChartId(chartId), () -> copyCounts(valueSupplier)));
        return this;
    }

    public FoMetrics simpleBar(String chartId, Supplier<Map<String, Integer>> valueSupplier) {
        ensureOpen();
        bStatsMetrics.addCustomChart(new SimpleBarChart(requireChartId(chartId), () -> copyCounts(valueSupplier)));
        return this;
    }

    public FoMetrics drilldownPie(String chartId, Supplier<Map<String, Map<String, Integer>>> valueSupplier) {
        ensureOpen();
        bStatsMetrics.addCustomChart(new DrilldownPie(requireChartId(chartId), () -> copyDrilldownCounts(valueSupplier)));
        return this;
    }

    /**
     * The flag is set before shutdown, so a second call returns at once and later chart methods
     * fail in ensureOpen.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        bStatsMetrics.shutdown();
    }

    private void ensureOpen() {
        if (closed) {
            throw new IllegalStateException("bStats metrics are already closed.");
        }
    }

    /**
     * Null becomes an empty string, so null, empty and whitespace-only ids all throw; otherwise
     * the trimmed id is used, so " pvp " registers as "pvp".
     */
    private static String requireChartId(String chartId) {
        String safe = Objects.toString(chartId, "").trim();
        if (safe.isEmpty()) {
            throw new IllegalArgumentException("bStats chart id cannot be blank.");
        }
        return safe;
    }

    private static String valueOrUnknown(Supplier<String> valueSupplier) {
        Objects.requireNonNull(valueSupplier, "valueSupplier");
        String value = valueSupplier.get();
        return value == null || value.isBlank() ? "unknown" : value;
    }

    /**
     * Null or empty data becomes an empty map; otherwise an immutable copy is taken, and
     * Map.copyOf throws NullPointerException if any key or count is null.
     */
    private static Map<String, Integer> copyCounts(Supplier<Map<String, Integer>> valueSupplier) {
        Objects.requireNonNull(valueSupplier, "valueSupplier");
        Map<String, Integer> value = valueSupplier.get();
        if (value == null || value.isEmpty()) {
            return Collections.emptyMap();
        }
        return Map.copyOf(value);
    }

    /**
     * Null or empty inner maps are dropped, e.g. {a={x=1}, b={}} becomes {a={x=1}}; the rest
     * become immutable copies.
     */
    private static Map<String, Map<String, Integer>> copyDrilldownCounts(Supplier<Map<String, Map<String, Integer>>> valueSupplier) {
        Objects.requireNonNull(valueSupplier, "valueSupplier");
        Map<String, Map<String, Integer>> value = valueSupplier.get();
        if (value == null || value.isEmpty()) {
            return Collections.emptyMap();
        }
        LinkedHashMap<String, Map<String, Integer>> copy = new LinkedHashMap<>();
        value.forEach((key, counts) -> {
            if (counts != null && !counts.isEmpty()) {
                copy.put(key, Map.copyOf(counts));
            }
        });
        return Map.copyOf(copy);
    }
}
