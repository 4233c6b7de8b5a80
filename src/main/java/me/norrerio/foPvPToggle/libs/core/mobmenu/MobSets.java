/*
 * Performs the same conversions as MaterialSets for mob types through MobLookup, treating a type
 * as valid when it is living and not PLAYER.
 */
package me.norrerio.foPvPToggle.libs.core.mobmenu;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.EntityType;

public final class MobSets {
   private MobSets() {
   }

   /**
    * Names that are unknown or not mobs are skipped; the returned EnumSet is modifiable and is
    * empty for null input.
    */
   public static Set<EntityType> parseMobTypes(Collection<String> raw) {
      EnumSet<EntityType> mobs = EnumSet.noneOf(EntityType.class);
      if (raw == null) {
         return mobs;
      } else {
         for (String value : raw) {
            EntityType match = MobLookup.findMobType(value);
            if (match != null) {
               mobs.add(match);
            }
         }

         return mobs;
      }
   }

   /**
    * Sorted by constant name, while sortedMobTypes sorts by display name.
    */
   public static List<String> mobTypeNames(Collection<EntityType> mobs) {
      return mobs != null && !mobs.isEmpty() ? mobs.stream().filter((mob) -> {
         return mob != null && mob.isAlive() && mob != EntityType.PLAYER;
      }).map(Enum::name).distinct().sorted().toList() : List.of();
   }

   /**
    * Copies the input and leaves it unchanged: {ZOMBIE, SKELETON} toggled with ZOMBIE gives
    * {SKELETON}, and toggled with CREEPER it adds CREEPER.
    */
   public static Set<EntityType> toggleMobType(Collection<EntityType> current, EntityType mobType) {
      EnumSet<EntityType> next = EnumSet.noneOf(EntityType.class);
      if (current != null) {
         current.stream().filter((mob) -> {
            return mob != null && mob.isAlive() && mob != EntityType.PLAYER;
         }).forEach(next::add);
      }

      if (mobType != null && !next.remove(mobType)) {
         next.add(mobType);
      }

      return next;
   }

   public static List<EntityType> sortedMobTypes(Collection<EntityType> mobs) {
      if (mobs != null && !mobs.isEmpty()) {
         return mobs.stream().filter((mob) -> {
            return mob != null && mob.isAlive() && mob != EntityType.PLAYER;
         }).distinct().sorted(Comparator.comparing(MobLookup::displayName)).toList();
      } else {
         return List.of();
      }
   }
}
