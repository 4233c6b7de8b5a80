/*
 * Renders a paged, searchable chest menu for choosing a tri-state value per entry, and turns
 * clicks on it back into actions. createInventory filters the entries, sizes the grid and clamps
 * the page. It places one item per entry, records the slot-to-entry mapping in a
 * TriStateSelectionHolder, and then adds navigation buttons to the last row. handleClick reads
 * that holder, tests the navigation slots under the same conditions used to draw them, and
 * otherwise toggles the clicked entry. It returns an updated request without changing the
 * inventory.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.ArrayList;
import java.util.List;

import me.norrerio.foPvPToggle.libs.core.editor.EditorItemFactory;
import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;
import me.norrerio.foPvPToggle.libs.core.gui.GuiLayout;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class TriStateSelectionMenus {

    private static final int CONTENT_COLUMNS = 7;
    private static final int CENTER_COLUMN = 4;
    /**
     * Inner columns 1 to 7 of rows 1 to 3 on a 9-wide grid, giving the 21 slots of the world
     * layout.
     */
    private static final List<Integer> CONTENT_SLOTS = List.of(
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    );

    private TriStateSelectionMenus() {
    }

    public static void open(Player player, TriStateSelectionRequest request) {
        player.openInventory(createInventory(request));
    }

    public static Inventory createInventory(TriStateSelectionRequest sourceRequest) {
        TriStateSelectionRequest request = sourceRequest == null
            ? TriStateSelectionRequest.builder().build()
            : sourceRequest;
        boolean worldMenu = WorldSelectionEntries.isWorldSelection(request);
        List<TriStateSelectionEntry> entries = visibleEntries(request);
        // World menus always use six rows; other menus grow with the filtered entry count, and
        // capacity follows from the final row count.
        int rows = worldMenu ? 6 : rowsForCount(entries.size());
        int capacity = capacity(rows, worldMenu);
        int maxPage = lastPageIndex(entries.size(), capacity);
        // An out-of-range page is pulled back into range. For example, 30 entries in six rows give
        // capacity 28 and maxPage 1, so page 5 renders as page 1; the holder keeps this clamped
        // request for later clicks.
        int page = Math.max(0, Math.min(request.page(), maxPage));
        TriStateSelectionRequest pageRequest = request.withPage(page);
        TriStateSelectionHolder holder = new TriStateSelectionHolder(pageRequest, maxPage, rows);
        Inventory inventory = Bukkit.createInventory(holder, GuiLayout.toSlotCount(rows), inventoryTitle(pageRequest, worldMenu));
        fillBackground(inventory);

        List<TriStateSelectionEntry> pageEntries = sliceForPage(entries, page, capacity);
        List<Integer> contentSlots = contentSlots(rows, pageEntries.size(), worldMenu);
        for (int index = 0; index < pageEntries.size(); index++) {
            TriStateSelectionEntry entry = pageEntries.get(index);
            int slot = contentSlots.get(index);
            holder.setEntry(slot, entry);
            inventory.setItem(slot, buildItem(entry, pageRequest));
        }

        // The placeholder sits in the grid center: slot 22 of six rows, or slot 13 of the three
        // rows an empty list gets.
        if (entries.isEmpty()) {
            inventory.setItem(worldMenu ? 22 : 13, EditorItemFactory.item(
                Material.PAPER,
                "#a7b8b0" + pageRequest.emptyTitle(),
                pageRequest.emptyLore()
            ));
        }

        // Buttons are placed at offsets from the last row start: 0 previous, 2 search, 6 clear
        // search and 8 next; back uses GuiLayout.lastRowMiddle.
        int navRow = GuiLayout.lastRowStart(rows);
        if (page > 0) {
            inventory.setItem(navRow, pageRequest.buttons().previousPage(page, maxPage));
        }
        if (pageRequest.showSearch()) {
            inventory.setItem(navRow + 2, pageRequest.buttons().search(pageRequest.filter()));
            if (!pageRequest.filter().isBlank()) {
                inventory.setItem(navRow + 6, pageRequest.buttons().clearSearch(worldMenu ? "worlds" : "entries"));
            }
        }
        if (pageRequest.showBack()) {
            inventory.setItem(GuiLayout.lastRowMiddle(rows), pageRequest.buttons().back());
        }
        if (page < maxPage) {
            inventory.setItem(navRow + 8, pageRequest.buttons().nextPage(page, maxPage));
        }
        return inventory;
    }

    /**
     * Navigation checks run before the entry lookup and repeat the drawing conditions, so a click
     * on filler where no button is shown falls through to entryAt and yields none. An entry click
     * reads the current state, asks the request for the next one, and returns a request that
     * carries it.
     */
    public static TriStateSelectionClick handleClick(int rawSlot, TriStateSelectionHolder holder) {
        TriStateSelectionRequest request = holder.request();
        int navRow = GuiLayout.lastRowStart(holder.rows());
        if (rawSlot == navRow && request.page() > 0) {
            TriStateSelectionRequest next = request.withPage(request.page() - 1);
            return TriStateSelectionClick.action(TriStateSelectionActionType.PREVIOUS_PAGE, request, next);
        }
        if (rawSlot == navRow + 8 && request.page() < holder.maxPage()) {
            TriStateSelectionRequest next = request.withPage(request.page() + 1);
            return TriStateSelectionClick.action(TriStateSelectionActionType.NEXT_PAGE, request, next);
        }
        if (request.showSearch() && rawSlot == navRow + 2) {
            return TriStateSelectionClick.action(TriStateSelectionActionType.SEARCH, request);
        }
        if (request.showSearch() && rawSlot == navRow + 6 && !request.filter().isBlank()) {
            TriStateSelectionRequest next = request.withFilter("");
            return TriStateSelectionClick.action(TriStateSelectionActionType.CLEAR_SEARCH, request, next);
        }
        if (request.showBack() && rawSlot == GuiLayout.lastRowMiddle(holder.rows())) {
            return TriStateSelectionClick.action(TriStateSelectionActionType.BACK, request);
        }

        TriStateSelectionEntry entry = holder.entryAt(rawSlot);
        if (entry == null) {
            return TriStateSelectionClick.none(request);
        }
        TriStateSelectionState previous = request.state(entry.key());
        TriStateSelectionState next = request.nextState(previous);
        return TriStateSelectionClick.toggle(entry, previous, next, request, request.withState(entry.key(), next));
    }

    /**
     * The filter, key and display name are all normalized with normalizeKey and matched by
     * substring; a blank filter returns the full list.
     */
    public static List<TriStateSelectionEntry> visibleEntries(TriStateSelectionRequest request) {
        String filter = TriStateSelectionRequest.normalizeKey(request.filter());
        if (filter.isBlank()) {
            return request.entries();
        }
        return request.entries().stream()
            .filter(entry -> TriStateSelectionRequest.normalizeKey(entry.key()).contains(filter)
                || TriStateSelectionRequest.normalizeKey(entry.displayName()).contains(filter))
            .toList();
    }

    /**
     * The lore is the state line, a blank line and the click hint, then entry lore and extra lore,
     * each preceded by a blank line only when it is non-empty; a null extra lore list is skipped.
     */
    private static ItemStack buildItem(TriStateSelectionEntry entry, TriStateSelectionRequest request) {
        TriStateSelectionState state = request.state(entry.key());
        List<String> lore = new ArrayList<>();
        lore.add("#ffffffCurrent: " + state.color() + request.label(state));
        lore.add("");
        lore.add("#ffffff" + request.clickHint());
        if (!entry.lore().isEmpty()) {
            lore.add("");
            lore.addAll(entry.lore());
        }
        List<String> extraLore = request.extraLore().apply(entry, state);
        if (extraLore != null && !extraLore.isEmpty()) {
            lore.add("");
            lore.addAll(extraLore);
        }
        return EditorItemFactory.item(state.icon(), state.color() + entry.displayName(), lore);
    }

    private static void fillBackground(Inventory inventory) {
        ItemStack filler = EditorItemFactory.filler();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }
    }

    /**
     * Both bounds are capped at the list size, so a page past the end yields an empty view; for
     * example, 30 entries, page 1 and size 28 give indices 28 to 30.
     */
    private static List<TriStateSelectionEntry> sliceForPage(List<TriStateSelectionEntry> entries, int page, int pageSize) {
        int fromIndex = Math.min(entries.size(), page * pageSize);
        int toIndex = Math.min(entries.size(), fromIndex + pageSize);
        return entries.subList(fromIndex, toIndex);
    }

    private static String inventoryTitle(TriStateSelectionRequest request, boolean worldMenu) {
        return GuiTitles.format(worldMenu ? WorldSelectionEntries.defaultTitle() : request.title());
    }

    /**
     * Non-world slots fill columns 1 to 7 of the inner rows in row order and stop at count; for
     * example, 4 rows and 10 entries give slots 10 to 16 and then 19 to 21.
     */
    private static List<Integer> contentSlots(int rows, int count, boolean worldMenu) {
        if (worldMenu) {
            return CONTENT_SLOTS.subList(0, Math.min(count, CONTENT_SLOTS.size()));
        }
        List<Integer> slots = new ArrayList<>();
        for (int row = 1; row < rows - 1 && slots.size() < count; row++) {
            int rowStart = row * 9;
            for (int column = 1; column <= CONTENT_COLUMNS && slots.size() < count; column++) {
                slots.add(rowStart + column);
            }
        }
        return slots;
    }

    /**
     * The count is clamped to 1..28, rounded up to whole rows of seven, and given two extra border
     * rows: 0 entries give 3 rows, 8 give 4, and 100 give 6, before GuiLayout.clampRows.
     */
    private static int rowsForCount(int count) {
        int clamped = Math.max(1, Math.min(28, count));
        return GuiLayout.clampRows(((clamped + CONTENT_COLUMNS - 1) / CONTENT_COLUMNS) + 2);
    }

    /**
     * The capacity is at least one row of seven, even when rows is below three.
     */
    private static int capacity(int rows, boolean worldMenu) {
        if (worldMenu) {
            return CONTENT_SLOTS.size();
        }
        return Math.max(CONTENT_COLUMNS, (rows - 2) * CONTENT_COLUMNS);
    }

    /**
     * Zero when there are no entries; otherwise 28 entries at capacity 28 give 0 and 29 entries
     * give 1.
     */
    private static int lastPageIndex(int entryCount, int capacity) {
        if (entryCount <= 0 || capacity <= 0) {
            return 0;
        }
        return (entryCount - 1) / capacity;
    }
}
