// Stand-in for the Bukkit server API: whatever owns an inventory (plugins mark their menus with one).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
