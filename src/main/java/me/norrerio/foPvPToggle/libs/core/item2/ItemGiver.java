/*
 * Puts item stacks into a player's inventory, drops whatever does not fit at a resolved location,
 * and keeps a per-player cooldown. Every giveItem and giveItems overload ends in the five-argument
 * giveItems. That method fills a null location with the player's location, a null policy with
 * DROP_OVERFLOW and a null mode with WITH_ACCEPTED_ITEMS. Under BLOCK_COLLECTION, canFitItems
 * first simulates placement on a copy of the storage slots and refuses the whole batch if any
 * stack would not fit. The cooldown map is keyed by player UUID and is separate from giving, so
 * callers pair a give with startCooldownIfNeeded or tryAcquireCooldown themselves.
 */
package me.norrerio.foPvPToggle.libs.core.item2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ItemGiver {

    private static final long DEFAULT_COOLDOWN_MILLIS = 1000L;

    /**
     * Holds the time of the last successful tryAcquireCooldown per player; an entry stays until
     * resetCooldown removes it.
     */
    private final Map<UUID, Long> lastUsedByPlayer = new ConcurrentHashMap<>();
    private final long cooldownMillis;

    private ItemGiver(long cooldownMillis) {
        // A negative cooldown is clamped to 0, so withCooldown(-500) behaves like withCooldown(0).
        this.cooldownMillis = Math.max(0L, cooldownMillis);
    }

    public static ItemGiver createDefault() {
        return new ItemGiver(DEFAULT_COOLDOWN_MILLIS);
    }

    public static ItemGiver withCooldown(long cooldownMillis) {
        return new ItemGiver(cooldownMillis);
    }

    /**
     * Overloads that take no mode default to WITH_ACCEPTED_ITEMS, so the result lists the accepted
     * stacks unless the caller passes false or BASIC.
     */
    public ItemGiveResult giveItem(Player player, ItemStack item, OverflowPolicy policy) {
        return giveItem(player, item, null, policy);
    }

    public ItemGiveResult giveItem(Player player, ItemStack item, OverflowPolicy policy, boolean collectAcceptedItems) {
        return giveItem(player, item, policy, ItemCollectionMode.fromFlag(collectAcceptedItems));
    }

    public ItemGiveResult giveItem(Player player, ItemStack item, OverflowPolicy policy, ItemCollectionMode mode) {
        return giveItem(player, item, null, policy, mode);
    }

    public ItemGiveResult giveItem(
            Player player,
            ItemStack item,
            Location dropLocation,
            OverflowPolicy policy
    ) {
        return giveItem(player, item, dropLocation, policy, ItemCollectionMode.WITH_ACCEPTED_ITEMS);
    }

    public ItemGiveResult giveItem(
            Player player,
            ItemStack item,
            Location dropLocation,
            OverflowPolicy policy,
            boolean collectAcceptedItems
    ) {
        return giveItem(player, item, dropLocation, policy, ItemCollectionMode.fromFlag(collectAcceptedItems));
    }

    public ItemGiveResult giveItem(
            Player player,
            ItemStack item,
            Location dropLocation,
            OverflowPolicy policy,
            ItemCollectionMode mode
    ) {
        // wrapStack turns a null, air or zero-amount item into an empty list, which makes the call
        // return a result holding only the location.
        return giveItems(player, wrapStack(item), dropLocation, policy, mode);
    }

    public ItemGiveResult giveItems(Player player, Collection<ItemStack> items, OverflowPolicy policy) {
        return giveItems(player, items, null, policy);
    }

    public ItemGiveResult giveItems(Player player, Collection<ItemStack> items, OverflowPolicy policy, boolean collectAcceptedItems) {
        return giveItems(player, items, policy, ItemCollectionMode.fromFlag(collectAcceptedItems));
    }

    public ItemGiveResult giveItems(Player player, Collection<ItemStack> items, OverflowPolicy policy, ItemCollectionMode mode) {
        return giveItems(player, items, null, policy, mode);
    }

    public ItemGiveResult giveItems(
            Player player,
            Collection<ItemStack> items,
            Location dropLocation,
            OverflowPolicy policy
    ) {
        return giveItems(player, items, dropLocation, policy, ItemCollectionMode.WITH_ACCEPTED_ITEMS);
    }

    public ItemGiveResult giveItems(
            Player player,
            Collection<ItemStack> items,
            Location dropLocation,
            OverflowPolicy policy,
            boolean collectAcceptedItems
    ) {
        return giveItems(player, items, dropLocation, policy, ItemCollectionMode.fromFlag(collectAcceptedItems));
    }

    public ItemGiveResult giveItems(
            Player player,
            Collection<ItemStack> items,
            Location dropLocation,
            OverflowPolicy policy,
            ItemCollectionMode mode
    ) {
        // Without a player there is no inventory and no fallback location, so nothing is given or
        // dropped.
        if (player == null) {
            return ItemGiveResult.ofLocation(null);
        }

        // Only clones of valid stacks are worked on, so the caller's stacks are never handed to
        // addItem. The location is resolved before the empty check, so even an empty give reports
        // where drops would land.
        var droppableItems = copyDroppable(items);
        var resolvedDropLocation = resolveLocation(player, dropLocation);
        if (droppableItems.isEmpty()) {
            return ItemGiveResult.ofLocation(resolvedDropLocation);
        }

        var resolvedPolicy = policy == null ? OverflowPolicy.DROP_OVERFLOW : policy;
        var resolvedMode = mode == null ? ItemCollectionMode.WITH_ACCEPTED_ITEMS : mode;
        // BLOCK_COLLECTION is all or nothing: when the simulation fails, nothing is added or
        // dropped and every droppable stack is reported as overflow.
        if (resolvedPolicy == OverflowPolicy.BLOCK_COLLECTION && !canFitItems(player, droppableItems)) {
            return ItemGiveResult.ofOverflow(droppableItems, resolvedDropLocation);
        }

        // In BASIC mode this is an immutable empty list, which is fine because splitStack is only
        // reached when the mode accepts items.
        var acceptedItems = resolvedMode.isAcceptsItems() ? new ArrayList<ItemStack>(droppableItems.size()) : List.<ItemStack>of();
        List<ItemStack> overflowItems = null;

        for (var item : droppableItems) {
            // addItem receives a clone and returns the leftovers that did not fit.
            var remaining = player.getInventory().addItem(item.clone());
            if (resolvedMode.isAcceptsItems()) {
                // Accepted amount is requested minus leftover. For example, 150 dirt with 20 left
                // over records 130, which splitStack stores as 64, 64 and 2.
                var remainingCount = countItems(remaining.values());
                splitStack(acceptedItems, item, Math.max(0, item.getAmount() - remainingCount));
            }

            if (remaining.isEmpty()) {
                continue;
            }

            // The overflow list is created only on the first leftover; if everything fit it stays
            // null and the result gets List.of().
            if (overflowItems == null) {
                overflowItems = new ArrayList<>();
            }
            // Leftovers are always recorded as overflow, but dropItems skips them when the
            // location or its world is null.
            var droppableRemaining = copyDroppable(remaining.values());
            overflowItems.addAll(droppableRemaining);
            dropItems(resolvedDropLocation, droppableRemaining);
        }

        return new ItemGiveResult(acceptedItems, overflowItems == null ? List.of() : overflowItems, resolvedDropLocation, false);
    }

    public boolean canFitItem(Player player, ItemStack item) {
        return canFitItems(player, wrapStack(item));
    }

    /**
     * Returns false for a null player and true when there is nothing valid to add. Stacks are
     * placed one after another into the same simulation, so two stacks compete for the same free
     * space.
     */
    public boolean canFitItems(Player player, Collection<ItemStack> items) {
        if (player == null) {
            return false;
        }

        var sourceStorage = player.getInventory().getStorageContents();
        // The copy shares the real stack objects, but addToStorage only changes the separate
        // amounts array and writes new clones into empty slots, so the real inventory is left
        // untouched.
        var simulatedStorage = new ItemStack[sourceStorage.length];
        var simulatedAmounts = new int[sourceStorage.length];
        for (int i = 0; i < sourceStorage.length; i++) {
            simulatedStorage[i] = sourceStorage[i];
            simulatedAmounts[i] = sourceStorage[i] == null ? 0 : sourceStorage[i].getAmount();
        }

        for (var item : copyDroppable(items)) {
            if (!addToStorage(item, simulatedStorage, simulatedAmounts)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Succeeds when there is no earlier entry or at least cooldownMillis have passed. With 1000 ms
     * and a last use at 5000, a call at 5999 fails (999 < 1000) and a call at 6000 succeeds and
     * records 6000.
     */
    public boolean tryAcquireCooldown(Player player) {
        if (player == null) {
            return false;
        }

        var now = System.currentTimeMillis();
        var lastUsedAt = lastUsedByPlayer.get(player.getUniqueId());
        if (lastUsedAt != null && now - lastUsedAt < cooldownMillis) {
            return false;
        }

        lastUsedByPlayer.put(player.getUniqueId(), now);
        return true;
    }

    /**
     * A cooldown is only started when the result reports that something was given. False means
     * either that nothing was given or that the cooldown is still running.
     */
    public boolean startCooldownIfNeeded(Player player, ItemGiveResult result) {
        if (result == null || (!result.wasFullyGiven() && !result.wasPartlyGiven())) {
            return false;
        }
        return tryAcquireCooldown(player);
    }

    public void resetCooldown(Player player) {
        if (player != null) {
            lastUsedByPlayer.remove(player.getUniqueId());
        }
    }

    public int getCooldownCount() {
        return lastUsedByPlayer.size();
    }

    // Simulates placing the item into the given storage copy: first tops up similar stacks, then fills empty slots.
    private boolean addToStorage(ItemStack item, ItemStack[] storage, int[] amounts) {
        // Invalid stacks take no space and so count as fitting.
        if (!isValidStack(item)) {
            return true;
        }

        var remaining = item.getAmount();
        // Clamped to at least 1 so the empty-slot loop always makes progress.
        var maxStackSize = Math.max(1, item.getMaxStackSize());

        for (int i = 0; i < storage.length && remaining > 0; i++) {
            var current = storage[i];
            if (current == null || current.getType().isAir() || !current.isSimilar(item)) {
                continue;
            }

            // Room is measured against the simulated amount, not the amount of the real stack
            // object.
            var capacity = Math.max(0, current.getMaxStackSize() - amounts[i]);
            if (capacity <= 0) {
                continue;
            }

            var added = Math.min(remaining, capacity);
            amounts[i] += added;
            remaining -= added;
        }

        // Second pass: fills empty or air slots with clones of up to one full stack. For example,
        // 100 of a 64-max item fills one slot with 64 and another with 36, and a later similar
        // stack can top up the 36 by 28 in its first pass.
        for (int i = 0; i < storage.length && remaining > 0; i++) {
            var current = storage[i];
            if (current != null && !current.getType().isAir()) {
                continue;
            }

            var added = Math.min(remaining, maxStackSize);
            var placed = item.clone();
            placed.setAmount(added);
            storage[i] = placed;
            amounts[i] = added;
            remaining -= added;
        }

        return remaining <= 0;
    }

    /**
     * Cloned so the result and the drops do not share a Location object with the caller.
     */
    private Location resolveLocation(Player player, Location explicitLocation) {
        var location = explicitLocation == null ? player.getLocation() : explicitLocation;
        return location == null ? null : location.clone();
    }

    private void dropItems(Location dropLocation, Collection<ItemStack> items) {
        if (dropLocation == null) {
            return;
        }

        World world = dropLocation.getWorld();
        if (world == null) {
            return;
        }

        for (var item : items) {
            if (isValidStack(item)) {
                world.dropItemNaturally(dropLocation, item.clone());
            }
        }
    }

    /**
     * Cuts amount into clones of at most the stack size; an amount of 0 adds nothing.
     */
    private void splitStack(List<ItemStack> target, ItemStack sample, int amount) {
        var maxStackSize = Math.max(1, sample.getMaxStackSize());
        var remaining = amount;
        while (remaining > 0) {
            var split = sample.clone();
            var partAmount = Math.min(maxStackSize, remaining);
            split.setAmount(partAmount);
            target.add(split);
            remaining -= partAmount;
        }
    }

    /**
     * Returns an immutable empty list for null or empty input, otherwise a new list of clones of
     * the valid stacks.
     */
    private List<ItemStack> copyDroppable(Collection<ItemStack> items) {
        if (items == null || items.isEmpty()) {
            return List.of();
        }

        var copy = new ArrayList<ItemStack>(items.size());
        for (var item : items) {
            if (isValidStack(item)) {
                copy.add(item.clone());
            }
        }
        return copy;
    }

    private List<ItemStack> wrapStack(ItemStack item) {
        return isValidStack(item) ? List.of(item) : List.of();
    }

    private int countItems(Collection<ItemStack> items) {
        var total = 0;
        if (items == null) {
            return total;
        }

        for (var item : items) {
            if (isValidStack(item)) {
                total += item.getAmount();
            }
        }
        return total;
    }

    private boolean isValidStack(ItemStack item) {
        return item != null && !item.getType().isAir() && item.getAmount() > 0;
    }
}
