// Stand-in server: a world holding players, mobs and dropped items.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StandinWorld implements World {
    private final StandinServer server;
    private final String name;
    private final UUID uid;

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        // The UID comes from the name alone, unlike Bukkit, which keeps a randomly made one for
        // each world.
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    public Location spawn() {
        return new Location(this, 0.5, 64.0, 0.5);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>();
        for (StandinEntity entity : server.entities()) {
            if (entity.getWorld() == this && !entity.isDead()) {
                entities.add(entity);
            }
        }
        return entities;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandinItemEntity dropped = new StandinItemEntity(server, location, item);
        server.addEntity(dropped);
        server.print("[server] dropped " + StandinInventory.describe(item) + " at " + StandinServer.describe(location));
        return dropped;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // This stub adds no random offset, unlike Bukkit, which scatters the drop slightly.
        return dropItem(location, item);
    }

    @Override
    public String toString() {
        return "StandinWorld{name=" + name + "}";
    }
}
