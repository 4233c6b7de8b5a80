/*
 * Keeps each player's PvP on/off choice in memory, loaded from the user data store when
 * constructed and persisted later through a write-behind store. It answers whether PvP is
 * effectively on with a fixed precedence: global override, disabled world, a cached forced-PvP
 * region, the stored choice, then the configured default. Region checks go through the region
 * lookup service, and their result is cached per player so hot paths avoid a lookup. Settings live
 * in volatile fields that start at field defaults, so reloadSettings must run before queries
 * reflect the config.
 */
package me.norrerio.foPvPToggle;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.norrerio.foPvPToggle.data.UserDataStore;
import me.norrerio.foPvPToggle.libs.core.FoCoreContext;
import me.norrerio.foPvPToggle.libs.core.logging.FoFileLogger;
import me.norrerio.foPvPToggle.libs.core.storage.WriteBehindStore;
import me.norrerio.foPvPToggle.region.RegionLookupService;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

public final class PvpToggleService {
    public static final String FORCED_PVP_REGIONS_PATH = "worldguard.forced-pvp-regions.names";
    public static final String DISABLED_WORLDS_PATH = "disabled-worlds.names";

    private static final String LEGACY_DISABLED_REGIONS_PATH = "worldguard.disabled-regions.names";
    /**
     * Minimum gap per player between two mob-target clears. A clear at t=10000 blocks another at
     * 11500 (gap 1500) but allows one at 12000.
     */
    private static final long TARGET_CLEAR_COOLDOWN_MILLIS = 2000L;
    /**
     * Upper bound for the configured clear range. reloadSettings clamps the value into the range 4
     * to 96.
     */
    private static final double MAX_CLEAR_TARGET_RANGE = 96.0D;

    private final FoPvPToggle plugin;
    private final UserDataStore userDataStore;
    private final FoFileLogger fileLogService;
    private final RegionLookupService regionLookupService;
    /**
     * Holds only explicit choices. A player with no entry gets defaultPvpEnabled.
     */
    private final Map<UUID, Boolean> states;
    private final Map<UUID, Long> targetClearCooldowns = new ConcurrentHashMap<>();
    /**
     * Cache of players last found inside a forced-PvP region. cacheRegionRestriction writes it and
     * isPvpEnabled(Player) reads it without a region lookup.
     */
    private final Set<UUID> playersInForcedPvpRegion = ConcurrentHashMap.newKeySet();
    private final WriteBehindStore<UUID, Boolean> stateWrites;

    /**
     * These settings are volatile and replaced wholesale on reload, so readers on any thread see
     * the new values. The sets are swapped, never mutated.
     */
    private volatile boolean defaultPvpEnabled = true;
    private volatile boolean pvpOverrideEnabled;
    private volatile boolean pveProtectionEnabled;
    private volatile boolean foBossProtectionEnabled = true;
    private volatile double clearTargetRange = 48.0D;
    private volatile Set<String> forcedPvpRegionNames = Set.of();
    private volatile Set<String> disabledWorldNames = Set.of();

    public PvpToggleService(
            FoPvPToggle plugin,
            FoCoreContext core,
            UserDataStore userDataStore,
            FoFileLogger fileLogService,
            RegionLookupService regionLookupService
    ) {
        this.plugin = plugin;
        this.userDataStore = userDataStore;
        this.fileLogService = fileLogService;
        this.regionLookupService = regionLookupService;
        // The loaded states are copied into a concurrent map, which is the live source of truth.
        this.states = new ConcurrentHashMap<>(userDataStore.loadStates());
        // On flush the write-behind store reads the latest value from states for each queued id,
        // so only the newest choice is saved. The saver reports every write as successful.
        this.stateWrites = core.writeBehindStore(
                10L,
                (playerId, unload) -> states.get(playerId),
                (playerId, enabled) -> {
                    userDataStore.saveState(playerId, enabled);
                    return true;
                }
        );
    }

