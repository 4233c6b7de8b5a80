/*
 * Checks FoMetrics obtained from FoCoreContext. Its chart methods return the same instance for
 * chaining, and metrics returns the same object for the same plugin id and refuses a different id.
 * Blank chart names are rejected, and adding a chart after the context closes throws
 * IllegalStateException.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import me.norrerio.foPvPToggle.libs.core.metrics.FoMetrics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FoMetricsTest extends ServerTest {

    @BeforeAll
    static void allowUnrelocatedBstats() {
        // On the test class path bStats sits in its own package (the plugin jar relocates it); this is bStats' own switch.
        System.setProperty("bstats.relocatecheck", "false");
    }

    @Test
    void chartsAreAddedWhileOpenAndRefusedAfterClose() {
        FoCoreContext core = sync(() -> FoPluginCore.create(plugin()));
        FoMetrics metrics = core.metrics(4242);
        assertSame(metrics, metrics.simplePie("mode", () -> "on")
                .togglePie("pvp", () -> true)
                .singleLine("players", () -> 3)
                .advancedPie("worlds", () -> Map.of("world", 1))
                .simpleBar("bars", () -> null)
                .drilldownPie("drill", () -> Map.of("a", Map.of("b", 1))));
        // A repeat call with 4242 reuses the instance, while a different id such as 7 throws.
        assertSame(metrics, core.metrics(4242));
        assertThrows(IllegalStateException.class, () -> core.metrics(7));
        assertThrows(IllegalArgumentException.class, () -> metrics.simplePie(" ", () -> "x"));

        core.close();
        // Closing the context closes the metrics too, so later chart calls are refused with this
        // message.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> metrics.singleLine("late", () -> 1));
        assertEquals("bStats metrics are already closed.", refused.getMessage());
        assertThrows(IllegalStateException.class, () -> metrics.drilldownPie("late", Map::of));
        // Closing the metrics again after the context has closed them does not throw.
        metrics.close();
    }
}
