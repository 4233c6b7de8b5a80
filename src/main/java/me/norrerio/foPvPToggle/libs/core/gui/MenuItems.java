/*
 * Builds the shared Back button as an oak door with one lore line. GuiButtonConfig.back returns
 * this same item.
 */
package me.norrerio.foPvPToggle.libs.core.gui;

import java.util.List;

import me.norrerio.foPvPToggle.libs.core.editor.EditorItemFactory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Shared menu items.
 */
public final class MenuItems {

    private MenuItems() {
    }

    public static ItemStack back() {
        return EditorItemFactory.item(Material.OAK_DOOR, "#ff5d73Back", List.of("#ffffffReturn to the previous menu."));
    }
}
