// Stand-in server: a hostile mob.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

public class StandinMonster extends StandinMob implements Monster {
    StandinMonster(StandinServer server, EntityType type, Location location, String id) {
        super(server, type, location, id);
    }
}
