/*
 * The kinds of result that a click in the selection menu can produce.
 */
package me.norrerio.foPvPToggle.libs.core.selector;

public enum TriStateSelectionActionType {
    NONE,
    TOGGLE,
    PREVIOUS_PAGE,
    NEXT_PAGE,
    SEARCH,
    CLEAR_SEARCH,
    BACK,

    @Deprecated
    CLOSE
}
