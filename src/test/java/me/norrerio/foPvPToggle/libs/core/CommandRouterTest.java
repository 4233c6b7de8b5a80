/*
 * Builds and registers a CommandRouter for fopvptoggleadmin in the way a plugin bundling the
 * library would. It holds a reload registry with one "settings" step, an editor action, a custom
 * greet subcommand and a boom action that always throws. The tests drive the command from an op
 * (alice), a player without permissions (bob) and the console, and compare the exact lines said.
 * Message wording and the order of completions are therefore part of what is checked. The calls
 * list records which handlers actually ran.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.norrerio.foPvPToggle.libs.core.command.CommandContext;
import me.norrerio.foPvPToggle.libs.core.command.CommandRouter;
import me.norrerio.foPvPToggle.libs.core.command.Subcommand;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.reload.FoReloadRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A router for the plugin's admin command, as another plugin bundling the library builds one. */
class CommandRouterTest extends ServerTest {
    private static final String TOLD = "FoPvPToggle » ";

    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Set by the test thread and read inside the reload step when the reload command runs, so the
     * step can be made to fail between commands.
     */
    private volatile boolean reloadFails;

    @BeforeEach
    void router() {
        // Building and registering run on the server thread, and register must report true for the
        // tests to run.
        assertTrue(sync(() -> CommandRouter.builder(plugin(), FoMessageService.load(plugin(), null))
                .withReloadRegistry(FoReloadRegistry.create().add("settings", () -> {
                    if (reloadFails) {
                        throw new IllegalStateException("bad yaml");
                    }
                    calls.add("reload");
                }))
                .withEditorAction(player -> calls.add("editor " + player.getName()))
                .withSubcommand(new Subcommand() {
                    public String name() {
                        return "greet";
                    }

                    public boolean execute(CommandContext context) {
                        // Echoes the last argument and succeeds only with exactly two arguments.
                        // Plain "greet" echoes "greet", and returning false makes the router add
                        // the greet usage line.
                        context.sender().sendMessage("hello " + context.args()[context.args().length - 1]);
                        return context.args().length == 2;
                    }

                    public String usage() {
                        return "greet <name>";
                    }

                    public List<String> completions(CommandContext context) {
                        // The router filters these completions by prefix without regard to case:
                        // "a" keeps "Alpha" and drops "beta".
                        return List.of("Alpha", "beta");
                    }
                })
                .withAction("boom", context -> {
                    throw new IllegalArgumentException("kaput");
                })
                .build().register()));
        // alice is an op. bob joins with no permissions.
        run("op alice", "join bob");
    }

    private void assertSaid(String action, String... lines) {
        assertEquals(List.of(lines), said(action));
    }

    @Test
    void runsEachSubcommand() {
        assertSaid("cmd alice fopvptoggleadmin version", "[alice] " + TOLD + "FoPvPToggle version: 1.0.0");
        // Subcommand names match regardless of case, so RELOAD runs the reload step.
        assertSaid("cmd alice fopvptoggleadmin RELOAD", "[alice] " + TOLD + "Config, messages, and editor settings reloaded.");
        assertSaid("cmd alice fopvptoggleadmin editor", "[alice] " + TOLD + "Editor opened.");
        assertSaid("cmd alice fopvptoggleadmin greet bob", "[alice] hello bob");
        // version and greet touch no handler here, so only reload and the editor action appear.
        assertEquals(List.of("reload", "editor alice"), calls);
    }

    @Test
    void rootAndSubcommandPermissionsGateCommandsAndCompletions() {
        // Without fopvptoggle.admin, bob is refused and gets no completions at all.
        assertSaid("cmd bob fopvptoggleadmin greet x", "[bob] " + TOLD + "You do not have permission.");
        assertSaid("tab bob fopvptoggleadmin ", "[bob] tab: ");
        run("perm bob fopvptoggle.admin true");
        // The root permission allows greet and boom but not reload; version and editor also stay
        // out of bob's completions.
        assertSaid("cmd bob fopvptoggleadmin reload", "[bob] " + TOLD + "You do not have permission.");
        assertSaid("cmd bob fopvptoggleadmin greet x", "[bob] hello x");
        assertSaid("tab bob fopvptoggleadmin ", "[bob] tab: greet, boom");
        assertSaid("tab bob fopvptoggleadmin reload ", "[bob] tab: ");
        // A bare "reload" permission is not the node that gates the reload subcommand;
        // fopvptoggle.admin.reload is.
        run("perm bob reload true");
        assertSaid("cmd bob fopvptoggleadmin reload", "[bob] " + TOLD + "You do not have permission.");
        run("perm bob fopvptoggle.admin.reload true");
        assertSaid("tab bob fopvptoggleadmin re", "[bob] tab: reload");
        run("cmd bob fopvptoggleadmin reload");
        assertEquals(List.of("reload"), calls);
    }

    @Test
    void consoleIsRefusedPlayerOnlySubcommands() {
        assertSaid("console fopvptoggleadmin editor", "[console] " + TOLD + "This command is in-game only.");
        // Console completions omit editor because it is player-only, while alice in game still
        // completes "ed" to editor.
        assertSaid("tab console fopvptoggleadmin ", "[console] tab: version, reload, greet, boom");
        assertSaid("tab console fopvptoggleadmin editor ", "[console] tab: ");
        assertSaid("tab alice fopvptoggleadmin ed", "[alice] tab: editor");
        assertTrue(calls.isEmpty());
    }

    @Test
    void unknownInputAndBadArgumentsAnswerWithUsage() {
        // The usage lists the built-in subcommands first, then the custom ones in the order they
        // were added.
        String usage = "[alice] " + TOLD + "Usage: /fopvptoggleadmin <version|reload|editor|greet|boom>";
        assertSaid("cmd alice fopvptoggleadmin nope", usage);
        assertSaid("cmd alice fopvptoggleadmin", usage);
        assertSaid("cmd alice fopvptoggleadmin greet", "[alice] hello greet", "[alice] " + TOLD + "Usage: /fopvptoggleadmin greet <name>");
        assertSaid("tab alice fopvptoggleadmin greet a", "[alice] tab: Alpha");
    }

    @Test
    void failingSubcommandAndReloadStepAreReported() {
        List<String> boom = run("cmd alice fopvptoggleadmin boom");
        // The thrown exception is logged as a warning naming the subcommand, and its message is
        // sent to the sender.
        assertTrue(boom.contains("[WARNING] Admin command failed: boom") && boom.contains("[alice] " + TOLD + "Command failed: kaput"), boom.toString());
        reloadFails = true;
        List<String> reload = run("cmd alice fopvptoggleadmin reload");
        // A failing reload step is reported by its registry name, "settings", together with the
        // exception message.
        assertTrue(reload.contains("[WARNING] Reload failed at settings")
                && reload.contains("[alice] " + TOLD + "Reload failed at settings: bad yaml"), reload.toString());
    }
}
