package me.norrerio.foPvPToggle.libs.core.item2;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Outcome of ItemGiver. acceptedItems lists what the inventory took (always empty in BASIC mode);
 * overflowItems what did not fit, dropped at dropLocation unless nothingGiven. nothingGiven is set
 * when there was nothing to give or BLOCK_COLLECTION refused the whole batch.
 */
public record ItemGiveResult(List<ItemStack> acceptedItems, List<ItemStack> overflowItems, Location dropLocation, boolean nothingGiven) {

    public ItemGiveResult {
        acceptedItems = acceptedItems == null ? List.of() : List.copyOf(acceptedItems);
        overflowItems = overflowItems == null ? List.of() : List.copyOf(overflowItems);
    }

    public static ItemGiveResult ofLocation(Location dropLocation) {
        return new ItemGiveResult(List.of(), List.of(), dropLocation, true);
    }

    /**
     * Every item came back as overflow and was neither added nor dropped.
     */
    public static ItemGiveResult ofOverflow(List<ItemStack> overflowItems, Location dropLocation) {
        return new ItemGiveResult(List.of(), overflowItems, dropLocation, true);
    }

    /**
     * Everything went into the inventory.
     */
    public boolean wasFullyGiven() {
        return !nothingGiven && overflowItems.isEmpty();
    }

    /**
     * Some items did not fit and were dropped instead.
     */
    public boolean wasPartlyGiven() {
        return !nothingGiven && !overflowItems.isEmpty();
    }
}
