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

   private GuiAction() {
   }

   public static GuiAction[] copyValues() {
      return (GuiAction[])values().clone();
   }

   /**
    * The name must match a constant exactly, or Enum.valueOf throws.
    */
   public static GuiAction parse(String name) {
      return Enum.valueOf(GuiAction.class, name);
   }
}
