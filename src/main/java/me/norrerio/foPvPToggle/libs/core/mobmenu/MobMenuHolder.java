/*
 * Carries the rendered menu state, the zero-based last page index and the slot-to-mob map for one
 * built inventory. MobMenu.build fills it through the package-private putType, and MobMenu.click
 * reads it back.
 */
package me.norrerio.foPvPToggle.libs.core.mobmenu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MobMenuHolder implements InventoryHolder {
   private final MobMenuState menu;
   private final int lastPage;
   private final Map<Integer, EntityType> typesBySlot = new HashMap<>();

   MobMenuHolder(MobMenuState menu, int lastPage) {
      this.menu = menu;
      this.lastPage = lastPage;
   }

   public MobMenuState getMenu() {
      return this.menu;
   }

   /**
    * Equals the page count minus one.
    */
   public int maxPage() {
      return this.lastPage;
   }

   void putType(int slot, EntityType type) {
      this.typesBySlot.put(slot, type);
   }

   public EntityType typeAt(int slot) {
      return this.typesBySlot.get(slot);
   }

   /**
    * Read-only view backed by the live map.
    */
   public Map<Integer, EntityType> getTypesBySlot() {
      return Collections.unmodifiableMap(this.typesBySlot);
   }

   public Inventory getInventory() {
      return null;
   }
}
