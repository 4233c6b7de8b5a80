/*
 * Holds every option of one material picker view as an immutable value. Changes never touch an
 * instance: toBuilder copies all fields into a Builder, one setter changes a field, and build
 * makes a new instance, which is how withPage, withFilter and withMaterials work. The Builder
 * cleans input as it arrives, and the constructor applies the last rules: it clamps the page at
 * zero, normalizes the filter and copies the collections.
 */
package me.norrerio.foPvPToggle.libs.core.materials;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import me.norrerio.foPvPToggle.libs.core.gui.GuiButtonConfig;

import org.bukkit.Material;

public final class MaterialPickerSettings {

    private final String title;
    private final SelectionMode mode;
    private final int page;
    private final String filter;
    private final List<Material> materials;
    private final Set<Material> selected;
    private final boolean showBack;
    private final boolean showSearch;
    private final boolean showClose;
    private final GuiButtonConfig buttons;
    private final Function<Material, List<String>> loreFunction;

    private MaterialPickerSettings(Builder builder) {
        this.title = builder.title;
        this.mode = builder.mode;
        // Only the lower bound is enforced here, so setPage(-3) gives page 0; the upper bound is
        // applied in MaterialPickerMenu.buildInventory, which knows how many pages exist.
        this.page = Math.max(0, builder.page);
        // The filter is stored in its MaterialLookup.normalizeKey form rather than as typed.
        this.filter = MaterialLookup.normalizeKey(builder.filter);
        // Both collections are copied into unmodifiable ones, so the getters can hand them out
        // directly.
        this.materials = List.copyOf(builder.materials);
        this.selected = Set.copyOf(builder.selected);
        this.showBack = builder.showBack;
        this.showSearch = builder.showSearch;
        this.showClose = builder.showClose;
        this.buttons = Objects.requireNonNullElse(builder.buttons, GuiButtonConfig.defaults());
        this.loreFunction = builder.loreFunction;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * An empty material list, from a null or fully filtered collection, is replaced with
     * MaterialLookup.getBlockOrItemMaterials() before the menu is built.
     */
    public MaterialPickerSettings withDefaultMaterials() {
        Builder builder = toBuilder();
        if (builder.materials.isEmpty()) {
            builder.setMaterials(MaterialLookup.getBlockOrItemMaterials());
        }
        return builder.build();
    }

    /**
     * Passing the stored values back through the setters runs the cleaning again, so the copy
     * matches the original.
     */
    public Builder toBuilder() {
        return builder()
                .setTitle(title)
                .setMode(mode)
                .setPage(page)
                .setFilter(filter)
                .setMaterials(materials)
                .setSelected(selected)
                .setShowBack(showBack)
                .setShowSearch(showSearch)
                .setShowClose(showClose)
                .setButtons(buttons)
                .setLoreFunction(loreFunction);
    }

    public MaterialPickerSettings withPage(int page) {
        return toBuilder().setPage(page).build();
    }

    public MaterialPickerSettings withFilter(String filter) {
        // Changing the filter resets to page 0, so results always start from the first page.
        return toBuilder().setFilter(filter).setPage(0).build();
    }

    /**
     * This replaces the selected set; the list of materials on offer stays the same.
     */
    public MaterialPickerSettings withMaterials(Collection<Material> materials) {
        return toBuilder().setSelected(materials).build();
    }

    public boolean isSelected(Material material) {
        return selected.contains(material);
    }

    public String title() {
        return title;
    }

    public SelectionMode selectionMode() {
        return mode;
    }

    public int page() {
        return page;
    }

    public String filter() {
        return filter;
    }

    public List<Material> materials() {
        return materials;
    }

    public Set<Material> selectedMaterials() {
        return selected;
    }

    public boolean showBack() {
        return showBack;
    }

    public boolean showSearch() {
        return showSearch;
    }

    @Deprecated
    public boolean showClose() {
        return showClose;
    }

    public Function<Material, List<String>> loreFunction() {
        return loreFunction;
    }

    public GuiButtonConfig buttons() {
        return buttons;
    }

    /**
     * Defaults: title "Materials", MULTI_TOGGLE mode, page 0, no filter or selection, back and
     * search buttons shown, and lore that adds nothing.
     */
    public static final class Builder {
        private String title = "Materials";
        private SelectionMode mode = SelectionMode.MULTI_TOGGLE;
        private int page = 0;
        private String filter = "";
        private List<Material> materials = MaterialLookup.getBlockOrItemMaterials();
        private Set<Material> selected = Set.of();
        private boolean showBack = true;
        private boolean showSearch = true;
        private boolean showClose = false;
        private GuiButtonConfig buttons = GuiButtonConfig.defaults();
        private Function<Material, List<String>> loreFunction = material -> List.of();

        private Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title == null || title.isBlank() ? "Materials" : title;
            return this;
        }

        public Builder setMode(SelectionMode mode) {
            this.mode = Objects.requireNonNullElse(mode, SelectionMode.MULTI_TOGGLE);
            return this;
        }

        /**
         * The page is stored as given; negatives are clamped only when build runs the constructor.
         */
        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        public Builder setFilter(String filter) {
            this.filter = filter == null ? "" : filter;
            return this;
        }

        /**
         * Nulls are dropped, as are materials that are neither blocks nor items, and duplicates
         * keep their first position; for example [STONE, null, STONE] becomes [STONE]. A null
         * collection becomes an empty list.
         */
        public Builder setMaterials(Collection<Material> materials) {
            this.materials = materials == null ? List.of() : materials.stream()
                    .filter(Objects::nonNull)
                    .filter(material -> material.isBlock() || material.isItem())
                    .distinct()
                    .toList();
            return this;
        }

        /**
         * The EnumSet drops nulls and duplicates before the set is made immutable.
         */
        public Builder setSelected(Collection<Material> selected) {
            if (selected == null || selected.isEmpty()) {
                this.selected = Set.of();
            } else {
                EnumSet<Material> values = EnumSet.noneOf(Material.class);
                selected.stream().filter(Objects::nonNull).forEach(values::add);
                this.selected = Set.copyOf(values);
            }

            return this;
        }

        public Builder setShowBack(boolean showBack) {
            this.showBack = showBack;
            return this;
        }

        public Builder setShowSearch(boolean showSearch) {
            this.showSearch = showSearch;
            return this;
        }

        @Deprecated
        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder setButtons(GuiButtonConfig buttons) {
            this.buttons = buttons == null ? GuiButtonConfig.defaults() : buttons;
            return this;
        }

        public Builder setLoreFunction(Function<Material, List<String>> loreFunction) {
            // A null lore function is replaced by one returning an empty list, so buildItem can
            // always call it.
            this.loreFunction = loreFunction == null ? material -> List.of() : loreFunction;
            return this;
        }

        public MaterialPickerSettings build() {
            return new MaterialPickerSettings(this);
        }
    }
}
