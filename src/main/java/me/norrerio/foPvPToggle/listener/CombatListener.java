package me.norrerio.foPvPToggle.listener;

import me.norrerio.foPvPToggle.PvpToggleService;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Applies the PvP and PvE rules of the toggle service to entity damage and mob targeting. A
 * projectile counts as an attack by whoever shot it.
 */
public final class CombatListener implements Listener {

    private final PvpToggleService toggleService;
    private final FoMessageService messages;

    public CombatListener(PvpToggleService toggleService, FoMessageService messages) {
        this.toggleService = toggleService;
        this.messages = messages;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity source = attacker(event.getDamager());
        Entity victim = event.getEntity();

        if (victim instanceof Player target) {
            // A player hurting themselves, for example with their own arrow, is not PvP.
            if (source instanceof Player attacker) {
                if (!attacker.equals(target) && toggleService.shouldCancelPvp(attacker, target)) {
                    event.setCancelled(true);
                    messages.send(attacker, "damage-blocked", "{prefix}{bad}Damage blocked because /pvp is disabled.");
                }
                return;
            }
            if (source instanceof Mob && toggleService.shouldCancelMobToPlayer(target)) {
                event.setCancelled(true);
            }
            return;
        }

        if (source instanceof Player attacker && victim instanceof Mob && toggleService.shouldCancelPlayerToMob(attacker)) {
            event.setCancelled(true);
        }
    }

    /**
     * A mob may not pick a PvE-protected player as its target.
     */
    @EventHandler(ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        if (event.getEntity() instanceof Mob && event.getTarget() instanceof Player target && toggleService.isPveProtected(target)) {
            event.setCancelled(true);
        }
    }

    private Entity attacker(Entity damager) {
        if (damager instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            return shooter instanceof Entity entity ? entity : null;
        }
        return damager;
    }
}
