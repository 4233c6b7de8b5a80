package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.List;

/**
 * A text input dialog: title, body lines, the input field and its two buttons. The widths, max
 * length and flags only matter to a native dialog.
 */
public record TextDialogRequest(
        String title,
        List<String> body,
        String fieldLabel,
        String initialValue,
        String placeholder,
        DialogButton submitButton,
        DialogButton cancelButton,
        int bodyWidth,
        int inputWidth,
        int maxLength,
        boolean labelVisible,
        boolean canCloseWithEscape,
        boolean pause
) {

    public TextDialogRequest {
        title = DialogValues.orEmpty(title);
        body = body == null ? List.of() : List.copyOf(body);
        fieldLabel = DialogValues.orEmpty(fieldLabel);
        initialValue = DialogValues.orEmpty(initialValue);
        placeholder = DialogValues.orEmpty(placeholder);
    }
}
