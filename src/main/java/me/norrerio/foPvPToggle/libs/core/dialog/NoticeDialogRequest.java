package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.List;

/**
 * A message dialog with one button that closes it.
 */
public record NoticeDialogRequest(
        String title,
        List<String> body,
        DialogButton closeButton,
        int bodyWidth,
        boolean canCloseWithEscape,
        boolean pause
) {

    public NoticeDialogRequest {
        title = DialogValues.orEmpty(title);
        body = body == null ? List.of() : List.copyOf(body);
    }
}
