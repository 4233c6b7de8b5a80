// Stand-in for the Bukkit server API: an entity with health.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();

    void setHealth(double health);
}
