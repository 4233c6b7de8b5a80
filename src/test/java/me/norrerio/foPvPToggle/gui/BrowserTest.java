/*
 * Drives the admin editor's region browser and world browser by clicking inventory slots on the
 * test server. Each printed item line reads "slot: name | lore lines". Clicking an entry toggles
 * that name in config.yml and redraws the same page. A search term typed in chat filters the list,
 * and a cancel word keeps the previous term. Openers, runners, assertions and config reading come
 * from GuiTestSupport.
 */
package me.norrerio.foPvPToggle.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.server.StandinServer;

class BrowserTest extends GuiTestSupport {

    /**
     * Header lines printed when the region browser (27 slots) or the world browser (54 slots)
     * opens.
     */
    private static final String REGIONS = "[admin] inventory \"ꜰᴏʀᴄᴇᴅ ᴘᴠᴘ ʀᴇɢɪᴏɴꜱ\" (27 slots)";
    private static final String WORLDS = "[admin] inventory \"ᴡᴏʀʟᴅ ꜱᴇʟᴇᴄᴛɪᴏɴ\" (54 slots)";

    /**
     * Reads a name list back from the saved config.yml, in stored order.
     */
    private List<String> names(String key) {
        return config().getStringList(key);
    }

    /**
     * Slot 14 of the editor opens the region browser, which lists regions of every world from slot
     * 10 on.
     */
    @Test
    void regionBrowserListsRegionsOfAllWorldsAndTogglesForcedPvp() throws Exception {
        openEditor();
        // A second world holds the spawn region, so the list must cover both worlds.
        run("world nether", "region world arena 0 0 0 9 9 9", "region nether spawn 0 0 0 9 9 9");
        List<String> lines = run("click admin 14");
        assertHas(lines, REGIONS, "[admin] FoPvPToggle » Region browser opened.",
                "  10: arena | Current: normal |  | Click to toggle forced PvP.",
                "  11: spawn | Current: normal |  | Click to toggle forced PvP.");

        // Each click toggles the entry and redraws it, so its lore changes between "normal" and
        // "forced on".
        assertHas(run("click admin 11"), "[admin] FoPvPToggle » Added forced PvP region: spawn",
                "  11: spawn | Current: forced on |  | Click to toggle forced PvP.");
        assertHas(run("click admin 10"), "[admin] FoPvPToggle » Added forced PvP region: arena");
        // Spawn was added before arena, yet the stored list is [arena, spawn], so names are kept
        // in sorted order.
        assertEquals(List.of("arena", "spawn"), names("worldguard.forced-pvp-regions.names"));
        assertHas(run("click admin 11"), "[admin] FoPvPToggle » Removed forced PvP region: spawn",
                "  11: spawn | Current: normal |  | Click to toggle forced PvP.");
        assertEquals(List.of("arena"), names("worldguard.forced-pvp-regions.names"));

        // Slot 22 returns to the editor, whose region button now counts one configured name.
        assertHas(run("click admin 22"), "  14: Forced PvP Regions | Configured: 1 | WorldGuard regions that force PvP on. | Click to manage.");
    }

    @Test
    void withoutWorldGuardTheAdminIsWarnedAndTheBrowserSaysUnavailable() throws Exception {
        start(new StandinServer.Options().worldGuard(false));
        List<String> lines = run("join admin", "op admin", "cmd admin fopvptoggleadmin editor", "click admin 14");
        assertHas(lines, "[admin] FoPvPToggle » WorldGuard is not installed or not enabled.", REGIONS,
                "  13: WorldGuard Unavailable | Install and enable WorldGuard | to browse region names.",
                "[admin] FoPvPToggle » Region browser opened.");
    }

    /**
     * Thirty regions do not fit on one page. Page 1 shows 28 entries in slots 10 to 43, r29 and
     * r30 move to page 2, and Next sits at 53 and Previous at 45.
     */
    @Test
    void regionBrowserPagesAndAToggleKeepsThePage() throws Exception {
        openEditor();
        List<String> regions = new ArrayList<>();
        // The two-digit numbers (r01 to r30) make the names sort in numeric order.
        for (int i = 1; i <= 30; i++) {
            regions.add(String.format("region world r%02d 0 0 0 9 9 9", i));
        }
        run(regions.toArray(String[]::new));
        List<String> lines = run("click admin 14");
        assertHas(lines, "  10: r01 | Current: normal |  | Click to toggle forced PvP.",
                "  43: r28 | Current: normal |  | Click to toggle forced PvP.",
                "  53: Next Page | Go to page 2 of 2.");
        assertLacks(lines, "r29");

        lines = run("click admin 53");
        assertHas(lines, "  10: r29 | Current: normal |  | Click to toggle forced PvP.", "  45: Previous Page | Go to page 1 of 2.");
        assertLacks(lines, "r01");
        // Slot 11 on page 2 is r30; after the toggle the redrawn browser must stay on page 2.
        assertHas(run("click admin 11"), "[admin] FoPvPToggle » Added forced PvP region: r30",
                "  11: r30 | Current: forced on |  | Click to toggle forced PvP.");
        assertEquals(List.of("r30"), names("worldguard.forced-pvp-regions.names"));

        assertHas(run("click admin 45"), "  10: r01 | Current: normal |  | Click to toggle forced PvP.");
    }

