/*
 * Resolves text to living, non-player EntityType values and caches display names and spawn-egg
 * icons for them. mobTypes is computed first and the three maps are derived from it, so field
 * order matters. sortKey calls toTitleCase directly because displayNames is still unset while
 * mobTypes is being sorted. Types outside mobTypes have no map entries, so the getters fall back
 * to computed names or a zombie-head icon.
 */
package me.norrerio.foPvPToggle.libs.core.mobmenu;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public final class MobLookup {
   private static final List<EntityType> mobTypes = Arrays.stream(EntityType.values()).filter(MobLookup::isMobType).sorted(Comparator.comparing(MobLookup::sortKey)).toList();
   private static final Map<EntityType, String> displayNames = buildDisplayNames();
   private static final Map<EntityType, String> upperDisplayNames = buildUpperNames();
   private static final Map<EntityType, Material> spawnEggs = buildSpawnEggs();

   private MobLookup() {
   }

   /**
    * Makes a single exact valueOf attempt on the normalized key, e.g. "cave spider" becomes
    * CAVE_SPIDER. Unknown names and non-mob types such as PLAYER return null.
    */
   public static EntityType findMobType(String raw) {
      String key = normalizeKey(raw);
      if (key.isBlank()) {
         return null;
      } else {
         try {
            EntityType match = EntityType.valueOf(key);
            return isMobType(match) ? match : null;
         } catch (IllegalArgumentException e) {
            return null;
         }
      }
   }

   public static List<EntityType> getMobTypes() {
      return mobTypes;
   }

   /**
    * Null, or a type outside mobTypes, gets ZOMBIE_HEAD, the same fallback used when no spawn egg
    * exists.
    */
   public static Material getSpawnEgg(EntityType mobType) {
      return spawnEggs.getOrDefault(mobType, Material.ZOMBIE_HEAD);
   }

   public static String displayName(EntityType mobType) {
      return mobType == null ? "" : displayNames.getOrDefault(mobType, toTitleCase(mobType.name()));
   }

   public static String upperDisplayName(EntityType mobType) {
      return mobType == null ? "" : upperDisplayNames.getOrDefault(mobType, displayName(mobType).toUpperCase(Locale.ROOT));
   }

   public static String toTitleCase(String value) {
      String normalized = normalizeKey(value).toLowerCase(Locale.ROOT);
      if (normalized.isBlank()) {
         return "";
      } else {
         StringBuilder builder = new StringBuilder();

         for (String part : normalized.split("_")) {
            if (!part.isBlank()) {
               if (!builder.isEmpty()) {
                  builder.append(' ');
               }

               builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
         }

         return builder.toString();
      }
   }

   /**
    * Unlike the material version, this strips colons too, so other namespaced input collapses into
    * one word: "foo:zombie" becomes FOOZOMBIE.
    */
   public static String normalizeKey(String value) {
      if (value == null) {
         return "";
      } else {
         return value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_').replace("MINECRAFT:", "").replaceAll("[^A-Z0-9_]", "");
      }
   }

   /**
    * Lookups use this definition of a mob; MobMenuState and MobSets repeat the same test inline.
    */
   private static boolean isMobType(EntityType mobType) {
      return mobType != null && mobType.isAlive() && mobType != EntityType.PLAYER;
   }

   private static String sortKey(EntityType mobType) {
      return toTitleCase(mobType == null ? "" : mobType.name());
   }

   private static Map<EntityType, String> buildDisplayNames() {
      EnumMap<EntityType, String> values = new EnumMap<>(EntityType.class);

      for (EntityType mobType : mobTypes) {
         values.put(mobType, toTitleCase(mobType.name()));
      }

      return Map.copyOf(values);
   }

   private static Map<EntityType, String> buildUpperNames() {
      EnumMap<EntityType, String> values = new EnumMap<>(EntityType.class);

      for (Map.Entry<EntityType, String> entry : displayNames.entrySet()) {
         values.put(entry.getKey(), entry.getValue().toUpperCase(Locale.ROOT));
      }

      return Map.copyOf(values);
   }

   /**
    * Derives the egg name from the constant, e.g. ZOMBIE gives ZOMBIE_SPAWN_EGG; types without a
    * matching material get ZOMBIE_HEAD.
    */
   private static Map<EntityType, Material> buildSpawnEggs() {
      EnumMap<EntityType, Material> values = new EnumMap<>(EntityType.class);

      for (EntityType mobType : mobTypes) {
         Material material = Material.matchMaterial(mobType.name() + "_SPAWN_EGG");
         values.put(mobType, material == null ? Material.ZOMBIE_HEAD : material);
      }

      return Map.copyOf(values);
   }
}
