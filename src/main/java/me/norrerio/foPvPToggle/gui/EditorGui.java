/*
 * Builds and opens the admin editor chest menu from EditorConfig, first filling background slots
 * and then placing each button with its current value from the plugin config or toggle service.
 * Each open() creates a new inventory tagged with an EditorHolder, and isEditor() checks that tag
 * so the click listener can recognise the menu. The slot predicates compare clicks against the
 * configured slots, so the layout and click handling stay in step after a reload. Calling open()
 * again is how the shown state is refreshed after a change.
 */
package me.norrerio.foPvPToggle.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.libs.core.editor.EditorItemFactory;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.selector.WorldSelectionEntries;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class EditorGui {
	private final EditorConfig config;
	private final FoMessageService messages;

	public EditorGui(EditorConfig config, FoMessageService messages) {
		this.config = config;
		this.messages = messages;
	}

	public void open(Player player, FoPvPToggle plugin) {
		EditorHolder holder = new EditorHolder();
		// The holder must exist before createInventory, which takes it, and the result is handed
		// back so getInventory() returns this inventory.
		Inventory inventory = Bukkit.createInventory(holder, config.size(), messages.renderTemplate(config.title(), Map.of()));
		holder.setInventory(inventory);
		// Filling comes first so that buttons placed afterwards overwrite filler in any shared
		// slot.
		fill(inventory);
		// The fallbacks here (true, false, false, true) match those EditorListener uses when
		// toggling, so a missing key shows the same state the first click flips from.
		setItem(inventory, config.defaultPvp().slot(), buildToggleItem(config.defaultPvp(), plugin.getConfig().getBoolean("default-pvp-enabled", true)));
		setItem(inventory, config.pvpOverride().slot(), buildToggleItem(config.pvpOverride(), plugin.getConfig().getBoolean("pvp-override.enabled", false)));
		setItem(inventory, config.pveProtection().slot(), buildToggleItem(config.pveProtection(), plugin.getConfig().getBoolean("pve-protection.enabled", false)));
		setItem(inventory, config.foBossProtection().slot(), buildToggleItem(config.foBossProtection(), plugin.getConfig().getBoolean("foboss-protection.enabled", true)));
		// The region count goes in as the state string, which lore() puts in place of {count};
		// with 3 regions the line reads "Configured: 3".
		setItem(inventory, config.forcedPvpRegions().slot(), buildItem(config.forcedPvpRegions(), String.valueOf(plugin.toggleService().forcedPvpRegionNames().size())));
		Set<String> disabledWorlds = plugin.toggleService().disabledWorldNames();
		int disabledWorldCount = disabledWorlds.size();
		// Enabled worlds are the loaded-and-configured worlds minus the disabled ones, floored at
		// 0, e.g. 5 listed and 2 disabled gives 3; this button takes only its slot from the
		// config, and its look comes from EditorItemFactory.worlds.
		int enabledWorldCount = Math.max(0, WorldSelectionEntries.loadedAndConfigured(plugin, disabledWorlds).size() - disabledWorldCount);
		setItem(inventory, config.disabledWorlds().slot(), EditorItemFactory.worlds(enabledWorldCount, disabledWorldCount, "enabled"));
		player.openInventory(inventory);
	}

	private void fill(Inventory inventory) {
		List<Integer> fillerSlots = config.filler().slots();
		// With no filler slots configured, every slot gets the factory default pane and the
		// configured filler material and name are unused; otherwise only the listed slots that are
		// in range are filled and the rest stay empty.
		if (fillerSlots.isEmpty()) {
			ItemStack filler = EditorItemFactory.filler();
			for (int slot = 0; slot < inventory.getSize(); slot++) {
				// Each slot gets its own clone so that no two slots share one ItemStack instance.
				inventory.setItem(slot, filler.clone());
			}
			return;
		}
		ItemStack filler = buildItem(config.filler(), "");
		for (int slot : fillerSlots) {
			if (slot >= 0 && slot < inventory.getSize()) {
				inventory.setItem(slot, filler.clone());
			}
		}
	}

	public boolean isEditor(Inventory inventory) {
		return inventory.getHolder() instanceof EditorHolder;
	}

	public boolean isDefaultPvpSlot(int slot) { return slot == config.defaultPvp().slot(); }
	public boolean isPvpOverrideSlot(int slot) { return slot == config.pvpOverride().slot(); }
	public boolean isPveProtectionSlot(int slot) { return slot == config.pveProtection().slot(); }
	public boolean isFoBossProtectionSlot(int slot) { return slot == config.foBossProtection().slot(); }
	public boolean isForcedPvpRegionsSlot(int slot) { return slot == config.forcedPvpRegions().slot(); }
	public boolean isDisabledWorldsSlot(int slot) { return slot == config.disabledWorlds().slot(); }

	private ItemStack buildItem(EditorConfig.GuiItem guiItem, String state) {
		return EditorItemFactory.item(guiItem.material(), name(guiItem, state), lore(guiItem, state));
	}

	private ItemStack buildToggleItem(EditorConfig.GuiItem guiItem, boolean enabled) {
		// A material set in the file always wins; otherwise the dye is lime when enabled and red
		// when disabled.
		Material material = guiItem.materialConfigured()
				? guiItem.material()
				: (enabled ? Material.LIME_DYE : Material.RED_DYE);
		return EditorItemFactory.item(material, name(guiItem, state(enabled)), lore(guiItem, state(enabled)));
	}

	private String name(EditorConfig.GuiItem guiItem, String state) {
		return messages.renderTemplate(guiItem.name().replace("{state}", state), Map.of());
	}

	private List<String> lore(EditorConfig.GuiItem guiItem, String state) {
		List<String> lore = new ArrayList<>();
		for (String line : guiItem.lore()) {
			// {count} gets the same string as {state}: state text for toggle buttons, and the
			// number for the regions button.
			lore.add(messages.renderTemplate(line.replace("{state}", state).replace("{count}", state), Map.of()));
		}
		return lore;
	}

	private void setItem(Inventory inventory, int slot, ItemStack item) {
		// Slots outside the inventory are skipped silently, e.g. slot 30 in a 27-slot menu.
		if (slot >= 0 && slot < inventory.getSize()) {
			inventory.setItem(slot, item);
		}
	}

	private String state(boolean enabled) {
		return enabled ? "{good}enabled" : "{bad}disabled";
	}

	/**
	 * Marker holder: its only job is to let isEditor() recognise editor inventories by type.
	 */
	public static final class EditorHolder implements InventoryHolder {
		private Inventory inventory;
		private void setInventory(Inventory inventory) { this.inventory = inventory; }
		@Override public Inventory getInventory() { return inventory; }
	}
}
