// Stand-in for the Bukkit server API: marks an entity hostile to players.
package org.bukkit.entity;

public interface Enemy extends LivingEntity {
}
