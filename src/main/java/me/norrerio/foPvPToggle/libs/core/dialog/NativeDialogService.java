/*
 * Builds Paper dialog screens for text input, confirmation and notice requests, or forwards each
 * request unchanged to the fallback while native dialogs are off. Each open method turns the
 * request's buttons into ActionButtons with button(), assembles the title, body lines and any
 * input with base(), and hands both to show(). All sizes pass through size(), so zero picks a
 * client default and large values are capped. Each click callback may fire once, and it passes the
 * response to the player's scheduler before a request callback runs.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;
import me.norrerio.foPvPToggle.libs.core.text.ColorText;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;

/**
 * Dialogs as the server's own dialog screens (Paper's dialog API). Only DialogServiceFactory builds
 * it, and only where that API exists; while support.canUseNativeDialogs() is false every request
 * goes to the fallback. Button answers reach the callbacks on the player's thread.
 */
public final class NativeDialogService implements DialogService {

    /**
     * This key ties the text field to response.getText in the submit callback, so both must use
     * the same string.
     */
    private static final String INPUT_KEY = "value";
    // The client's own sizes when a request leaves one at 0.
    private static final int DEFAULT_BODY_WIDTH = 200;
    private static final int DEFAULT_INPUT_WIDTH = 200;
    private static final int DEFAULT_BUTTON_WIDTH = 150;
    /**
     * Applies when maxLength is 0 or less. Its cap is Integer.MAX_VALUE, so a positive length is
     * never cut.
     */
    private static final int DEFAULT_MAX_LENGTH = 32;
    /**
     * The cap for body, input and button widths. Example: a requested width of 2000 becomes 1024.
     */
    private static final int MAX_WIDTH = 1024;
    /**
     * Each click callback accepts a single use, so a repeated click cannot deliver an answer
     * twice.
     */
    private static final ClickCallback.Options ONCE = ClickCallback.Options.builder().uses(1).build();

    private final NativeDialogSupport support;
    private final DialogService fallback;
    private final SchedulerBridge scheduler;

    /**
     * DialogServiceFactory looks this constructor up by exactly these three parameter types, so
     * changing the signature makes the factory fall back to chat.
     */
    public NativeDialogService(
            final NativeDialogSupport support,
            final DialogService fallback,
            final SchedulerBridge scheduler
    ) {
        this.support = Objects.requireNonNull(support, "support");
        this.fallback = Objects.requireNonNull(fallback, "fallback");
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
    }

    @Override
    public NativeDialogSupport support() {
        return support;
    }

    @Override
    public boolean openTextInput(
            final Player player,
            final TextDialogRequest request,
            final Consumer<String> onSubmit,
            final Runnable onCancel
    ) {
        if (!support.canUseNativeDialogs()) {
            // The whole request, callbacks included, goes to the fallback untouched.
            return fallback.openTextInput(player, request, onSubmit, onCancel);
        }

        // Example: a maxLength of 0 gives 32, and a maxLength of 500 stays 500.
        final int maxLength = size(request.maxLength(), DEFAULT_MAX_LENGTH, Integer.MAX_VALUE);
        final String initial = request.initialValue();
        final DialogInput input = DialogInput.text(
                INPUT_KEY,
                size(request.inputWidth(), DEFAULT_INPUT_WIDTH, MAX_WIDTH),
                text(request.fieldLabel()),
                request.labelVisible(),
                // The client refuses an initial value longer than the field allows.
                initial.length() > maxLength ? initial.substring(0, maxLength) : initial,
                maxLength,
                null
        );
        // A missing text value reaches onSubmit as "" rather than as null.
        final ActionButton submit = button(player, request.submitButton(), response -> {
            final String value = response.getText(INPUT_KEY);
            onSubmit.accept(value == null ? "" : value);
        });
        final ActionButton cancel = button(player, request.cancelButton(), response -> onCancel.run());

        // Text input reuses the confirmation type, with submit and cancel as its two actions and
        // the field as the only input.
        show(player, base(request.title(), request.body(), request.bodyWidth(), request.canCloseWithEscape(),
                request.pause(), List.of(input)), DialogType.confirmation(submit, cancel));
        return true;
    }

