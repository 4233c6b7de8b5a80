// Stand-in server: an online player; what the plugin sends shows as "[name] text" and stays in messages().
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayer extends StandinLivingEntity implements Player {
    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final StandinPlayerInventory inventory;
    private final StandinInventoryView craftingView;
    private volatile StandinInventoryView openView;
    private volatile ItemStack cursor;
    private volatile boolean online = true;

    StandinPlayer(StandinServer server, String name, Location location) {
        super(server, EntityType.PLAYER, offlineUuid(name), location, name);
        this.name = name;
        this.inventory = new StandinPlayerInventory(this);
        this.craftingView = new StandinInventoryView(new StandinInventory(InventoryType.CRAFTING, 5, this, "Crafting"),
                inventory, this);
        this.openView = craftingView;
    }

    /** The id an offline-mode server gives this name (the same at every start). */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Every message this player received, colour codes stripped, one entry per line. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    public void clearMessages() {
        messages.clear();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : PlainText.strip(message).split("\n", -1)) {
            messages.add(line);
            server.print("[" + name + "] " + line);
        }
    }

    @SuppressWarnings({"deprecation", "UnstableApiUsage"})
    @Override
    public void sendMessage(Identity source, Component message, MessageType type) {
        sendMessage(PlainText.of(message));
    }

    @Override
    public void showDialog(DialogLike dialog) {
        server.dialogs().show(this, dialog);
    }

    @Override
    public void closeDialog() {
        server.dialogs().close(this);
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                StandinPlayer.this.sendMessage(PlainText.of(component));
            }

            @Override
            public void sendMessage(BaseComponent... components) {
                StandinPlayer.this.sendMessage(PlainText.of(components));
            }
        };
    }

    @Override
    public boolean isOp() {
        return server.permissions().isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.permissions().setOp(name, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permissions().has(this, permission);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    StandinInventoryView openView() {
        return openView;
    }

    boolean hasOpenInventory() {
        return openView != craftingView;
    }

    /** Closes the current view first; a cancelled InventoryOpenEvent leaves nothing open and gives null. */
    @Override
    public InventoryView openInventory(Inventory top) {
        if (!(top instanceof StandinInventory standin)) {
            throw new IllegalArgumentException("Not an inventory of this server: " + top);
        }
        if (hasOpenInventory()) {
            closeInventory();
        }
        StandinInventoryView view = new StandinInventoryView(standin, inventory, this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        standin.addViewer(this);
        for (String line : standin.describe(name)) {
            server.print(line);
        }
        return view;
    }

    @Override
    public void closeInventory() {
        StandinInventoryView view = openView;
        if (view == craftingView) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.top().removeViewer(this);
        if (openView == view) {
            openView = craftingView;
            server.print("[" + name + "] inventory closed");
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        ItemStack item = cursor;
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.isEmpty() ? null : item.clone();
    }
}
