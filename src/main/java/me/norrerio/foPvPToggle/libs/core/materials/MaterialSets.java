/*
 * Converts between configuration-style string lists and Material sets through MaterialLookup,
 * keeping only block or item materials when writing names out or sorting.
 */
package me.norrerio.foPvPToggle.libs.core.materials;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;

public final class MaterialSets {
   private MaterialSets() {
   }

   /**
    * Unresolvable entries are dropped and duplicates collapse in the EnumSet; null input yields an
    * empty, modifiable set.
    */
   public static Set<Material> parseMaterials(Collection<String> raw) {
      EnumSet<Material> materials = EnumSet.noneOf(Material.class);
      if (raw == null) {
         return materials;
      } else {
         for (String value : raw) {
            Material match = MaterialLookup.findMaterial(value);
            if (match != null) {
               materials.add(match);
            }
         }

         return materials;
      }
   }

   /**
    * Sorted by constant name, e.g. [STONE, OAK_PLANKS] becomes [OAK_PLANKS, STONE];
    * sortedMaterials sorts by display name instead.
    */
   public static List<String> materialNames(Collection<Material> materials) {
      return materials != null && !materials.isEmpty() ? materials.stream().filter((material) -> {
         return material != null && (material.isBlock() || material.isItem());
      }).map(Enum::name).distinct().sorted().toList() : List.of();
   }

   /**
    * Builds a fresh set and leaves the input unchanged: {STONE, DIRT} toggled with STONE gives
    * {DIRT}, and toggled with SAND it gives {STONE, DIRT, SAND}.
    */
   public static Set<Material> toggleMaterial(Collection<Material> current, Material material) {
      EnumSet<Material> next = EnumSet.noneOf(Material.class);
      if (current != null) {
         current.stream().filter((value) -> {
            return value != null && (value.isBlock() || value.isItem());
         }).forEach(next::add);
      }

      if (material != null && !next.remove(material)) {
         next.add(material);
      }

      return next;
   }

   public static List<Material> sortedMaterials(Collection<Material> materials) {
      if (materials != null && !materials.isEmpty()) {
         return materials.stream().filter((material) -> {
            return material != null && (material.isBlock() || material.isItem());
         }).distinct().sorted(Comparator.comparing(MaterialLookup::displayName)).toList();
      } else {
         return List.of();
      }
   }
}
