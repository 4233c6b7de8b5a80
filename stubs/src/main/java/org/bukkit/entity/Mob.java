// Stand-in for the Bukkit server API: a mob that can target a living entity.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);

    LivingEntity getTarget();
}
