/*
 * Renders a paged, searchable 54-slot material picker and maps clicks on it back to actions.
 * buildInventory fills in default materials, filters and sorts them, clamps the requested page,
 * and stores the clamped settings, the last page index and each slot's material in a PickerHolder.
 * resolveClick later reads only that holder, so navigation and selection follow what was actually
 * drawn. Navigation results carry target settings for the next page or cleared search, which the
 * caller can rebuild the menu with.
 */
package me.norrerio.foPvPToggle.libs.core.materials;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.norrerio.foPvPToggle.libs.core.editor.EditorItemFactory;
import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;
import me.norrerio.foPvPToggle.libs.core.text.ColorText;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class MaterialPickerMenu {

    /**
     * Twenty-one slots in three rows of seven, each row inset by one column from the edges of the
     * chest.
     */
    private static final List<Integer> materialSlots = List.of(
            10,
            11,
            12,
            13,
            14,
            15,
            16,
            19,
            20,
            21,
            22,
            23,
            24,
            25,
            28,
            29,
            30,
            31,
            32,
            33,
            34
    );

    private static final int previousSlot = 45;
    private static final int nextSlot = 53;
    private static final int searchSlot = 47;
    private static final int backSlot = 49;
    private static final int clearSearchSlot = 51;

    private MaterialPickerMenu() {
    }

    public static void openMenu(Player player, MaterialPickerSettings settings) {
        player.openInventory(buildInventory(settings));
    }

    public static Inventory buildInventory(MaterialPickerSettings settings) {
        MaterialPickerSettings preparedSettings = settings.withDefaultMaterials();
        List<Material> filteredMaterials = filteredMaterials(preparedSettings);
        // With 45 materials and 21 slots, lastPageIndex gives (45 - 1) / 21 = 2, so pages 0 to 2
        // exist.
        int maxPage = lastPageIndex(filteredMaterials.size(), materialSlots.size());
        // A page past the end is pulled back to the last one, so page 5 becomes 2 in that example;
        // the holder keeps this clamped value.
        int currentPage = Math.max(0, Math.min(preparedSettings.page(), maxPage));
        MaterialPickerSettings pageSettings = preparedSettings.withPage(currentPage);
        PickerHolder holder = new PickerHolder(pageSettings, maxPage);
        Inventory inventory = Bukkit.createInventory(holder, 54, GuiTitles.format(pageSettings.title()));

        fillBackground(inventory);

        // Page 1 starts at index 21; the loop stops early when the list runs out, leaving the
        // remaining slots as filler.
        int startIndex = currentPage * materialSlots.size();
        for (int index = 0; index < materialSlots.size(); index++) {
            int materialIndex = startIndex + index;
            if (materialIndex >= filteredMaterials.size()) {
                break;
            }

            Material material = filteredMaterials.get(materialIndex);
            int slot = materialSlots.get(index);
            holder.putMaterial(slot, material);
            inventory.setItem(slot, buildItem(material, pageSettings));
        }

        // Slot 22 is one of the material slots, and it holds the notice only when no material was
        // placed there, so a click on it resolves to no material.
        if (filteredMaterials.isEmpty()) {
            inventory.setItem(
                    22,
                    EditorItemFactory.item(
                            Material.PAPER,
                            "#a7b8b0No Materials",
                            List.of("#ffffffNo materials match this filter.")
                    )
            );
        }

        // Each control button is drawn only under the same condition resolveClick tests, so a
        // click on a hidden button falls through to the material lookup and finds nothing.
        if (currentPage > 0) {
            inventory.setItem(previousSlot, pageSettings.buttons().previousPage(currentPage, maxPage));
        }
        if (currentPage < maxPage) {
            inventory.setItem(nextSlot, pageSettings.buttons().nextPage(currentPage, maxPage));
        }
        if (pageSettings.showBack()) {
            inventory.setItem(backSlot, pageSettings.buttons().back());
        }
        if (pageSettings.showSearch()) {
            inventory.setItem(searchSlot, pageSettings.buttons().search(pageSettings.filter()));
        }
        if (pageSettings.showSearch() && !pageSettings.filter().isBlank()) {
            inventory.setItem(clearSearchSlot, pageSettings.buttons().clearSearch("materials"));
        }

        return inventory;
    }

    public static ClickResult resolveClick(int slot, PickerHolder holder) {
        MaterialPickerSettings settings = holder.getSettings();

        if (slot == previousSlot && settings.page() > 0) {
            MaterialPickerSettings target = settings.withPage(settings.page() - 1);
            return ClickResult.withTarget(PickerAction.PREVIOUS_PAGE, settings, target);
        }
        if (slot == nextSlot && settings.page() < holder.maxPage()) {
            MaterialPickerSettings target = settings.withPage(settings.page() + 1);
            return ClickResult.withTarget(PickerAction.NEXT_PAGE, settings, target);
        }
        if (settings.showBack() && slot == backSlot) {
            return ClickResult.of(PickerAction.BACK, settings);
        }
        if (settings.showSearch() && slot == searchSlot) {
            return ClickResult.of(PickerAction.SEARCH, settings);
        }
        if (settings.showSearch() && slot == clearSearchSlot && !settings.filter().isBlank()) {
            // Clearing the search also goes back to page 0.
            MaterialPickerSettings target = settings.withPage(0).withFilter("");
            return ClickResult.withTarget(PickerAction.CLEAR_SEARCH, settings, target);
        }

        Material material = holder.getMaterial(slot);
        if (material == null) {
            return ClickResult.none(settings);
        }

        // Only SINGLE_SELECT yields SELECT; MULTI_TOGGLE and DISABLED_TOGGLE both yield TOGGLE.
        PickerAction action = settings.selectionMode() == SelectionMode.SINGLE_SELECT
                ? PickerAction.SELECT
                : PickerAction.TOGGLE;
        return ClickResult.forMaterial(action, material, settings);
    }

    public static List<Material> filteredMaterials(MaterialPickerSettings settings) {
        // A material passes when the filter is blank or the normalized filter appears in its enum
        // name or in MaterialLookup.upperDisplayName(material); the ones that pass are sorted by
        // display name.
        String filter = MaterialLookup.normalizeKey(settings.filter());
        return settings.materials().stream()
                .filter(material -> filter.isBlank() || material.name().contains(filter)
                        || MaterialLookup.upperDisplayName(material).contains(filter))
                .sorted(Comparator.comparing(MaterialLookup::displayName))
                .toList();
    }

    private static ItemStack buildItem(Material material, MaterialPickerSettings settings) {
        boolean selected = settings.isSelected(material);
        Material itemMaterial = MaterialLookup.toItemMaterial(material);
        // The name color and the state label both depend on the mode and on whether the material
        // is in the selected set.
        String headerColor = settings.selectionMode().colorFor(selected);

        List<String> lore = new ArrayList<>();
        lore.add("#ffffffState: " + settings.selectionMode().stateLabel(selected));
        lore.add("");
        lore.add("#ffffff" + settings.selectionMode().clickHint());

        // Custom lore from the settings function is appended after a blank separator line, and
        // only when it returned something non-empty.
        List<String> customLore = settings.loreFunction().apply(material);
        if (customLore != null && !customLore.isEmpty()) {
            lore.add("");
            lore.addAll(customLore);
        }

        ItemStack item = new ItemStack(itemMaterial);
        ItemMeta meta = item.getItemMeta();
        // Items whose meta is null keep their default name and no lore.
        if (meta != null) {
            meta.setDisplayName(ColorText.colorize(headerColor + MaterialLookup.displayName(material)));
            meta.setLore(ColorText.colorizeAll(lore));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }

        return item;
    }

    private static void fillBackground(Inventory inventory) {
        ItemStack filler = EditorItemFactory.filler();

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
    }

    private static int lastPageIndex(int materials, int slots) {
        // Zero materials or slots give 0, so an empty list still has a single page.
        return slots <= 0 || materials <= 0 ? 0 : (materials - 1) / slots;
    }
}