    public void reloadSettings() {
        this.defaultPvpEnabled = plugin.getConfig().getBoolean("default-pvp-enabled", true);
        this.pvpOverrideEnabled = plugin.getConfig().getBoolean("pvp-override.enabled", false);
        this.pveProtectionEnabled = plugin.getConfig().getBoolean("pve-protection.enabled", false);
        this.foBossProtectionEnabled = plugin.getConfig().getBoolean("foboss-protection.enabled", true);
        // With a configured range of 200 the result is 96, with 1 it is 4, and when the key is
        // missing it is 48.
        this.clearTargetRange = Math.max(4.0D, Math.min(MAX_CLEAR_TARGET_RANGE, plugin.getConfig().getDouble("pve-protection.clear-target-range", 48.0D)));
        this.forcedPvpRegionNames = normalizeNames(loadForcedPvpRegionNames());
        this.disabledWorldNames = normalizeNames(plugin.getConfig().getStringList(DISABLED_WORLDS_PATH));
    }

    public boolean toggle(Player player) {
        // No change is made under the override or in a disabled world. true is returned because
        // PvP is effectively on there.
        if (pvpOverrideEnabled || isPluginDisabledInWorld(player)) {
            return true;
        }
        boolean enabled = !isPvpEnabled(player.getUniqueId());
        setPvpEnabled(player, enabled);
        return enabled;
    }

    public void setPvpEnabled(Player player, boolean enabled) {
        if (pvpOverrideEnabled || isPluginDisabledInWorld(player)) {
            return;
        }
        // A request to turn PvP off inside a forced-PvP region is turned into turning it on, so a
        // player there never stores a disabled state.
        if (!enabled && isPvpForcedByRegion(player)) {
            enabled = true;
        }
        UUID playerId = player.getUniqueId();
        Boolean previous = states.get(playerId);
        // An unchanged state skips the write, the log line and the target clearing. A player with
        // no entry always gets one.
        if (previous != null && previous == enabled) {
            return;
        }
        states.put(playerId, enabled);
        stateWrites.writeAsync(playerId, enabled);
        fileLogService.info("PvP state changed for " + player.getName() + " (" + playerId + "): " + (enabled ? "enabled" : "disabled"));
        // When PvP is turned off, nearby mobs drop this player as their target, subject to PvE
        // protection and the cooldown.
        if (!enabled) {
            clearTargets(player);
        }
    }

    public boolean isPvpEnabled(UUID playerId) {
        if (pvpOverrideEnabled) {
            return true;
        }
        // For an offline player getPlayer yields null, so the world check is false and the stored
        // state or default decides. This variant ignores the forced-region cache.
        Player player = playerId == null ? null : Bukkit.getPlayer(playerId);
        if (isPluginDisabledInWorld(player)) {
            return true;
        }
        if (playerId == null) {
            return defaultPvpEnabled;
        }
        return states.getOrDefault(playerId, defaultPvpEnabled);
    }

    public boolean isPvpOverrideEnabled() {
        return pvpOverrideEnabled;
    }

    public boolean isPveProtectionEnabled() {
        return pveProtectionEnabled;
    }

    public boolean isFoBossProtectionEnabled() {
        return foBossProtectionEnabled;
    }

    public boolean isFoBossProtected(UUID playerId) {
        // Goes through isEffectivePvpEnabled so that, for an online player, the disabled world and
        // the forced-region cache count too.
        return foBossProtectionEnabled && !isEffectivePvpEnabled(playerId);
    }

    public Set<String> forcedPvpRegionNames() {
        return forcedPvpRegionNames;
    }

    public Set<String> disabledWorldNames() {
        return disabledWorldNames;
    }

    /**
     * Only reads the cache and never performs a region lookup, so it is only as fresh as the last
     * enforceRegionRestriction or cacheRegionRestriction call.
     */
    public boolean isKnownPvpForcedByRegion(Player player) {
        return player != null && playersInForcedPvpRegion.contains(player.getUniqueId());
    }

    public void cacheRegionRestriction(Player player, boolean forced) {
        if (player == null) {
            return;
        }
        if (forced) {
            playersInForcedPvpRegion.add(player.getUniqueId());
        } else {
            playersInForcedPvpRegion.remove(player.getUniqueId());
        }
    }

