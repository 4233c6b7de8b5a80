package me.norrerio.foPvPToggle.libs.core.editor;

/**
 * One choice of a cycling setting: the value stored in config and the label shown in lore.
 */
public record CycleOption(String value, String label) {
}
