// Stand-in for the Bukkit server API: a living entity.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Damageable, ProjectileSource {}
