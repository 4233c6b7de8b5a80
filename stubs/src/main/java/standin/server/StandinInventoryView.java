// Stand-in server: a player's open view, the top inventory above the player's own.
// Raw slots: the top inventory first, then the player's storage rows (slots 9-35), then the hotbar (0-8). With
// nothing open the view is the player's crafting view: 0 result, 1-4 crafting grid, 5-8 armour (slots 39-36),
// 9-35 storage, 36-44 hotbar (0-8), 45 off hand (40).
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandinInventoryView implements InventoryView {
    private final StandinInventory top;
    private final StandinPlayerInventory bottom;
    private final StandinPlayer player;

    StandinInventoryView(StandinInventory top, StandinPlayerInventory bottom, StandinPlayer player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    StandinInventory top() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory == null) {
            // This stub throws for a slot outside the view, while Bukkit's InventoryView drops a
            // non-null item at the player's location.
            throw new IllegalArgumentException("Raw slot " + slot + " is outside the view");
        }
        inventory.setItem(convertSlot(slot), item);
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    private boolean crafting() {
        return top.getType() == InventoryType.CRAFTING;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        if (crafting()) {
            if (rawSlot <= 8) {
                return 39 - (rawSlot - 5);
            }
            return rawSlot == 45 ? 40 : rawSlot >= 36 ? rawSlot - 36 : rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    /** The raw slot showing the given slot of the player's own inventory. */
    int rawSlotOfOwn(int slot) {
        if (crafting()) {
            return slot >= 36 && slot <= 39 ? 5 + (39 - slot) : slot == 40 ? 45 : slot < 9 ? slot + 36 : slot;
        }
        return top.getSize() + (slot < 9 ? slot + 27 : slot - 9);
    }

    @Override
    public InventoryType.SlotType getSlotType(int slot) {
        if (slot < 0 || slot >= countSlots()) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (crafting() && slot < 9) {
            return slot == 0 ? InventoryType.SlotType.RESULT
                    : slot < 5 ? InventoryType.SlotType.CRAFTING : InventoryType.SlotType.ARMOR;
        }
        if (slot >= top.getSize() && convertSlot(slot) < 9) {
            return InventoryType.SlotType.QUICKBAR;
        }
        return InventoryType.SlotType.CONTAINER;
    }

    @Override
    public void close() {
        player.closeInventory();
    }

    @Override
    public int countSlots() {
        return crafting() ? 46 : top.getSize() + StandinPlayerInventory.STORAGE;
    }

    @Override
    public String getTitle() {
        return top.getTitle();
    }
}
