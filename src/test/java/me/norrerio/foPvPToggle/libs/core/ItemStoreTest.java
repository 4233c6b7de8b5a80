/*
 * Tests the store that keeps item stacks under generated string ids. Adding an equal item again
 * gives back the same id, save writes one entry per id into a configuration section, and
 * fromSection reads a section back. The first test round-trips through the plugin's config.yml on
 * disk. The second works on an in-memory YAML section with hand-written entries, including one
 * that cannot be read.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import me.norrerio.foPvPToggle.libs.core.item.ItemSerializer;
import me.norrerio.foPvPToggle.libs.core.item.ItemStore;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemStoreTest extends ServerTest {

    /**
     * Setting a display name and lore makes the equality checks below cover the item meta, not
     * just material and amount.
     */
    private static ItemStack named(Material material, int amount, String name) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of("kept"));
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void itemsAreDedupedSavedToTheConfigAndLoadedBack() {
        ItemStore store = FoPluginCore.create(plugin()).createItemStore();
        ItemStack sword = named(Material.DIAMOND_SWORD, 1, "Blade");
        String swordId = store.addItem(sword);
        // A clone is a different object with equal content, so the store matches items by equality
        // rather than identity, leaving two entries in all.
        assertEquals(swordId, store.addItem(sword.clone()));
        String stoneId = store.addItem(new ItemStack(Material.STONE, 3));
        assertNotEquals(swordId, stoneId);
        assertEquals(2, store.size());

        // sync needs a return value, hence the null.
        sync(() -> {
            store.save(plugin().getConfig().createSection("stored-items"));
            plugin().saveConfig();
            return null;
        });
        // Reading the file fresh from disk checks what saveConfig actually wrote, not the plugin's
        // in-memory config.
        ConfigurationSection section = YamlConfiguration.loadConfiguration(file("config.yml").toFile())
                .getConfigurationSection("stored-items");
        ItemStore loaded = ItemStore.fromSection(section);
        assertEquals(Set.of(swordId, stoneId), loaded.ids());
        assertEquals(sword, loaded.get(swordId).orElseThrow());
        // The padded id still finds the stone, so get trims surrounding spaces from the id.
        assertEquals(new ItemStack(Material.STONE, 3), loaded.get(" " + stoneId + " ").orElseThrow());
    }

    @Test
    void saveDropsRemovedIdsAndLoadSkipsBadEntries() {
        ItemStore store = ItemStore.create();
        String id = store.addItem(new ItemStack(Material.DIRT, 2));
        String goneId = store.addItem(new ItemStack(Material.SAND));
        ConfigurationSection section = new YamlConfiguration().createSection("items");
        store.save(section);
        store.remove(goneId);
        // After the removal, the second save into the same section leaves only the kept id, so
        // save deletes keys the store no longer holds.
        store.save(section);
        assertEquals(Set.of(id), section.getKeys(false));

        section.set("glass", ItemSerializer.encodeBase64(new ItemStack(Material.GLASS)));
        // The dotted path creates a subsection wool holding the data, and the expected map below
        // shows it loads under the id wool.
        section.set("wool.data", ItemSerializer.encodeBase64(new ItemStack(Material.WHITE_WOOL)));
        section.set("broken", "not-base64!");
        ItemStore loaded = ItemStore.fromSection(section, plugin().getLogger());
        assertEquals(Map.of(id, new ItemStack(Material.DIRT, 2), "glass", new ItemStack(Material.GLASS),
                "wool", new ItemStack(Material.WHITE_WOOL)), loaded.asMap());
        // The unreadable entry is skipped, and the warning names both its key and the section
        // path.
        assertTrue(server.output().contains("[WARNING] Ignoring invalid stored item 'broken' in items."));
    }
}
