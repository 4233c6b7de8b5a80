package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.PREFIX;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static me.norrerio.foPvPToggle.CoreTestSupport.targetOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PvP and PvE protection in combat and mob targeting (jobs 5 and 6). */
class CombatTest {
    private static final String BLOCKED = PREFIX + "Damage blocked because /pvp is disabled.";

    @Test
    void playerDamageIsCancelledWhenEitherSideHasPvpOff(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice", "join bob");
            assertEquals(List.of("[server] alice hit bob for 2.0 (health 18.0)"), server.run("attack alice bob"));
            server.run("cmd alice pvp off");
            assertEquals(List.of("[bob] " + BLOCKED, "[server] bob hit alice for 2.0 (cancelled)"), server.run("attack bob alice"));
            assertEquals(List.of("[alice] " + BLOCKED, "[server] alice hit bob for 2.0 (cancelled)"), server.run("attack alice bob"));
            assertEquals(List.of("[bob] " + BLOCKED, "[server] bob shot alice for 3.0 (cancelled)"), server.run("shoot bob alice"));
            // an own arrow is no PvP
            assertEquals(List.of("[server] alice shot alice for 3.0 (health 17.0)"), server.run("shoot alice alice"));
        }
    }

    @Test
    void pveProtectionBlocksMobsBothWaysAndReleasesTargetsInRange(@TempDir Path folder) {
        try (TestServer server = start(folder, "config.yml", "pve-protection:\n  enabled: true\n  clear-target-range: 20\n")) {
            server.run("join alice", "join bob", "spawn zombie world 10 64 10", "spawn zombie world 40 64 0",
                    "target zombie-1 alice", "target zombie-2 alice");
            assertEquals("alice", targetOf(server, "zombie-1").getName());
            server.run("cmd alice pvp off");
            assertNull(targetOf(server, "zombie-1"));
            assertEquals("alice", targetOf(server, "zombie-2").getName());
            assertEquals(List.of("[server] zombie-1 hit alice for 2.0 (cancelled)"), server.run("attack zombie-1 alice"));
            assertEquals(List.of("[server] alice hit zombie-1 for 2.0 (cancelled)"), server.run("attack alice zombie-1"));
            assertEquals(List.of("[server] zombie-1 targets alice (cancelled)"), server.run("target zombie-1 alice"));
            assertEquals(List.of("[server] zombie-1 hit bob for 2.0 (health 18.0)"), server.run("attack zombie-1 bob"));
        }
    }

    @Test
    void withPveProtectionOffMobsIgnorePvpState(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice", "spawn zombie world 3 64 3", "target zombie-1 alice");
            assertEquals(List.of("[alice] " + PREFIX + "PvP disabled."), server.run("cmd alice pvp off"));
            assertEquals("alice", targetOf(server, "zombie-1").getName());
            assertEquals(List.of("[server] zombie-1 hit alice for 2.0 (health 18.0)"), server.run("attack zombie-1 alice"));
            assertEquals(List.of("[server] alice hit zombie-1 for 2.0 (health 18.0)"), server.run("attack alice zombie-1"));
            assertEquals(List.of("[server] zombie-1 targets alice"), server.run("target zombie-1 alice"));
            assertEquals(List.of("[alice] " + PREFIX + "PvP status: disabled"), server.run("cmd alice pvp status"));
        }
    }
}
