package me.norrerio.foPvPToggle.libs.core.mobmenu;

/**
 * Decides how a mob's membership in the selected set is shown and what clicking it means.
 */
public enum SelectionMode {
   SINGLE_SELECT,
   MULTI_TOGGLE,
   DISABLED_TOGGLE;

   private SelectionMode() {
   }

   public static SelectionMode[] copyValues() {
      return (SelectionMode[])values().clone();
   }

   public static SelectionMode parse(String name) {
      return Enum.valueOf(SelectionMode.class, name);
   }

   /**
    * In DISABLED_TOGGLE a selected mob is disabled, so an unselected one takes the colour the
    * other modes give a selected mob.
    */
   public String stateColor(boolean selected) {
      String color;
      switch (this) {
         case SINGLE_SELECT:
         case MULTI_TOGGLE:
            color = selected ? "#3ecf8e" : "#03fc88";
            return color;
         case DISABLED_TOGGLE:
            color = selected ? "#ff5d73" : "#3ecf8e";
            return color;
         // Reached only by a constant with no case; a new mode needs a case in all three switches.
         default:
            throw new MatchException((String)null, (Throwable)null);
      }
   }

   public String stateLabel(boolean selected) {
      String label;
      switch (this) {
         case SINGLE_SELECT:
            label = selected ? "#3ecf8eSelected" : "#a7b8b0Not selected";
            return label;
         case MULTI_TOGGLE:
            label = selected ? "#3ecf8eEnabled" : "#a7b8b0Not enabled";
            return label;
         case DISABLED_TOGGLE:
            label = selected ? "#ff5d73Disabled" : "#3ecf8eAllowed";
            return label;
         default:
            throw new MatchException((String)null, (Throwable)null);
      }
   }

   public String clickHint() {
      String hint;
      switch (this) {
         case SINGLE_SELECT:
            hint = "Click to choose this mob.";
            return hint;
         case MULTI_TOGGLE:
         case DISABLED_TOGGLE:
            hint = "Click to toggle this mob.";
            return hint;
         default:
            throw new MatchException((String)null, (Throwable)null);
      }
   }
}
