/*
 * Resolves free-form text to Bukkit Material constants and supplies cached display names and
 * sorted material lists. The static fields are built once at class load, in declaration order:
 * display names first, then their upper-case copies, then the block, item and block-or-item lists.
 * Those lists are sorted by display name, so the name map must stay declared above them.
 * findMaterial tries the raw text, then a normalized key, then the part after a colon.
 */
package me.norrerio.foPvPToggle.libs.core.materials;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Material;

public final class MaterialLookup {
   /**
    * Holds an entry for every constant in Material.values(), so the getOrDefault fallbacks below
    * compute the same title-case text that is already stored.
    */
   private static final Map<Material, String> displayNames = buildDisplayNames();
   private static final Map<Material, String> upperDisplayNames = buildUpperNames();
   /**
    * Immutable lists sorted alphabetically by display name; each getter returns the same instance
    * every time.
    */
   private static final List<Material> blockMaterials = materialsMatching(Material::isBlock);
   private static final List<Material> itemMaterials = materialsMatching(Material::isItem);
   private static final List<Material> blockOrItemMaterials = materialsMatching((material) -> {
      return material.isBlock() || material.isItem();
   });

   private MaterialLookup() {
   }

   public static Material findMaterial(String raw) {
      // Null becomes an empty string, so null, blank text and the literal text null in any case
      // all return null.
      String value = raw == null ? "" : raw.trim();
      if (!value.isBlank() && !value.equalsIgnoreCase("null")) {
         Material matched = matchOrNull(value);
         if (matched != null) {
            return matched;
         } else {
            // Second attempt on cleaned text, e.g. "oak planks" becomes OAK_PLANKS and
            // "minecraft:stone" becomes STONE.
            String normalized = normalizeKey(value);
            matched = matchOrNull(normalized);
            if (matched != null) {
               return matched;
            } else {
               // Fall back to the part after a namespace separator
               int separator = normalized.indexOf(':');
               // The bounds check skips a key that ends in a colon; e.g. OTHER:STONE retries with
               // STONE.
               return separator >= 0 && separator + 1 < normalized.length() ? matchOrNull(normalized.substring(separator + 1)) : null;
            }
         }
      } else {
         return null;
      }
   }

   public static List<Material> getBlockMaterials() {
      return blockMaterials;
   }

   public static List<Material> getItemMaterials() {
      return itemMaterials;
   }

   public static List<Material> getBlockOrItemMaterials() {
      return blockOrItemMaterials;
   }

   /**
    * Null and any material whose isItem is false fall back to STONE.
    */
   public static Material toItemMaterial(Material material) {
      if (material == null) {
         return Material.STONE;
      } else if (material.isItem()) {
         return material;
      } else {
         return Material.STONE;
      }
   }

   public static String displayName(Material material) {
      return material == null ? "" : displayNames.getOrDefault(material, toTitleCase(material.name()));
   }

   public static String upperDisplayName(Material material) {
      return material == null ? "" : upperDisplayNames.getOrDefault(material, displayName(material).toUpperCase(Locale.ROOT));
   }

   /**
    * Example: "oak_planks" normalizes to OAK_PLANKS, is lower-cased and split on underscores into
    * "Oak Planks"; empty parts from doubled underscores are skipped.
    */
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
    * Colons survive the final filter so findMaterial can still split on a namespace; the
    * minecraft: prefix is removed after upper-casing, so it matches in any case.
    */
   public static String normalizeKey(String value) {
      if (value == null) {
         return "";
      } else {
         String underscored = value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
         return underscored.replace("MINECRAFT:", "").replaceAll("[^A-Z0-9_:]", "");
      }
   }

   /**
    * matchMaterial's IllegalArgumentException becomes null, so every lookup path reports failure
    * the same way.
    */
   private static Material matchOrNull(String value) {
      if (value != null && !value.isBlank()) {
         try {
            return Material.matchMaterial(value);
         } catch (IllegalArgumentException e) {
            return null;
         }
      } else {
         return null;
      }
   }

   private static List<Material> materialsMatching(Predicate<Material> predicate) {
      return Arrays.stream(Material.values()).filter(predicate).sorted(Comparator.comparing(MaterialLookup::sortKey)).toList();
   }

   private static String sortKey(Material material) {
      return displayName(material);
   }

   private static Map<Material, String> buildDisplayNames() {
      EnumMap<Material, String> values = new EnumMap<>(Material.class);

      for (Material material : Material.values()) {
         values.put(material, toTitleCase(material.name()));
      }

      return Map.copyOf(values);
   }

   /**
    * Reads displayNames, so this must run after that field is assigned.
    */
   private static Map<Material, String> buildUpperNames() {
      EnumMap<Material, String> values = new EnumMap<>(Material.class);

      for (Map.Entry<Material, String> entry : displayNames.entrySet()) {
         values.put(entry.getKey(), entry.getValue().toUpperCase(Locale.ROOT));
      }

      return Map.copyOf(values);
   }
}