    /**
     * A world named only in config is listed beside the loaded one, its name lower-cased and
     * marked as not loaded. Toggling a loaded world adds it to or removes it from
     * disabled-worlds.names, and /pvp follows at once.
     */
    @Test
    void worldBrowserListsLoadedAndConfiguredWorldsAndTogglesPvpCommand() throws Exception {
        openEditor("config.yml", "disabled-worlds:\n  names: [Legacy]\n");
        List<String> lines = run("click admin 16");
        assertHas(lines, WORLDS, "[admin] FoPvPToggle » World selector opened.",
                "  10: legacy | Current: /pvp disabled |  | Click to toggle /pvp availability in this world. |  | Configured but not loaded.",
                "  11: world | Current: /pvp active |  | Click to toggle /pvp availability in this world. |  | Loaded world.");

        assertHas(run("click admin 11"), "[admin] FoPvPToggle » Added disabled world: world",
                "  11: world | Current: /pvp disabled |  | Click to toggle /pvp availability in this world. |  | Loaded world.");
        assertEquals(List.of("legacy", "world"), names("disabled-worlds.names"));
        // Admin stands in "world", so the new entry immediately refuses /pvp for him.
        assertHas(run("cmd admin pvp off"), "[admin] FoPvPToggle » /pvp is disabled in this world. PvP is always enabled here.");

        assertHas(run("click admin 11"), "[admin] FoPvPToggle » Removed disabled world: world");
        assertEquals(List.of("legacy"), names("disabled-worlds.names"));
        assertHas(run("cmd admin pvp off"), "[admin] FoPvPToggle » PvP disabled.");

        // Slot 49 returns to the editor; the world button must appear once, with world enabled and
        // legacy disabled.
        lines = run("click admin 49");
        assertEquals(1, lines.stream().filter(line -> line.startsWith("  16: ") && line.contains("Enabled: 1 | Disabled: 1")).count(), String.join("\n", lines));
    }

    /**
     * The search button closes the inventory and asks for a term in chat. The answer is taken from
     * chat as a cancelled message and applied as a filter.
     */
    @Test
    void searchTermTypedInChatFiltersTheRegionBrowser() throws Exception {
        openEditor();
        run("region world arena 0 0 0 9 9 9", "region world arena2 0 0 0 9 9 9", "region world spawn 0 0 0 9 9 9", "click admin 14");
        List<String> lines = run("click admin 20");
        assertHas(lines, "[admin] inventory closed", "[admin] Enter a region search term. Search Example: spawn",
                "[admin] Type your answer in chat, or cancel to cancel.");

        // The lines of both actions are checked together, so the filtered browser may appear after
        // the wait.
        lines = run("chat admin are", "wait 2");
        assertHas(lines, "[server] chat from admin (cancelled)", "[admin] FoPvPToggle » Region search applied: are",
                "  10: arena | Current: normal |  | Click to toggle forced PvP.",
                "  11: arena2 | Current: normal |  | Click to toggle forced PvP.",
                "  20: Search | Current: are | Click to search.");
        assertLacks(lines, "spawn");
        // The typed term never shows up as a chat line in admin's own messages.
        assertLacks(server.player("admin").messages(), "<admin> are");
    }

    /**
     * In the world browser, Search is slot 47 and Clear Search is slot 51. A cancel word, matched
     * in any case, reopens the browser with the earlier term "wor" still applied. Clearing shows
     * every world again and removes the Clear button.
     */
    @Test
    void cancelWordKeepsTheBrowserAsItWasAndClearSearchShowsAll() throws Exception {
        openEditor();
        run("world nether", "click admin 16", "click admin 47", "chat admin wor", "wait 2");
        run("click admin 47");
        List<String> lines = run("chat admin Cancel", "wait 2");
        assertHas(lines, "[admin] FoPvPToggle » Input cancelled.", WORLDS,
                "  10: world | Current: /pvp active |  | Click to toggle /pvp availability in this world. |  | Loaded world.",
                "  47: Search | Current: wor | Click to search.", "  51: Clear Search | Show all worlds again.");
        assertLacks(lines, "nether");
        assertLacks(lines, "search applied");

        lines = run("click admin 51");
        assertHas(lines, "[admin] FoPvPToggle » World search cleared.", "  47: Search | Click to search.",
                "  10: nether | Current: /pvp active |  | Click to toggle /pvp availability in this world. |  | Loaded world.");
        assertLacks(lines, "Clear Search");
    }
}
