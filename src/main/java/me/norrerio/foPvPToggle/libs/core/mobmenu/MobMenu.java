/*
 * Renders a paged 54-slot chest view of mob types and maps clicks back to actions. build
 * normalizes the state, filters and sorts the mobs, and clamps the page. It then records the final
 * state and every slot-to-mob mapping in a MobMenuHolder attached to the inventory. click reads
 * that holder back, so only inventories made by build resolve clicks. Navigation returns a
 * ClickResult carrying the next state instead of reopening anything here.
 */
package me.norrerio.foPvPToggle.libs.core.mobmenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.norrerio.foPvPToggle.libs.core.editor.EditorItemFactory;
import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;
import me.norrerio.foPvPToggle.libs.core.text.ColorText;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class MobMenu {
   /**
    * Twenty-one slots in three rows of seven, leaving the border and bottom row for filler and
    * buttons; the page size is this list's size.
    */
   private static final List<Integer> mobSlots = List.of(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34);
   private static final int previousSlot = 45;
   private static final int nextSlot = 53;
   private static final int searchSlot = 47;
   private static final int backSlot = 49;
   private static final int clearSearchSlot = 51;

   private MobMenu() {
   }

   public static void open(Player player, MobMenuState state) {
      player.openInventory(build(state));
   }

   public static Inventory build(MobMenuState state) {
      // withDefaults replaces an empty mob list with all mob types before filtering.
      MobMenuState normalized = state.withDefaults();
      List<EntityType> filtered = filterMobs(normalized);
      int lastPage = lastPageIndex(filtered.size(), mobSlots.size());
      // Clamps out-of-range pages: 45 mobs give lastPage 2, so a requested page 5 shows page 2.
      // The clamped page is what the holder stores.
      int page = Math.max(0, Math.min(normalized.page(), lastPage));
      MobMenuState current = normalized.withPage(page);
      MobMenuHolder holder = new MobMenuHolder(current, lastPage);
      Inventory inventory = Bukkit.createInventory(holder, 54, GuiTitles.format(current.title()));
      // Filler goes in first so mob icons and buttons overwrite it slot by slot.
      fillBackground(inventory);
      // Page 2 starts at index 42, so with 45 mobs only the first three mob slots are filled.
      int start = page * mobSlots.size();

      for(int i = 0; i < mobSlots.size(); ++i) {
         int mobIndex = start + i;
         if (mobIndex >= filtered.size()) {
            break;
         }

         EntityType type = filtered.get(mobIndex);
         int slot = mobSlots.get(i);
         // Only slots that received a mob are mapped, so clicks on filler resolve to no type.
         holder.putType(slot, type);
         inventory.setItem(slot, mobItem(type, current));
      }

      if (filtered.isEmpty()) {
         // Slot 22 is a mob slot, and all mob slots are empty in this case.
         inventory.setItem(22, EditorItemFactory.item(Material.PAPER, "#a7b8b0No Mobs", List.of("#ffffffNo mobs match this filter.")));
      }

      if (page > 0) {
         inventory.setItem(previousSlot, current.buttons().previousPage(page, lastPage));
      }

      if (page < lastPage) {
         inventory.setItem(nextSlot, current.buttons().nextPage(page, lastPage));
      }

      if (current.showBack()) {
         inventory.setItem(backSlot, current.buttons().back());
      }

      if (current.showSearch()) {
         inventory.setItem(searchSlot, current.buttons().search(current.filter()));
      }

      if (current.showSearch() && !current.filter().isBlank()) {
         inventory.setItem(clearSearchSlot, current.buttons().clearSearch("mobs"));
      }

      return inventory;
   }

   /**
    * The button branches repeat the conditions build used to draw each button. A click on a slot
    * with no button drawn falls through to the mob lookup, and with no mob there it returns none.
    */
   public static ClickResult click(int slot, MobMenuHolder holder) {
      MobMenuState state = holder.getMenu();
      if (slot == previousSlot && state.page() > 0) {
         MobMenuState next = state.withPage(state.page() - 1);
         return ClickResult.navigate(GuiAction.PREVIOUS_PAGE, state, next);
      } else if (slot == nextSlot && state.page() < holder.maxPage()) {
         MobMenuState next = state.withPage(state.page() + 1);
         return ClickResult.navigate(GuiAction.NEXT_PAGE, state, next);
      } else if (state.showBack() && slot == backSlot) {
         return ClickResult.action(GuiAction.BACK, state);
      } else if (state.showSearch() && slot == searchSlot) {
         return ClickResult.action(GuiAction.SEARCH, state);
      } else if (state.showSearch() && slot == clearSearchSlot && !state.filter().isBlank()) {
         // Both calls reset the page to 0.
         MobMenuState next = state.withPage(0).withFilter("");
         return ClickResult.navigate(GuiAction.CLEAR_SEARCH, state, next);
      } else {
         EntityType type = holder.typeAt(slot);
         if (type == null) {
            return ClickResult.none(state);
         } else {
            // Only SINGLE_SELECT yields SELECT; both toggle modes yield TOGGLE.
            GuiAction action = state.getMode() == SelectionMode.SINGLE_SELECT ? GuiAction.SELECT : GuiAction.TOGGLE;
            return ClickResult.mob(action, type, state);
         }
      }
   }

   public static List<EntityType> getAllMobTypes() {
      return MobLookup.getMobTypes();
   }

   public static List<EntityType> filterMobs(MobMenuState state) {
      // Normalized like the stored filter, so "cave sp" becomes CAVE_SP and matches CAVE_SPIDER; a
      // blank needle keeps every mob. The result is sorted by display name.
      String needle = MobLookup.normalizeKey(state.filter());
      return state.getMobTypes().stream().filter((type) -> {
         return needle.isBlank() || type.name().contains(needle) || MobLookup.upperDisplayName(type).contains(needle);
      }).sorted(Comparator.comparing(MobLookup::displayName)).toList();
   }

   private static ItemStack mobItem(EntityType type, MobMenuState state) {
      boolean selected = state.isSelected(type);
      Material material = MobLookup.getSpawnEgg(type);
      String prefix = state.getMode().stateColor(selected);
      List<String> lore = new ArrayList<>();
      lore.add("#ffffffState: " + state.getMode().stateLabel(selected));
      lore.add("");
      lore.add("#ffffff" + state.getMode().clickHint());
      // Lore order: state label, a blank line, the click hint, then a blank line and the provider
      // lines when the provider returns some.
      List<String> extraLore = state.getLoreProvider().apply(type);
      if (extraLore != null && !extraLore.isEmpty()) {
         lore.add("");
         lore.addAll(extraLore);
      }

      ItemStack item = new ItemStack(material);
      ItemMeta meta = item.getItemMeta();
      if (meta != null) {
         meta.setDisplayName(ColorText.colorize(prefix + MobLookup.displayName(type)));
         meta.setLore(ColorText.colorizeAll(lore));
         meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
         item.setItemMeta(meta);
      }

      return item;
   }

   private static void fillBackground(Inventory inventory) {
      ItemStack filler = EditorItemFactory.filler();

      for(int i = 0; i < inventory.getSize(); ++i) {
         inventory.setItem(i, filler);
      }

   }

   // Zero-based index of the last page
   private static int lastPageIndex(int items, int size) {
      // Example: 21 items with size 21 give 0, and 22 items give 1; zero items still yield 0.
      return items > 0 && size > 0 ? (items - 1) / size : 0;
   }
}
