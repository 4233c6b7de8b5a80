/*
 * Creates display items for editor menus. One general builder colourizes the name and lore and
 * hides all item flags. The ready-made filler, confirm, cancel, delete, world summary, toggle and
 * cycle items are all built through it.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.List;

import me.norrerio.foPvPToggle.libs.core.gui.MenuItems;
import me.norrerio.foPvPToggle.libs.core.text.ColorText;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class EditorItemFactory {
    /**
     * Cached once, because ItemFlag.values() returns a new array on every call.
     */
    private static final ItemFlag[] allItemFlags = ItemFlag.values();
    /**
     * Template built once when the class loads; filler() hands out clones, so callers cannot
     * change the shared stack.
     */
    private static final ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());

    private EditorItemFactory() {
    }

    public static ItemStack item(Material material, String name, List<String> lore) {
        // A null material becomes STONE, and a null lore becomes an empty list.
        ItemStack item = new ItemStack(material == null ? Material.STONE : material);
        ItemMeta meta = item.getItemMeta();
        // When the stack has no meta, it is returned as is, with no name or lore.
        if (meta != null) {
            meta.setDisplayName(ColorText.colorize(name));
            meta.setLore(ColorText.colorizeAll(lore == null ? List.of() : lore));
            meta.addItemFlags(allItemFlags);
            item.setItemMeta(meta);
        }
        return item;
    }

    public static ItemStack filler() {
        return filler.clone();
    }

    public static ItemStack back() {
        return MenuItems.back();
    }

    @Deprecated
    public static ItemStack close() {
        return filler();
    }

    public static ItemStack confirm() {
        return item(Material.LIME_WOOL, "#3ecf8eConfirm", List.of("#ffffffApply this action."));
    }

    public static ItemStack cancel() {
        return item(Material.RED_WOOL, "#ff5d73Cancel", List.of("#ffffffReturn without changes."));
    }

    public static ItemStack delete() {
        return item(Material.LAVA_BUCKET, "#ff5d73Delete", List.of("#ffffffOpen confirmation first."));
    }

    public static ItemStack worlds() {
        return worlds(0, 0, "Plugin default");
    }

    public static ItemStack worlds(int enabledCount, int disabledCount, String defaultWorld) {
        // A null or blank world is shown as "Plugin default"; any other value is trimmed.
        String world = defaultWorld == null || defaultWorld.isBlank() ? "Plugin default" : defaultWorld.trim();
        return item(Material.GRASS_BLOCK, "#03fc88\uD83C\uDF0E Worlds", List.of(
                "#ffffffEnabled: #3ecf8e" + Math.max(0, enabledCount),
                "#ffffffDisabled: #ff5d73" + Math.max(0, disabledCount),
                "#ffffffDefault: #03fc88" + world,
                "",
                "#ffffffClick to configure worlds."));
    }

    public static ItemStack toggle(String name, boolean enabled) {
        return item(enabled ? Material.LIME_DYE : Material.RED_DYE,
                (enabled ? "#3ecf8e" : "#ff5d73") + name,
                List.of("#ffffffCurrent: " + (enabled ? "#3ecf8eEnabled" : "#ff5d73Disabled")));
    }

    public static ItemStack cycle(String name, String value, List<CycleOption> options) {
        // The lore comes from CycleOptions.labels, which highlights the option matching value.
        return item(Material.COMPARATOR, "#03fc88" + name, CycleOptions.labels(value, options));
    }
}
