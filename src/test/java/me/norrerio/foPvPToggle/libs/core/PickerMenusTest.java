/*
 * Drives the paged material picker, the mob menu and the world selector through click events on
 * alice's open inventory. A listener registered before each test resolves every click with the
 * menu's own resolve method. It records the action and the picked value, and reopens the menu when
 * the resolved state is a different object. The tests open a menu on the server thread, replay
 * clicks by slot with "click alice", then compare the "inv alice" listing and the recorded clicks.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import me.norrerio.foPvPToggle.libs.core.materials.MaterialPickerMenu;
import me.norrerio.foPvPToggle.libs.core.materials.MaterialPickerSettings;
import me.norrerio.foPvPToggle.libs.core.materials.PickerHolder;
import me.norrerio.foPvPToggle.libs.core.materials.SelectionMode;
import me.norrerio.foPvPToggle.libs.core.mobmenu.MobMenu;
import me.norrerio.foPvPToggle.libs.core.mobmenu.MobMenuHolder;
import me.norrerio.foPvPToggle.libs.core.mobmenu.MobMenuState;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionMenus;
import me.norrerio.foPvPToggle.libs.core.selector.TriStateSelectionRequest;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The paged pickers, driven by a click listener as a plugin's menu listener drives them. */
class PickerMenusTest extends ServerTest {
    /** By display name, page one holds Andesite to Repeater (21), page two Sand, Spawner, Stone, Tnt, Torch. */
    private static final List<Material> BLOCKS = Stream.of(("STONE GRANITE DIORITE ANDESITE DIRT COBBLESTONE SAND GRAVEL GLASS BEDROCK "
            + "OBSIDIAN TNT BOOKSHELF CHEST FURNACE ANVIL BEACON BARRIER TORCH LEVER COMPARATOR REPEATER HOPPER DISPENSER NETHERRACK "
            + "SPAWNER").split(" ")).map(Material::valueOf).toList();
    /** By display name, page one holds Bat to Sheep (21), page two Slime, Spider, Witch, Wolf, Zombie. */
    private static final List<EntityType> MOBS = Stream.of(("ZOMBIE BAT BEE BLAZE CAT CHICKEN COW CREEPER DOLPHIN DROWNED ENDERMAN "
            + "EVOKER FOX GHAST GIANT GUARDIAN HORSE HUSK LLAMA PIG RABBIT SHEEP SLIME SPIDER WITCH WOLF").split(" "))
            .map(EntityType::valueOf).toList();

    /** What each click resolved to: the action and the material or mob picked. */
    private final List<String> clicks = new CopyOnWriteArrayList<>();

    @BeforeEach
    void listen() {
        // This runs after the inherited boot, so the listener is registered with the server that
        // was just started for this test.
        onClick(event -> {
            Player player = (Player) event.getWhoClicked();
            // The holder type decides which menu resolves the click; a click on any other
            // inventory is only cancelled.
            if (event.getView().getTopInventory().getHolder() instanceof PickerHolder holder) {
                var result = MaterialPickerMenu.resolveClick(event.getRawSlot(), holder);
                clicks.add(result.action() + " " + result.material());
                // This compares object references, so the menu is reopened only when resolving
                // returned new settings, and a click that changes nothing keeps the current view.
                if (result.target() != result.settings()) {
                    MaterialPickerMenu.openMenu(player, result.target());
                }
            } else if (event.getView().getTopInventory().getHolder() instanceof MobMenuHolder holder) {
                var result = MobMenu.click(event.getRawSlot(), holder);
                clicks.add(result.action() + " " + result.type());
                if (result.next() != result.state()) {
                    MobMenu.open(player, result.next());
                }
            }
            // Cancelling stops the menu's icons from being taken or moved, whichever menu was
            // clicked.
            event.setCancelled(true);
        });
    }

