/*
 * Runs the built plugin on a StandinServer and checks that the region editor's search, and the
 * core dialog service's confirmation and notice, open as native dialogs when the server has a
 * dialog API and native dialogs are enabled, and fall back to a chat prompt otherwise. Each test
 * first calls start, which defines three regions and joins an opped admin. Then act performs
 * console actions and returns only the lines printed since it began. The dialog service is reached
 * by reflection through the plugin's own class loader, and its callbacks append to the shared
 * calls list, so assertions on that list depend on the order of the actions.
 */
package me.norrerio.foPvPToggle.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.norrerio.foPvPToggle.TestServer;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinServer;

/** Issue 6: search, confirmation and notice as native dialogs, and the chat prompt where they are off. */
class NativeDialogTest {
    /**
     * Package prefix of the dialog types inside the plugin. request and open load classes by this
     * name through the plugin's class loader, so the objects they build are of the classes the
     * plugin's methods accept.
     */
    private static final String DIALOG = "me.norrerio.foPvPToggle.libs.core.dialog.";

    @TempDir
    Path folder;
    private StandinServer server;
    /**
     * Filled by the confirmation and notice callbacks passed to open and read by the test thread.
     * Each test starts with an empty list because JUnit makes a new instance per test.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @AfterEach
    void stop() {
        // server stays null when start throws before assigning it, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void searchOpensANativeDialogThatFiltersAndCancelsBackToTheSameBrowser() throws Exception {
        start(true);
        // The editor is opened first, then slot 14 is clicked, which leads to the region browser;
        // slot 20 of that browser is its Search button, as the re-rendered line "20: Search |
        // Current: ar" shows.
        act("cmd admin fopvptoggleadmin editor", "click admin 14");

        List<String> asked = act("click admin 20");
        assertTrue(asked.contains("[admin] dialog \"Search\" (confirmation, Escape closes)"), asked.toString());
        assertTrue(asked.contains("  input value: Search = \"\" (width 300, max 64)"), asked.toString());
        // The filter "ar" keeps arena and market and drops spawn. regions reads only the browser
        // printed after the submit.
        List<String> searched = act("submit admin ar");
        assertEquals(List.of("arena", "market"), regions(searched), searched.toString());
        assertTrue(searched.contains("[admin] FoPvPToggle » Region search applied: ar"), searched.toString());

        // Reopening the search pre-fills the input with the current filter "ar".
        assertTrue(act("click admin 20").contains("  input value: Search = \"ar\" (width 300, max 64)"));
        // Cancelling keeps the applied filter, returns to the same browser and leaves no dialog
        // open.
        List<String> cancelled = act("cancel admin");
        assertTrue(cancelled.contains("[admin] FoPvPToggle » Input cancelled."), cancelled.toString());
        assertEquals(List.of("arena", "market"), regions(cancelled), cancelled.toString());
        assertTrue(cancelled.contains("  20: Search | Current: ar | Click to search."), cancelled.toString());
        assertFalse(server.dialogs().hasOpen(server.player("admin")));
    }

    @Test
    void confirmationAndNoticeFromTheCoreDialogServiceReachTheirCallbacks() throws Exception {
        start(true);
        assertTrue(open("openConfirmation", confirmation(true), () -> calls.add("confirm"), () -> calls.add("cancel")));
        // "dialog admin" prints the open dialog and "confirm admin" presses its confirm button.
        // Only the confirm callback runs, so calls holds exactly "confirm".
        List<String> shown = act("dialog admin", "confirm admin");
        assertTrue(shown.contains("[admin] dialog \"Reset\" (confirmation, Escape closes)"), shown.toString());
        assertTrue(shown.contains("  body: Reset all regions?"), shown.toString());
        assertEquals(List.of("confirm"), calls);

        // A second confirmation that is cancelled appends "cancel" after the earlier "confirm".
        open("openConfirmation", confirmation(true), () -> calls.add("confirm"), () -> calls.add("cancel"));
        act("cancel admin");
        assertEquals(List.of("confirm", "cancel"), calls);

        // The positional arguments must follow the order of the record's components, because
        // request calls the constructor directly.
        Object notice = request("NoticeDialogRequest", "Done", List.of("Regions reset."), button("OK"), 0, true, false);
        assertTrue(open("openNotice", notice, () -> calls.add("close")));
        // The notice's single button runs its one callback, so "close" follows the two earlier
        // entries.
        shown = act("dialog admin", "confirm admin");
        assertTrue(shown.contains("[admin] dialog \"Done\" (notice, Escape closes)"), shown.toString());
        assertEquals(List.of("confirm", "cancel", "close"), calls);
    }

    @Test
    void withoutTheDialogApiTheSearchAsksInChat() throws Exception {
        start(false);
        // Without the dialog API the plugin logs this warning at startup and keeps running with
        // the chat fallback.
        assertTrue(server.output().stream().anyMatch(line -> line.startsWith(
                "[WARNING] Native dialogs are enabled but unavailable: the server has no dialog API")), server.output().toString());
        act("cmd admin fopvptoggleadmin editor", "click admin 14");

        List<String> asked = act("click admin 20");
        assertTrue(asked.contains("[admin] Type your answer in chat, or cancel to cancel."), asked.toString());
        assertFalse(server.dialogs().hasOpen(server.player("admin")));
        // The chat answer filters the browser in the same way the dialog input does: "ar" yields
        // arena and market.
        List<String> searched = act("chat admin ar");
        assertEquals(List.of("arena", "market"), regions(searched), searched.toString());
    }

    @Test
    void nativeDialogsDisabledAtReloadSendSearchAndConfirmationToChat() throws Exception {
        start(true);
        Path config = folder.resolve("plugins/FoPvPToggle/config.yml");
        // The replacement matches the exact two-line YAML text. If the config layout differs,
        // nothing is replaced and the assertions below fail. The reload has to run before the
        // editor opens for the new setting to apply.
        Files.writeString(config, Files.readString(config)
                .replace("native-dialogs:\n  enabled: true", "native-dialogs:\n  enabled: false"));
        act("cmd admin fopvptoggleadmin reload", "cmd admin fopvptoggleadmin editor", "click admin 14");

        List<String> asked = act("click admin 20");
        assertTrue(asked.contains("[admin] Type your answer in chat, or cancel to cancel."), asked.toString());
        assertFalse(server.dialogs().hasOpen(server.player("admin")));
        assertEquals(List.of("arena", "market"), regions(act("chat admin ar")));

        // With native dialogs disabled, openConfirmation returns false and asks in chat instead.
        // Typing "confirm" then runs the confirm callback only.
        assertFalse(open("openConfirmation", confirmation(true), () -> calls.add("confirm"), () -> calls.add("cancel")));
        assertFalse(server.dialogs().hasOpen(server.player("admin")));
        assertTrue(server.player("admin").messages().contains("Reset all regions? Type confirm to confirm."), server.player("admin").messages().toString());
        act("chat admin confirm");
        assertEquals(List.of("confirm"), calls);
    }

    @Test
    void escapeLeavesAConfirmationOpenThatForbidsIt() throws Exception {
        start(true);
        // confirmation(false) builds a dialog that Escape may not close. So "close admin" leaves
        // it open and runs no callback.
        open("openConfirmation", confirmation(false), () -> calls.add("confirm"), () -> calls.add("cancel"));
        List<String> shown = act("close admin", "dialog admin");
        assertTrue(shown.contains("[admin] dialog \"Reset\" (confirmation, Escape does not close)"), shown.toString());
        assertEquals(List.of(), calls);
    }

    private void start(boolean dialogApi) throws Exception {
        // dialogApi decides whether the server offers the dialog API. The three regions use
        // disjoint boxes in world, and admin is opped before joining.
        server = TestServer.start(folder, new StandinServer.Options().dialogApi(dialogApi)).server();
        act("region world arena 0 0 0 10 10 10", "region world spawn 20 0 0 30 10 10",
                "region world market 40 0 0 50 10 10", "op admin", "join admin");
    }

    /** Runs the actions, lets the callbacks' ticks pass and returns everything printed meanwhile. */
    private List<String> act(String... actions) {
        // The output size is taken before the actions run, so the returned sublist holds only
        // lines printed by these actions.
        int mark = server.output().size();
        for (String action : actions) {
            server.perform(action);
        }
        // Two ticks let callbacks and re-renders scheduled for later ticks print before the output
        // is read.
        server.waitTicks(2);
        List<String> output = server.output();
        return output.subList(mark, output.size());
    }

