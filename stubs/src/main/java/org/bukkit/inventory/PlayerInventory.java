// Stand-in for the Bukkit server API: a player's own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    @Override
    HumanEntity getHolder();
}
