/*
 * Checks WorldGuard regions that force PvP on and worlds where /pvp is switched off. Regions,
 * worlds and player moves are built through console actions on the test server, and each player's
 * PvP state is read back with the pvp helper. Configured names match whatever their case or
 * surrounding spaces, as ' Arena ' and ' LOBBY ' show. A forced or world state never overwrites
 * the player's stored choice.
 */
package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.PREFIX;
import static me.norrerio.foPvPToggle.CoreTestSupport.pvp;
import static me.norrerio.foPvPToggle.CoreTestSupport.reload;
import static me.norrerio.foPvPToggle.CoreTestSupport.setConfig;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Forced-PvP regions and disabled worlds (jobs 7 and 8). */
class RegionTest {
    /**
     * FORCED is the notice alice gets when a region switches her PvP on; DENIED is the reply when
     * she tries to turn it off there.
     */
    private static final String FORCED = "[alice] " + PREFIX + "PvP was forced on for you in this region.";
    private static final String DENIED = "[alice] " + PREFIX + "You cannot disable /pvp inside this WorldGuard region.";

    @Test
    void forcedRegionTurnsPvpOnOnceOnEnteringAndRefusesOff(@TempDir Path folder) {
        // The configured name has spaces and capitals, yet it must match the region created below
        // as "arena".
        String config = "worldguard:\n  forced-pvp-regions:\n    names: [' Arena ']\n";
        try (TestServer server = start(folder, "config.yml", config)) {
            // The region spans x and z from 10 to 20 and y from 0 to 100, so (15, 64, 15) and (16,
            // 64, 16) lie inside and (0, 64, 0) lies outside.
            server.run("region world arena 10 0 10 20 100 20", "join alice", "cmd alice pvp off");
            // On the first move inside, FORCED is printed before the server's own move line.
            assertEquals(List.of(FORCED, "[server] alice moved to world 15.0 64.0 15.0"), server.run("move alice 15 64 15"));
            assertTrue(pvp(server, "alice"));
            // A second move within the same region gives no notice, so entering is announced once
            // rather than on every step.
            assertEquals(List.of("[server] alice moved to world 16.0 64.0 16.0"), server.run("move alice 16 64 16"));
            assertEquals(List.of(DENIED), server.run("cmd alice pvp off"));
            // The bare toggle is refused like "off", since from the forced-on state it would turn
            // PvP off.
            assertEquals(List.of(DENIED), server.run("cmd alice pvp"));
            // "on" inside the region repeats the forced notice instead of answering "PvP
            // enabled.".
            assertEquals(List.of(FORCED), server.run("cmd alice pvp on"));
            server.run("move alice 0 64 0");
            // Once alice is outside the region, "off" is accepted again.
            assertEquals(List.of("[alice] " + PREFIX + "PvP disabled."), server.run("cmd alice pvp off"));
            // Teleports into the region are checked the same way as walking in.
            assertTrue(server.run("tp alice world 12 64 12").contains(FORCED));
            assertTrue(pvp(server, "alice"));
            // PvP is turned off again outside before quitting, so the later joins start from a
            // stored off state.
            server.run("tp alice world 0 64 0", "cmd alice pvp off", "quit alice");
            // joining inside forces it on; quitting inside clears the cache, so the next join tells again
            assertTrue(server.run("join alice world 15 64 15").contains(FORCED));
            assertTrue(pvp(server, "alice"));
            server.run("quit alice");
            assertTrue(server.run("join alice world 15 64 15").contains(FORCED));
        }
    }

    /**
     * The region list under the old disabled-regions key is moved to forced-pvp-regions on load,
     * and the old section is deleted.
     */
    @Test
    void legacyDisabledRegionsAreMovedToTheForcedPath(@TempDir Path folder) {
        String config = "worldguard:\n  disabled-regions:\n    names: [Arena]\n";
        try (TestServer server = start(folder, "config.yml", config)) {
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(server.file("config.yml").toFile());
            // The moved name keeps its original case, "Arena".
            assertEquals(List.of("Arena"), saved.getStringList("worldguard.forced-pvp-regions.names"));
            assertFalse(saved.contains("worldguard.disabled-regions"));
            // The region only exists after startup, so the match is made when alice joins, not
            // when the config is read.
            server.run("region world arena 10 0 10 20 100 20");
            assertTrue(server.run("join alice world 15 64 15").contains(FORCED));
        }
    }

    /**
     * Reload checks players who are already online: alice stands inside with PvP off and is forced
     * on without moving.
     */
    @Test
    void reloadForcesPlayersAlreadyInsideANewlyNamedRegion(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("region world arena 10 0 10 20 100 20", "join alice world 15 64 15", "cmd alice pvp off");
            assertFalse(pvp(server, "alice"));
            // The region name is added to config while alice is inside; it takes effect through
            // the reload that follows.
            setConfig(server, "worldguard.forced-pvp-regions.names", List.of("arena"));
            reload(server);
            assertTrue(pvp(server, "alice"));
            assertEquals(List.of(DENIED), server.run("cmd alice pvp off"));
        }
    }

    /**
     * In a listed world every form of /pvp gets the same refusal, and player damage is allowed
     * whatever the stored state.
     */
    @Test
    void disabledWorldRefusesPvpCommandAndAlwaysAllowsPvp(@TempDir Path folder) {
        try (TestServer server = start(folder, "config.yml", "disabled-worlds:\n  names: [' LOBBY ']\n")) {
            // Alice turns PvP off in the default world first, so the refusal and the hit that
            // lands show the world overriding her stored off state.
            server.run("world Lobby", "join alice", "cmd alice pvp off", "tp alice Lobby 0 64 0", "join bob Lobby 0 64 0");
            String refused = "[alice] " + PREFIX + "/pvp is disabled in this world. PvP is always enabled here.";
            assertEquals(List.of(refused), server.run("cmd alice pvp"));
            assertEquals(List.of(refused), server.run("cmd alice pvp on"));
            assertEquals(List.of(refused), server.run("cmd alice pvp status"));
            assertTrue(pvp(server, "alice"));
            // The 2.0 hit takes alice from 20 health to 18.0.
            assertEquals(List.of("[server] bob hit alice for 2.0 (health 18.0)"), server.run("attack bob alice"));
            // the stored state is untouched and counts again outside
            server.run("tp alice world 0 64 0");
            assertFalse(pvp(server, "alice"));
        }
    }
}
