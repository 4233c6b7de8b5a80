/*
 * Builds a ConfigEditor on the plugin's live config, with a layout under lib-editor, a boolean
 * toggle for a chosen path and a close action button. It checks rendering, toggling with a save to
 * disk, rollback when onChange throws, and refusal of protected paths and non-boolean buttons.
 * onChange records path=value as seen at call time and rethrows changeFailure when one is set, so
 * a test can see the value that was written before the rollback.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.norrerio.foPvPToggle.libs.core.editor.ActionResult;
import me.norrerio.foPvPToggle.libs.core.editor.ConfigEditor;
import me.norrerio.foPvPToggle.libs.core.editor.EditorHolder;
import me.norrerio.foPvPToggle.libs.core.editor.SettingButton;
import me.norrerio.foPvPToggle.libs.core.gui.GuiTitles;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigEditorTest extends ServerTest {
    private FileConfiguration config;
    private final List<String> changes = new ArrayList<>();
    /**
     * null lets onChange succeed; any exception here makes each toggle in the test fail and roll
     * back.
     */
    private RuntimeException changeFailure;

    @BeforeEach
    void layout() {
        config = plugin().getConfig();
        config.set("lib-editor.title", "Lib Editor");
        // The configured size 27 and slot 13 win over the 54 and 4 given in code, as the rendered
        // 27-slot inventory with the button at 13 shows.
        config.set("lib-editor.size", 27);
        config.set("lib-editor.buttons.pvp.slot", 13);
        config.set("lib-editor.buttons.pvp.name", "{setting}: {value}");
        config.set("lib-editor.buttons.pvp.lore", List.of("{white}Click to switch"));
    }

    private ConfigEditor editor(String path) {
        return ConfigEditor.builder(plugin(), FoMessageService.load(plugin(), null), config)
                .withId("lib-editor")
                .withTitle("lib-editor.title", "Fallback")
                .withSize("lib-editor.size", 54)
                .withFiller("lib-editor.filler", false, Material.BLACK_STAINED_GLASS_PANE)
                .onChange(() -> {
                    // Runs after the new value is set and before any rollback, so a failing toggle
                    // still records the flipped value.
                    changes.add(path + "=" + config.get(path));
                    if (changeFailure != null) {
                        throw changeFailure;
                    }
                })
                .addButton(SettingButton.cycleBoolean("pvp", path, "Default PvP", "lib-editor.buttons.pvp", 4,
                        () -> config.getBoolean(path)).build())
                .addButton(SettingButton.action("close", "lib-editor.buttons.close", 22).build())
                .build();
    }

    private String savedValue(String path) {
        // Reads the file on disk rather than the in-memory config. A missing key comes back as
        // "null" through String.valueOf.
        return String.valueOf(YamlConfiguration.loadConfiguration(file("config.yml").toFile()).get(path));
    }

    @Test
    void booleanButtonTogglesItsConfigPath() {
        ConfigEditor editor = editor("default-pvp-enabled");
        List<ActionResult> results = new ArrayList<>();
        onClick(event -> {
            // Acts only on clicks in this editor's own inventory. It cancels the click, maps the
            // raw slot to a button, toggles it, and reopens the editor so the new value is
            // rendered.
            if (event.getView().getTopInventory().getHolder() instanceof EditorHolder holder && editor.matches(holder)) {
                event.setCancelled(true);
                editor.buttonAt(holder, event.getRawSlot()).ifPresent(button -> results.add(editor.toggle(button)));
                editor.open((org.bukkit.entity.Player) event.getWhoClicked());
            }
        });
        sync(() -> editor.open(player("alice")));
        assertEquals(List.of("[alice] inventory \"" + GuiTitles.smallCaps("Lib Editor") + "\" (27 slots)",
                "  13: Default PvP: Enabled | Click to switch", "  22: close"), said("inv alice"));

        // default-pvp-enabled renders as Enabled before the click, so the click flips it to false,
        // saves that value and re-renders it as Disabled.
        run("click alice 13");
        assertEquals(List.of(ActionResult.success("default-pvp-enabled")), results);
        assertEquals(List.of("default-pvp-enabled=false"), changes);
        assertEquals("false", savedValue("default-pvp-enabled"));
        assertTrue(run("inv alice").contains("  13: Default PvP: Disabled | Click to switch"));
    }

    @Test
    void failingChangeCallbackRollsTheValueBack() {
        changeFailure = new IllegalStateException("listener broke");
        ConfigEditor editor = editor("default-pvp-enabled");
        SettingButton button = editor.buttonAt(holderOf(editor.createInventory()), 13).orElseThrow();
        // The failure carries the callback's exception message. changes shows that false was
        // written, yet both the memory and the file hold true again.
        assertEquals(ActionResult.failure("default-pvp-enabled", "listener broke"), editor.toggle(button));
        assertEquals(List.of("default-pvp-enabled=false"), changes);
        assertTrue(config.getBoolean("default-pvp-enabled"));
        assertEquals("true", savedValue("default-pvp-enabled"));

        // A path absent before the toggle is removed again on rollback rather than left at the
        // flipped value, because changeFailure is still set.
        ConfigEditor absent = editor("lib.new-flag");
        assertFalse(absent.toggle(absent.buttonAt(holderOf(absent.createInventory()), 13).orElseThrow()).successful());
        assertFalse(config.contains("lib.new-flag"));
        assertEquals("null", savedValue("lib.new-flag"));
    }

    @Test
    void protectedPathsAndActionButtonsAreNotWritten() {
        ConfigEditor editor = editor("tokens.prefix");
        EditorHolder holder = holderOf(editor.createInventory());
        // The protected path is refused before any write, so onChange never runs. The action
        // button is refused with an empty path.
        assertEquals(ActionResult.failure("tokens.prefix", "Editor must not edit guide-protected path: tokens.prefix"),
                editor.toggle(editor.buttonAt(holder, 13).orElseThrow()));
        assertEquals(ActionResult.failure("", "Button is not a boolean setting."), editor.toggle(editor.buttonAt(holder, 22).orElseThrow()));
        assertTrue(changes.isEmpty());
        assertFalse(config.contains("tokens.prefix"));
    }

    private static EditorHolder holderOf(Inventory inventory) {
        // The holder of an inventory made by createInventory is the EditorHolder that buttonAt
        // expects.
        return (EditorHolder) inventory.getHolder();
    }
}
