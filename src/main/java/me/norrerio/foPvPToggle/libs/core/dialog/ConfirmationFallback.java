/*
 * Single-method callback that shows a player a confirmation request, given the confirm and cancel
 * actions.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface ConfirmationFallback {

    void open(
            Player player,
            ConfirmationDialogRequest request,
            Runnable onConfirm,
            Runnable onCancel
    );
}
