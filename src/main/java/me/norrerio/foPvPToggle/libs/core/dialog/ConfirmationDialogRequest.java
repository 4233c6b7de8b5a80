package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.List;

/**
 * A yes/no dialog: title, body lines, the confirm and cancel buttons.
 */
public record ConfirmationDialogRequest(
        String title,
        List<String> body,
        DialogButton confirmButton,
        DialogButton cancelButton,
        int bodyWidth,
        boolean canCloseWithEscape,
        boolean pause
) {

    public ConfirmationDialogRequest {
        title = DialogValues.orEmpty(title);
        body = body == null ? List.of() : List.copyOf(body);
    }
}
