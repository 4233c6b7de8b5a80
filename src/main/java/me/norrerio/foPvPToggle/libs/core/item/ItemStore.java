/*
 * Keeps an insertion-ordered map from string ids to item copies and stores it in a
 * ConfigurationSection as Base64 strings. Stacks are cloned on the way in and on the way out, so
 * callers never hold the stored instances. addItem derives an id from the item's SHA-256 hash and
 * reuses an id that already holds an identical item, adding a numeric suffix on a clash.
 * loadLogged replaces all contents from a section, and save makes the section's keys match the
 * map.
 */
package me.norrerio.foPvPToggle.libs.core.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public final class ItemStore {
    /**
     * Insertion order is kept, and ids(), asMap() and save all follow it.
     */
    private final Map<String, ItemStack> items = new LinkedHashMap<>();

    private ItemStore() {
    }

    public static ItemStore create() {
        return new ItemStore();
    }

    public static ItemStore fromSection(ConfigurationSection section) {
        ItemStore store = create();
        store.loadLogged(section, null);
        return store;
    }

    public static ItemStore fromSection(ConfigurationSection section, Logger logger) {
        ItemStore store = create();
        store.loadLogged(section, logger);
        return store;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Set<String> ids() {
        // A snapshot, so later additions or removals do not show up in the returned set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(items.keySet()));
    }

    public boolean contains(String id) {
        // Ids are trimmed before lookup, so " item_x " finds "item_x"; null is looked up as "".
        return items.containsKey(normalize(id));
    }

    public Optional<ItemStack> get(String id) {
        ItemStack item = items.get(normalize(id));
        return item == null ? Optional.empty() : Optional.of(item.clone());
    }

    /**
     * The base id is "item_" plus the first 16 hex characters of the hash. Adding an identical
     * item again returns the id it already has.
     */
    public String addItem(ItemStack item) {
        String baseId = idFor(item);
        ItemStack copy = ItemSerializer.copy(item);
        String id = uniqueId(baseId, copy);
        // When uniqueId returns an id that already holds an identical item, putIfAbsent keeps the
        // stored copy.
        items.putIfAbsent(id, copy);
        return id;
    }

    public String put(String id, ItemStack item) {
        // A blank id raises IllegalArgumentException, and a null item raises a
        // NullPointerException from ItemSerializer.copy; an existing entry is overwritten.
        String normalized = validId(id);
        items.put(normalized, ItemSerializer.copy(item));
        return normalized;
    }

    public boolean remove(String id) {
        return items.remove(normalize(id)) != null;
    }

    public void clear() {
        items.clear();
    }

    public Map<String, ItemStack> asMap() {
        LinkedHashMap<String, ItemStack> copy = new LinkedHashMap<>();
        items.forEach((id, item) -> copy.put(id, item.clone()));
        // The result is unmodifiable and keeps the insertion order.
        return Collections.unmodifiableMap(copy);
    }

    public void load(ConfigurationSection section) {
        loadLogged(section, null);
    }

    public void loadLogged(ConfigurationSection section, Logger logger) {
        // Contents are cleared before reading, so a null section leaves the store empty.
        items.clear();
        if (section == null) {
            return;
        }
        for (String id : section.getKeys(false)) {
            // Entries that are missing or cannot be decoded are skipped, and they are logged only
            // when a logger is given.
            Optional<ItemStack> item = ItemSerializer.decodeOrEmpty(readEntry(section, id));
            if (item.isPresent()) {
                // Section keys are stored exactly as read, without trimming.
                items.put(id, item.get());
            } else if (logger != null) {
                logger.warning("Ignoring invalid stored item '" + id + "' in " + section.getCurrentPath() + ".");
            }
        }
    }

    public void save(ConfigurationSection section) {
        Objects.requireNonNull(section, "section");
        // Keys absent from the store are removed first, so the section ends up with exactly the
        // store's ids, each holding a Base64 string.
        for (String key : section.getKeys(false)) {
            if (!items.containsKey(key)) {
                section.set(key, null);
            }
        }
        items.forEach((id, item) -> section.set(id, ItemSerializer.encodeBase64(item)));
    }

    // Appends a numeric suffix until the id is free or already holds the same item.
    private String uniqueId(String baseId, ItemStack item) {
        ItemStack existing = items.get(baseId);
        if (existing == null || sameItem(existing, item)) {
            return baseId;
        }
        // Suffixes start at 2: when "item_abc" holds a different item and "item_abc_2" is free,
        // the result is "item_abc_2".
        int index = 2;
        while (true) {
            String candidate = baseId + "_" + index;
            ItemStack candidateItem = items.get(candidate);
            if (candidateItem == null || sameItem(candidateItem, item)) {
                return candidate;
            }
            index++;
        }
    }

    private static boolean sameItem(ItemStack left, ItemStack right) {
        // Compares hashes of the serialized bytes, so two stacks count as the same only when they
        // serialize identically.
        return ItemSerializer.hash(left).equals(ItemSerializer.hash(right));
    }

    private static String idFor(ItemStack item) {
        return "item_" + ItemSerializer.hash(item).substring(0, 16);
    }

    private static String readEntry(ConfigurationSection section, String id) {
        // A plain string entry is read directly; a subsection entry is read from its "data" child
        // instead.
        String encoded = section.isConfigurationSection(id) ? null : section.getString(id);
        if (encoded != null) {
            return encoded;
        }
        ConfigurationSection child = section.getConfigurationSection(id);
        return child == null ? null : child.getString("data");
    }

    private static String validId(String id) {
        String normalized = normalize(id);
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("Stored item id cannot be blank.");
        }
        return normalized;
    }

    private static String normalize(String id) {
        // Null becomes the empty string, and surrounding whitespace is removed.
        return Objects.toString(id, "").trim();
    }
}
