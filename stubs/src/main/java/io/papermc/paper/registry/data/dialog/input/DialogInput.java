// Stand-in for Paper's dialog API: an input field of a dialog, read back by its key.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;
import standin.dialog.DialogParts;

public interface DialogInput {

    /** A text field; width is 1 to 1024, maxLength at least 1, multilineOptions may be null (one line). */
    static TextDialogInput text(
            String key,
            int width,
            Component label,
            boolean labelVisible,
            String initial,
            int maxLength,
            TextDialogInput.MultilineOptions multilineOptions
    ) {
        return new DialogParts.TextInput(key, DialogParts.range("width", width, 1, 1024), label, labelVisible,
                initial, DialogParts.range("maxLength", maxLength, 1, Integer.MAX_VALUE));
    }
}
