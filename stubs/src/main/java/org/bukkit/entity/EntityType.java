// Stand-in for the Bukkit server API: entity kinds (a working subset of the game's types).
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(true, true),
    SKELETON(true, true),
    CREEPER(true, true),
    SPIDER(true, true),
    CAVE_SPIDER(true, true),
    ENDERMAN(true, true),
    WITCH(true, true),
    SLIME(true, true),
    BLAZE(true, true),
    GHAST(true, true),
    PHANTOM(true, true),
    DROWNED(true, true),
    HUSK(true, true),
    STRAY(true, true),
    WITHER_SKELETON(true, true),
    PIGLIN(true, true),
    ZOMBIFIED_PIGLIN(true, true),
    PILLAGER(true, true),
    VINDICATOR(true, true),
    EVOKER(true, true),
    ILLUSIONER(true, true),
    RAVAGER(true, true),
    VEX(true, true),
    GUARDIAN(true, true),
    SHULKER(true, true),
    SILVERFISH(true, true),
    ENDERMITE(true, true),
    MAGMA_CUBE(true, true),
    HOGLIN(true, true),
    WARDEN(true, true),
    BREEZE(true, true),
    GIANT(true, true),
    WOLF(true, true),
    IRON_GOLEM(true, true),
    SNOW_GOLEM(true, true),
    COW(true, true),
    PIG(true, true),
    SHEEP(true, true),
    CHICKEN(true, true),
    HORSE(true, true),
    VILLAGER(true, true),
    BEE(true, true),
    FOX(true, true),
    CAT(true, true),
    LLAMA(true, true),
    RABBIT(true, true),
    BAT(true, true),
    SQUID(true, true),
    DOLPHIN(true, true),
    TURTLE(true, true),
    ENDER_DRAGON(true, true),
    WITHER(true, true),
    ARMOR_STAND(true, true),
    /**
     * Spawnable here, while Bukkit's item type reports isSpawnable() false.
     */
    ITEM(false, true),
    EXPERIENCE_ORB(false, true),
    ARROW(false, true),
    SPECTRAL_ARROW(false, true),
    SNOWBALL(false, true),
    FIREBALL(false, true),
    TNT(false, true),
    /**
     * Also spawnable here, while Bukkit's lightning type reports isSpawnable() false.
     */
    LIGHTNING_BOLT(false, true),
    PLAYER(true, false),
    UNKNOWN(false, false);

    private final boolean alive;
    private final boolean spawnable;

    EntityType(boolean alive, boolean spawnable) {
        this.alive = alive;
        this.spawnable = spawnable;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isSpawnable() {
        return spawnable;
    }
}
