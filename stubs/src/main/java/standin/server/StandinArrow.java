// Stand-in server: an arrow and who shot it.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.projectiles.ProjectileSource;

public class StandinArrow extends StandinEntity implements Arrow {
    private volatile ProjectileSource shooter;

    StandinArrow(StandinServer server, Location location, ProjectileSource shooter) {
        super(server, EntityType.ARROW, UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    @Override
    public String consoleName() {
        return "arrow-" + getEntityId();
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        this.shooter = source;
    }
}
