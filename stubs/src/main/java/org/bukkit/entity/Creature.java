// Stand-in for the Bukkit server API: a creature (mob with its own mind).
package org.bukkit.entity;

public interface Creature extends Mob {
}
