/*
 * Checks how the plugin treats its messages.yml across start and reload, with the file read and
 * edited through Bukkit's YamlConfiguration. Each case starts the test server on its own temp
 * folder and runs console actions. The lines those actions print are compared with the texts
 * expected after token expansion. Owner edits must take effect, keys and formats the plugin no
 * longer uses are rewritten in the saved file, and a file that cannot be parsed is left on disk
 * untouched.
 */
package me.norrerio.foPvPToggle;

import static me.norrerio.foPvPToggle.CoreTestSupport.PREFIX;
import static me.norrerio.foPvPToggle.CoreTestSupport.reload;
import static me.norrerio.foPvPToggle.CoreTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** messages.yml: owner edits used after reload, missing keys restored, old formats migrated, a file that fails to load kept (job 11). */
class MessagesTest {

    /**
     * Both an existing token ({prefix}) and a token the owner adds ({bad}) must expand inside an
     * edited text. The color code in "&c!! " prints nothing visible, so the line reads "[PT] !!
     * PvP is now OFF.".
     */
    @Test
    void ownerEditsOfTextsAndTokensApplyAfterReload(@TempDir Path folder) throws Exception {
        try (TestServer server = start(folder)) {
            Path file = server.file("messages.yml");
            // The edits are made to the file the server wrote on start and saved before reload, so
            // reload reads them from disk.
            YamlConfiguration messages = YamlConfiguration.loadConfiguration(file.toFile());
            messages.set("tokens.prefix", "[PT] ");
            messages.set("tokens.bad", "&c!! ");
            messages.set("pvp-disabled", "{prefix}{bad}PvP is now OFF.");
            // Setting a key to null deletes it from the YAML, which leaves pvp-enabled absent when
            // the plugin reloads.
            messages.set("pvp-enabled", null);
            messages.save(file.toFile());
            reload(server);
            // Alice has to be online before any "cmd alice" action can run.
            server.run("join alice");
            assertEquals(List.of("[alice] [PT] !! PvP is now OFF."), server.run("cmd alice pvp off"));
            // a removed key is written back with its default and used
            assertEquals("{prefix}{good}PvP enabled.", YamlConfiguration.loadConfiguration(file.toFile()).getString("pvp-enabled"));
            // The restored default still goes through the owner's {prefix}, so the line starts
            // with "[PT] ", while {good} adds nothing visible.
            assertEquals(List.of("[alice] [PT] PvP enabled."), server.run("cmd alice pvp on"));
        }
    }

    /**
     * Old entries are handled in four ways. Tokens are merged or dropped, dead keys are removed,
     * and outdated default texts are replaced. A text the owner wrote keeps its words and only
     * gains a leading {prefix}.
     */
    @Test
    void entriesInOldFormatsAreRewrittenOnLoad(@TempDir Path folder) {
        // The general value is the string a config section prints for itself, stored as text; the
        // loader must delete it.
        String old = String.join("\n",
                "tokens:",
                "  prefix: '{theme}FoPvPToggle {separator} {muted}'",
                "  separator: '&8>'",
                "  yellow: '&e'",
                "general: \"{prefix}MemorySection[path='general', root='YamlConfiguration']\"",
                "damage-blocked: '{bad}Damage blocked.'",
                "region-toggle-denied: '{prefix}{bad}You cannot enable /pvp inside this WorldGuard region.'",
                "region-pvp-forced-disabled: '{prefix}{bad}PvP was forced off for you in this region.'",
                "reload-success: '{prefix}{good}Config, messages, and GUI files reloaded.'",
                "pvp-enabled: '{good}PvP on!'",
                "region-added: '{prefix}My own text {region}'",
                "");
        // The rewrite already happens during startup, so the saved file is inspected before any
        // reload.
        try (TestServer server = start(folder, "messages.yml", old)) {
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(server.file("messages.yml").toFile());
            // The separator token's value is folded into the prefix, with "&8>" becoming "&8»".
            assertEquals("{theme}FoPvPToggle &8» {muted}", saved.getString("tokens.prefix"));
            assertFalse(saved.contains("tokens.separator"));
            assertFalse(saved.contains("tokens.yellow"));
            assertFalse(saved.contains("general"));
            // This key is removed outright instead of being given a new text.
            assertFalse(saved.contains("region-pvp-forced-disabled"));
            assertEquals("{prefix}{bad}Damage blocked because /pvp is disabled.", saved.getString("damage-blocked"));
            // The old default said "enable"; the saved text says "disable", matching regions that
            // keep PvP on.
            assertEquals("{prefix}{bad}You cannot disable /pvp inside this WorldGuard region.", saved.getString("region-toggle-denied"));
            // "{good}PvP on!" keeps the owner's words and only gets {prefix} in front.
            assertEquals("{prefix}{good}PvP on!", saved.getString("pvp-enabled"));
            assertEquals("{prefix}My own text {region}", saved.getString("region-added"));
            reload(server); // asserts the migrated reload-success text
            server.run("join alice", "cmd alice pvp off");
            // Alice was set off first, so the bare toggle turns PvP on and prints the owner's
            // migrated text.
            assertEquals(List.of("[alice] " + PREFIX + "PvP on!"), server.run("cmd alice pvp"));
        }
    }

    /**
     * A file that fails to parse must not be overwritten with defaults, which would lose the
     * owner's text, yet the plugin still answers with default messages.
     */
    @Test
    void aFileThatFailsToLoadIsKeptAndTheDefaultsAreUsed(@TempDir Path folder) throws Exception {
        // The single quote is never closed, so YAML parsing of this file fails.
        String broken = "pvp-enabled: '{prefix}My own text\n";
        try (TestServer server = start(folder, "messages.yml", broken)) {
            // The file must read back exactly as written, proving nothing was saved over it.
            assertEquals(broken, Files.readString(server.file("messages.yml")));
            server.run("join alice", "cmd alice pvp off");
            // The default "PvP enabled." text is printed with the default prefix, even though the
            // broken file held a pvp-enabled entry.
            assertEquals(List.of("[alice] " + PREFIX + "PvP enabled."), server.run("cmd alice pvp on"));
        }
    }
}
