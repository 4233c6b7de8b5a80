/*
 * An inventory holder that marks a selection menu. For one rendered page it remembers the request
 * the page was built from, the last page index, the row count and the entry in each slot, so that
 * a later click can be mapped back to an entry.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class TriStateSelectionHolder implements InventoryHolder {

    private final TriStateSelectionRequest request;
    private final int maxPage;
    private final int rows;
    /**
     * Filled only through the package-private setEntry while the page is built; for a slot without
     * an entry, entryAt returns null.
     */
    private final Map<Integer, TriStateSelectionEntry> slotEntries = new HashMap<>();

    TriStateSelectionHolder(TriStateSelectionRequest request, int maxPage, int rows) {
        this.request = request;
        this.maxPage = maxPage;
        this.rows = rows;
    }

    public TriStateSelectionRequest request() {
        return request;
    }

    public int maxPage() {
        return maxPage;
    }

    public int rows() {
        return rows;
    }

    void setEntry(int slot, TriStateSelectionEntry entry) {
        slotEntries.put(slot, entry);
    }

    public TriStateSelectionEntry entryAt(int slot) {
        return slotEntries.get(slot);
    }

    public Map<Integer, TriStateSelectionEntry> entriesBySlot() {
        return Collections.unmodifiableMap(slotEntries);
    }

    @Override
    public Inventory getInventory() {
        // Inventory is created by TriStateSelectionMenus and not exposed through the holder.
        return null;
    }
}
