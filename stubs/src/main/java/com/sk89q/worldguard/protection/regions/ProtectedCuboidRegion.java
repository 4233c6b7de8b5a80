// Stand-in for WorldGuard's cuboid region: every block between two corners, both included.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {

    private final BlockVector3 min;
    private final BlockVector3 max;

    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        super(id);
        this.min = BlockVector3.at(Math.min(pt1.x(), pt2.x()), Math.min(pt1.y(), pt2.y()), Math.min(pt1.z(), pt2.z()));
        this.max = BlockVector3.at(Math.max(pt1.x(), pt2.x()), Math.max(pt1.y(), pt2.y()), Math.max(pt1.z(), pt2.z()));
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }

    @Override
    public boolean contains(BlockVector3 point) {
        return point.x() >= min.x() && point.x() <= max.x()
                && point.y() >= min.y() && point.y() <= max.y()
                && point.z() >= min.z() && point.z() <= max.z();
    }
}
