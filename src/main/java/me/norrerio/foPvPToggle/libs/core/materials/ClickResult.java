package me.norrerio.foPvPToggle.libs.core.materials;

import org.bukkit.Material;

/**
 * What a click on a picker page means. settings is the page that was clicked; target is the page
 * to show next, the same settings unless the click navigates. material is null unless a material
 * was clicked.
 */
public record ClickResult(PickerAction action, Material material, MaterialPickerSettings settings, MaterialPickerSettings target) {

    public static ClickResult none(MaterialPickerSettings settings) {
        return of(PickerAction.NONE, settings);
    }

    public static ClickResult of(PickerAction action, MaterialPickerSettings settings) {
        return new ClickResult(action, null, settings, settings);
    }

    public static ClickResult withTarget(PickerAction action, MaterialPickerSettings settings, MaterialPickerSettings target) {
        return new ClickResult(action, null, settings, target);
    }

    public static ClickResult forMaterial(PickerAction action, Material material, MaterialPickerSettings settings) {
        return new ClickResult(action, material, settings, settings);
    }
}
