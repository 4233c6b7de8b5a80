/*
 * Immutable description of one mob menu view: title, selection mode, page, search filter,
 * candidate mobs, selection, button visibility, button config and an extra-lore function. Every
 * change goes through toBuilder and a fresh build, so the with methods return new objects and
 * leave the original untouched. The builder setters replace nulls with defaults. The private
 * constructor then clamps the page at zero, normalizes the filter and copies the collections.
 */
package me.norrerio.foPvPToggle.libs.core.mobmenu;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import me.norrerio.foPvPToggle.libs.core.gui.GuiButtonConfig;

import org.bukkit.entity.EntityType;

public final class MobMenuState {
   private final String title;
   private final SelectionMode mode;
   private final int page;
   private final String filter;
   private final List<EntityType> mobTypes;
   private final Set<EntityType> selected;
   private final boolean showBack;
   private final boolean showSearch;
   private final boolean showCloseButton;
   private final GuiButtonConfig buttonConfig;
   private final Function<EntityType, List<String>> loreProvider;

   private MobMenuState(StateBuilder builder) {
      this.title = builder.title;
      this.mode = builder.mode;
      // Only the lower bound is enforced here; the upper bound depends on the filtered results and
      // is applied in MobMenu.build.
      this.page = Math.max(0, builder.page);
      // Stored normalized, e.g. "cave sp" is held as CAVE_SP; normalizing again gives the same
      // key, so round trips through toBuilder keep it stable.
      this.filter = MobLookup.normalizeKey(builder.filter);
      this.mobTypes = List.copyOf(builder.mobTypes);
      this.selected = Set.copyOf(builder.selected);
      this.showBack = builder.showBack;
      this.showSearch = builder.showSearch;
      this.showCloseButton = builder.showCloseButton;
      this.buttonConfig = Objects.requireNonNullElse(builder.buttonConfig, GuiButtonConfig.defaults());
      this.loreProvider = builder.loreProvider;
   }

   public static StateBuilder builder() {
      return new StateBuilder();
   }

   /**
    * An empty list, such as one from setMobTypes(null) or from a collection holding only non-mob
    * types, is replaced with every mob type. A non-empty list is kept as is.
    */
   public MobMenuState withDefaults() {
      StateBuilder builder = this.toBuilder();
      if (builder.mobTypes.isEmpty()) {
         builder.setMobTypes(MobMenu.getAllMobTypes());
      }

      return builder.build();
   }

   /**
    * Passes every field back through the setters; a new field must be added here or every with
    * call loses it.
    */
   public StateBuilder toBuilder() {
      return builder().setTitle(this.title).setMode(this.mode).setPage(this.page).setFilter(this.filter).setMobTypes(this.mobTypes).setSelected(this.selected).setShowBack(this.showBack).setShowSearch(this.showSearch).setShowCloseButton(this.showCloseButton).setButtonConfig(this.buttonConfig).setLoreProvider(this.loreProvider);
   }

   public MobMenuState withPage(int page) {
      return this.toBuilder().setPage(page).build();
   }

   public MobMenuState withFilter(String filter) {
      // Changing the filter resets the page to 0 so the view starts at the first match.
      return this.toBuilder().setFilter(filter).setPage(0).build();
   }

   public MobMenuState withMobTypes(Collection<EntityType> mobTypes) {
      return this.toBuilder().setMobTypes(mobTypes).build();
   }

   public boolean isSelected(EntityType mobType) {
      return this.selected.contains(mobType);
   }

   public String title() {
      return this.title;
   }

   public SelectionMode getMode() {
      return this.mode;
   }

   public int page() {
      return this.page;
   }

   public String filter() {
      return this.filter;
   }

   public List<EntityType> getMobTypes() {
      return this.mobTypes;
   }

   public Set<EntityType> getSelected() {
      return this.selected;
   }

   public boolean showBack() {
      return this.showBack;
   }

   public boolean showSearch() {
      return this.showSearch;
   }

   @Deprecated
   public boolean showClose() {
      return this.showCloseButton;
   }

   public Function<EntityType, List<String>> getLoreProvider() {
      return this.loreProvider;
   }

   public GuiButtonConfig buttons() {
      return this.buttonConfig;
   }

   public static final class StateBuilder {
      private String title = "Mobs";
      private SelectionMode mode;
      private int page;
      private String filter;
      private List<EntityType> mobTypes;
      private Set<EntityType> selected;
      private boolean showBack;
      private boolean showSearch;
      private boolean showCloseButton;
      private GuiButtonConfig buttonConfig;
      private Function<EntityType, List<String>> loreProvider;

      /**
       * Defaults: multi-toggle mode, page 0, no filter, every mob, nothing selected, back and
       * search shown, default buttons and an empty extra lore.
       */
      private StateBuilder() {
         this.mode = SelectionMode.MULTI_TOGGLE;
         this.page = 0;
         this.filter = "";
         this.mobTypes = MobMenu.getAllMobTypes();
         this.selected = Set.of();
         this.showBack = true;
         this.showSearch = true;
         this.showCloseButton = false;
         this.buttonConfig = GuiButtonConfig.defaults();
         this.loreProvider = (mob) -> {
            return List.of();
         };
      }

      public StateBuilder setTitle(String title) {
         this.title = title != null && !title.isBlank() ? title : "Mobs";
         return this;
      }

      public StateBuilder setMode(SelectionMode mode) {
         this.mode = Objects.requireNonNullElse(mode, SelectionMode.MULTI_TOGGLE);
         return this;
      }

      /**
       * Accepts any value, including negatives; the constructor clamps them to 0.
       */
      public StateBuilder setPage(int page) {
         this.page = page;
         return this;
      }

      public StateBuilder setFilter(String filter) {
         this.filter = filter == null ? "" : filter;
         return this;
      }

      public StateBuilder setMobTypes(Collection<EntityType> mobTypes) {
         // Drops nulls, types whose isAlive is false, and PLAYER, and removes duplicates while
         // keeping the input order.
         this.mobTypes = mobTypes == null ? List.of() : mobTypes.stream().filter(Objects::nonNull).filter((mob) -> {
            return mob.isAlive() && mob != EntityType.PLAYER;
         }).distinct().toList();
         return this;
      }

      public StateBuilder setSelected(Collection<EntityType> selected) {
         // Unlike setMobTypes, this drops only nulls and does not check that entries are mobs.
         if (selected != null && !selected.isEmpty()) {
            EnumSet<EntityType> set = EnumSet.noneOf(EntityType.class);
            selected.stream().filter(Objects::nonNull).forEach(set::add);
            this.selected = Set.copyOf(set);
         } else {
            this.selected = Set.of();
         }

         return this;
      }

      public StateBuilder setShowBack(boolean showBack) {
         this.showBack = showBack;
         return this;
      }

      public StateBuilder setShowSearch(boolean showSearch) {
         this.showSearch = showSearch;
         return this;
      }

      @Deprecated
      public StateBuilder setShowCloseButton(boolean showCloseButton) {
         this.showCloseButton = showCloseButton;
         return this;
      }

      public StateBuilder setButtonConfig(GuiButtonConfig buttonConfig) {
         this.buttonConfig = buttonConfig == null ? GuiButtonConfig.defaults() : buttonConfig;
         return this;
      }

      public StateBuilder setLoreProvider(Function<EntityType, List<String>> loreProvider) {
         // A null provider becomes one that returns no lines, so MobMenu can call it without
         // checking the function for null.
         this.loreProvider = loreProvider == null ? (mob) -> {
            return List.of();
         } : loreProvider;
         return this;
      }

      public MobMenuState build() {
         return new MobMenuState(this);
      }
   }
}
