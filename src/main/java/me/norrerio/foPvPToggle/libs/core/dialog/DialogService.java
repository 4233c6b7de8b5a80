package me.norrerio.foPvPToggle.libs.core.dialog;

import org.bukkit.entity.Player;

/**
 * Text input, confirmation and notice dialogs. Each open call returns true only when a native
 * dialog screen was opened; the answer always arrives through the callbacks.
 */
public interface DialogService extends DialogInputService {

    boolean openConfirmation(
            Player player,
            ConfirmationDialogRequest request,
            Runnable onConfirm,
            Runnable onCancel
    );

    boolean openNotice(
            Player player,
            NoticeDialogRequest request,
            Runnable onClose
    );
}
