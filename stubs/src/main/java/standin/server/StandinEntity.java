// Stand-in server: base of every entity in a stand-in world (position, identity, sender basics).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public abstract class StandinEntity implements Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final StandinServer server;
    private final int entityId = NEXT_ID.getAndIncrement();
    private final UUID uniqueId;
    private final EntityType type;
    protected volatile Location location;
    protected volatile boolean dead;

    protected StandinEntity(StandinServer server, EntityType type, UUID uniqueId, Location location) {
        this.server = server;
        this.type = type;
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    /** The name the console uses for this entity (player name or mob id). */
    public abstract String consoleName();

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public int getEntityId() {
        return entityId;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.getLocation();
            // Positions are compared only, axis by axis, while the server grows this entity's
            // bounding box by x, y and z and tests the other entities' boxes against it.
            if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        server.removeEntity(this);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return PlainText.strip(StandinServer.titleCase(type.name()));
    }

    @Override
    public CommandSender.Spigot spigot() {
        return new CommandSender.Spigot();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change the operator status of an entity");
    }

    @Override
    public boolean hasPermission(String name) {
        return server.permissions().has(this, name);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + consoleName() + "}";
    }
}
