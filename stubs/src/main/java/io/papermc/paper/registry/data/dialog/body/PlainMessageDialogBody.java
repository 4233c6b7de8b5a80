// Stand-in for Paper's dialog API: a text paragraph of a dialog's body.
package io.papermc.paper.registry.data.dialog.body;

public interface PlainMessageDialogBody extends DialogBody {
}
