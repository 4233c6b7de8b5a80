/*
 * Exercises the core dialog helpers on a server with no native dialog API. ConfiguredTextDialogs
 * seeds one YAML file per registered text dialog, substitutes placeholders when reading edits
 * back, and falls back to the registered defaults when the file is broken.
 * EditorDialogs.openTextDialog falls back to a chat prompt whose answer or cancellation reaches
 * the given callbacks. A FoCoreContext is created on the server thread before each test and closed
 * after it. answers collects the submitted text and a "<cancelled>" marker.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.norrerio.foPvPToggle.libs.core.dialog.ConfiguredTextDialogs;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogButton;
import me.norrerio.foPvPToggle.libs.core.dialog.TextDialogRequest;
import me.norrerio.foPvPToggle.libs.core.editor.EditorDialogs;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.server.StandinPlayer;

class DialogsTest extends ServerTest {
    private static final TextDialogRequest RENAME = new TextDialogRequest("Rename {item}", List.of("Pick a name", "for {item}"),
            "Name:", "Blade", "Steve", new DialogButton("Save", "Store it", 100, "anvil"), DialogButton.cancel(),
            200, 180, 32, true, true, false);

    private StandinPlayer alice;
    private FoCoreContext core;
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @BeforeEach
    void context() {
        alice = player("alice");
        core = sync(() -> FoPluginCore.create(plugin()));
    }

    @AfterEach
    void closeContext() {
        core.close();
    }

    @Test
    void registeredDialogIsSeededAndReadBackWithPlaceholders() throws Exception {
        // "Rename Item" is stored as dialogs/rename-item.yml and later found as "rename item", so
        // lookups do not depend on that spelling.
        ConfiguredTextDialogs dialogs = ConfiguredTextDialogs.create(plugin()).register("Rename Item", RENAME);
        dialogs.load();
        Path file = file("dialogs/rename-item.yml");
        YamlConfiguration seeded = YamlConfiguration.loadConfiguration(file.toFile());
        assertEquals("Rename {item}", seeded.getString("title"));
        assertEquals(List.of("Pick a name", "for {item}"), seeded.getStringList("body"));

        // Both {item} and %item% are substituted. A body given as one string is split at newlines,
        // and button-width applies to the submit and cancel buttons alike.
        seeded.set("title", "New name for %item%");
        seeded.set("body", "one {item}\ntwo");
        seeded.set("button-width", 120);
        seeded.save(file.toFile());
        dialogs.reload();
        TextDialogRequest request = dialogs.request("rename item", Map.of("item", "Sword"));
        assertEquals("New name for Sword", request.title());
        assertEquals(List.of("one Sword", "two"), request.body());
        assertEquals(new DialogButton("Save", "Store it", 120, "anvil"), request.submitButton());
        assertEquals(DialogButton.cancel("Cancel", "Close without changes.", 120), request.cancelButton());
        assertThrows(IllegalArgumentException.class, () -> dialogs.request("other"));

        // After unreadable YAML the file is left untouched and the registered defaults apply
        // again, so the title becomes "Rename Sword" rather than the edited title.
        Files.writeString(file, "title: 'Broken\n");
        dialogs.reload();
        assertEquals("title: 'Broken\n", Files.readString(file));
        assertEquals("Rename Sword", dialogs.request("rename item", Map.of("item", "Sword")).title());
    }

    private boolean openRename() {
        alice.clearMessages();
        return sync(() -> {
            // A menu is opened first, so the chat fallback has an inventory to close. The method
            // returns whether a native dialog opened.
            alice.openInventory(plugin().getServer().createInventory(null, 9, "Menu"));
            return EditorDialogs.openTextDialog(plugin(), core.inventoryCloseSuppressor(), core.dialogService(), alice, RENAME,
                    answers::add, () -> answers.add("<cancelled>"));
        });
    }

    @Test
    void textDialogReachesTheChatPromptAndItsAnswer() {
        assertFalse(openRename());
        assertTrue(said("inv alice").get(0).startsWith("[alice] inventory \"Inventory\""));
        // After the fallback closes the menu, the player sees the default inventory and the close
        // suppressor tracks nothing.
        assertEquals(0, core.inventoryCloseSuppressor().getTrackedCount());
        // The prompt joins the body lines, the label and the example into one message.
        // Placeholders stay unfilled because no values were passed.
        assertEquals(List.of("Rename {item}", "Pick a name for {item} Name: Example: Steve", "Current: Blade",
                "Type your answer in chat, or cancel to cancel."), alice.messages());

        // The chat message is cancelled, so it is not broadcast. The answer "  Excalibur " arrives
        // trimmed a tick or two later.
        assertEquals(List.of("[server] chat from alice (cancelled)"), said("chat alice  Excalibur "));
        server.waitTicks(2);
        assertEquals(List.of("Excalibur"), answers);
    }

    @Test
    void cancelWordCancelsAndQuittingDropsThePrompt() {
        openRename();
        // The cancel word matches regardless of case. Afterwards the prompt is gone, so ordinary
        // chat passes through again.
        run("chat alice CANCEL", "wait 2");
        assertEquals(List.of("<cancelled>"), answers);
        alice.clearMessages();
        run("chat alice hello");
        assertTrue(alice.messages().stream().anyMatch(line -> line.contains("hello")), alice.messages().toString());

        openRename();
        run("quit alice", "join alice");
        run("chat alice late", "wait 2");
        // Quitting drops the prompt without running the cancel callback: answers still holds one
        // "<cancelled>" and no "late".
        assertEquals(List.of("<cancelled>"), answers);
    }
}
