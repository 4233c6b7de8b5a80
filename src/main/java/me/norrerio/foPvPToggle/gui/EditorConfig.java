/*
 * Loads the layout of the admin editor menu from guis/editor.yml in the plugin data folder and
 * keeps it as a title, a row count and one GuiItem per button. reload() must run before any
 * accessor is used, since every field stays null until then. Each call rebuilds all fields, and
 * any key missing from the file falls back to a built-in default. The same defaults cover the
 * whole file when it is absent or fails to load. Load errors and bad material names are logged to
 * both the server logger and the file logger instead of being thrown.
 */
package me.norrerio.foPvPToggle.gui;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;
import me.norrerio.foPvPToggle.libs.core.logging.FoFileLogger;

import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public final class EditorConfig {
	private final FoPvPToggle plugin;
	private final FoFileLogger fileLogService;
	private String title;
	/**
	 * Held already clamped to 1..6 by reload(); size() multiplies it by 9.
	 */
	private int rows;
	private GuiItem filler;
	private GuiItem defaultPvp;
	private GuiItem pvpOverride;
	private GuiItem foBossProtection;
	private GuiItem pveProtection;
	private GuiItem forcedPvpRegions;
	private GuiItem disabledWorlds;

	public EditorConfig(FoPvPToggle plugin, FoFileLogger fileLogService) {
		this.plugin = plugin;
		this.fileLogService = fileLogService;
	}

	public void reload() {
		File file = new File(plugin.getDataFolder(), "guis/editor.yml");
		YamlConfiguration yaml = new YamlConfiguration();
		// When the file is absent the configuration stays empty, so every getter below returns its
		// fallback.
		if (file.exists()) {
			try {
				yaml.load(file);
			} catch (IOException | InvalidConfigurationException exception) {
				// The failure is only logged and reading continues, so defaults fill in any keys
				// that were not read.
				plugin.getLogger().warning(plugin.plainPrefix() + " Failed to load guis/editor.yml: " + exception.getMessage());
				fileLogService.warn("Failed to load guis/editor.yml: " + exception.getMessage());
			}
		}
		this.title = yaml.getString("title", "&8" + GuiTitles.smallCaps("FoPvPToggle Editor"));
		// Clamps rows into 1..6, e.g. rows: 9 becomes 6 (54 slots) and rows: 0 becomes 1 (9
		// slots).
		this.rows = Math.max(1, Math.min(6, yaml.getInt("rows", 3)));
		// Slot -1 gives the filler no single position; EditorGui places it through its slots list
		// instead.
		this.filler = readItem(yaml, "filler", Material.GRAY_STAINED_GLASS_PANE, -1, " ", List.of());
		// {state} and {count} are replaced by EditorGui when items are built, and other braced
		// tokens are left for the message renderer; default slots 11 to 16 all fit the default
		// 3-row, 27-slot menu.
		this.defaultPvp = readItem(yaml, "default-pvp", Material.LIME_DYE, 11, "{theme}Default PvP", List.of("{white}Current: {state}", "{muted}New players start with this state.", "{muted}Click to toggle."));
		this.pvpOverride = readItem(yaml, "pvp-override", Material.REDSTONE_TORCH, 12, "{bad}Admin PvP Override", List.of("{white}Current: {state}", "{muted}Forces PvP on for everyone.", "{muted}Blocks /pvp abuse during events.", "{muted}Click to toggle."));
		this.foBossProtection = readItem(yaml, "foboss-protection", Material.SHIELD, 13, "{theme}FoBoss Protection", List.of("{white}Current: {state}", "{muted}Stops FoBoss targeting and damaging", "{muted}players with /pvp disabled.", "{muted}Click to toggle."));
		this.pveProtection = readItem(yaml, "pve-protection", Material.IRON_SWORD, 15, "{theme}PvE Protection", List.of("{white}Current: {state}", "{muted}Blocks mob damage both ways", "{muted}while /pvp is disabled.", "{muted}Click to toggle."));
		this.forcedPvpRegions = readItem(yaml, "forced-pvp-regions", Material.MAP, 14, "{theme}Forced PvP Regions", List.of("{white}Configured: {count}", "{muted}WorldGuard regions that force PvP on.", "{muted}Click to manage."));
		this.disabledWorlds = readItem(yaml, "disabled-worlds", Material.GRASS_BLOCK, 16, "{theme}World Rules", List.of("{white}Disabled worlds: {count}", "{muted}The plugin leaves PvP alone there.", "{muted}Click to manage worlds."));
	}

	public String title() { return title; }
	public int size() { return rows * 9; }
	public GuiItem filler() { return filler; }
	public GuiItem defaultPvp() { return defaultPvp; }
	public GuiItem pvpOverride() { return pvpOverride; }
	public GuiItem foBossProtection() { return foBossProtection; }
	public GuiItem pveProtection() { return pveProtection; }
	public GuiItem forcedPvpRegions() { return forcedPvpRegions; }
	public GuiItem disabledWorlds() { return disabledWorlds; }

	/**
	 * Reads items.<key>.material, slot, name, lore and slots. The material is checked twice:
	 * parseMaterial gives the value to use, and isValidMaterial records whether the file set a
	 * usable one, so toggle buttons fall back to coloured dyes only when nothing valid was set.
	 * Lore uses contains(), so an explicit empty list clears the lore rather than falling back,
	 * and slots has no fallback, so a missing key gives an empty list.
	 */
	private GuiItem readItem(YamlConfiguration yaml, String key, Material fallbackMaterial, int fallbackSlot, String fallbackName, List<String> fallbackLore) {
		String base = "items." + key + ".";
		String rawMaterial = yaml.getString(base + "material");
		Material material = parseMaterial(rawMaterial, fallbackMaterial, base + "material");
		boolean materialConfigured = isValidMaterial(rawMaterial);
		int slot = yaml.getInt(base + "slot", fallbackSlot);
		String name = yaml.getString(base + "name", fallbackName);
		List<String> lore = yaml.contains(base + "lore") ? yaml.getStringList(base + "lore") : fallbackLore;
		List<Integer> slots = yaml.getIntegerList(base + "slots");
		return new GuiItem(material, materialConfigured, slot, name, lore, slots);
	}

	/**
	 * A blank or missing value returns the fallback silently, while an unknown name or AIR logs
	 * the full YAML path and also returns the fallback.
	 */
	private Material parseMaterial(String raw, Material fallback, String path) {
		if (raw == null || raw.isBlank()) {
			return fallback;
		}
		Material material = Material.matchMaterial(raw.trim());
		if (material == null || material == Material.AIR) {
			plugin.getLogger().warning(plugin.plainPrefix() + " Invalid material in guis/editor.yml at " + path + ": " + raw);
			fileLogService.warn("Invalid material in guis/editor.yml at " + path + ": " + raw);
			return fallback;
		}
		return material;
	}

	/**
	 * Repeats parseMaterial's test without logging, so a bad name is warned about only once per
	 * item.
	 */
	private boolean isValidMaterial(String raw) {
		if (raw == null || raw.isBlank()) {
			return false;
		}
		Material material = Material.matchMaterial(raw.trim());
		return material != null && material != Material.AIR;
	}

	/**
	 * The compact constructor turns null lists into empty ones and stores unmodifiable copies, so
	 * callers can iterate without null checks and later edits to the lists passed in do not reach
	 * the record.
	 */
	public record GuiItem(Material material, boolean materialConfigured, int slot, String name, List<String> lore, List<Integer> slots) {
		public GuiItem {
			lore = List.copyOf(lore == null ? List.of() : lore);
			slots = List.copyOf(slots == null ? List.of() : slots);
		}
	}
}
