/*
 * Describes one editor button: its key, type, config path, label, layout path, default slot,
 * materials and suppliers for live values. Instances come only from the three typed factories,
 * which return a Builder. build() replaces blank text and null materials or suppliers with
 * defaults. Values are read through the suppliers on every getter call, so a rendered item
 * reflects current state rather than the state at construction.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.bukkit.Material;

public final class SettingButton {
    private final String key;
    private final ButtonType type;
    /**
     * Empty for action buttons; ConfigEditor writes new values to this path.
     */
    private final String configPath;
    private final String label;
    /**
     * Config prefix under which ConfigEditor looks up this button's slot, name, lore and material
     * overrides.
     */
    private final String buttonPath;
    private final int slot;
    private final Material material;
    private final Material enabledMaterial;
    private final Material disabledMaterial;
    /**
     * Called on every getBooleanValue, not cached.
     */
    private final BooleanSupplier booleanValue;
    private final IntSupplier integerValue;

    /**
     * Blank text falls back step by step: key to "setting", label to the key and buttonPath to
     * "buttons." plus the key. For example, key "pvp" with no button path gets "buttons.pvp". Each
     * factory passes a non-null type.
     */
    private SettingButton(Builder builder) {
        this.key = textOr(builder.key, "setting");
        this.type = Objects.requireNonNull(builder.type, "type");
        this.configPath = textOr(builder.configPath, "");
        this.label = textOr(builder.label, key);
        this.buttonPath = textOr(builder.buttonPath, "buttons." + key);
        this.slot = builder.slot;
        this.material = builder.material == null ? Material.PAPER : builder.material;
        this.enabledMaterial = builder.enabledMaterial == null ? Material.LIME_DYE : builder.enabledMaterial;
        this.disabledMaterial = builder.disabledMaterial == null ? Material.GRAY_DYE : builder.disabledMaterial;
        // Missing suppliers read as false and 0, so a boolean button built without one always
        // shows as disabled.
        this.booleanValue = builder.booleanValue == null ? () -> false : builder.booleanValue;
        this.integerValue = builder.integerValue == null ? () -> 0 : builder.integerValue;
    }

    /**
     * Sets no config path or supplier; since hasValue is false for ACTION, ConfigEditor.writeValue
     * refuses these buttons.
     */
    public static Builder action(String key, String buttonPath, int slot) {
        return new Builder(key, ButtonType.ACTION)
                .withButtonPath(buttonPath)
                .withSlot(slot);
    }

    /**
     * Intended for ConfigEditor.toggle, which flips the supplier's current value and writes the
     * result to configPath.
     */
    public static Builder cycleBoolean(String key, String configPath, String label, String buttonPath, int slot, BooleanSupplier booleanValue) {
        return new Builder(key, ButtonType.BOOLEAN)
                .withConfigPath(configPath)
                .withLabel(label)
                .withButtonPath(buttonPath)
                .withSlot(slot)
                .withBooleanValue(booleanValue);
    }

    /**
     * Its supplier's value is shown as plain digits by ConfigEditor.valueText.
     */
    public static Builder cycleInteger(String key, String configPath, String label, String buttonPath, int slot, IntSupplier integerValue) {
        return new Builder(key, ButtonType.INTEGER)
                .withConfigPath(configPath)
                .withLabel(label)
                .withButtonPath(buttonPath)
                .withSlot(slot)
                .withIntegerValue(integerValue);
    }

    public String getKey() { return key; }
    public ButtonType getType() { return type; }
    public String getConfigPath() { return configPath; }
    public String label() { return label; }
    public String getButtonPath() { return buttonPath; }
    public int getSlot() { return slot; }
    public Material getMaterial() { return material; }
    public Material getEnabledMaterial() { return enabledMaterial; }
    public Material getDisabledMaterial() { return disabledMaterial; }
    public boolean getBooleanValue() { return booleanValue.getAsBoolean(); }
    public int getIntegerValue() { return integerValue.getAsInt(); }
    /**
     * Decided by type alone, so a boolean or integer button with a blank config path still reports
     * true.
     */
    public boolean hasValue() { return type == ButtonType.BOOLEAN || type == ButtonType.INTEGER; }

    private static String textOr(String value, String fallback) {
        // A null value counts as blank, and surrounding whitespace is removed.
        String text = Objects.toString(value, "").trim();
        return text.isBlank() ? fallback : text;
    }

    public static final class Builder {
        private final String key;
        private final ButtonType type;
        private String configPath = "";
        private String label = "";
        private String buttonPath = "";
        /**
         * Defaults to slot 0 when withSlot is never called.
         */
        private int slot;
        private Material material = Material.PAPER;
        private Material enabledMaterial = Material.LIME_DYE;
        private Material disabledMaterial = Material.GRAY_DYE;
        private BooleanSupplier booleanValue;
        private IntSupplier integerValue;

        private Builder(String key, ButtonType type) {
            this.key = key;
            this.type = type;
        }

        public Builder withConfigPath(String configPath) { this.configPath = configPath; return this; }
        public Builder withLabel(String label) { this.label = label; return this; }
        public Builder withButtonPath(String buttonPath) { this.buttonPath = buttonPath; return this; }
        public Builder withSlot(int slot) { this.slot = slot; return this; }
        /**
         * Null materials are allowed here; the SettingButton constructor swaps them for the
         * defaults.
         */
        public Builder withMaterial(Material material) { this.material = material; return this; }
        public Builder withStateMaterials(Material enabledMaterial, Material disabledMaterial) {
            this.enabledMaterial = enabledMaterial;
            this.disabledMaterial = disabledMaterial;
            return this;
        }
        public Builder withBooleanValue(BooleanSupplier booleanValue) { this.booleanValue = booleanValue; return this; }
        public Builder withIntegerValue(IntSupplier integerValue) { this.integerValue = integerValue; return this; }

        public SettingButton build() {
            return new SettingButton(this);
        }
    }
}
