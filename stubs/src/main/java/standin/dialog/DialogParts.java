// Stand-in for Paper's dialog API: the values behind its interfaces (dialog, base, buttons, actions, body,
// inputs, types, responses), built by the API's factory methods and read by StandinDialogs.
package standin.dialog;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.action.DialogActionCallback;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.NoticeType;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

/**
 * Covers only part of Paper's dialog API: plain-message bodies, text inputs, notice and
 * confirmation types and callback actions, where Paper also has item bodies, boolean,
 * single-option and number-range inputs, multi-action, server-link and dialog-list types, and
 * static and command-template actions.
 */
public final class DialogParts {
    private DialogParts() {
    }

    /** Dialog.create: the consumer takes the one builder; base and type must both be set. */
    public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        Factory factory = new Factory();
        value.accept(factory);
        EntryBuilder builder = factory.builder;
        if (builder == null || builder.base == null || builder.type == null) {
            throw new IllegalStateException("A dialog needs a base and a type");
        }
        return new Entry(builder.base, builder.type);
    }

    public static int range(String name, int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max + ", was " + value);
        }
        return value;
    }

    public record Entry(DialogBase base, DialogType type) implements Dialog {
    }

    private static final class Factory implements RegistryBuilderFactory<Dialog, DialogRegistryEntry.Builder> {
        private EntryBuilder builder;

        @Override
        public DialogRegistryEntry.Builder empty() {
            if (builder != null) {
                throw new IllegalStateException("The builder was already taken");
            }
            builder = new EntryBuilder();
            return builder;
        }
    }

    private static final class EntryBuilder implements DialogRegistryEntry.Builder {
        private DialogBase base;
        private DialogType type;

        @Override
        public DialogRegistryEntry.Builder base(DialogBase dialogBase) {
            this.base = dialogBase;
            return this;
        }

        @Override
        public DialogRegistryEntry.Builder type(DialogType dialogType) {
            this.type = dialogType;
            return this;
        }
    }

    public record Base(Component title, Component externalTitle, boolean canCloseWithEscape, boolean pause,
                       DialogBase.DialogAfterAction afterAction, List<DialogBody> body, List<DialogInput> inputs)
            implements DialogBase {
    }

    public record Button(Component label, Component tooltip, int width, DialogAction action) implements ActionButton {
    }

    /** A callback button: runs while uses remain (ClickCallback.UNLIMITED_USES for no limit) and the lifetime lasts. */
    public static final class Click implements DialogAction.CustomClickAction {
        private final DialogActionCallback callback;
        private final Instant expires;
        private int usesLeft;

        public Click(DialogActionCallback callback, ClickCallback.Options options) {
            this.callback = callback;
            this.expires = Instant.now().plus(options.lifetime());
            this.usesLeft = options.uses();
        }

        /** False when the callback is used up or expired, as the server then drops the click. */
        synchronized boolean run(DialogResponseView response, Audience audience) {
            if (usesLeft == 0 || Instant.now().isAfter(expires)) {
                return false;
            }
            if (usesLeft > 0) {
                usesLeft--;
            }
            callback.accept(response, audience);
            return true;
        }
    }

    public record PlainMessage(Component contents, int width) implements PlainMessageDialogBody {
    }

    public record TextInput(String key, int width, Component label, boolean labelVisible, String initial,
                            int maxLength) implements TextDialogInput {
    }

    public record Confirmation(ActionButton yesButton, ActionButton noButton) implements ConfirmationType {
    }

    public record Notice(ActionButton action) implements NoticeType {
    }

    /** The input values sent with a button press, by input key. */
    record Response(Map<String, String> texts) implements DialogResponseView {
        /**
         * Only text values are kept; Paper's DialogResponseView also reads boolean and float
         * inputs.
         */
        @Override
        public String getText(String key) {
            return texts.get(key);
        }
    }
}
