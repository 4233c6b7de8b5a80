/*
 * Implements text input as a chat prompt: openTextInput closes the player's inventory, flattens
 * the dialog request into a PromptRequest and hands it, with the submit and cancel callbacks, to a
 * PromptManager. The manager is either built here from the plugin and a scheduler bridge, in which
 * case this service owns it and close shuts it down, or passed in and shared, in which case close
 * leaves it running. The NativeDialogSupport is only stored and reported back through support.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.Objects;
import java.util.function.Consumer;

import me.norrerio.foPvPToggle.libs.core.editor.PromptManager;
import me.norrerio.foPvPToggle.libs.core.editor.PromptRequest;
import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChatDialogInputService
        implements AutoCloseable, DialogInputService {

    private final NativeDialogSupport support;
    private final PromptManager prompts;
    /**
     * True only when a constructor below created the PromptManager itself; close checks it so that
     * a shared manager is never closed by this service.
     */
    private final boolean ownsPrompts;

    /**
     * Builds its own scheduler bridge for the plugin, so this service also owns the resulting
     * prompt manager.
     */
    public ChatDialogInputService(
            final JavaPlugin plugin,
            final NativeDialogSupport support
    ) {
        this(
                plugin,
                support,
                SchedulerBridge.create(plugin)
        );
    }

    public ChatDialogInputService(
            final JavaPlugin plugin,
            final NativeDialogSupport support,
            final SchedulerBridge schedulerBridge
    ) {
        this(
                support,
                new PromptManager(
                        Objects.requireNonNull(plugin, "plugin"),
                        schedulerBridge
                ),
                true
        );
    }

    /**
     * Uses a manager supplied by the caller, who keeps ownership; close will not close it.
     */
    public ChatDialogInputService(
            final NativeDialogSupport support,
            final PromptManager prompts
    ) {
        this(
                support,
                prompts,
                false
        );
    }

    private ChatDialogInputService(
            final NativeDialogSupport support,
            final PromptManager prompts,
            final boolean ownsPrompts
    ) {
        this.support = Objects.requireNonNull(support, "support");
        this.prompts = Objects.requireNonNull(prompts, "prompts");
        this.ownsPrompts = ownsPrompts;
    }

    @Override
    public NativeDialogSupport support() {
        return support;
    }

    public PromptManager prompts() {
        return prompts;
    }

    @Override
    public boolean openTextInput(
            final Player player,
            final TextDialogRequest request,
            final Consumer<String> onSubmit,
            final Runnable onCancel
    ) {
        // Takes the player out of any open inventory screen before the chat prompt starts.
        player.closeInventory();

        prompts.open(
                player,
                createPrompt(request),
                onSubmit,
                onCancel
        );

        // Returns false in every case, whatever the prompt later does.
        return false;
    }

    @Override
    public void close() {
        if (ownsPrompts) {
            prompts.close();
        }
    }

    private static PromptRequest createPrompt(
            final TextDialogRequest request
    ) {
        // Example: body ["Pick a name", "Max 16 chars"], label "Name" and placeholder "Steve" give
        // "Pick a name Max 16 chars Name Example: Steve". Blank parts are skipped, and a space is
        // added only after text already present, so the subtitle never starts with a space.
        final StringBuilder subtitle = new StringBuilder();

        if (!request.body().isEmpty()) {
            subtitle.append(String.join(" ", request.body()));
        }

        if (!request.fieldLabel().isBlank()) {
            if (!subtitle.isEmpty()) {
                subtitle.append(' ');
            }

            subtitle.append(request.fieldLabel());
        }

        if (!request.placeholder().isBlank()) {
            if (!subtitle.isEmpty()) {
                subtitle.append(' ');
            }

            subtitle.append("Example: ")
                    .append(request.placeholder());
        }

        return new PromptRequest(
                request.title(),
                subtitle.toString(),
                request.initialValue(),
                "cancel"
        );
    }
}
