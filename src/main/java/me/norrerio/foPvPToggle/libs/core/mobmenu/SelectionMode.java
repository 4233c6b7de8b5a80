/*
 * Selection modes for the mob menu; each supplies the color prefix, state label and click hint
 * shown on a mob's icon.
 */
package me.norrerio.foPvPToggle.libs.core.mobmenu;

public enum SelectionMode {
   SINGLE_SELECT,
   MULTI_TOGGLE,
   DISABLED_TOGGLE;

   public static SelectionMode[] copyValues() {
      return values();
   }

   /**
    * Accepts exact, case-sensitive constant names only; anything else makes valueOf throw.
    */
   public static SelectionMode parse(String name) {
      return valueOf(name);
   }

   /**
    * DISABLED_TOGGLE inverts the meaning: a selected mob is shown as disabled in its own color,
    * and an unselected one takes the color the other modes use for selected.
    */
   public String stateColor(boolean selected) {
      return switch (this) {
         case SINGLE_SELECT, MULTI_TOGGLE -> selected ? "#3ecf8e" : "#03fc88";
         case DISABLED_TOGGLE -> selected ? "#ff5d73" : "#3ecf8e";
      };
   }

   public String stateLabel(boolean selected) {
      return switch (this) {
         case SINGLE_SELECT -> selected ? "#3ecf8eSelected" : "#a7b8b0Not selected";
         case MULTI_TOGGLE -> selected ? "#3ecf8eEnabled" : "#a7b8b0Not enabled";
         case DISABLED_TOGGLE -> selected ? "#ff5d73Disabled" : "#3ecf8eAllowed";
      };
   }

   public String clickHint() {
      return switch (this) {
         case SINGLE_SELECT -> "Click to choose this mob.";
         case MULTI_TOGGLE, DISABLED_TOGGLE -> "Click to toggle this mob.";
      };
   }
}
