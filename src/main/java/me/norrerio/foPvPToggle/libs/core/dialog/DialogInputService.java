package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Opens a text input prompt through the best available backend.
 */
public interface DialogInputService {

    /**
     * Native dialog capability. DialogInputRouter checks it on every call to choose a backend.
     */
    NativeDialogSupport support();

    boolean openTextInput(
            Player player,
            TextDialogRequest request,
            Consumer<String> onSubmit,
            Runnable onCancel
    );
}
