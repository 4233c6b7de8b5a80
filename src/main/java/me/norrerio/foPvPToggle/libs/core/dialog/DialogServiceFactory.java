package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.Objects;
import java.util.function.Consumer;

import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;
import me.norrerio.foPvPToggle.libs.core.text.ColorText;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Picks the dialog backend: the server's native dialogs where the server has them, else the given
 * fallback (the chat prompt built by chat()).
 */
public final class DialogServiceFactory {

    private static final String CONFIRM_WORD = "confirm";
    private static final String NATIVE_SERVICE = "me.norrerio.foPvPToggle.libs.core.dialog.NativeDialogService";

    private DialogServiceFactory() {
    }

    /**
     * A native backend is built here only when support.serverSupportsNativeDialogs(), so no dialog
     * API class is loaded on other servers, and hands each request to fallback while
     * support.canUseNativeDialogs() is false.
     */
    public static DialogService create(
            final JavaPlugin plugin,
            final NativeDialogSupport support,
            final DialogService fallback,
            final SchedulerBridge scheduler
    ) {
        if (!support.serverSupportsNativeDialogs()) {
            return fallback;
        }
        try {
            // Loaded by name so the dialog API types resolve only after the presence check.
            final Class<?> implementation = Class.forName(NATIVE_SERVICE, true, plugin.getClass().getClassLoader());
            return (DialogService) implementation
                    .getConstructor(NativeDialogSupport.class, DialogService.class, SchedulerBridge.class)
                    .newInstance(support, fallback, scheduler);
        } catch (final ReflectiveOperationException | LinkageError exception) {
            plugin.getLogger().warning("Native dialogs failed to initialize: " + exception.getMessage());
            return fallback;
        }
    }

    /**
     * Dialogs through the chat prompt: text input as the prompt's answer, confirmation by typing
     * "confirm" (anything else cancels), a notice as chat lines that closes at once.
     */
    static DialogService chat(final ChatDialogInputService input) {
        return new ChatDialogService(Objects.requireNonNull(input, "input"));
    }

    private record ChatDialogService(ChatDialogInputService input) implements DialogService {

        @Override
        public NativeDialogSupport support() {
            return input.support();
        }

        @Override
        public boolean openTextInput(
                final Player player,
                final TextDialogRequest request,
                final Consumer<String> onSubmit,
                final Runnable onCancel
        ) {
            return input.openTextInput(player, request, onSubmit, onCancel);
        }

        @Override
        public boolean openConfirmation(
                final Player player,
                final ConfirmationDialogRequest request,
                final Runnable onConfirm,
                final Runnable onCancel
        ) {
            final TextDialogRequest prompt = new TextDialogRequest(
                    request.title(),
                    request.body(),
                    "Type " + CONFIRM_WORD + " to confirm.",
                    "",
                    "",
                    request.confirmButton(),
                    request.cancelButton(),
                    request.bodyWidth(),
                    0,
                    0,
                    true,
                    request.canCloseWithEscape(),
                    request.pause()
            );
            return input.openTextInput(player, prompt, answer -> {
                if (CONFIRM_WORD.equalsIgnoreCase(answer.trim())) {
                    onConfirm.run();
                } else {
                    onCancel.run();
                }
            }, onCancel);
        }

        @Override
        public boolean openNotice(
                final Player player,
                final NoticeDialogRequest request,
                final Runnable onClose
        ) {
            player.sendMessage(ColorText.colorize("#03fc88" + request.title()));
            for (final String line : request.body()) {
                player.sendMessage(ColorText.colorize("#ffffff" + line));
            }
            onClose.run();
            return false;
        }
    }
}
