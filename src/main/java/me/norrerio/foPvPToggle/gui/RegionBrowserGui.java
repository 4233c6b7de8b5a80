/*
 * Builds and opens a paged, filterable selection menu over region names from the plugin's region
 * lookup service, and recognizes those menus again from an inventory. Regions whose names are in
 * the toggle service's forced PvP set are shown as ENABLED, and the rest are shown as neutral.
 * open() turns a page number and search text into a request. holder() identifies these menus by a
 * non-world request whose title equals TITLE, which lets inventory event handlers route clicks
 * back to this browser.
 */
package me.norrerio.foPvPToggle.gui;

import java.util.List;
import java.util.Set;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.libs.core.gui.GuiButtonConfig;
import me.norrerio.foPvPToggle.libs.core.selector.StringSelectionEntries;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionHolder;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionMenus;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionRequest;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionState;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelections;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class RegionBrowserGui {
    /**
     * This title is also the menu's identity: holder() matches inventories by this exact string,
     * so changing it changes which open menus are recognized.
     */
    private static final String TITLE = "Forced PvP Regions";

    public void open(Player player, FoPvPToggle plugin, int page, String search) {
        TriStateSelectionMenus.open(player, request(plugin, page, search));
    }

    public boolean isBrowser(Inventory inventory) {
        return holder(inventory) != null;
    }

    public TriStateSelectionHolder holder(Inventory inventory) {
        // All three checks are required. The world browser uses the same holder type with
        // worldSelection set, so the flag and the title keep the two menus apart. Any other
        // inventory yields null.
        if (inventory.getHolder() instanceof TriStateSelectionHolder holder
                && !holder.request().worldSelection()
                && TITLE.equals(holder.request().title())) {
            return holder;
        }
        return null;
    }

    private TriStateSelectionRequest request(FoPvPToggle plugin, int page, String search) {
        Set<String> forcedRegions = plugin.toggleService().forcedPvpRegionNames();
        boolean worldGuardAvailable = plugin.regionLookupService().available();
        // When the lookup service is unavailable, the list is empty and only the empty-state title
        // and lore below change.
        List<String> regionNames = worldGuardAvailable
                ? plugin.regionLookupService().regionNames()
                : List.of();

        return TriStateSelectionRequest.builder()
                .title(TITLE)
                .entries(StringSelectionEntries.fromKeys(regionNames, forcedRegions))
                .states(TriStateSelections.fromEnabledDisabled(forcedRegions, Set.of()))
                .cycleOrder(List.of(TriStateSelectionState.NEUTRAL, TriStateSelectionState.ENABLED))
                .page(page)
                .filter(search)
                .buttons(GuiButtonConfig.defaults())
                .enabledLabel("forced on")
                .neutralLabel("normal")
                .clickHint("Click to toggle forced PvP.")
                .emptyTitle(worldGuardAvailable ? "No Regions Found" : "WorldGuard Unavailable")
                .emptyLore(worldGuardAvailable
                        ? List.of("#ffffffCreate WorldGuard regions first.")
                        : List.of("#ffffffInstall and enable WorldGuard", "#ffffffto browse region names."))
                .build();
    }
}
