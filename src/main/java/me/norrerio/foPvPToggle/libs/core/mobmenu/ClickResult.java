package me.norrerio.foPvPToggle.libs.core.mobmenu;

import org.bukkit.entity.EntityType;

/**
 * What a click on a mob menu page means. state is the page that was clicked; next is the page to
 * show next, the same state unless the click navigates. type is null unless a mob was clicked.
 */
public record ClickResult(GuiAction action, EntityType type, MobMenuState state, MobMenuState next) {
   public static ClickResult none(MobMenuState state) {
      return action(GuiAction.NONE, state);
   }

   public static ClickResult action(GuiAction action, MobMenuState state) {
      return new ClickResult(action, null, state, state);
   }

   public static ClickResult navigate(GuiAction action, MobMenuState state, MobMenuState next) {
      return new ClickResult(action, null, state, next);
   }

   public static ClickResult mob(GuiAction action, EntityType type, MobMenuState state) {
      return new ClickResult(action, type, state, state);
   }
}
