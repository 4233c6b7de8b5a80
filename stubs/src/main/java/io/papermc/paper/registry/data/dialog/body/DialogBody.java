// Stand-in for Paper's dialog API: a part of a dialog's body.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;
import standin.dialog.DialogParts;

public interface DialogBody {

    /** A text paragraph; width is 1 to 1024. */
    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new DialogParts.PlainMessage(contents, DialogParts.range("width", width, 1, 1024));
    }
}
