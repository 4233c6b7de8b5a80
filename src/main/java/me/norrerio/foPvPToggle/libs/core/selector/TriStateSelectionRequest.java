/*
 * Holds an immutable description of a paged, filterable selector screen in which each entry cycles
 * among three states, along with the display text and button settings used to draw it. A Builder
 * collects the settings, and build() hands it to the private constructor, which copies the lists
 * and maps and fills blank texts with defaults. Changes go through toBuilder() and the with*
 * methods, each of which produces a new request instead of changing this one. Entry keys and state
 * keys are matched after trimming and lowercasing, and only ENABLED or DISABLED states are ever
 * stored, so a missing key reads as NEUTRAL.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import me.norrerio.foPvPToggle.libs.core.gui.GuiButtonConfig;

public final class TriStateSelectionRequest {

    /**
     * Used whenever the cycle order given to the builder is null, empty or only nulls; with it,
     * nextState goes from NEUTRAL to ENABLED to DISABLED and back to NEUTRAL.
     */
    private static final List<TriStateSelectionState> DEFAULT_CYCLE_ORDER = List.of(
            TriStateSelectionState.NEUTRAL,
            TriStateSelectionState.ENABLED,
            TriStateSelectionState.DISABLED
    );

    private final String title;
    private final List<TriStateSelectionEntry> entries;
    /**
     * Keyed by normalized key (trimmed, then lowercased with the root locale) and holding only
     * ENABLED or DISABLED, since putState drops NEUTRAL and null; read it through state(key) so
     * that lookups are normalized too.
     */
    private final Map<String, TriStateSelectionState> states;
    /**
     * Never empty and free of duplicates and nulls, because the builder's cycleOrder falls back to
     * DEFAULT_CYCLE_ORDER; nextState relies on this for its modulo and getFirst calls.
     */
    private final List<TriStateSelectionState> cycleOrder;
    private final int page;
    private final String filter;
    private final boolean showBack;
    private final boolean showSearch;
    private final boolean showClose;
    private final boolean worldSelection;
    private final GuiButtonConfig buttons;
    private final String enabledLabel;
    private final String disabledLabel;
    private final String neutralLabel;
    private final String clickHint;
    private final String emptyTitle;
    private final List<String> emptyLore;
    private final BiFunction<TriStateSelectionEntry, TriStateSelectionState, List<String>> extraLore;

    private TriStateSelectionRequest(Builder builder) {
        this.title = builder.title;
        this.entries = List.copyOf(builder.entries);
        this.states = Map.copyOf(builder.states);
        this.cycleOrder = List.copyOf(builder.cycleOrder);
        // The builder keeps whatever page it was given, and the clamp happens here, so
        // withPage(-2) yields page 0; no upper bound is applied.
        this.page = Math.max(0, builder.page);
        // The filter is stored trimmed, so "  spawn " becomes "spawn" and null becomes the empty
        // string.
        this.filter = trimmed(builder.filter);
        this.showBack = builder.showBack;
        this.showSearch = builder.showSearch;
        this.showClose = builder.showClose;
        this.worldSelection = builder.worldSelection;
        // The builder already replaces null buttons with the defaults, and this repeats the same
        // fallback at build time.
        this.buttons = Objects.requireNonNullElse(builder.buttons, GuiButtonConfig.defaults());
        // Labels, the click hint and the empty title fall back to their defaults when null or
        // blank and are trimmed otherwise, so "  On " is stored as "On" and "   " becomes the
        // enum's default label; the title differs, since its builder setter replaces a blank value
        // but does not trim it.
        this.enabledLabel = textOr(builder.enabledLabel, TriStateSelectionState.ENABLED.defaultLabel());
        this.disabledLabel = textOr(builder.disabledLabel, TriStateSelectionState.DISABLED.defaultLabel());
        this.neutralLabel = textOr(builder.neutralLabel, TriStateSelectionState.NEUTRAL.defaultLabel());
        this.clickHint = textOr(builder.clickHint, "Click to cycle state.");
        this.emptyTitle = textOr(builder.emptyTitle, "No Entries");
        this.emptyLore = List.copyOf(builder.emptyLore);
        this.extraLore = builder.extraLore;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies every field. Entries and states are already normalized, so rebuilding leaves them
     * unchanged. The world-selection flag goes first, so the title and search it overwrites are
     * set again after it.
     */
    public Builder toBuilder() {
        return builder()
                .worldSelection(worldSelection)
                .title(title)
                .entries(entries)
                .states(states)
                .cycleOrder(cycleOrder)
                .page(page)
                .filter(filter)
                .showBack(showBack)
                .showSearch(showSearch)
                .showClose(showClose)
                .buttons(buttons)
                .enabledLabel(enabledLabel)
                .disabledLabel(disabledLabel)
                .neutralLabel(neutralLabel)
                .clickHint(clickHint)
                .emptyTitle(emptyTitle)
                .emptyLore(emptyLore)
                .extraLore(extraLore);
    }

    /**
     * Keeps every other setting, and the constructor clamps the new page to at least zero.
     */
    public TriStateSelectionRequest withPage(int page) {
        return toBuilder().page(page).build();
    }

    /**
     * The page is reset to 0 so that a changed filter always starts from the first page.
     */
    public TriStateSelectionRequest withFilter(String filter) {
        return toBuilder().filter(filter).page(0).build();
    }

    /**
     * Passing NEUTRAL or null removes the key from the state map instead of storing it, and a key
     * that normalizes to blank leaves the states unchanged.
     */
    public TriStateSelectionRequest withState(String key, TriStateSelectionState state) {
        return toBuilder().state(key, state).build();
    }

    /**
     * The key is normalized before lookup, so "World" and " world " read the same state; keys that
     * were never set, and blank keys, read as NEUTRAL.
     */
    public TriStateSelectionState state(String key) {
        return states.getOrDefault(normalizeKey(key), TriStateSelectionState.NEUTRAL);
    }

    /**
     * Advances one step through cycleOrder, wrapping at the end, and treats null as NEUTRAL. With
     * the default order, DISABLED sits at index 2, and (2 + 1) % 3 = 0 gives NEUTRAL. A state that
     * is missing from a custom order returns the order's first element: NEUTRAL with the order
     * [ENABLED, DISABLED] gives ENABLED.
     */
    public TriStateSelectionState nextState(TriStateSelectionState state) {
        TriStateSelectionState current = state == null ? TriStateSelectionState.NEUTRAL : state;
        int index = cycleOrder.indexOf(current);
        if (index < 0) {
            return cycleOrder.getFirst();
        }
        return cycleOrder.get((index + 1) % cycleOrder.size());
    }

    /**
     * Null gets the neutral label, matching how state() and nextState() treat null.
     */
    public String label(TriStateSelectionState state) {
        return switch (state == null ? TriStateSelectionState.NEUTRAL : state) {
            case ENABLED -> enabledLabel;
            case DISABLED -> disabledLabel;
            case NEUTRAL -> neutralLabel;
        };
    }

    public String title() {
        return title;
    }

    public List<TriStateSelectionEntry> entries() {
        return entries;
    }

    public Map<String, TriStateSelectionState> states() {
        return states;
    }

    public List<TriStateSelectionState> cycleOrder() {
        return cycleOrder;
    }

    public int page() {
        return page;
    }

    public String filter() {
        return filter;
    }

    public boolean showBack() {
        return showBack;
    }

    public boolean showSearch() {
        return showSearch;
    }

    public boolean worldSelection() {
        return worldSelection;
    }

    @Deprecated
    public boolean showClose() {
        return showClose;
    }

    public String clickHint() {
        return clickHint;
    }

    public GuiButtonConfig buttons() {
        return buttons;
    }

    public String emptyTitle() {
        return emptyTitle;
    }

    public List<String> emptyLore() {
        return emptyLore;
    }

    public BiFunction<TriStateSelectionEntry, TriStateSelectionState, List<String>> extraLore() {
        return extraLore;
    }

    /**
     * Shared with TriStateSelections and the builder so that every key comparison uses one form:
     * null becomes "", and anything else is trimmed and lowercased, so " Nether " becomes
     * "nether". Locale.ROOT keeps the result independent of the server's default locale.
     */
    static String normalizeKey(String value) {
        return trimmed(value).toLowerCase(Locale.ROOT);
    }

    private static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Returns the fallback for null or blank input, and the trimmed value otherwise.
     */
    private static String textOr(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    /**
     * Each setter returns this for chaining, and the fields start at the same defaults the
     * constructor falls back to, so build() on a fresh builder gives an empty selector titled
     * "Selector" with back and search shown.
     */
    public static final class Builder {

        private String title = "Selector";
        private List<TriStateSelectionEntry> entries = List.of();
        private Map<String, TriStateSelectionState> states = Map.of();
        private List<TriStateSelectionState> cycleOrder = DEFAULT_CYCLE_ORDER;
        private int page;
        private String filter = "";
        private boolean showBack = true;
        private boolean showSearch = true;
        private boolean showClose;
        private boolean worldSelection;
        private GuiButtonConfig buttons = GuiButtonConfig.defaults();
        private String enabledLabel = TriStateSelectionState.ENABLED.defaultLabel();
        private String disabledLabel = TriStateSelectionState.DISABLED.defaultLabel();
        private String neutralLabel = TriStateSelectionState.NEUTRAL.defaultLabel();
        private String clickHint = "Click to cycle state.";
        private String emptyTitle = "No Entries";
        private List<String> emptyLore = List.of("Nothing is available here.");
        private BiFunction<TriStateSelectionEntry, TriStateSelectionState, List<String>> extraLore =
                (entry, state) -> List.of();

        private Builder() {
        }

        public Builder title(String title) {
            this.title = title == null || title.isBlank() ? "Selector" : title;
            return this;
        }

        /**
         * Drops null entries and keeps the first entry for each normalized key, in input order, so
         * of the keys "Lobby" and "lobby " only the first remains. Null or empty input clears the
         * list.
         */
        public Builder entries(Collection<TriStateSelectionEntry> entries) {
            if (entries == null || entries.isEmpty()) {
                this.entries = List.of();
                return this;
            }
            Map<String, TriStateSelectionEntry> unique = new LinkedHashMap<>();
            for (TriStateSelectionEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                unique.putIfAbsent(normalizeKey(entry.key()), entry);
            }
            this.entries = List.copyOf(unique.values());
            return this;
        }

        /**
         * Replaces the whole map, passing each pair through putState, so keys are normalized,
         * blank keys are skipped, and NEUTRAL or null values are dropped; when two keys normalize
         * alike, the later pair in iteration order wins.
         */
        public Builder states(Map<String, TriStateSelectionState> states) {
            if (states == null || states.isEmpty()) {
                this.states = Map.of();
                return this;
            }
            LinkedHashMap<String, TriStateSelectionState> normalized = new LinkedHashMap<>();
            for (Map.Entry<String, TriStateSelectionState> entry : states.entrySet()) {
                putState(normalized, entry.getKey(), entry.getValue());
            }
            this.states = Map.copyOf(normalized);
            return this;
        }

        /**
         * Copies the current map before changing it, so calls build on earlier states() or state()
         * calls and the stored map stays immutable.
         */
        public Builder state(String key, TriStateSelectionState state) {
            LinkedHashMap<String, TriStateSelectionState> copy = new LinkedHashMap<>(states);
            putState(copy, key, state);
            this.states = Map.copyOf(copy);
            return this;
        }

        /**
         * Nulls are dropped and duplicates keep their first position, so [ENABLED, null, ENABLED,
         * DISABLED] becomes [ENABLED, DISABLED]; an order left empty falls back to the default.
         */
        public Builder cycleOrder(Collection<TriStateSelectionState> cycleOrder) {
            if (cycleOrder == null || cycleOrder.isEmpty()) {
                this.cycleOrder = DEFAULT_CYCLE_ORDER;
                return this;
            }
            LinkedHashSet<TriStateSelectionState> normalized = new LinkedHashSet<>();
            cycleOrder.stream().filter(Objects::nonNull).forEach(normalized::add);
            this.cycleOrder = normalized.isEmpty() ? DEFAULT_CYCLE_ORDER : List.copyOf(normalized);
            return this;
        }

        public Builder page(int page) {
            this.page = page;
            return this;
        }

        /**
         * Only null is replaced here; the constructor does the trimming.
         */
        public Builder filter(String filter) {
            this.filter = filter == null ? "" : filter;
            return this;
        }

        public Builder showBack(boolean showBack) {
            this.showBack = showBack;
            return this;
        }

        public Builder showSearch(boolean showSearch) {
            this.showSearch = showSearch;
            return this;
        }

        public Builder worldSelection() {
            return worldSelection(true);
        }

        /**
         * Turning the flag on also overwrites the title and forces search on, while turning it off
         * leaves both as they were; to change them, call title or showSearch afterwards.
         */
        public Builder worldSelection(boolean worldSelection) {
            this.worldSelection = worldSelection;
            if (worldSelection) {
                this.title = WorldSelectionEntries.defaultTitle();
                this.showSearch = true;
            }
            return this;
        }

        @Deprecated
        public Builder showClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder buttons(GuiButtonConfig buttons) {
            this.buttons = buttons == null ? GuiButtonConfig.defaults() : buttons;
            return this;
        }

        public Builder enabledLabel(String enabledLabel) {
            this.enabledLabel = enabledLabel;
            return this;
        }

        public Builder disabledLabel(String disabledLabel) {
            this.disabledLabel = disabledLabel;
            return this;
        }

        public Builder neutralLabel(String neutralLabel) {
            this.neutralLabel = neutralLabel;
            return this;
        }

        public Builder clickHint(String clickHint) {
            this.clickHint = clickHint;
            return this;
        }

        public Builder emptyTitle(String emptyTitle) {
            this.emptyTitle = emptyTitle;
            return this;
        }

        /**
         * The collection is copied, so later changes to the caller's collection do not reach the
         * builder.
         */
        public Builder emptyLore(Collection<String> emptyLore) {
            this.emptyLore = emptyLore == null ? List.of() : new ArrayList<>(emptyLore);
            return this;
        }

        /**
         * A null function is replaced by one that returns no lines, so the built request's
         * extraLore is never null.
         */
        public Builder extraLore(BiFunction<TriStateSelectionEntry, TriStateSelectionState, List<String>> extraLore) {
            this.extraLore = extraLore == null ? (entry, state) -> List.of() : extraLore;
            return this;
        }

        public TriStateSelectionRequest build() {
            return new TriStateSelectionRequest(this);
        }

        /**
         * The single rule for storing states: keys that normalize to blank are ignored, and
         * NEUTRAL or null removes the key, so the map holds only non-default states.
         */
        private static void putState(Map<String, TriStateSelectionState> states, String key, TriStateSelectionState state) {
            String normalized = normalizeKey(key);
            if (normalized.isBlank()) {
                return;
            }
            if (state == null || state == TriStateSelectionState.NEUTRAL) {
                states.remove(normalized);
                return;
            }
            states.put(normalized, state);
        }
    }
}
