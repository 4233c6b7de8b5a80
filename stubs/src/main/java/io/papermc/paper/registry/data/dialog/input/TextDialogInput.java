// Stand-in for Paper's dialog API: a text field of a dialog.
package io.papermc.paper.registry.data.dialog.input;

public interface TextDialogInput extends DialogInput {

    /** Several lines instead of one (none are made here). */
    interface MultilineOptions {
    }
}
