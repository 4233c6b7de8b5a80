/*
 * Builds the navigation and search buttons for paged menus from fixed materials and
 * colour-prefixed text. defaults() returns one shared instance that holds no per-menu state.
 */
package me.norrerio.foPvPToggle.libs.core.gui;

import java.util.ArrayList;
import java.util.List;

import me.norrerio.foPvPToggle.libs.core.editor.EditorItemFactory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Navigation buttons of paged menus. Pages are zero-based and shown one-based.
 */
public final class GuiButtonConfig {

    private static final GuiButtonConfig DEFAULTS = new GuiButtonConfig();

    private GuiButtonConfig() {
    }

    public static GuiButtonConfig defaults() {
        return DEFAULTS;
    }

    public ItemStack previousPage(int page, int maxPage) {
        // The current zero-based page already equals the previous page shown one-based, so page 2
        // with maxPage 4 reads "Go to page 2 of 5".
        return EditorItemFactory.item(Material.ARROW, "#03fc88Previous Page", List.of("#ffffffGo to page " + page + " of " + (maxPage + 1) + "."));
    }

    public ItemStack nextPage(int page, int maxPage) {
        // The next page is page + 1 zero-based, shown one-based as page + 2: page 0 with maxPage 3
        // reads "Go to page 2 of 4".
        return EditorItemFactory.item(Material.ARROW, "#03fc88Next Page", List.of("#ffffffGo to page " + (page + 2) + " of " + (maxPage + 1) + "."));
    }

    public ItemStack back() {
        return MenuItems.back();
    }

    public ItemStack search(String filter) {
        List<String> lore = new ArrayList<>();
        // A null or blank filter adds no Current line, leaving only the click hint.
        if (filter != null && !filter.isBlank()) {
            lore.add("#ffffffCurrent: #03fc88" + filter);
        }
        lore.add("#ffffffClick to search.");
        return EditorItemFactory.item(Material.COMPASS, "#03fc88Search", lore);
    }

    public ItemStack clearSearch(String what) {
        return EditorItemFactory.item(Material.BARRIER, "#ff5d73Clear Search", List.of("#ffffffShow all " + what + " again."));
    }
}
