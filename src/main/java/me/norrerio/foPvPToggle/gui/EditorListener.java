/*
 * Handles clicks and drags in the editor menu and in both browser menus, turning them into config
 * writes and menu reopenings. A click whose top inventory is one of these menus is cancelled
 * before anything else, so no player can take items out, even one who fails the later checks. Only
 * players with fopvptoggle.admin go further, and only slots inside the top inventory count. Editor
 * buttons flip boolean settings or open a browser, while browser clicks are sorted by
 * TriStateSelectionMenus into paging, a search dialog or a save. Each save follows one order: set
 * the config, saveConfig, reloadRuntimeSettings, send a message, reopen the menu.
 */
package me.norrerio.foPvPToggle.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.PvpToggleService;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogButton;
import me.norrerio.foPvPToggle.libs.core.dialog.TextDialogRequest;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionClick;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionHolder;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionMenus;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionRequest;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionState;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelections;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public final class EditorListener implements Listener {
	private final FoPvPToggle plugin;
	private final EditorGui editorGui;
	private final RegionBrowserGui regionBrowserGui;
	private final WorldBrowserGui worldBrowserGui;
	private final FoMessageService messages;

	public EditorListener(
			FoPvPToggle plugin,
			EditorGui editorGui,
			RegionBrowserGui regionBrowserGui,
			WorldBrowserGui worldBrowserGui,
			FoMessageService messages
	) {
		this.plugin = plugin;
		this.editorGui = editorGui;
		this.regionBrowserGui = regionBrowserGui;
		this.worldBrowserGui = worldBrowserGui;
		this.messages = messages;
	}

	@EventHandler
	public void onClick(InventoryClickEvent event) {
		Inventory top = event.getView().getTopInventory();
		if (!editorGui.isEditor(top) && !regionBrowserGui.isBrowser(top) && !worldBrowserGui.isBrowser(top)) {
			return;
		}
		// Cancelling comes before the permission and slot checks, so every click in these menus is
		// blocked whatever happens next.
		event.setCancelled(true);
		if (!(event.getWhoClicked() instanceof Player player)) {
			return;
		}
		// A player without the permission is told so and has the menu closed.
		if (!player.hasPermission("fopvptoggle.admin")) {
			messages.send(player, "no-permission", "{prefix}{bad}You do not have permission.");
			player.closeInventory();
			return;
		}
		int rawSlot = event.getRawSlot();
		// Negative raw slots (outside the window) and slots at or past the top size (the player's
		// own inventory) are ignored, though the click is still cancelled.
		if (rawSlot < 0 || rawSlot >= top.getSize()) {
			return;
		}
		// Browser menus are handled and returned from first, because the editor slot checks below
		// compare slot numbers only and would also match browser slots.
		if (regionBrowserGui.isBrowser(top)) {
			handleRegionBrowserClick(player, rawSlot, top);
			return;
		}
		if (worldBrowserGui.isBrowser(top)) {
			handleWorldBrowserClick(player, rawSlot, top);
			return;
		}
		if (editorGui.isDefaultPvpSlot(rawSlot)) {
			toggleBooleanSetting(player, "default-pvp-enabled", true);
			return;
		}
		if (editorGui.isPvpOverrideSlot(rawSlot)) {
			toggleBooleanSetting(player, "pvp-override.enabled", false);
			return;
		}
		if (editorGui.isPveProtectionSlot(rawSlot)) {
			toggleBooleanSetting(player, "pve-protection.enabled", false);
			return;
		}
		if (editorGui.isFoBossProtectionSlot(rawSlot)) {
			toggleBooleanSetting(player, "foboss-protection.enabled", true);
			return;
		}
		if (editorGui.isForcedPvpRegionsSlot(rawSlot)) {
			// A missing WorldGuard only triggers a warning, and the region browser still opens.
			if (!plugin.regionLookupService().available()) {
				messages.send(player, "region-worldguard-missing", "{prefix}{bad}WorldGuard is not installed or not enabled.");
			}
			regionBrowserGui.open(player, plugin, 0, "");
			messages.send(player, "regions-opened", "{prefix}{good}Region browser opened.");
			return;
		}
		if (editorGui.isDisabledWorldsSlot(rawSlot)) {
			worldBrowserGui.open(player, plugin, 0, "");
			messages.send(player, "worlds-opened", "{prefix}{good}World selector opened.");
		}
	}

	@EventHandler
	public void onDrag(InventoryDragEvent event) {
		Inventory top = event.getView().getTopInventory();
		if (editorGui.isEditor(top) || regionBrowserGui.isBrowser(top) || worldBrowserGui.isBrowser(top)) {
			event.setCancelled(true);
		}
	}

	private void handleWorldBrowserClick(Player player, int rawSlot, Inventory top) {
		TriStateSelectionHolder holder = worldBrowserGui.holder(top);
		if (holder == null) {
			return;
		}
		// handleClick turns the slot and the holder's current request into an action plus the
		// request to show next.
		TriStateSelectionClick click = TriStateSelectionMenus.handleClick(rawSlot, holder);
		switch (click.action()) {
			case BACK -> editorGui.open(player, plugin);
			case PREVIOUS_PAGE, NEXT_PAGE -> TriStateSelectionMenus.open(player, click.nextRequest());
			// Submitting a search reopens the world browser on page 0 with the query, and
			// cancelling reopens the same page and filter as before.
			case SEARCH -> openSearch(player, holder.request(), "world", "world", query -> {
				worldBrowserGui.open(player, plugin, 0, query);
				messages.send(player, "world-search-applied", "{prefix}{good}World search applied: {white}{query}", Map.of("{query}", query));
			}, () -> worldBrowserGui.open(player, plugin, holder.request().page(), holder.request().filter()));
			case CLEAR_SEARCH -> {
				TriStateSelectionMenus.open(player, click.nextRequest());
				messages.send(player, "world-search-cleared", "{prefix}{good}World search cleared.");
			}
			// Only TOGGLE writes to the config; every other action just moves between menus.
			case TOGGLE -> saveDisabledWorldSelection(player, click);
			// Clicks that map to no handled action do nothing, and the menu stays open.
			default -> {
			}
		}
	}

	private void handleRegionBrowserClick(Player player, int rawSlot, Inventory top) {
		TriStateSelectionHolder holder = regionBrowserGui.holder(top);
		if (holder == null) {
			return;
		}
		TriStateSelectionClick click = TriStateSelectionMenus.handleClick(rawSlot, holder);
		switch (click.action()) {
			case BACK -> editorGui.open(player, plugin);
			case PREVIOUS_PAGE, NEXT_PAGE -> TriStateSelectionMenus.open(player, click.nextRequest());
			// Same flow as the world browser, except that "spawn" is the dialog placeholder and
			// regions are saved from enabled keys.
			case SEARCH -> openSearch(player, holder.request(), "region", "spawn", query -> {
				regionBrowserGui.open(player, plugin, 0, query);
				messages.send(player, "region-search-applied", "{prefix}{good}Region search applied: {white}{query}", Map.of("{query}", query));
			}, () -> regionBrowserGui.open(player, plugin, holder.request().page(), holder.request().filter()));
			case CLEAR_SEARCH -> {
				TriStateSelectionMenus.open(player, click.nextRequest());
				messages.send(player, "region-search-cleared", "{prefix}{good}Region search cleared.");
			}
			case TOGGLE -> saveForcedPvpRegionSelection(player, click);
			default -> {
			}
		}
	}

	private void toggleBooleanSetting(Player player, String path, boolean fallback) {
		// Flips the stored value, using the fallback when the key is absent, e.g. a missing
		// default-pvp-enabled reads true, so the first click writes false.
		boolean enabled = !plugin.getConfig().getBoolean(path, fallback);
		plugin.getConfig().set(path, enabled);
		plugin.saveConfig();
		plugin.reloadRuntimeSettings();
		messages.send(player, "setting-saved", "{prefix}{good}Saved {white}{setting}{good}: {white}{value}", Map.of(
				"{setting}", path,
				"{value}", enabled ? "enabled" : "disabled"
		));
		// Reopening builds a new editor, so the clicked button redraws with the value just saved.
		editorGui.open(player, plugin);
	}

	private void saveDisabledWorldSelection(Player player, TriStateSelectionClick click) {
		// The whole selection from the next request is saved, not just the clicked world, as a
		// list of lowercased, deduplicated, sorted names.
		List<String> saved = normalizedSorted(TriStateSelections.disabledKeys(click.nextRequest()));
		plugin.getConfig().set(PvpToggleService.DISABLED_WORLDS_PATH, saved);
		plugin.saveConfig();
		plugin.reloadRuntimeSettings();
		String normalized = normalize(click.key());
		// The world counts as added only when its new state is DISABLED, and any other state is
		// reported as removed.
		boolean added = click.newState() == TriStateSelectionState.DISABLED;
		messages.send(player, added ? "world-added" : "world-removed", added
						? "{prefix}{good}Added disabled world: {white}{world}"
						: "{prefix}{good}Removed disabled world: {white}{world}",
				Map.of("{world}", normalized));
		// Reopens on the same page and filter so the admin keeps their place in the list.
		worldBrowserGui.open(player, plugin, click.page(), click.filter());
	}

	private void saveForcedPvpRegionSelection(Player player, TriStateSelectionClick click) {
		// Regions are saved from enabled keys, the opposite of worlds, which are saved from
		// disabled keys.
		List<String> saved = normalizedSorted(TriStateSelections.enabledKeys(click.nextRequest()));
		plugin.getConfig().set(PvpToggleService.FORCED_PVP_REGIONS_PATH, saved);
		// Setting null removes the worldguard.disabled-regions path on every region save, so only
		// the forced-PvP list remains in the config.
		plugin.getConfig().set("worldguard.disabled-regions", null);
		plugin.saveConfig();
		plugin.reloadRuntimeSettings();
		String normalized = normalize(click.key());
		boolean added = click.newState() == TriStateSelectionState.ENABLED;
		messages.send(player, added ? "region-added" : "region-removed", added
						? "{prefix}{good}Added forced PvP region: {white}{region}"
						: "{prefix}{good}Removed forced PvP region: {white}{region}",
				Map.of("{region}", normalized));
		regionBrowserGui.open(player, plugin, click.page(), click.filter());
	}

	/**
	 * Opens a text dialog prefilled with the current filter; onSearch gets the submitted text, and
	 * a cancel first sends a message and then runs onCancel to reopen the browser.
	 */
	private void openSearch(Player player, TriStateSelectionRequest currentRequest, String target, String placeholder, Consumer<String> onSearch, Runnable onCancel) {
		TextDialogRequest request = new TextDialogRequest(
				"Search",
				List.of("Enter a " + target + " search term."),
				"Search",
				currentRequest.filter(),
				placeholder,
				DialogButton.search(),
				DialogButton.cancel(),
				320,
				300,
				64,
				true,
				true,
				false
		);
		plugin.core().textInputService().openTextInput(player, request, onSearch, () -> {
			messages.send(player, "prompt-cancelled", "{prefix}{bad}Input cancelled.");
			onCancel.run();
		});
	}

	/**
	 * For example, ["Nether", " world ", "nether", ""] becomes "nether", "world", "nether", "",
	 * drops the duplicate and the blank, and yields [nether, world]; the LinkedHashSet removes
	 * repeats before sorting.
	 */
	private List<String> normalizedSorted(List<String> rawValues) {
		LinkedHashSet<String> normalized = new LinkedHashSet<>();
		for (String rawValue : rawValues) {
			String value = normalize(rawValue);
			if (!value.isBlank()) {
				normalized.add(value);
			}
		}
		List<String> saved = new ArrayList<>(normalized);
		saved.sort(String.CASE_INSENSITIVE_ORDER);
		return saved;
	}

	private String normalize(String value) {
		// null becomes "", which normalizedSorted drops as blank and which messages show as an
		// empty name.
		return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
	}
}
