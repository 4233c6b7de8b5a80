// Stand-in server: an inventory of item stacks with a holder and a title.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandinInventory implements Inventory {
    private static final int MAX_STACK = 64;

    private final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    StandinInventory(InventoryType type, int size, InventoryHolder holder, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    /** The stored stack itself (changes to it show in the inventory), or null for an empty slot. */
    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    /** How many leading slots addItem and the storage contents cover. */
    protected int storageSize() {
        return items.length;
    }

    /** Fills stacks of the same item first, then empty slots; what does not fit comes back by argument index. */
    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i];
            if (item == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            int remaining = item.getAmount();
            int maxStack = Math.min(MAX_STACK, item.getMaxStackSize());
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(item) && present.getAmount() < maxStack) {
                    int moved = Math.min(remaining, maxStack - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(remaining, maxStack));
                    items[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public synchronized ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, storageSize());
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    void addViewer(HumanEntity viewer) {
        viewers.add(viewer);
    }

    void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** The console's lines for this inventory: a header, then one line per filled slot. */
    List<String> describe(String owner) {
        List<String> lines = new ArrayList<>();
        lines.add("[" + owner + "] inventory \"" + PlainText.strip(title) + "\" (" + items.length + " slots)");
        ItemStack[] contents = getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                lines.add("  " + slot + ": " + describeWithLore(contents[slot]));
            }
        }
        return lines;
    }

    /** Display name (or the material's name) and the amount when more than one. */
    static String describe(ItemStack item) {
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        String name = meta != null && meta.hasDisplayName() ? PlainText.strip(meta.getDisplayName()).trim() : "";
        if (name.isEmpty()) {
            name = StandinServer.titleCase(item.getType().name());
        }
        return item.getAmount() > 1 ? name + " x" + item.getAmount() : name;
    }

    static String describeWithLore(ItemStack item) {
        StringBuilder line = new StringBuilder(describe(item));
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasLore()) {
            for (String lore : meta.getLore()) {
                line.append(" | ").append(PlainText.strip(lore));
            }
        }
        return line.toString();
    }
}
