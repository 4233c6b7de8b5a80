// Stand-in for Paper's dialog API: a dialog button with its label, tooltip, width and action.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;
import standin.dialog.DialogParts;

public interface ActionButton {

    /** tooltip and action may be null; width is 1 to 1024. */
    static ActionButton create(Component label, Component tooltip, int width, DialogAction action) {
        return new DialogParts.Button(label, tooltip, DialogParts.range("width", width, 1, 1024), action);
    }
}
