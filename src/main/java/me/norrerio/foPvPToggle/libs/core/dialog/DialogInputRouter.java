/*
 * Chooses between two DialogInputService backends on each call: openTextInput goes to the
 * preferred one whenever its support reports that native dialogs are usable, or when no fallback
 * was given, and goes to the fallback otherwise. support always reports the preferred backend's
 * support, even on calls the fallback handles.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public final class DialogInputRouter
        implements DialogInputService {

    private final DialogInputService preferred;
    private final DialogInputService fallback;

    private DialogInputRouter(
            final DialogInputService preferred,
            final DialogInputService fallback
    ) {
        this.preferred = Objects.requireNonNull(preferred, "preferred");
        // May be null, in which case the router always uses preferred.
        this.fallback = fallback;
    }

    public static DialogInputRouter of(
            final DialogInputService preferred,
            final DialogInputService fallback
    ) {
        return new DialogInputRouter(preferred, fallback);
    }

    @Override
    public NativeDialogSupport support() {
        return preferred.support();
    }

    @Override
    public boolean openTextInput(
            final Player player,
            final TextDialogRequest request,
            final Consumer<String> onSubmit,
            final Runnable onCancel
    ) {
        final DialogInputService delegate =
                preferred.support().canUseNativeDialogs()
                        || fallback == null
                        ? preferred
                        : fallback;

        // The chosen delegate's return value is passed through unchanged.
        return delegate.openTextInput(player, request, onSubmit, onCancel);
    }
}
