// Stand-in for the Bukkit/Paper server API: a stack of items with its meta, and Paper's byte form of it.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.server.StandinItemMeta;

public class ItemStack implements Cloneable {
    private static final int FORMAT = 0x5354_4931;

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public boolean hasItemMeta() {
        return meta != null && !((StandinItemMeta) meta).isEmpty();
    }

    /** A copy of this stack's meta (a new, empty one when it has none); null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new StandinItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type.isAir()) {
            return false;
        }
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemStack stack)) {
            return false;
        }
        return amount == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) {
                itemStack.meta = meta.clone();
            }
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** Paper: this stack as bytes (type, amount, name, lore, flags); read back by deserializeBytes. */
    public byte[] serializeAsBytes() {
        if (isEmpty()) {
            throw new IllegalArgumentException("Cannot serialize empty ItemStack");
        }
        // Only type, amount, display name, lore and flags are written, in this stub's own layout
        // behind a fixed leading int; Paper writes the whole item as compressed NBT tagged with a
        // data version, so neither side can read the other's bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(FORMAT);
            out.writeUTF(type.name());
            out.writeInt(amount);
            ItemMeta current = hasItemMeta() ? meta : null;
            out.writeBoolean(current != null && current.hasDisplayName());
            if (current != null && current.hasDisplayName()) {
                out.writeUTF(current.getDisplayName());
            }
            List<String> lore = current == null || !current.hasLore() ? List.of() : current.getLore();
            out.writeInt(lore.size());
            for (String line : lore) {
                out.writeUTF(line);
            }
            List<ItemFlag> flags = new ArrayList<>(current == null ? List.of() : current.getItemFlags());
            flags.sort(null);
            out.writeInt(flags.size());
            for (ItemFlag flag : flags) {
                out.writeUTF(flag.name());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads only the layout serializeAsBytes above writes, with no data-version upgrade as Paper
     * does, and turns a wrong header, unknown type or flag name, short input or trailing bytes
     * into IllegalArgumentException.
     */
    public static ItemStack deserializeBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (in.readInt() != FORMAT) {
                throw new IllegalArgumentException("Not a serialized item stack");
            }
            Material type = Material.getMaterial(in.readUTF());
            if (type == null) {
                throw new IllegalArgumentException("Unknown item type");
            }
            ItemStack item = new ItemStack(type, in.readInt());
            ItemMeta itemMeta = item.getItemMeta();
            if (in.readBoolean()) {
                itemMeta.setDisplayName(in.readUTF());
            }
            int loreLines = in.readInt();
            if (loreLines > 0) {
                List<String> lore = new ArrayList<>();
                for (int i = 0; i < loreLines; i++) {
                    lore.add(in.readUTF());
                }
                itemMeta.setLore(lore);
            }
            int flags = in.readInt();
            for (int i = 0; i < flags; i++) {
                itemMeta.addItemFlags(ItemFlag.valueOf(in.readUTF()));
            }
            item.setItemMeta(itemMeta);
            if (in.available() > 0) {
                throw new IllegalArgumentException("Trailing bytes after item stack");
            }
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not read item stack", e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
