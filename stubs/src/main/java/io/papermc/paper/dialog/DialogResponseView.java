// Stand-in for Paper's dialog API: the values of a dialog's inputs when the player pressed a button.
package io.papermc.paper.dialog;

public interface DialogResponseView {

    /** The text of the input with this key, or null when the dialog has no such input. */
    String getText(String key);
}
