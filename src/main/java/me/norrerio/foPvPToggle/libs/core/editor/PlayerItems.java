/*
 * Reads item stacks from a player's cursor or main hand as copies, and treats air or a
 * non-positive amount as no item. It also converts items to and from Base64 text of their
 * serialized bytes.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.Base64;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PlayerItems {
    private PlayerItems() {
    }

    public static Optional<ItemStack> cursorItem(Player player) {
        return player == null ? Optional.empty() : presentCopy(player.getItemOnCursor());
    }

    public static Optional<ItemStack> heldItem(Player player) {
        return player == null ? Optional.empty() : presentCopy(player.getInventory().getItemInMainHand());
    }

    public static Optional<ItemStack> orHeld(Player player, ItemStack item) {
        Optional<ItemStack> current = presentCopy(item);
        // The given item is preferred; the player's held item is used only when the given item is
        // empty by presentCopy's rules.
        return current.isPresent() ? current : heldItem(player);
    }

    public static Optional<ItemStack> presentCopy(ItemStack item) {
        // Air, zero or negative amounts and null all count as absent, so callers never receive an
        // empty stack.
        if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0) {
            return Optional.empty();
        }
        return Optional.of(item.clone());
    }

    public static String encode(ItemStack item) {
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    public static ItemStack decode(String encoded) {
        // Base64.Decoder throws IllegalArgumentException on malformed text, and that exception
        // reaches the caller.
        return ItemStack.deserializeBytes(Base64.getDecoder().decode(encoded));
    }
}
