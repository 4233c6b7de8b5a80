// Stand-in for WorldGuard's protected region: an id (lower-cased, as WorldGuard stores it) and the points it contains.
package com.sk89q.worldguard.protection.regions;

import java.util.Locale;
import java.util.regex.Pattern;

import com.sk89q.worldedit.math.BlockVector3;

public abstract class ProtectedRegion {

    private static final Pattern VALID_ID = Pattern.compile("^[A-Za-z0-9_,'\\-+/]+$");

    private final String id;

    protected ProtectedRegion(String id) {
        if (id == null || !VALID_ID.matcher(id).matches()) {
            throw new IllegalArgumentException("Invalid region ID: " + id);
        }
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public abstract boolean contains(BlockVector3 point);
}
