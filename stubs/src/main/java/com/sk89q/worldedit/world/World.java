// Stand-in for WorldEdit's world: a world known by name.
package com.sk89q.worldedit.world;

public interface World {

    String getName();
}
