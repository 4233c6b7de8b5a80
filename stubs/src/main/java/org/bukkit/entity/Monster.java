// Stand-in for the Bukkit server API: a hostile creature.
package org.bukkit.entity;

public interface Monster extends Creature, Enemy {
}
