/*
 * Opens text, confirmation and notice dialogs for a player who is leaving an editor menu. Each
 * method tags the player in the PlayerTagSet, closes their inventory and hands the request and
 * callbacks to the DialogService. Then finishDialog either schedules the tag's removal after
 * restoreDelayTicks or clears it at once if the dialog did not open. The boolean result is
 * whatever the service reported.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.function.Consumer;

import me.norrerio.foPvPToggle.libs.core.item2.PlayerTagSet;
import me.norrerio.foPvPToggle.libs.core.dialog.ConfirmationDialogRequest;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogService;
import me.norrerio.foPvPToggle.libs.core.dialog.NoticeDialogRequest;
import me.norrerio.foPvPToggle.libs.core.dialog.TextDialogRequest;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class EditorDialogs {

    /**
     * Delay in server ticks before the tag is dropped; at the usual 20 ticks per second, 5 ticks
     * is a quarter of a second.
     */
    private static final long restoreDelayTicks = 5L;

    private EditorDialogs() {
    }

    public static boolean openTextDialog(
            JavaPlugin plugin,
            PlayerTagSet tags,
            DialogService service,
            Player player,
            TextDialogRequest request,
            Consumer<String> onInput,
            Runnable onCancel
    ) {
        // Tracking comes before closeInventory so the player is already tagged while their
        // inventory closes.
        tags.track(player);
        player.closeInventory();

        // The callbacks go straight to the service; this class never invokes them itself.
        boolean opened = service.openTextInput(player, request, onInput, onCancel);
        finishDialog(plugin, tags, player, opened);
        return opened;
    }

    public static boolean openConfirmationDialog(
            JavaPlugin plugin,
            PlayerTagSet tags,
            DialogService service,
            Player player,
            ConfirmationDialogRequest request,
            Runnable onConfirm,
            Runnable onCancel
    ) {
        tags.track(player);
        player.closeInventory();

        boolean opened = service.openConfirmation(player, request, onConfirm, onCancel);
        finishDialog(plugin, tags, player, opened);
        return opened;
    }

    public static boolean openNoticeDialog(
            JavaPlugin plugin,
            PlayerTagSet tags,
            DialogService service,
            Player player,
            NoticeDialogRequest request,
            Runnable onClose
    ) {
        tags.track(player);
        player.closeInventory();

        boolean opened = service.openNotice(player, request, onClose);
        finishDialog(plugin, tags, player, opened);
        return opened;
    }

    private static void finishDialog(JavaPlugin plugin, PlayerTagSet tags, Player player, boolean opened) {
        // Keep the tag for a short delay when the dialog opened; drop it right away otherwise.
        if (opened) {
            tags.scheduleRemoval(plugin, player, restoreDelayTicks);
        } else {
            tags.clear(player);
        }
    }

}
