/*
 * Tests how items are given to an online player: stacks filling inventory slots, overflow under
 * the two policies, and per-player cooldowns. Each give runs inside sync so the inventory changes
 * on the server thread. The returned result is then checked against the "inv alice" listing, the
 * inventory contents and the server output.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.GOLD_INGOT;

import java.util.Arrays;
import java.util.List;

import me.norrerio.foPvPToggle.libs.core.item2.ItemGiveResult;
import me.norrerio.foPvPToggle.libs.core.item2.ItemGiver;
import me.norrerio.foPvPToggle.libs.core.item2.OverflowPolicy;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.server.StandinPlayer;

class ItemGiverTest extends ServerTest {
    private StandinPlayer alice;

    @BeforeEach
    void alice() {
        // JUnit runs the inherited boot first, so alice has already joined and this fetches her
        // player object on the newly started server.
        alice = player("alice");
    }

    /**
     * List.of makes an unmodifiable list and throws on a null element, so every stack passed here
     * must be non-null.
     */
    private ItemGiveResult give(ItemGiver giver, OverflowPolicy policy, ItemStack... items) {
        return sync(() -> giver.giveItems(alice, List.of(items), policy));
    }

    @Test
    void itemsGoIntoTheInventory() {
        ItemGiver giver = FoPluginCore.create(plugin()).inventoryDeposits();
        // The 70 diamonds exceed the 64 maximum stack and are split into 64 plus 6. The air stack
        // does not appear among the accepted items below.
        ItemGiveResult result = give(giver, OverflowPolicy.DROP_OVERFLOW, new ItemStack(DIAMOND, 70), new ItemStack(Material.AIR));
        assertTrue(result.wasFullyGiven());
        assertEquals(List.of(new ItemStack(DIAMOND, 64), new ItemStack(DIAMOND, 6)), result.acceptedItems());
        List<String> inventory = run("inv alice");
        assertTrue(inventory.contains("  36: Diamond x64") && inventory.contains("  37: Diamond x6"), inventory.toString());
    }

    @Test
    void overflowIsDroppedOrTheWholeBatchRefused() {
        // 2240 is 35 full stacks of 64, which leaves one free storage slot: the 30 diamonds fit
        // there and the 40 gold ingots do not.
        run("give alice stone 2240");
        ItemGiver giver = ItemGiver.createDefault();
        List<ItemStack> before = Arrays.asList(alice.getInventory().getContents());

        ItemGiveResult refused = give(giver, OverflowPolicy.BLOCK_COLLECTION, new ItemStack(DIAMOND, 30), new ItemStack(GOLD_INGOT, 40));
        // BLOCK_COLLECTION refuses the whole batch once any item would overflow, so even the
        // diamonds that fit are reported as overflow and nothing changes.
        assertFalse(refused.wasFullyGiven() || refused.wasPartlyGiven());
        assertEquals(List.of(new ItemStack(DIAMOND, 30), new ItemStack(GOLD_INGOT, 40)), refused.overflowItems());
        assertEquals(before, Arrays.asList(alice.getInventory().getContents()));
        // The server output accumulates over the test, so this proves that nothing has been
        // dropped up to this point.
        assertTrue(server.output().stream().noneMatch(line -> line.startsWith("[server] dropped")));

        ItemGiveResult dropped = give(giver, OverflowPolicy.DROP_OVERFLOW, new ItemStack(DIAMOND, 30), new ItemStack(GOLD_INGOT, 40));
        assertTrue(dropped.wasPartlyGiven());
        assertEquals(List.of(new ItemStack(DIAMOND, 30)), dropped.acceptedItems());
        assertEquals(List.of(new ItemStack(GOLD_INGOT, 40)), dropped.overflowItems());
        // Exactly one drop line means the 40 gold ingots left as a single stack, while the
        // diamonds took the free slot.
        assertEquals(1, server.output().stream().filter(line -> line.startsWith("[server] dropped Gold Ingot x40 at")).count());
    }

    @Test
    void cooldownStartsOnlyAfterAGiveAndHoldsUntilReset() {
        ItemGiver giver = ItemGiver.withCooldown(60_000);
        // 2304 is 36 full stacks of 64, so the single diamond cannot fit.
        run("give alice stone 2304");
        ItemGiveResult refused = give(giver, OverflowPolicy.BLOCK_COLLECTION, new ItemStack(DIAMOND));
        // A result that gave nothing starts no cooldown, which the count of zero confirms.
        assertFalse(giver.startCooldownIfNeeded(alice, refused));
        assertEquals(0, giver.getCooldownCount());

        run("join bob");
        StandinPlayer bob = player("bob");
        ItemGiveResult given = sync(() -> giver.giveItem(bob, new ItemStack(DIAMOND), OverflowPolicy.DROP_OVERFLOW));
        assertTrue(giver.startCooldownIfNeeded(bob, given));
        // Bob's 60-second cooldown is now running, while alice's refused give never started one.
        assertFalse(giver.tryAcquireCooldown(bob));
        assertTrue(giver.tryAcquireCooldown(alice));
        // Resetting clears bob's cooldown before it expires, so the next acquire succeeds.
        giver.resetCooldown(bob);
        assertTrue(giver.tryAcquireCooldown(bob));
    }
}
