/*
 * Checks the admin editor menu by clicking slots on the test server and reading the printed
 * inventory lines. The layout comes from defaults or from guis/editor.yml, and item lore shows
 * current settings. A click saves the setting to config.yml, applies it and reopens the menu. The
 * console and players without admin rights are refused, and no click or drag can move an item.
 */
package me.norrerio.foPvPToggle.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EditorGuiTest extends GuiTestSupport {

    /**
     * Without guis/editor.yml the fallback 27-slot layout is used: settings sit in slots 11 to 16
     * and glass panes fill the border. Each lore line reflects the config given here.
     */
    @Test
    void editorShowsCurrentSettingsWithFallbackLayoutAndRefusesTheConsole() throws Exception {
        List<String> lines = openEditor("config.yml", """
                default-pvp-enabled: false
                pvp-override:
                  enabled: true
                disabled-worlds:
                  names: [nether]
                worldguard:
                  forced-pvp-regions:
                    names: [arena, spawn]
                """);
        assertHas(lines,
                "[admin] inventory \"ꜰᴏᴘᴠᴘᴛᴏɢɢʟᴇ ᴇᴅɪᴛᴏʀ\" (27 slots)",
                "  0: Gray Stained Glass Pane",
                "  11: Default PvP | Current: disabled | New players start with this state. | Click to toggle.",
                "  12: Admin PvP Override | Current: enabled | Forces PvP on for everyone. | Blocks /pvp abuse during events. | Click to toggle.",
                "  13: FoBoss Protection | Current: enabled | Stops FoBoss targeting and damaging | players with /pvp disabled. | Click to toggle.",
                "  14: Forced PvP Regions | Configured: 2 | WorldGuard regions that force PvP on. | Click to manage.",
                "  15: PvE Protection | Current: disabled | Blocks mob damage both ways | while /pvp is disabled. | Click to toggle.",
                "  26: Gray Stained Glass Pane",
                "[admin] FoPvPToggle » Editor opened.");
        // The world button is matched by slot and counts: nether, disabled in config, against the
        // loaded default world, enabled.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("  16: ") && line.contains("Enabled: 1 | Disabled: 1")), String.join("\n", lines));

        lines = run("console fopvptoggleadmin editor");
        assertHas(lines, "[console] FoPvPToggle » This command is in-game only.");
    }

    /**
     * An editor.yml sets the title, with its color code stripped, the row count, and one item's
     * slot and material. Nine rows still give 54 slots, so the size is capped at six rows.
     */
    @Test
    void editorTakesTitleSizeAndSlotsFromGuisEditorYml() throws Exception {
        List<String> lines = openEditor("guis/editor.yml", """
                title: "&cPvP Admin"
                rows: 9
                items:
                  pvp-override:
                    slot: 40
                    material: BLAZE_ROD
                """);
        // Slot 12 no longer holds the override, so a filler pane takes its place.
        assertHas(lines, "[admin] inventory \"PvP Admin\" (54 slots)",
                "  40: Admin PvP Override | Current: disabled | Forces PvP on for everyone. | Blocks /pvp abuse during events. | Click to toggle.",
                "  12: Gray Stained Glass Pane");

        // The click is matched to the override through its configured slot 40, not the default 12.
        lines = run("click admin 40");
        assertHas(lines, "[admin] FoPvPToggle » Saved pvp-override.enabled: enabled");
        assertTrue(config().getBoolean("pvp-override.enabled"));
    }

    /**
     * Toggles 11, 12, 13 and 15 each save their key and print it. The override applies at once, as
     * the refused /pvp off shows.
     */
    @Test
    void clickingEachToggleSavesItAppliesItAndReopensTheEditor() throws Exception {
        openEditor();
        List<String> lines = run("click admin 12");
        assertHas(lines, "[admin] FoPvPToggle » Saved pvp-override.enabled: enabled",
                "  12: Admin PvP Override | Current: enabled | Forces PvP on for everyone. | Blocks /pvp abuse during events. | Click to toggle.");
        assertHas(run("cmd admin pvp off"), "[admin] FoPvPToggle » You cannot disable /pvp while admin event override is enabled.");

        // Each click flips that setting's default: default PvP and FoBoss protection start on, PvE
        // protection starts off.
        assertHas(run("click admin 11"), "[admin] FoPvPToggle » Saved default-pvp-enabled: disabled");
        assertHas(run("click admin 13"), "[admin] FoPvPToggle » Saved foboss-protection.enabled: disabled");
        assertHas(run("click admin 15"), "[admin] FoPvPToggle » Saved pve-protection.enabled: enabled",
                "  15: PvE Protection | Current: enabled | Blocks mob damage both ways | while /pvp is disabled. | Click to toggle.");
        YamlConfiguration config = config();
        assertTrue(config.getBoolean("pvp-override.enabled"));
        assertFalse(config.getBoolean("default-pvp-enabled"));
        assertFalse(config.getBoolean("foboss-protection.enabled"));
        assertTrue(config.getBoolean("pve-protection.enabled"));
    }

    /**
     * Permission is checked on each click, not only when the menu opens. After deop the click is
     * refused, the menu closes and nothing is saved.
     */
    @Test
    void playerWithoutAdminPermissionIsRefusedAndTheMenuCloses() throws Exception {
        openEditor();
        List<String> lines = run("deop admin", "click admin 12");
        assertHas(lines, "[admin] FoPvPToggle » You do not have permission.", "[admin] inventory closed", "[server] admin clicked 12 (cancelled)");
        assertFalse(config().getBoolean("pvp-override.enabled"));
    }

    /**
     * Every click or drag is cancelled, whether on a menu slot (0) or on slots past the 27-slot
     * menu (40, 30, 31). The diamonds held on the cursor must stay there.
     */
    @Test
    void clicksAndDragsNeverMoveItemsInTheMenus() throws Exception {
        // Started without openEditor so the diamonds can be picked up before the menu opens.
        start(new standin.server.StandinServer.Options());
        // Picked up before the menu opens, so the diamonds stay on the cursor.
        run("join admin", "op admin", "give admin diamond 2", "click admin 36", "cmd admin fopvptoggleadmin editor");
        List<String> lines = run("click admin 0", "click admin 40", "drag admin 30 31", "inv admin");
        assertHas(lines, "[server] admin clicked 0 (cancelled)", "[server] admin clicked 40 (cancelled)",
                "[server] admin dragged over 30, 31 (cancelled)", "  0: Gray Stained Glass Pane", "  cursor: Diamond x2");

        // Slot 16 opens the 54-slot world browser, where a drag over slot 60 is cancelled too and
        // the diamonds stay on the cursor.
        lines = run("click admin 16", "drag admin 60", "inv admin");
        assertHas(lines, "[server] admin dragged over 60 (cancelled)", "  cursor: Diamond x2");
    }
}
