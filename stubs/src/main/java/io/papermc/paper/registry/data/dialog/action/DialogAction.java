// Stand-in for Paper's dialog API: what a dialog button does when pressed.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;
import standin.dialog.DialogParts;

public interface DialogAction {

    /** Runs the callback when the button is pressed, at most options.uses() times within options.lifetime(). */
    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogParts.Click(callback, options);
    }

    interface CustomClickAction extends DialogAction {
    }
}
