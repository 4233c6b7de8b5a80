/*
 * Defines the three selector states, each carrying an icon material, a color string and a default
 * label; TriStateSelectionRequest uses that label whenever a custom state label is null or blank.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import org.bukkit.Material;

public enum TriStateSelectionState {
    ENABLED(Material.LIME_DYE, "#3ecf8e", "Enabled"),
    DISABLED(Material.RED_DYE, "#ff5d73", "Disabled"),
    NEUTRAL(Material.GRAY_DYE, "#a7b8b0", "Default");

    private final Material icon;
    private final String color;
    private final String label;

    TriStateSelectionState(Material icon, String color, String label) {
        this.icon = icon;
        this.color = color;
        this.label = label;
    }

    public Material icon() {
        return icon;
    }

    public String color() {
        return color;
    }

    public String defaultLabel() {
        return label;
    }
}
