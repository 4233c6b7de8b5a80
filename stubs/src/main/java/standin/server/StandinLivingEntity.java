// Stand-in server: a living entity with health that can shoot arrows.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class StandinLivingEntity extends StandinEntity implements LivingEntity {
    /**
     * This stub uses one maximum for every entity, while the server reads it from each entity's
     * max health attribute.
     */
    static final double MAX_HEALTH = 20.0;

    private final String id;
    private volatile double health = MAX_HEALTH;

    StandinLivingEntity(StandinServer server, EntityType type, UUID uniqueId, Location location, String id) {
        super(server, type, uniqueId, location);
        this.id = id;
    }

    @Override
    public String consoleName() {
        return id;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + health + ")");
        }
        this.health = health;
    }

    /** An arrow this entity shot, in its world. */
    StandinArrow launchArrow() {
        StandinArrow arrow = new StandinArrow(server, getLocation(), this);
        server.addEntity(arrow);
        return arrow;
    }
}