    /** Region names of the last browser shown in the lines. */
    private static List<String> regions(List<String> lines) {
        List<String> names = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("[admin] inventory ")) {
                // Each new inventory header restarts the list, so only the last browser's regions
                // are returned.
                names.clear();
            } else if (line.endsWith("| Click to toggle forced PvP.")) {
                // The name is the text between the first ": " and the first " |". For "  3: arena
                // | Click to toggle forced PvP." that is "arena".
                names.add(line.substring(line.indexOf(": ") + 2, line.indexOf(" |")));
            }
        }
        return names;
    }

    /** Calls a method of the plugin's FoCoreContext.dialogService() for admin on the server thread. */
    private boolean open(String method, Object request, Runnable... callbacks) throws Exception {
        Plugin plugin = server.plugin("FoPvPToggle");
        // Reflection follows plugin.core().dialogService(), because the plugin's types come from
        // its own class loader.
        Object core = plugin.getClass().getMethod("core").invoke(plugin);
        Object service = core.getClass().getMethod("dialogService").invoke(core);
        // The method is looked up by name on the DialogService type loaded through the plugin's
        // loader, and the first match is taken.
        Method open = Arrays.stream(plugin.getClass().getClassLoader().loadClass(DIALOG + "DialogService").getMethods())
                .filter(candidate -> candidate.getName().equals(method)).findFirst().orElseThrow();
        // The arguments are the player, then the request, then the callbacks in the order given,
        // for example confirm then cancel.
        List<Object> args = new ArrayList<>(List.of(server.player("admin"), request));
        args.addAll(List.of(callbacks));
        // The call runs on the server thread. Its Boolean tells whether a native dialog opened:
        // true with the dialog API and false on the chat fallback.
        return server.sync(() -> (Boolean) open.invoke(service, args.toArray()));
    }

    private Object confirmation(boolean escape) throws Exception {
        // escape is passed to the request and decides whether Escape closes the dialog, as the
        // "Escape closes" and "Escape does not close" lines show.
        return request("ConfirmationDialogRequest", "Reset", List.of("Reset all regions?"), button("Yes"), button("No"), 0, escape, false);
    }

    private Object button(String label) throws Exception {
        return request("DialogButton", label, "", 0, "");
    }

    /** A request record of the plugin's own class loader, through its canonical constructor. */
    private Object request(String type, Object... args) throws Exception {
        return server.plugin("FoPvPToggle").getClass().getClassLoader().loadClass(DIALOG + type).getConstructors()[0].newInstance(args);
    }
}
