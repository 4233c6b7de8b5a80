/*
 * Chooses whether a give operation also records which stacks actually entered the inventory;
 * fromFlag maps true to WITH_ACCEPTED_ITEMS and false to BASIC.
 */
package me.norrerio.foPvPToggle.libs.core.item2;

public enum ItemCollectionMode {
    BASIC(false),
    WITH_ACCEPTED_ITEMS(true);

    private final boolean acceptsItems;

    ItemCollectionMode(boolean acceptsItems) {
        this.acceptsItems = acceptsItems;
    }

    public boolean isAcceptsItems() {
        return acceptsItems;
    }

    public static ItemCollectionMode fromFlag(boolean acceptsItems) {
        return acceptsItems ? WITH_ACCEPTED_ITEMS : BASIC;
    }
}
