// Stand-in server: a spawned mob that can target a living entity.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

public class StandinMob extends StandinLivingEntity implements Mob {
    private volatile LivingEntity target;

    StandinMob(StandinServer server, EntityType type, Location location, String id) {
        super(server, type, UUID.randomUUID(), location, id);
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public LivingEntity getTarget() {
        return target;
    }
}
