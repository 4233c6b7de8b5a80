/*
 * Collects items, slot names and slot actions for an editor chest menu and turns them into a
 * Bukkit inventory. Setters check the slot against the clamped row count and silently skip bad
 * input, returning the builder for chaining. The button helpers pair a fixed action word with a
 * factory item in one slot. build creates a fresh EditorHolder and fresh item clones each time, so
 * one builder can produce several independent inventories.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.norrerio.foPvPToggle.libs.core.gui.GuiLayout;
import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class EditorMenuBuilder {

    private final String editorId;
    private final String title;
    private final int rows;
    private final Map<Integer, ItemStack> items = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, String> actions = new HashMap<>();

    private ItemStack filler = EditorItemFactory.filler();
    private boolean fillEmpty = true;

    /**
     * A null or blank id becomes the default editor key and a null or blank title becomes
     * "Editor"; rows go through GuiLayout.clampRows before any slot check uses them.
     */
    private EditorMenuBuilder(String editorId, String title, int rows) {
        this.editorId = editorId == null || editorId.isBlank() ? EditorDefaults.defaultEditorKey : editorId;
        this.title = title == null || title.isBlank() ? "Editor" : title;
        this.rows = GuiLayout.clampRows(rows);
    }

    public static EditorMenuBuilder create(String editorId, String title, int rows) {
        return new EditorMenuBuilder(editorId, title, rows);
    }

    public EditorMenuBuilder setItem(int slot, ItemStack item) {
        if (GuiLayout.isValidSlot(rows, slot) && item != null) {
            // The item is cloned on the way in, so later changes to the caller's stack do not
            // reach the menu.
            items.put(slot, item.clone());
        }

        return this;
    }

    public EditorMenuBuilder setMaterialItem(int slot, Material material, String name, List<String> lore) {
        return setItem(slot, EditorItemFactory.item(material, name, lore));
    }

    public EditorMenuBuilder setToggleItem(int slot, String name, boolean enabled) {
        return setItem(slot, EditorItemFactory.toggle(name, enabled));
    }

    public EditorMenuBuilder setDyeToggle(int slot, String name, boolean enabled, List<String> lore) {
        return setItem(slot, EditorItemFactory.item(enabled ? Material.LIME_DYE : Material.RED_DYE, name, lore));
    }

    /**
     * For example addBackButton(49) stores action "back" and the back item at 49; if 49 is outside
     * the menu both calls are skipped.
     */
    public EditorMenuBuilder addBackButton(int slot) {
        return setSlotAction(slot, "back").setItem(slot, EditorItemFactory.back());
    }

    public EditorMenuBuilder addDefaultBackButton() {
        return addBackButton(GuiLayout.lastRowMiddle(rows));
    }

    @Deprecated
    public EditorMenuBuilder removeSlot(int slot) {
        if (GuiLayout.isValidSlot(rows, slot)) {
            actions.remove(slot);
            names.remove(slot);
            items.remove(slot);
        }

        return this;
    }

    public EditorMenuBuilder addConfirmButton(int slot) {
        return setSlotAction(slot, "confirm").setItem(slot, EditorItemFactory.confirm());
    }

    public EditorMenuBuilder addCancelButton(int slot) {
        return setSlotAction(slot, "cancel").setItem(slot, EditorItemFactory.cancel());
    }

    public EditorMenuBuilder addDeleteButton(int slot) {
        return setSlotAction(slot, "delete").setItem(slot, EditorItemFactory.delete());
    }

    public EditorMenuBuilder addWorldsButton(int slot) {
        return setSlotAction(slot, "worlds").setItem(slot, EditorItemFactory.worlds());
    }

    public EditorMenuBuilder addWorldsSelector(int slot, int enabledWorlds, int disabledWorlds, String summary) {
        return setSlotAction(slot, "worlds").setItem(slot, EditorItemFactory.worlds(enabledWorlds, disabledWorlds, summary));
    }

    /**
     * Values are trimmed first; a null or blank value is ignored and leaves any earlier entry for
     * that slot in place.
     */
    public EditorMenuBuilder setSlotName(int slot, String value) {
        String normalized = Objects.toString(value, "").trim();
        if (GuiLayout.isValidSlot(rows, slot) && !normalized.isBlank()) {
            names.put(slot, normalized);
        }

        return this;
    }

    public EditorMenuBuilder setSlotAction(int slot, String value) {
        String normalized = Objects.toString(value, "").trim();
        if (GuiLayout.isValidSlot(rows, slot) && !normalized.isBlank()) {
            actions.put(slot, normalized);
        }

        return this;
    }

    /**
     * A null filler turns off background filling even when fillEmpty is true.
     */
    public EditorMenuBuilder setFiller(ItemStack item) {
        this.filler = item == null ? null : item.clone();
        return this;
    }

    public EditorMenuBuilder setFillEmpty(boolean fillEmpty) {
        this.fillEmpty = fillEmpty;
        return this;
    }

    public Inventory build() {
        // Names and actions are copied into a new holder so later builder changes do not alter
        // menus already built.
        EditorHolder holder = new EditorHolder(editorId);
        names.forEach(holder::putName);
        actions.forEach(holder::putAction);

        Inventory inventory = Bukkit.createInventory(holder, GuiLayout.toSlotCount(rows), GuiTitles.format(title));

        // Filler goes into every slot first and the placed items overwrite it afterwards;
        // reversing the order would cover the items.
        if (fillEmpty && filler != null) {
            for (int i = 0; i < inventory.getSize(); i++) {
                inventory.setItem(i, filler.clone());
            }
        }

        items.forEach((slot, item) -> inventory.setItem(slot, item.clone()));
        return inventory;
    }

    /**
     * Builds a new inventory and shows it to the player, returning it so the caller can keep a
     * reference.
     */
    public Inventory open(Player player) {
        Inventory inventory = build();
        player.openInventory(inventory);
        return inventory;
    }

}
