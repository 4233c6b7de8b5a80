// Stand-in for the Bukkit server API: anything that lives in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    EntityType getType();

    World getWorld();

    Location getLocation();

    UUID getUniqueId();

    List<Entity> getNearbyEntities(double x, double y, double z);
}
