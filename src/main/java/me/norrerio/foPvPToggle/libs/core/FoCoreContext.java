/*
 * Holds one plugin's shared runtime services. The scheduler bridge, native dialog detection, a
 * player tag set for inventory close handling and an item giver are built in the constructor.
 * Dialog inputs and metrics are created lazily on first request and released by close(). Webhook
 * senders, update notices, item stores, write-behind stores and placeholder builders are made
 * fresh on each call from the same plugin and scheduler. The scheduler is built first because the
 * tag set needs it. After close(), a later dialogInputs() or metrics() call builds new instances.
 */
package me.norrerio.foPvPToggle.libs.core;

import java.util.Objects;

import me.norrerio.foPvPToggle.libs.core.webhook.WebhookSender;
import me.norrerio.foPvPToggle.libs.core.item2.ItemGiver;
import me.norrerio.foPvPToggle.libs.core.item2.PlayerTagSet;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogInputService;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogInputs;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogService;
import me.norrerio.foPvPToggle.libs.core.dialog.DialogServiceFactory;
import me.norrerio.foPvPToggle.libs.core.dialog.NativeDialogSettings;
import me.norrerio.foPvPToggle.libs.core.dialog.NativeDialogSupport;
import me.norrerio.foPvPToggle.libs.core.item.ItemStore;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.metrics.FoMetrics;
import me.norrerio.foPvPToggle.libs.core.placeholder.PlaceholderBuilder;
import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;
import me.norrerio.foPvPToggle.libs.core.storage.WriteBehindStore;
import me.norrerio.foPvPToggle.libs.core.update.UpdateNoticeService;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Single entry point that holds shared runtime services.
 */
public final class FoCoreContext implements AutoCloseable {
    private final JavaPlugin javaPlugin;
    private final NativeDialogSupport nativeDialogSupport;
    private final SchedulerBridge scheduler;
    private final PlayerTagSet closeSuppressor;
    private final ItemGiver deposits;
    /**
     * Created lazily by dialogInputs() and cleared by close(). Both methods synchronize on this
     * object.
     */
    private DialogInputs dialogInputs;
    /**
     * Set by the first metrics(int) call. Later calls must pass the same plugin id until close()
     * clears it.
     */
    private FoMetrics metrics;

    FoCoreContext(JavaPlugin plugin) {
        // Dialog settings are read from the native-dialogs section of the plugin config.
        this(plugin, NativeDialogSettings.fromConfig(plugin.getConfig().getConfigurationSection("native-dialogs")));
    }

    FoCoreContext(JavaPlugin plugin, NativeDialogSettings dialogSettings) {
        // Only the plugin is null-checked here. FoPluginCore.create checks dialogSettings before
        // calling this constructor.
        this.javaPlugin = Objects.requireNonNull(plugin, "plugin");
        this.scheduler = SchedulerBridge.create(plugin);
        this.nativeDialogSupport = NativeDialogSupport.detect(plugin, dialogSettings);
        this.closeSuppressor = new PlayerTagSet(scheduler);
        this.deposits = ItemGiver.createDefault();
    }

    public JavaPlugin plugin() {
        return javaPlugin;
    }

    public NativeDialogSupport nativeDialogs() {
        return nativeDialogSupport;
    }

    public SchedulerBridge scheduler() {
        return scheduler;
    }

    public PlayerTagSet inventoryCloseSuppressor() {
        return closeSuppressor;
    }

    public ItemGiver inventoryDeposits() {
        return deposits;
    }

    /**
     * Returns a new service on every call. By contrast, dialogService() reuses the lazily built
     * DialogInputs instance.
     */
    public DialogService createDialogService(DialogService fallback) {
        return DialogServiceFactory.create(javaPlugin, nativeDialogSupport, fallback, scheduler);
    }

    /**
     * Synchronized so that concurrent first calls build a single DialogInputs. dialogService() and
     * textInputService() both go through this method, so they share one instance.
     */
    public synchronized DialogInputs dialogInputs() {
        if (dialogInputs == null) {
            dialogInputs = DialogInputs.create(javaPlugin, nativeDialogSupport, scheduler);
        }
        return dialogInputs;
    }

    public DialogService dialogService() {
        return dialogInputs().dialogs();
    }

    public DialogInputService textInputService() {
        return dialogInputs().textInput();
    }

    public WebhookSender createDiscordWebhookService() {
        return WebhookSender.create(javaPlugin);
    }

    /**
     * The two overloads differ only in how messages are delivered. Both wire in this context's
     * scheduler and the given project id.
     */
    public UpdateNoticeService createUpdateNotices(FoMessageService messages, String modrinthProjectId) {
        return UpdateNoticeService.builder(javaPlugin, messages)
                .scheduler(scheduler)
                .modrinthProjectId(modrinthProjectId)
                .build();
    }

    public UpdateNoticeService createUpdateNotices(UpdateNoticeService.UpdateMessenger messenger, String modrinthProjectId) {
        return UpdateNoticeService.builder(javaPlugin, messenger)
                .scheduler(scheduler)
                .modrinthProjectId(modrinthProjectId)
                .build();
    }

    public ItemStore createItemStore() {
        return ItemStore.create();
    }

    public <K, V> WriteBehindStore<K, V> writeBehindStore(
            long periodTicks,
            WriteBehindStore.SnapshotProvider<K, V> snapshotProvider,
            WriteBehindStore.WriteOperation<K, V> writeOperation) {
        return WriteBehindStore.create(scheduler, periodTicks, snapshotProvider, writeOperation);
    }

    /**
     * Example: metrics(1234) called twice returns the same instance, while a later metrics(5678)
     * throws IllegalStateException naming 1234. After close() the field is null again, so any id
     * is accepted.
     */
    public synchronized FoMetrics metrics(int pluginId) {
        if (metrics == null) {
            metrics = FoMetrics.create(javaPlugin, pluginId);
        } else if (metrics.pluginId() != pluginId) {
            throw new IllegalStateException("bStats metrics already started with plugin id " + metrics.pluginId() + ".");
        }
        return metrics;
    }

    public PlaceholderBuilder placeholders() {
        return PlaceholderBuilder.create(javaPlugin);
    }

    public PlaceholderBuilder placeholders(String identifier) {
        return PlaceholderBuilder.withIdentifier(javaPlugin, identifier);
    }

    public void warnIfNativeDialogsUnavailable() {
        // Warns only when the config asks for native dialogs but the server lacks them. Nothing is
        // logged when the feature is turned off.
        if (nativeDialogSupport.configEnabled() && !nativeDialogSupport.serverSupportsNativeDialogs()) {
            javaPlugin.getLogger().warning("Native dialogs are enabled but unavailable: " + nativeDialogSupport.unavailableReason());
        }
    }

    @Override
    public synchronized void close() {
        if (dialogInputs != null) {
            dialogInputs.close();
            dialogInputs = null;
        }
        if (metrics != null) {
            metrics.close();
            metrics = null;
        }
    }
}