    /** Runs the clicks, then tells whether the open menu shows a line starting with each of the texts. */
    private void assertShown(String clicks, String... starts) {
        // With limit -1 an empty string yields one empty element, which is skipped, so
        // assertShown("", ...) checks only the current view.
        for (String slot : clicks.split(" ", -1)) {
            if (!slot.isEmpty()) {
                run("click alice " + slot);
            }
        }
        List<String> lines = run("inv alice");
        for (String start : starts) {
            assertTrue(lines.stream().anyMatch(line -> line.startsWith(start)), start + " in " + lines);
        }
    }

    private void open(Runnable opener) {
        sync(() -> {
            opener.run();
            return null;
        });
    }

    @Test
    void materialPickerSearchesPagesAndSelects() {
        // The filter " st " matches only Chest, Cobblestone and Stone, so there is a single page
        // and the requested page 3 shows page 1; the search label shows it trimmed as ST.
        open(() -> MaterialPickerMenu.openMenu(player("alice"), MaterialPickerSettings.builder().setMaterials(BLOCKS)
                .setFilter(" st ").setPage(3).setMode(SelectionMode.SINGLE_SELECT).setSelected(Set.of(Material.STONE)).build()));
        assertShown("", "  10: Chest | State: Not selected", "  11: Cobblestone |", "  12: Stone | State: Selected",
                "  13: Gray Stained Glass Pane", "  47: Search | Current: ST |", "  51: Clear Search | Show all materials again.");
        // Clearing the search brings back all 26 blocks: 21 fill slots 10 to 34 (three rows of
        // seven) and 5 go to page 2. With no filter, the Clear Search slot 51 becomes a pane.
        assertShown("47 51", "  10: Andesite |", "  34: Repeater |", "  45: Gray Stained Glass Pane", "  51: Gray Stained Glass Pane",
                "  53: Next Page | Go to page 2 of 2.");
        // Page 2 puts Sand, Spawner, Stone, Tnt and Torch in slots 10 to 14, so slot 15 is filler.
        assertShown("53", "  12: Stone |", "  15: Gray Stained Glass Pane", "  45: Previous Page | Go to page 1 of 2.");
        // Slot 0 is border and resolves to NONE, while slot 11 on page 2 is Spawner.
        run("click alice 0", "click alice 11");
        assertEquals(List.of("SEARCH null", "CLEAR_SEARCH null", "NEXT_PAGE null", "NONE null", "SELECT SPAWNER"), clicks);
    }

    @Test
    void mobMenuSearchesPagesAndToggles() {
        // No mob matches "zzz", so the first view shows the empty-result entry in slot 22.
        open(() -> MobMenu.open(player("alice"), MobMenuState.builder().setFilter("zzz")
                .setSelected(Set.of(EntityType.WOLF)).build().withMobTypes(MOBS)));
        assertShown("", "  22: No Mobs | No mobs match this filter.", "  51: Clear Search | Show all mobs again.");
        // Clicking the empty-result entry records NONE, and Clear Search restores all 26 mobs over
        // two pages.
        assertShown("22 51", "  10: Bat | State: Not enabled", "  34: Sheep |", "  53: Next Page | Go to page 2 of 2.");
        assertShown("53", "  13: Wolf | State: Enabled", "  14: Zombie |");
        // On page 2 slot 11 is Spider; Previous and Next pages return here before the Search
        // click.
        run("click alice 45", "click alice 53", "click alice 47", "click alice 11");
        assertEquals(List.of("NONE null", "CLEAR_SEARCH null", "NEXT_PAGE null", "PREVIOUS_PAGE null", "NEXT_PAGE null", "SEARCH null",
                "TOGGLE SPIDER"), clicks);
    }

    @Test
    void worldSelectorKeepsSearchTurnedOffWhenOpened() {
        // Opening with showSearch(false) must leave slot 47 without a Search entry.
        open(() -> TriStateSelectionMenus.open(player("alice"), TriStateSelectionRequest.builder().worldSelection().showSearch(false).build()));
        List<String> lines = run("inv alice");
        assertTrue(lines.stream().noneMatch(line -> line.startsWith("  47: Search")), lines.toString());
    }
}
