/*
 * Bootstraps the plugin and wires its parts together: config defaults, a file logger, migrated
 * messages, a core context, editor settings, the player data store, region lookup and the PvP
 * toggle service, then the GUIs, event listeners and commands. Setup runs in dependency order, and
 * if the data store fails to initialise the plugin disables itself before any later service is
 * built. The public isPvp… and isPve… checks delegate to the toggle service and fall back to
 * permissive answers while it is null. reloadRuntimeSettings rebuilds the runtime pieces as named
 * steps, and onDisable flushes queued player states before closing the store.
 */
package me.norrerio.foPvPToggle;

import java.util.Set;
import java.util.UUID;

import me.norrerio.foPvPToggle.command.AdminCommand;
import me.norrerio.foPvPToggle.command.ToggleCommand;
import me.norrerio.foPvPToggle.data.UserDataStore;
import me.norrerio.foPvPToggle.gui.EditorConfig;
import me.norrerio.foPvPToggle.gui.EditorGui;
import me.norrerio.foPvPToggle.gui.EditorListener;
import me.norrerio.foPvPToggle.gui.RegionBrowserGui;
import me.norrerio.foPvPToggle.gui.WorldBrowserGui;
import me.norrerio.foPvPToggle.libs.core.FoCoreContext;
import me.norrerio.foPvPToggle.libs.core.FoPluginCore;
import me.norrerio.foPvPToggle.libs.core.dialog.NativeDialogConfigDefaults;
import me.norrerio.foPvPToggle.libs.core.logging.FoFileLogger;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageMigrations;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.reload.FoReloadRegistry;
import me.norrerio.foPvPToggle.libs.core.reload.FoReloadResult;
import me.norrerio.foPvPToggle.libs.core.update.UpdateNoticeService;
import me.norrerio.foPvPToggle.listener.CombatListener;
import me.norrerio.foPvPToggle.listener.RegionRestrictionListener;
import me.norrerio.foPvPToggle.region.RegionLookupService;
import me.norrerio.foPvPToggle.region.RegionLookupServiceFactory;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class FoPvPToggle extends JavaPlugin {
    private static final String MODRINTH_PROJECT_ID = "fopvptoggle";
    private static final int BSTATS_PLUGIN_ID = 32426;

    private FoCoreContext core;
    private FoMessageService messages;
    private FoFileLogger fileLogService;
    private UserDataStore userDataStore;
    private PvpToggleService toggleService;
    private EditorConfig editorConfig;
    private RegionLookupService regionLookupService;

    @Override
    public void onEnable() {
        // saveDefaultConfig only writes the bundled file when none exists, so the native-dialog
        // defaults are added to the in-memory config and then saved to write any missing keys into
        // the file.
        saveDefaultConfig();
        NativeDialogConfigDefaults.addDefaults(getConfig());
        saveConfig();
        fileLogService = FoFileLogger.create(this);
        fileLogService.configureFromConfig("file-logging", true);
        // Messages are loaded through the migration chain from messageMigrations, so outdated
        // stored texts are rewritten before first use.
        messages = FoMessageService.load(this, messageMigrations());
        // The core context is created after messages are loaded, because its update-notice service
        // is later built from the message service.
        core = FoPluginCore.create(this);
        core.warnIfNativeDialogsUnavailable();
        core.metrics(BSTATS_PLUGIN_ID);
        editorConfig = new EditorConfig(this, fileLogService);
        editorConfig.reload();

        // userDataStore is assigned before initialize runs, so after a failure it is non-null
        // while toggleService stays null. onDisable then closes the store without flushing.
        try {
            userDataStore = new UserDataStore(this, fileLogService);
            userDataStore.initialize();
        } catch (RuntimeException exception) {
            prefixedSevere("Failed to initialize userdata.db: " + exception.getMessage());
            // Disabling here triggers onDisable, and the early return leaves toggleService, the
            // listeners and the commands unset. Every later accessor and onDisable therefore
            // null-checks.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        regionLookupService = RegionLookupServiceFactory.create(this);
        toggleService = new PvpToggleService(this, core, userDataStore, fileLogService, regionLookupService);
        // Settings are loaded before any listener is registered, so the first events see
        // configured values rather than the service's field defaults.
        toggleService.reloadSettings();
        // The started update-notice service is passed on to the admin command.
        UpdateNoticeService updateService = core.createUpdateNotices(messages, MODRINTH_PROJECT_ID).start();
        EditorGui editorGui = new EditorGui(editorConfig, messages);
        RegionBrowserGui regionBrowserGui = new RegionBrowserGui();
        WorldBrowserGui worldBrowserGui = new WorldBrowserGui();

        getServer().getPluginManager().registerEvents(new CombatListener(toggleService, messages), this);
        getServer().getPluginManager().registerEvents(new RegionRestrictionListener(toggleService, messages), this);
        getServer().getPluginManager().registerEvents(new EditorListener(this, editorGui, regionBrowserGui, worldBrowserGui, messages), this);
        registerCommands(updateService, editorGui);
        prefixedInfo("Enabled.");
        fileLogService.info("Enabled.");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have returned early or been disabled
        // partway through.
        if (fileLogService != null) {
            fileLogService.info("Disabled.");
        }
        if (userDataStore != null) {
            if (toggleService != null) {
                // Queued state writes are flushed while the store is still open. Closing first
                // would lose toggles not yet persisted.
                toggleService.flushStateWrites();
            }
            userDataStore.close();
        }
        if (fileLogService != null) {
            fileLogService.shutdown();
        }
        if (core != null) {
            core.close();
            // The field is cleared so a later refreshCore or onDisable does not close the same
            // context twice.
            core = null;
        }
    }

    /**
     * The config step is listed first because the pvp-settings and file-logging steps read
     * getConfig() and so depend on the freshly reloaded file.
     */
    public FoReloadResult reloadRuntimeSettings() {
        return FoReloadRegistry.create()
                .add("config", () -> {
                    reloadConfig();
                    NativeDialogConfigDefaults.addDefaults(getConfig());
                    saveConfig();
                    // The core is rebuilt after the config reload so it picks up the new settings.
                    refreshCore();
                })
                .add("messages", messages::reload)
                .add("editor", editorConfig::reload)
                .add("pvp-settings", () -> {
                    toggleService.reloadSettings();
                    // After reloading settings, region rules are reapplied to every online player,
                    // so a newly listed forced-PvP region takes effect without waiting for players
                    // to move.
                    toggleService.enforceOnlineRegionRestrictions();
                })
                .add("file-logging", () -> {
                    fileLogService.configureFromConfig("file-logging", false);
                    fileLogService.info("Reloaded config, messages, and editor settings.");
                })
                .reload();
    }

    public boolean isPvpEnabled(UUID playerId) {
        // Before the service exists, or after a failed start, PvP counts as enabled so nothing is
        // blocked. The protection checks below return false in the same situation.
        return toggleService == null || toggleService.isPvpEnabled(playerId);
    }

    public boolean isPvpDisabled(UUID playerId) {
        return !isPvpEnabled(playerId);
    }

    public boolean isPvpOverrideEnabled() {
        return toggleService != null && toggleService.isPvpOverrideEnabled();
    }

    public boolean isPveProtectionEnabled() {
        return toggleService != null && toggleService.isPveProtectionEnabled();
    }

    public boolean isPveProtected(UUID playerId) {
        return toggleService != null && toggleService.isPveProtected(playerId);
    }

    public boolean isFoBossProtectionEnabled() {
        return toggleService != null && toggleService.isFoBossProtectionEnabled();
    }

    public boolean isFoBossProtected(UUID playerId) {
        return toggleService != null && toggleService.isFoBossProtected(playerId);
    }

    public FoCoreContext core() {
        return core;
    }

    public PvpToggleService toggleService() {
        return toggleService;
    }

    public RegionLookupService regionLookupService() {
        return regionLookupService;
    }

    /**
     * A command missing from plugin.yml is logged as severe but does not stop startup. Each
     * command object serves as both executor and tab completer.
     */
    private void registerCommands(UpdateNoticeService updateService, EditorGui editorGui) {
        PluginCommand toggleCommand = getCommand("fopvptoggle");
        if (toggleCommand == null) {
            prefixedSevere("Command 'fopvptoggle' is missing in plugin.yml.");
        } else {
            ToggleCommand command = new ToggleCommand(toggleService, messages);
            toggleCommand.setExecutor(command);
            toggleCommand.setTabCompleter(command);
        }

        PluginCommand adminCommand = getCommand("fopvptoggleadmin");
        if (adminCommand == null) {
            prefixedSevere("Command 'fopvptoggleadmin' is missing in plugin.yml.");
        } else {
            AdminCommand command = new AdminCommand(this, messages, updateService, editorGui);
            adminCommand.setExecutor(command);
            adminCommand.setTabCompleter(command);
        }
    }

    private void prefixedInfo(String message) {
        getLogger().info(plainPrefix() + " " + message);
    }

    private void prefixedSevere(String message) {
        getLogger().severe(plainPrefix() + " " + message);
    }

    public String plainPrefix() {
        // The plugin name from getName is wrapped in square brackets and used as the prefix for
        // console lines.
        return "[" + getName() + "]";
    }

    private void refreshCore() {
        // The old context is closed before a new one is created and metrics are re-registered, so
        // a reload does not leave two live contexts.
        if (core != null) {
            core.close();
        }
        core = FoPluginCore.create(this);
        core.warnIfNativeDialogsUnavailable();
        core.metrics(BSTATS_PLUGIN_ID);
    }

    /**
     * Upgrades stored message files: each replaceExact pairs a key with an old default text and
     * its newer one, remove and removeExact drop retired entries, the removeIfMemorySectionString
     * calls target the named sections, and prefixTopLevelStrings adds {prefix} to top-level
     * strings with "tokens" as the excluded key.
     */
    private FoMessageMigrations messageMigrations() {
        return FoMessageMigrations.create()
                .replaceInString("tokens.prefix", "{separator}", "&8»")
                .remove("tokens.yellow")
                .remove("tokens.separator")
                .replaceExact("damage-blocked", "{bad}Damage blocked.", "{prefix}{bad}Damage blocked because /pvp is disabled.")
                .replaceExact(
                        "region-added",
                        "{prefix}{good}Added disabled region: {white}{region}",
                        "{prefix}{good}Added forced PvP region: {white}{region}"
                )
                .replaceExact(
                        "region-removed",
                        "{prefix}{good}Removed disabled region: {white}{region}",
                        "{prefix}{good}Removed forced PvP region: {white}{region}"
                )
                .replaceExact(
                        "region-toggle-denied",
                        "{prefix}{bad}You cannot enable /pvp inside this WorldGuard region.",
                        "{prefix}{bad}You cannot disable /pvp inside this WorldGuard region."
                )
                .removeExact(
                        "region-pvp-forced-disabled",
                        "{prefix}{bad}PvP was forced off for you in this region.",
                        "{prefix}{good}PvP was forced on for you in this region."
                )
                .removeExact(
                        "region-search-prompt",
                        "{prefix}{muted}Enter a region search term. Type {white}cancel{muted} to abort."
                )
                .replaceExact(
                        "reload-success",
                        "{prefix}{good}Config, messages, and GUI files reloaded.",
                        "{prefix}{good}Config, messages, and editor settings reloaded."
                )
                .removeIfMemorySectionString("general")
                .removeIfMemorySectionString("admin")
                .removeIfMemorySectionString("native-dialogs")
                .removeIfMemorySectionString("editor")
                .prefixTopLevelStrings("{prefix}", Set.of("tokens"))
                .build();
    }
}
