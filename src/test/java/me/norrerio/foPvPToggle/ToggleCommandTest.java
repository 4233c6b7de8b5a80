/*
 * Drives the player command through console actions on the test server and compares the printed
 * lines. PvP state is read back with the pvp helper. A player starts with PvP on, so the first
 * bare /pvp reports it disabled. Refusals are checked to leave the state unchanged. Tab completion
 * is read by parsing the single "tab:" line the server prints.
 */
package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.PREFIX;
import static me.norrerio.foPvPToggle.CoreTestSupport.pvp;
import static me.norrerio.foPvPToggle.CoreTestSupport.query;
import static me.norrerio.foPvPToggle.CoreTestSupport.reload;
import static me.norrerio.foPvPToggle.CoreTestSupport.restart;
import static me.norrerio.foPvPToggle.CoreTestSupport.setConfig;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /pvp: toggle, on/off words, status, refusals and tab completion (jobs 1 to 4). */
class ToggleCommandTest {
    /**
     * Replies to alice start with "[alice] " and the default PREFIX.
     */
    private static final String DISABLED = "[alice] " + PREFIX + "PvP disabled.";
    private static final String ENABLED = "[alice] " + PREFIX + "PvP enabled.";
    private static final String USAGE = "[alice] " + PREFIX + "Usage: /pvp [on|off|status]";

