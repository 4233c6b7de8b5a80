package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.Objects;

import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The dialog services of one plugin: dialogs() from DialogServiceFactory over the chat prompt,
 * textInput() routed to it while native dialogs can be used and to the chat prompt otherwise.
 */
public final class DialogInputs implements AutoCloseable {

    private final ChatDialogInputService chat;
    private final DialogService dialogs;
    private final DialogInputService textInput;

    private DialogInputs(final ChatDialogInputService chat, final DialogService dialogs) {
        this.chat = chat;
        this.dialogs = dialogs;
        this.textInput = DialogInputRouter.of(dialogs, chat);
    }

    public static DialogInputs create(
            final JavaPlugin plugin,
            final NativeDialogSupport support,
            final SchedulerBridge scheduler
    ) {
        final ChatDialogInputService chat = new ChatDialogInputService(
                Objects.requireNonNull(plugin, "plugin"),
                support,
                Objects.requireNonNull(scheduler, "scheduler")
        );
        return new DialogInputs(chat, DialogServiceFactory.create(plugin, support, DialogServiceFactory.chat(chat), scheduler));
    }

    public DialogService dialogs() {
        return dialogs;
    }

    public DialogInputService textInput() {
        return textInput;
    }

    /**
     * Stops the chat prompt; pending prompts are dropped.
     */
    @Override
    public void close() {
        chat.close();
    }
}
