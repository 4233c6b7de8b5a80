// Stand-in for the Bukkit server API: a projectile and who shot it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();

    void setShooter(ProjectileSource source);
}
