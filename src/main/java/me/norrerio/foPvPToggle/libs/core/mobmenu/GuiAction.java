package me.norrerio.foPvPToggle.libs.core.mobmenu;

public enum GuiAction {
   NONE,
   SELECT,
   TOGGLE,
   PREVIOUS_PAGE,
   NEXT_PAGE,
   SEARCH,
   CLEAR_SEARCH,
   BACK,
   /**
    * Still declared, but MobMenu.click never returns it.
    */
   @Deprecated
   CLOSE;

   public static GuiAction[] copyValues() {
      return values();
   }

   /**
    * The name must match a constant exactly, or valueOf throws.
    */
   public static GuiAction parse(String name) {
      return valueOf(name);
   }
}
