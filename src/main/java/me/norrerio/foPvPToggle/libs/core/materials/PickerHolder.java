/*
 * Attaches a built picker inventory to the state it was drawn from: the settings with the clamped
 * page, the last page index and the material shown in each slot, all filled during
 * MaterialPickerMenu.buildInventory and read by resolveClick.
 */
package me.norrerio.foPvPToggle.libs.core.materials;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class PickerHolder implements InventoryHolder {

    private final MaterialPickerSettings settings;
    private final int maxPage;
    private final Map<Integer, Material> materialsBySlot = new HashMap<>();

    PickerHolder(MaterialPickerSettings settings, int maxPage) {
        this.settings = settings;
        this.maxPage = maxPage;
    }

    public MaterialPickerSettings getSettings() {
        return settings;
    }

    public int maxPage() {
        return maxPage;
    }

    void putMaterial(int slot, Material material) {
        materialsBySlot.put(slot, material);
    }

    /**
     * Null for any slot without a material, which resolveClick treats as no action.
     */
    public Material getMaterial(int slot) {
        return materialsBySlot.get(slot);
    }

    public Map<Integer, Material> getMaterials() {
        return Collections.unmodifiableMap(materialsBySlot);
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
