// Stand-in for the Bukkit server API: an arrow-like projectile.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {}
