// Stand-in server: a player's own inventory (36 storage slots, hotbar 0-8, then armour and off hand).
package standin.server;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    static final int STORAGE = 36;

    private final HumanEntity owner;

    StandinPlayerInventory(HumanEntity owner) {
        super(InventoryType.PLAYER, 41, owner, "Inventory");
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return STORAGE;
    }

    @Override
    public ItemStack getItemInMainHand() {
        // This stub always reads slot 0, while the server returns the stack in the hotbar slot the
        // player currently holds.
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
