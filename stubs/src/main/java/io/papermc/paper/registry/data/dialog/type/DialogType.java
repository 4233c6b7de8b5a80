// Stand-in for Paper's dialog API: the kind of a dialog and its buttons.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import standin.dialog.DialogParts;

public interface DialogType {

    /** Two buttons; Escape presses noButton. */
    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new DialogParts.Confirmation(yesButton, noButton);
    }

    /** One button; Escape presses it. */
    static NoticeType notice(ActionButton action) {
        return new DialogParts.Notice(action);
    }
}