    public void clearCachedRegionRestriction(UUID playerId) {
        if (playerId == null) {
            return;
        }
        playersInForcedPvpRegion.remove(playerId);
        // Both the region cache and the target-clear cooldown are dropped for this player.
        targetClearCooldowns.remove(playerId);
    }

    public boolean isPvpForcedByRegion(Player player) {
        if (pvpOverrideEnabled || isPluginDisabledInWorld(player)) {
            return false;
        }
        if (forcedPvpRegionNames.isEmpty()) {
            return false;
        }
        // A region lookup runs only when names are configured and the lookup service reports
        // itself available. Otherwise the answer is false.
        return regionLookupService.available() && regionLookupService.isInAnyRegion(player, forcedPvpRegionNames);
    }

    public boolean isPvpForcedByRegion(Location location) {
        if (pvpOverrideEnabled || isPluginDisabledInWorld(location)) {
            return false;
        }
        if (forcedPvpRegionNames.isEmpty()) {
            return false;
        }
        return regionLookupService.available() && regionLookupService.isInAnyRegion(location, forcedPvpRegionNames);
    }

    public boolean enforceRegionRestriction(Player player) {
        return enforceRegionRestriction(player, player == null ? null : player.getLocation());
    }

    /**
     * The location parameter lets a caller test a position other than the player's current one.
     * The cache is updated either way, and true is returned only when PvP is forced there.
     */
    public boolean enforceRegionRestriction(Player player, Location location) {
        if (player == null) {
            return false;
        }
        boolean forced = isPvpForcedByRegion(location);
        cacheRegionRestriction(player, forced);
        if (!forced) {
            return false;
        }
        enforceKnownRegionRestriction(player);
        return true;
    }

    public void enforceKnownRegionRestriction(Player player) {
        if (player == null) {
            return;
        }
        // State is written only when PvP is currently off. setPvpEnabled also skips unchanged
        // values.
        if (!isPvpEnabled(player.getUniqueId())) {
            setPvpEnabled(player, true);
        }
    }

    public boolean isPveProtected(Player player) {
        // Unlike the UUID variant, a null player is treated as unprotected instead of as an
        // offline id.
        return player != null && pveProtectionEnabled && !isPvpEnabled(player);
    }

    public boolean isPveProtected(UUID playerId) {
        return pveProtectionEnabled && !isEffectivePvpEnabled(playerId);
    }

    /**
     * Damage is cancelled when either side has PvP off. If either player stands in a disabled
     * world, the fight is not touched.
     */
    public boolean shouldCancelPvp(Player first, Player second) {
        if (first == null || second == null) {
            return false;
        }
        if (isPluginDisabledInWorld(first) || isPluginDisabledInWorld(second)) {
            return false;
        }
        return !isPvpEnabled(first) || !isPvpEnabled(second);
    }

    public boolean shouldCancelPvp(UUID first, UUID second) {
        // Same-player pairs are never cancelled, so damage a player deals to themselves stays
        // unaffected. The Player-based variant has no such check.
        if (first == null || second == null || first.equals(second)) {
            return false;
        }
        Player firstPlayer = Bukkit.getPlayer(first);
        Player secondPlayer = Bukkit.getPlayer(second);
        if (isPluginDisabledInWorld(firstPlayer) || isPluginDisabledInWorld(secondPlayer)) {
            return false;
        }
        return !isEffectivePvpEnabled(first) || !isEffectivePvpEnabled(second);
    }

    public boolean shouldCancelPlayerToMob(Player player) {
        return isPveProtected(player);
    }

    public boolean shouldCancelMobToPlayer(Player player) {
        return isPveProtected(player);
    }

