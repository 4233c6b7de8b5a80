/*
 * Builds a settings menu from a fixed list of setting buttons and reads layout overrides from a
 * FileConfiguration, falling back to the builder's defaults. The overrides cover title, size,
 * filler and each button's slot, name, lore and material. createInventory hands these to
 * EditorMenuBuilder and tags each button's slot with the button key. buttonAt later turns a
 * clicked slot on an EditorHolder back into the button through that key. toggle and writeValue
 * pass new values to a ConfigWriter, which was built with the builder's onChange callback. An
 * invalid material name is logged only once per config path, tracked in warnedPaths.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import me.norrerio.foPvPToggle.libs.core.gui.GuiLayout;
import me.norrerio.foPvPToggle.libs.core.materials.MaterialLookup;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.format.AmountParser;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigEditor {
    private final JavaPlugin plugin;
    private final FoMessageService messages;
    private final FileConfiguration config;
    private final String id;
    private final String titleKey;
    private final String defaultTitle;
    private final String sizeKey;
    private final int defaultSize;
    private final String fillerKey;
    private final boolean fillerEnabled;
    private final Material fillerMaterial;
    private final String enabledText;
    private final String disabledText;
    private final ConfigWriter writer;
    private final List<SettingButton> buttons;
    /**
     * Maps each button key to its button, so a key stored on a slot resolves back to the button.
     * When two buttons share a key, the one added later wins, because indexByKey overwrites
     * earlier entries.
     */
    private final Map<String, SettingButton> buttonsByKey;
    /**
     * Config paths already reported as holding an invalid material; it lives as long as this
     * editor, so each bad path warns once per editor.
     */
    private final Set<String> warnedPaths = new HashSet<>();

    /**
     * Text options go through orDefault, so a null or blank builder value reverts to the built-in
     * default; for example withId("  ") still yields the id "config-editor".
     */
    private ConfigEditor(Builder builder) {
        this.plugin = builder.plugin;
        this.messages = builder.messages;
        this.config = builder.config;
        this.id = orDefault(builder.id, "config-editor");
        this.titleKey = orDefault(builder.titleKey, "title");
        this.defaultTitle = orDefault(builder.defaultTitle, "Config Editor");
        this.sizeKey = orDefault(builder.sizeKey, "size");
        this.defaultSize = builder.size;
        this.fillerKey = orDefault(builder.fillerKey, "filler");
        this.fillerEnabled = builder.fillerEnabled;
        this.fillerMaterial = builder.fillerMaterial == null ? Material.GRAY_STAINED_GLASS_PANE : builder.fillerMaterial;
        this.enabledText = orDefault(builder.enabledText, "{good}Enabled");
        this.disabledText = orDefault(builder.disabledText, "{bad}Disabled");
        this.writer = new ConfigWriter(builder.plugin, builder.onChange);
        // Snapshot of the builder's list, so buttons added to the builder after build() do not
        // reach this editor.
        this.buttons = List.copyOf(builder.buttons);
        this.buttonsByKey = indexByKey(this.buttons);
    }

    public static Builder builder(JavaPlugin plugin, FoMessageService messages, FileConfiguration config) {
        return new Builder(plugin, messages, config);
    }

    /**
     * Config is reread on every call, so edits to the file show up the next time the menu is
     * created. Each button's slot receives both the item and the button key that buttonAt looks up
     * later.
     */
    public Inventory createInventory() {
        EditorMenuBuilder menu = EditorMenuBuilder.create(id, title(), rows());
        applyFiller(menu);
        for (SettingButton button : buttons) {
            // A button with path "buttons.pvp" reads its slot from "buttons.pvp.slot"; slotFor
            // falls back to the button's own slot when that value is out of range.
            int slot = slotFor(button.getButtonPath() + ".slot", button.getSlot());
            menu.setSlotAction(slot, button.getKey())
                    .setItem(slot, buttonItem(button));
        }
        return menu.build();
    }

    public Inventory open(Player player) {
        Inventory inventory = createInventory();
        player.openInventory(inventory);
        return inventory;
    }

    /**
     * An inventory belongs to this editor when its holder has this editor id.
     */
    public boolean matches(EditorHolder holder) {
        return holder != null && id.equals(holder.getEditorId());
    }

    public Optional<SettingButton> buttonAt(EditorHolder holder, int clickedSlot) {
        if (!matches(holder)) {
            return Optional.empty();
        }
        // The key stored for the clicked slot is looked up among this editor's buttons; a key that
        // matches no button gives an empty result.
        return Optional.ofNullable(buttonsByKey.get(holder.getAction(clickedSlot)));
    }

    public ActionResult toggle(SettingButton button) {
        if (button == null || button.getType() != ButtonType.BOOLEAN) {
            return ActionResult.failure("", "Button is not a boolean setting.");
        }
        // Negates whatever the button's supplier reports right now, so a supplier returning true
        // causes false to be written.
        return writeValue(button, !button.getBooleanValue());
    }

    public ActionResult writeValue(SettingButton button, Object value) {
        if (button == null || !button.hasValue()) {
            // Only boolean and integer buttons have a value; action buttons are refused here,
            // before anything reaches the writer.
            return ActionResult.failure("", "Button is not backed by a config path.");
        }
        return writer.setValue(button.getConfigPath(), value);
    }

    /**
     * The bounds are inclusive and are compared as BigDecimal before narrowing, so a value far
     * beyond the int range is rejected without overflow. intValueExact then drops fractions: with
     * bounds 1 to 5, a parsed 2.5 passes the range check but throws ArithmeticException and gives
     * empty.
     */
    public OptionalInt parseIntInRange(String input, int minimum, int maximum) {
        Optional<BigDecimal> amount = AmountParser.parseAmount(input);
        if (amount.isEmpty()
                || amount.get().compareTo(BigDecimal.valueOf(minimum)) < 0
                || amount.get().compareTo(BigDecimal.valueOf(maximum)) > 0) {
            return OptionalInt.empty();
        }
        try {
            return OptionalInt.of(amount.get().intValueExact());
        } catch (ArithmeticException ex) {
            return OptionalInt.empty();
        }
    }

    public String valueText(SettingButton button) {
        // A null button is treated as an action, so it yields empty text instead of dereferencing
        // null in the other branches.
        return switch (button == null ? ButtonType.ACTION : button.getType()) {
            case BOOLEAN -> button.getBooleanValue() ? enabledText : disabledText;
            case INTEGER -> String.valueOf(button.getIntegerValue());
            case ACTION -> "";
        };
    }

    private void applyFiller(EditorMenuBuilder menu) {
        // The "<fillerKey>.enabled" setting in config overrides the builder flag; when it is off,
        // empty slots stay unfilled.
        if (!config.getBoolean(fillerKey + ".enabled", fillerEnabled)) {
            menu.setFillEmpty(false);
            return;
        }
        // The filler's display name is a single space.
        menu.setFiller(EditorItemFactory.item(materialFor(fillerKey + ".material", fillerMaterial), " ", List.of()));
    }

    private ItemStack buttonItem(SettingButton button) {
        // Both the name and every lore line are rendered with the same two placeholders, "value"
        // (from valueText) and "setting" (the label). With no configured name, the name defaults
        // to "{theme}" plus the label.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("value", valueText(button));
        placeholders.put("setting", button.label());
        return EditorItemFactory.item(
                buttonMaterial(button),
                messages.renderTemplate(config.getString(button.getButtonPath() + ".name", "{theme}" + button.label()), placeholders),
                config.getStringList(button.getButtonPath() + ".lore").stream()
                        .map(line -> messages.renderTemplate(line, placeholders))
                        .toList());
    }

    /**
     * Boolean buttons choose between the "enabled-material" and "disabled-material" paths from
     * their current value, and each path has its own fallback; every other type reads a single
     * ".material" path.
     */
    private Material buttonMaterial(SettingButton button) {
        if (button.getType() == ButtonType.BOOLEAN) {
            return materialFor(button.getBooleanValue()
                    ? button.getButtonPath() + ".enabled-material"
                    : button.getButtonPath() + ".disabled-material",
                    button.getBooleanValue() ? button.getEnabledMaterial() : button.getDisabledMaterial());
        }
        return materialFor(button.getButtonPath() + ".material", button.getMaterial());
    }

    private int rows() {
        // Converts slots to rows, for example 27 slots to 3 rows.
        return editorSize() / 9;
    }

    private int editorSize() {
        int size = config.getInt(sizeKey, defaultSize);
        // Only multiples of 9 from 9 up to GuiLayout.toSlotCount(6) are accepted; for example a
        // configured 30 falls back to defaultSize, while 45 becomes GuiLayout.toSlotCount(5).
        return size < 9 || size > GuiLayout.toSlotCount(6) || size % 9 != 0 ? defaultSize : GuiLayout.toSlotCount(size / 9);
    }

    private String title() {
        return messages.renderTemplate(config.getString(titleKey, defaultTitle), Map.of());
    }

    private int slotFor(String path, int fallback) {
        int slot = config.getInt(path, fallback);
        // Accepts slots from 0 to editorSize() - 1; with a size of 27, a configured slot of 30
        // falls back to the button's default slot.
        return slot < 0 || slot >= editorSize() ? fallback : slot;
    }

    private Material materialFor(String path, Material fallback) {
        // The fallback's own name is the default, so a missing key resolves normally without a
        // warning; only a name MaterialLookup cannot resolve is warned about and replaced.
        String configured = config.getString(path, fallback.name());
        Material material = MaterialLookup.findMaterial(configured);
        if (material != null) {
            return material;
        }
        warnMaterial(path, configured, fallback);
        return fallback;
    }

    private void warnMaterial(String path, String configured, Material fallback) {
        // Set.add returns false for a path already recorded, which suppresses the repeat warning.
        if (!warnedPaths.add(path)) {
            return;
        }
        plugin.getLogger().warning("Invalid GUI material at " + path + ": " + configured + ". Falling back to " + fallback.name() + ".");
    }

    private static Map<String, SettingButton> indexByKey(List<SettingButton> buttons) {
        Map<String, SettingButton> result = new HashMap<>();
        for (SettingButton button : buttons) {
            result.put(button.getKey(), button);
        }
        return Map.copyOf(result);
    }

    private static String orDefault(String value, String fallback) {
        // Trims the value, so " Title " is stored as "Title".
        String text = value == null ? "" : value.trim();
        return text.isBlank() ? fallback : text;
    }

    /**
     * Collects editor options; its starting values match the fallbacks the constructor applies to
     * blank text.
     */
    public static final class Builder {
        private final JavaPlugin plugin;
        private final FoMessageService messages;
        private final FileConfiguration config;
        private final List<SettingButton> buttons = new ArrayList<>();
        private String id = "config-editor";
        private String titleKey = "title";
        private String defaultTitle = "Config Editor";
        private String sizeKey = "size";
        private int size = 27;
        private String fillerKey = "filler";
        private boolean fillerEnabled = true;
        private Material fillerMaterial = Material.GRAY_STAINED_GLASS_PANE;
        private String enabledText = "{good}Enabled";
        private String disabledText = "{bad}Disabled";
        private Runnable onChange = () -> {
        };

        private Builder(JavaPlugin plugin, FoMessageService messages, FileConfiguration config) {
            this.plugin = plugin;
            this.messages = messages;
            this.config = config;
        }

        public Builder withId(String id) { this.id = id; return this; }
        public Builder withTitle(String key, String defaultTitle) { this.titleKey = key; this.defaultTitle = defaultTitle; return this; }
        public Builder withSize(String key, int size) { this.sizeKey = key; this.size = size; return this; }
        public Builder withFiller(String key, boolean enabled, Material material) {
            this.fillerKey = key;
            this.fillerEnabled = enabled;
            this.fillerMaterial = material;
            return this;
        }
        public Builder withLabels(String enabledText, String disabledText) {
            this.enabledText = enabledText;
            this.disabledText = disabledText;
            return this;
        }
        /**
         * A null callback becomes a no-op, so ConfigWriter never receives a null Runnable.
         */
        public Builder onChange(Runnable onChange) { this.onChange = onChange == null ? () -> {
        } : onChange; return this; }
        public Builder addButton(SettingButton button) {
            // Null buttons are skipped, which keeps null out of the list the constructor copies.
            if (button != null) {
                buttons.add(button);
            }
            return this;
        }
        public ConfigEditor build() {
            return new ConfigEditor(this);
        }
    }
}