    @Override
    public boolean openConfirmation(
            final Player player,
            final ConfirmationDialogRequest request,
            final Runnable onConfirm,
            final Runnable onCancel
    ) {
        if (!support.canUseNativeDialogs()) {
            return fallback.openConfirmation(player, request, onConfirm, onCancel);
        }

        final ActionButton confirm = button(player, request.confirmButton(), response -> onConfirm.run());
        final ActionButton cancel = button(player, request.cancelButton(), response -> onCancel.run());

        show(player, base(request.title(), request.body(), request.bodyWidth(), request.canCloseWithEscape(),
                request.pause(), List.of()), DialogType.confirmation(confirm, cancel));
        return true;
    }

    @Override
    public boolean openNotice(
            final Player player,
            final NoticeDialogRequest request,
            final Runnable onClose
    ) {
        if (!support.canUseNativeDialogs()) {
            return fallback.openNotice(player, request, onClose);
        }

        // The notice's single button carries onClose.
        final ActionButton close = button(player, request.closeButton(), response -> onClose.run());

        show(player, base(request.title(), request.body(), request.bodyWidth(), request.canCloseWithEscape(),
                request.pause(), List.of()), DialogType.notice(close));
        return true;
    }

    /**
     * Starts from an empty dialog builder and sets only the base and the type.
     */
    private static void show(final Player player, final DialogBase base, final DialogType type) {
        player.showDialog(Dialog.create(factory -> factory.empty()
                .base(base)
                .type(type)));
    }

    /**
     * Escape presses the cancel button of a confirmation and the only button of a notice, so every
     * way out of the dialog reaches a callback.
     */
    private static DialogBase base(
            final String title,
            final List<String> lines,
            final int bodyWidth,
            final boolean canCloseWithEscape,
            final boolean pause,
            final List<DialogInput> inputs
    ) {
        // All body lines share this one width.
        final int width = size(bodyWidth, DEFAULT_BODY_WIDTH, MAX_WIDTH);
        final List<DialogBody> body = new ArrayList<>(lines.size());

        for (final String line : lines) {
            body.add(DialogBody.plainMessage(text(line), width));
        }

        // DialogAfterAction.CLOSE closes the screen after any button action.
        return DialogBase.create(
                text(title),
                null,
                canCloseWithEscape,
                pause,
                DialogBase.DialogAfterAction.CLOSE,
                body,
                inputs
        );
    }

    /**
     * The label carries the button's icon in front of it. The callback may arrive off the main
     * thread, so the answer is handed to the player's scheduler.
     */
    private ActionButton button(
            final Player player,
            final DialogButton button,
            final Consumer<DialogResponseView> onClick
    ) {
        // A blank tooltip is passed as null, so no empty tooltip is shown.
        return ActionButton.create(
                text(DialogIcons.withIcon(button.label(), button.icon())),
                button.tooltip().isBlank() ? null : text(button.tooltip()),
                size(button.width(), DEFAULT_BUTTON_WIDTH, MAX_WIDTH),
                DialogAction.customClick(
                        (response, audience) -> scheduler.executeForPlayer(player, () -> onClick.accept(response)),
                        ONCE
                )
        );
    }

    /**
     * Colour codes as in chat, and :icon: tokens as sprites or heads.
     */
    private static Component text(final String value) {
        // Colours are applied to the plain string first, and icon tokens are then replaced inside
        // the resulting component.
        return DialogIcons.inlineTokens(Component.text(ColorText.colorize(value)));
    }

    /**
     * 0 or less means the default; anything above max is cut to max.
     */
    private static int size(final int value, final int fallbackValue, final int max) {
        // Example with default 200 and cap 1024: 0 and -5 give 200, 300 stays 300, and 1500
        // becomes 1024.
        return value <= 0 ? fallbackValue : Math.min(value, max);
    }
}
