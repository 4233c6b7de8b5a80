/*
 * Keeps one chat prompt per player in a concurrent map keyed by UUID. open() stores the answer
 * handlers and prints the prompt lines. The chat handler removes and resolves the entry, while the
 * quit handler and close() discard entries without calling back. The map is concurrent because
 * chat events arrive on async threads while the other methods may run on other threads.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foPvPToggle.libs.core.scheduler.SchedulerBridge;
import me.norrerio.foPvPToggle.libs.core.text.ColorText;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Chat prompts, one per player. The player's next chat line answers the prompt and is not
 * broadcast; the cancel word cancels it. Callbacks run on the player's thread through the
 * scheduler. A new prompt replaces a pending one, and quitting drops it.
 */
public final class PromptManager implements Listener, AutoCloseable {

    private final SchedulerBridge scheduler;
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

    public PromptManager(JavaPlugin plugin, SchedulerBridge scheduler) {
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
        // Registering in the constructor means each instance listens until close() unregisters it.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player, PromptRequest request, Consumer<String> onSubmit, Runnable onCancel) {
        // put replaces an earlier pending prompt without running that prompt's onCancel.
        pending.put(player.getUniqueId(), new Pending(request, onSubmit, onCancel));
        player.sendMessage(ColorText.colorize("#03fc88" + request.title()));
        if (!request.subtitle().isBlank()) {
            player.sendMessage(ColorText.colorize("#ffffff" + request.subtitle()));
        }
        if (!request.initialValue().isBlank()) {
            player.sendMessage(ColorText.colorize("#a7b8b0Current: #ffffff" + request.initialValue()));
        }
        // An empty cancel word gives no way to cancel by typing, and the hint leaves it out.
        player.sendMessage(ColorText.colorize(request.cancelWord().isEmpty()
                ? "#a7b8b0Type your answer in chat."
                : "#a7b8b0Type your answer in chat, or #ff5d73" + request.cancelWord() + " #a7b8b0to cancel."));
    }

    /**
     * LOWEST runs this handler first, so later chat handlers see the event already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // remove rather than get claims the entry atomically, so only one chat line can answer a
        // prompt.
        Pending prompt = pending.remove(player.getUniqueId());
        if (prompt == null) {
            return;
        }
        event.setCancelled(true);
        String answer = event.getMessage().trim();
        // The comparison ignores case and surrounding spaces. With the cancel word "cancel",
        // typing " CANCEL " cancels.
        boolean cancelled = !prompt.request().cancelWord().isEmpty() && prompt.request().cancelWord().equalsIgnoreCase(answer);
        // The outcome is decided on the chat thread; only the callback moves to the player's
        // thread.
        scheduler.executeForPlayer(player, () -> {
            if (cancelled) {
                prompt.onCancel().run();
            } else {
                prompt.onSubmit().accept(answer);
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The prompt is dropped without running onCancel.
        pending.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Drops pending prompts and stops listening.
     */
    @Override
    public void close() {
        pending.clear();
        HandlerList.unregisterAll(this);
    }

    private record Pending(PromptRequest request, Consumer<String> onSubmit, Runnable onCancel) {
    }
}
