/*
 * Builds and opens a paged, filterable selection menu of worlds from WorldSelectionEntries, and
 * recognizes those menus from an inventory's holder. Worlds in the toggle service's disabled set
 * are shown as DISABLED, and the rest are shown as neutral. Unlike the region browser, it sets no
 * title of its own. It identifies its menus only by the request's worldSelection flag.
 */
package me.norrerio.foPvPToggle.gui;

import java.util.List;
import java.util.Set;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.libs.core.gui.GuiButtonConfig;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionHolder;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionMenus;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionRequest;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionState;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelections;
import me.norrerio.foPvPToggle.libs.core.selector.WorldSelectionEntries;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class WorldBrowserGui {
    public void open(Player player, FoPvPToggle plugin, int page, String search) {
        TriStateSelectionMenus.open(player, request(plugin, page, search));
    }

    public boolean isBrowser(Inventory inventory) {
        return holder(inventory) != null;
    }

    public TriStateSelectionHolder holder(Inventory inventory) {
        // Any TriStateSelectionHolder whose request has worldSelection set counts as this browser,
        // whatever its title. Every other inventory yields null.
        if (inventory.getHolder() instanceof TriStateSelectionHolder holder && holder.request().worldSelection()) {
            return holder;
        }
        return null;
    }

    private TriStateSelectionRequest request(FoPvPToggle plugin, int page, String search) {
        Set<String> disabledWorlds = plugin.toggleService().disabledWorldNames();
        return TriStateSelectionRequest.builder()
                .worldSelection()
                .entries(WorldSelectionEntries.loadedAndConfigured(plugin, disabledWorlds))
                .states(TriStateSelections.fromEnabledDisabled(Set.of(), disabledWorlds))
                .cycleOrder(List.of(TriStateSelectionState.NEUTRAL, TriStateSelectionState.DISABLED))
                .page(page)
                .filter(search)
                .buttons(GuiButtonConfig.defaults())
                .disabledLabel("/pvp disabled")
                .neutralLabel("/pvp active")
                .clickHint("Click to toggle /pvp availability in this world.")
                .emptyTitle("No Worlds Found")
                .emptyLore(List.of("#ffffffNo loaded or configured worlds found."))
                .build();
    }
}
