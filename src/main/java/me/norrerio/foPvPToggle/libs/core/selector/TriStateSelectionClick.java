package me.norrerio.foPvPToggle.libs.core.selector;

/**
 * Outcome of a click in a selection menu. request is the one the menu was opened with, nextRequest
 * the one to open or save next; entry and the states are set only for TOGGLE.
 */
public record TriStateSelectionClick(
        TriStateSelectionActionType action,
        TriStateSelectionRequest request,
        TriStateSelectionRequest nextRequest,
        TriStateSelectionEntry entry,
        TriStateSelectionState previousState,
        TriStateSelectionState newState
) {

    public static TriStateSelectionClick none(TriStateSelectionRequest request) {
        return action(TriStateSelectionActionType.NONE, request);
    }

    public static TriStateSelectionClick action(TriStateSelectionActionType action, TriStateSelectionRequest request) {
        return action(action, request, request);
    }

    public static TriStateSelectionClick action(TriStateSelectionActionType action, TriStateSelectionRequest request, TriStateSelectionRequest nextRequest) {
        return new TriStateSelectionClick(action, request, nextRequest, null, null, null);
    }

    public static TriStateSelectionClick toggle(
            TriStateSelectionEntry entry,
            TriStateSelectionState previousState,
            TriStateSelectionState newState,
            TriStateSelectionRequest request,
            TriStateSelectionRequest nextRequest
    ) {
        return new TriStateSelectionClick(TriStateSelectionActionType.TOGGLE, request, nextRequest, entry, previousState, newState);
    }

    /**
     * The toggled entry's key, or "" for other actions.
     */
    public String key() {
        return entry == null ? "" : entry.key();
    }

    public int page() {
        return request.page();
    }

    public String filter() {
        return request.filter();
    }
}
