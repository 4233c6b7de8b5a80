// Stand-in for Paper's dialog API: what every dialog has (title, escape and pause flags, body, inputs).
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import net.kyori.adventure.text.Component;
import standin.dialog.DialogParts;

public interface DialogBase {

    static DialogBase create(
            Component title,
            Component externalTitle,
            boolean canCloseWithEscape,
            boolean pause,
            DialogAfterAction afterAction,
            List<? extends DialogBody> body,
            List<? extends DialogInput> inputs
    ) {
        return new DialogParts.Base(title, externalTitle, canCloseWithEscape, pause, afterAction,
                List.copyOf(body), List.copyOf(inputs));
    }

    /** What happens to the dialog once a button is pressed. */
    enum DialogAfterAction {
        CLOSE
    }
}
