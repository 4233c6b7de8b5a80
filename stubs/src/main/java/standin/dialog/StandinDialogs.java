// Stand-in server: the dialog screen of each player. Shows an opened dialog in the console and answers it as the
// player would: type into the text field and press the yes button, press yes or no, or close it with Escape.
package standin.dialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ObjectComponent;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.object.PlayerHeadObjectContents;
import net.kyori.adventure.text.object.SpriteObjectContents;
import org.bukkit.entity.Player;

public final class StandinDialogs {
    private final Consumer<String> printer;
    private final Map<String, DialogParts.Entry> open = new ConcurrentHashMap<>();

    public StandinDialogs(Consumer<String> printer) {
        this.printer = printer;
    }

    /** Player.showDialog: the dialog replaces the one open and is printed. */
    public void show(Player player, DialogLike dialog) {
        if (!(dialog instanceof DialogParts.Entry entry)) {
            throw new IllegalArgumentException("Not a dialog of this server: " + dialog);
        }
        open.put(player.getName(), entry);
        describe(player);
    }

    /** Player.closeDialog: closes it without pressing a button. */
    public void close(Player player) {
        if (open.remove(player.getName()) != null) {
            printer.accept("[" + player.getName() + "] dialog closed");
        }
    }

    /** The player left: the dialog is gone. */
    public void forget(Player player) {
        open.remove(player.getName());
    }

    public boolean hasOpen(Player player) {
        return open.containsKey(player.getName());
    }

    public void describe(Player player) {
        DialogParts.Entry entry = open(player);
        if (entry == null) {
            return;
        }
        DialogParts.Base base = (DialogParts.Base) entry.base();
        String kind = entry.type() instanceof DialogParts.Confirmation ? "confirmation" : "notice";
        printer.accept("[" + player.getName() + "] dialog \"" + plain(base.title()) + "\" (" + kind
                + (base.canCloseWithEscape() ? ", Escape closes" : ", Escape does not close")
                + (base.pause() ? ", pauses" : "") + ")");
        for (DialogBody body : base.body()) {
            printer.accept("  body: " + plain(((DialogParts.PlainMessage) body).contents()));
        }
        for (DialogInput input : base.inputs()) {
            DialogParts.TextInput text = (DialogParts.TextInput) input;
            printer.accept("  input " + text.key() + ": " + plain(text.label())
                    + (text.labelVisible() ? "" : " (label hidden)") + " = \"" + text.initial() + "\" (width "
                    + text.width() + ", max " + text.maxLength() + ")");
        }
        if (entry.type() instanceof DialogParts.Confirmation confirmation) {
            printer.accept("  yes: " + button(confirmation.yesButton()));
            printer.accept("  no: " + button(confirmation.noButton()));
        } else if (entry.type() instanceof DialogParts.Notice notice) {
            printer.accept("  button: " + button(notice.action()));
        }
    }

    /** Types the text into the first text field (cut to its max length) and presses the yes button. */
    public void submit(Player player, String text) {
        DialogParts.Entry entry = open(player);
        if (entry == null) {
            return;
        }
        Map<String, String> texts = inputValues(entry);
        DialogParts.TextInput field = firstTextInput(entry);
        if (field == null || !(entry.type() instanceof DialogParts.Confirmation confirmation)) {
            say(player.getName() + "'s dialog has no text field to submit");
            return;
        }
        texts.put(field.key(), text.length() > field.maxLength() ? text.substring(0, field.maxLength()) : text);
        press(player, entry, confirmation.yesButton(), texts);
    }

    /** The yes button, or the only button of a notice. */
    public void confirm(Player player) {
        DialogParts.Entry entry = open(player);
        if (entry != null) {
            press(player, entry, entry.type() instanceof DialogParts.Confirmation confirmation
                    ? confirmation.yesButton() : ((DialogParts.Notice) entry.type()).action(), inputValues(entry));
        }
    }

    public void cancel(Player player) {
        DialogParts.Entry entry = open(player);
        if (entry == null) {
            return;
        }
        if (!(entry.type() instanceof DialogParts.Confirmation confirmation)) {
            say(player.getName() + "'s dialog has no cancel button");
            return;
        }
        press(player, entry, confirmation.noButton(), inputValues(entry));
    }

    /** Escape: presses the no button (a notice's only button) where the dialog allows it. False if none is open. */
    public boolean escape(Player player) {
        DialogParts.Entry entry = open.get(player.getName());
        if (entry == null) {
            return false;
        }
        if (!((DialogParts.Base) entry.base()).canCloseWithEscape()) {
            say(player.getName() + "'s dialog cannot be closed with Escape");
            return true;
        }
        press(player, entry, entry.type() instanceof DialogParts.Confirmation confirmation
                ? confirmation.noButton() : ((DialogParts.Notice) entry.type()).action(), inputValues(entry));
        return true;
    }

    private DialogParts.Entry open(Player player) {
        DialogParts.Entry entry = open.get(player.getName());
        if (entry == null) {
            say(player.getName() + " has no dialog open");
        }
        return entry;
    }

    /** The dialog closes (after action CLOSE), then the button's action runs with the input values. */
    private void press(Player player, DialogParts.Entry entry, ActionButton button, Map<String, String> texts) {
        DialogParts.Button pressed = (DialogParts.Button) button;
        open.remove(player.getName(), entry);
        printer.accept("[" + player.getName() + "] pressed \"" + plain(pressed.label()) + "\"; dialog closed");
        if (pressed.action() instanceof DialogParts.Click click
                && !click.run(new DialogParts.Response(texts), player)) {
            say("the button's callback is used up or expired; nothing ran");
        }
    }

    private static Map<String, String> inputValues(DialogParts.Entry entry) {
        Map<String, String> texts = new LinkedHashMap<>();
        for (DialogInput input : ((DialogParts.Base) entry.base()).inputs()) {
            DialogParts.TextInput text = (DialogParts.TextInput) input;
            texts.put(text.key(), text.initial());
        }
        return texts;
    }

    private static DialogParts.TextInput firstTextInput(DialogParts.Entry entry) {
        List<DialogInput> inputs = ((DialogParts.Base) entry.base()).inputs();
        return inputs.isEmpty() ? null : (DialogParts.TextInput) inputs.get(0);
    }

    private void say(String text) {
        printer.accept("[server] " + text);
    }

    private static String button(ActionButton button) {
        DialogParts.Button parts = (DialogParts.Button) button;
        return plain(parts.label()) + (parts.tooltip() == null ? "" : " | " + plain(parts.tooltip()))
                + " (width " + parts.width() + ")";
    }

    /** Text without colour codes; sprites and heads as [sprite atlas/key] and [head name]. */
    static String plain(Component component) {
        List<String> parts = new ArrayList<>();
        append(parts, component);
        return String.join("", parts).replaceAll("(?i)\u00A7[0-9A-FK-ORX]?", "");
    }

    private static void append(List<String> parts, Component component) {
        if (component == null) {
            return;
        }
        if (component instanceof TextComponent text) {
            parts.add(text.content());
        } else if (component instanceof TranslatableComponent translatable) {
            parts.add(translatable.fallback() != null ? translatable.fallback() : translatable.key());
        } else if (component instanceof ObjectComponent object) {
            if (object.contents() instanceof SpriteObjectContents sprite) {
                parts.add("[sprite " + sprite.sprite().asString() + "]");
            } else if (object.contents() instanceof PlayerHeadObjectContents head) {
                parts.add("[head " + (head.name() != null ? head.name() : head.id() != null ? head.id() : "") + "]");
            }
        }
        for (Component child : component.children()) {
            append(parts, child);
        }
    }
}