    public void clearTargets(Player player) {
        // Runs only with PvE protection on and for an online player. The cooldown is stamped
        // before scanning, so even a scan that finds no mobs counts.
        if (!pveProtectionEnabled || player == null || !player.isOnline()) {
            return;
        }
        UUID playerId = player.getUniqueId();
        long now = System.currentTimeMillis();
        Long lastCleared = targetClearCooldowns.get(playerId);
        if (lastCleared != null && now - lastCleared < TARGET_CLEAR_COOLDOWN_MILLIS) {
            return;
        }
        targetClearCooldowns.put(playerId, now);
        // getNearbyEntities takes half-extents, so the box spans twice clearTargetRange on each
        // axis. Only mobs whose target is this exact player are cleared.
        for (Entity entity : player.getNearbyEntities(clearTargetRange, clearTargetRange, clearTargetRange)) {
            if (entity instanceof Mob mob && mob.getTarget() != null && mob.getTarget().getUniqueId().equals(playerId)) {
                mob.setTarget(null);
            }
        }
    }

    public void enforceOnlineRegionRestrictions() {
        // Under the override nothing runs, so the forced-region cache keeps whatever it held
        // before.
        if (pvpOverrideEnabled) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            enforceRegionRestriction(player);
        }
    }

    public boolean isPvpEnabled(Player player) {
        if (player == null) {
            return defaultPvpEnabled;
        }
        // The checks short-circuit: the world check comes first, then the cached forced region,
        // and only then the stored choice, which does its own override and world checks.
        return isPluginDisabledInWorld(player) || isKnownPvpForcedByRegion(player) || isPvpEnabled(player.getUniqueId());
    }

    public boolean isPluginDisabledInWorld(Player player) {
        return player != null && isPluginDisabledInWorld(player.getWorld());
    }

    public boolean isPluginDisabledInWorld(Location location) {
        return location != null && isPluginDisabledInWorld(location.getWorld());
    }

    public boolean isPluginDisabledInWorld(World world) {
        // The world name is lowercased the same way normalizeName lowercases the configured names,
        // so matching ignores case.
        return world != null && disabledWorldNames.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    private List<String> loadForcedPvpRegionNames() {
        // When the new path exists it wins, even as an empty list, and the legacy section is left
        // untouched.
        if (plugin.getConfig().contains(FORCED_PVP_REGIONS_PATH)) {
            return plugin.getConfig().getStringList(FORCED_PVP_REGIONS_PATH);
        }

        // Move names from the legacy section to the new path and drop the old section.
        List<String> legacyNames = plugin.getConfig().getStringList(LEGACY_DISABLED_REGIONS_PATH);
        // The legacy names are copied to the new path, the old section is removed and the file is
        // saved, so the move happens only once. With neither section present, an empty list is
        // returned and nothing is saved.
        if (plugin.getConfig().contains("worldguard.disabled-regions")) {
            plugin.getConfig().set(FORCED_PVP_REGIONS_PATH, legacyNames);
            plugin.getConfig().set("worldguard.disabled-regions", null);
            plugin.saveConfig();
        }
        return legacyNames;
    }

    private boolean isEffectivePvpEnabled(UUID playerId) {
        Player player = playerId == null ? null : Bukkit.getPlayer(playerId);
        // Online players go through the Player variant so world and cached-region rules apply.
        // Offline or null ids fall back to the stored state or the default.
        return player == null ? isPvpEnabled(playerId) : isPvpEnabled(player);
    }

    public void flushStateWrites() {
        // Called from onDisable so queued states reach the store before it closes.
        stateWrites.flushSynchronously(List.of(), false);
    }

    /**
     * Trims, lowercases, removes duplicates and drops null or blank entries. [" Spawn ", "spawn",
     * "", null] becomes {"spawn"}. The result is immutable, and Set.copyOf does not keep the
     * LinkedHashSet order.
     */
    private Set<String> normalizeNames(List<String> rawNames) {
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String rawName : rawNames) {
            String name = normalizeName(rawName);
            if (!name.isBlank()) {
                normalized.add(name);
            }
        }
        return Set.copyOf(normalized);
    }

    private String normalizeName(String rawName) {
        return rawName == null ? "" : rawName.trim().toLowerCase(Locale.ROOT);
    }
}