    @Test
    void bareToggleFlipsAndTheStateSurvivesARestart(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice");
            assertEquals(List.of(DISABLED), server.run("cmd alice pvp"));
            assertEquals(List.of(ENABLED), server.run("cmd alice pvp"));
            assertEquals(List.of(DISABLED), server.run("cmd alice pvp"));
            // restarted at once: the queued write must be flushed on disable
            restart(server);
            // Alice rejoins on the restarted server; her loaded state must be the last one set,
            // disabled.
            server.run("join alice");
            assertFalse(pvp(server, "alice"));
            assertEquals(List.of("[alice] " + PREFIX + "PvP status: disabled"), server.run("cmd alice pvp status"));
        }
    }

    /**
     * Arguments match in any case, "enable" and "disable" act like "on" and "off", and the
     * fopvptoggle label is handled like pvp.
     */
    @Test
    void onOffWordsAndAliasesSetTheState(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice");
            assertEquals(List.of(DISABLED), server.run("cmd alice pvp off"));
            // Setting a state that is already current still answers with the normal disabled
            // reply.
            assertEquals(List.of(DISABLED), server.run("cmd alice pvp OFF"));
            assertFalse(pvp(server, "alice"));
            assertEquals(List.of(ENABLED), server.run("cmd alice pvp enable"));
            assertTrue(pvp(server, "alice"));
            assertEquals(List.of(DISABLED), server.run("cmd alice fopvptoggle disable"));
            assertFalse(pvp(server, "alice"));
            assertEquals(List.of(ENABLED), server.run("cmd alice pvp on"));
            assertTrue(pvp(server, "alice"));
        }
    }

    /**
     * Extra arguments and unknown words get the usage line, worded with the label that was typed.
     * The console and a player without fopvptoggle.pvptoggle are refused before anything changes.
     */
    @Test
    void usageConsoleAndPermissionRefusalsChangeNothing(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice");
            assertEquals(List.of(USAGE), server.run("cmd alice pvp off now"));
            assertEquals(List.of(USAGE), server.run("cmd alice pvp maybe"));
            assertEquals(List.of("[alice] " + PREFIX + "Usage: /fopvptoggle [on|off|status]"),
                    server.run("cmd alice fopvptoggle maybe"));
            assertTrue(pvp(server, "alice"));
            assertEquals(List.of("[console] " + PREFIX + "This command is in-game only."), server.run("console pvp off"));
            // With this permission set to false, even a valid "off" is refused.
            server.run("perm alice fopvptoggle.pvptoggle false");
            assertEquals(List.of("[alice] " + PREFIX + "You do not have permission."), server.run("cmd alice pvp off"));
            assertTrue(pvp(server, "alice"));
        }
    }

    /**
     * With PvE protection on, a second line about it follows "off" and status. While PvP is on,
     * status prints only its own line.
     */
    @Test
    void statusShowsEnabledThenDisabledWithThePveLine(@TempDir Path folder) {
        try (TestServer server = start(folder, "config.yml", "pve-protection:\n  enabled: true\n")) {
            server.run("join alice");
            assertEquals(List.of("[alice] " + PREFIX + "PvP status: enabled"), server.run("cmd alice pvp status"));
            String pveLine = "[alice] " + PREFIX + "PvE protection is also active.";
            assertEquals(List.of(DISABLED, pveLine), server.run("cmd alice pvp off"));
            assertEquals(List.of("[alice] " + PREFIX + "PvP status: disabled", pveLine), server.run("cmd alice pvp status"));
        }
    }

    /**
     * While the admin override is on, every way of turning PvP off is refused and "on" gets its
     * own notice. Status names the override, and hits land even though alice's stored state is
     * off.
     */
    @Test
    void adminOverrideRefusesEveryChangeAndLetsDamageThrough(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice", "join bob", "cmd alice pvp off");
            // The override flag is changed in config and applied by the reload that follows.
            setConfig(server, "pvp-override.enabled", true);
            reload(server);
            String denied = "[alice] " + PREFIX + "You cannot disable /pvp while admin event override is enabled.";
            assertEquals(List.of(denied), server.run("cmd alice pvp off"));
            assertEquals(List.of(denied), server.run("cmd alice pvp"));
            assertEquals(List.of("[alice] " + PREFIX + "PvP is forced on by an admin event override."), server.run("cmd alice pvp on"));
            assertEquals(List.of("[alice] " + PREFIX + "PvP status: enabled (admin override active)"), server.run("cmd alice pvp status"));
            // The 2.0 hit takes alice from 20 to 18.0 health.
            assertEquals(List.of("[server] bob hit alice for 2.0 (health 18.0)"), server.run("attack bob alice"));
            assertTrue(pvp(server, "alice"));
            // The plugin's own isPvpOverrideEnabled must agree with the reloaded config.
            assertEquals(true, query(server, "isPvpOverrideEnabled"));
            // the stored state was kept and counts again once the override ends
            setConfig(server, "pvp-override.enabled", false);
            reload(server);
            assertFalse(pvp(server, "alice"));
        }
    }

    /**
     * Completion depends on the typed text, in any case, so "O" matches on and off. A finished
     * argument gets no completion. Admin subcommands are offered only to an op or the console, and
     * losing fopvptoggle.pvptoggle leaves /pvp with no completion.
     */
    @Test
    void tabCompletionFiltersByTypedTextAndPermission(@TempDir Path folder) {
        try (TestServer server = start(folder)) {
            server.run("join alice");
            assertEquals("on, off, status", tab(server, "alice", "pvp "));
            assertEquals("on, off", tab(server, "alice", "pvp O"));
            assertEquals("", tab(server, "alice", "pvp on "));
            // Alice is not op yet, so the admin command offers her nothing.
            assertEquals("", tab(server, "alice", "fopvptoggleadmin "));
            assertEquals("version, reload, editor", tab(server, "console", "fopvptoggleadmin "));
            server.run("op alice");
            assertEquals("reload", tab(server, "alice", "fopvptoggleadmin RE"));
            assertEquals("", tab(server, "alice", "fopvptoggleadmin reload "));
            server.run("perm alice fopvptoggle.pvptoggle false");
            assertEquals("", tab(server, "alice", "pvp "));
        }
    }

    /**
     * Sends "tab <who> <line>" and requires exactly one printed line starting "[who] tab:". It
     * returns the rest of that line trimmed: "[alice] tab: on, off" gives "on, off", and an empty
     * list gives "".
     */
    private static String tab(TestServer server, String who, String line) {
        List<String> lines = server.run("tab " + who + " " + line);
        String head = "[" + who + "] tab:";
        assertTrue(lines.size() == 1 && lines.get(0).startsWith(head), lines.toString());
        return lines.get(0).substring(head.length()).trim();
    }
}
