/*
 * Keeps each player's PvP flag in an SQLite file in the plugin data folder, one row per UUID.
 * initialize must run first because it opens the single shared connection and creates the table.
 * After that, loadStates reads every row into a map, saveState upserts one row, and close releases
 * the connection. All methods synchronize on the instance, so callers on different threads use the
 * connection one at a time.
 */
package me.norrerio.foPvPToggle.data;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.libs.core.logging.FoFileLogger;

/**
 * SQLite storage for player PvP state.
 */
public final class UserDataStore {

    private final FoPvPToggle plugin;
    private final FoFileLogger fileLogService;
    /**
     * This is null until initialize runs and again after close; loadStates and saveState
     * dereference it without a null check.
     */
    private Connection connection;

    public UserDataStore(FoPvPToggle plugin, FoFileLogger fileLogService) {
        this.plugin = plugin;
        this.fileLogService = fileLogService;
    }

    public synchronized void initialize() {
        try {
            // Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL;
            // if the class is absent, initialize fails with IllegalStateException.
            Class.forName("org.sqlite.JDBC");

            // mkdirs is attempted only when the folder is missing, and a false result then means
            // it could not be created.
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                throw new IllegalStateException("failed to create plugin data folder");
            }

            File database = new File(plugin.getDataFolder(), "userdata.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + database.getAbsolutePath());

            try (Statement statement = connection.createStatement()) {
                // IF NOT EXISTS keeps existing rows across restarts; updated_at stores the epoch
                // milliseconds written by saveState.
                statement.executeUpdate("""
                        CREATE TABLE IF NOT EXISTS player_pvp_state (
                            uuid TEXT PRIMARY KEY,
                            pvp_enabled INTEGER NOT NULL,
                            updated_at INTEGER NOT NULL
                        )
                        """);
            }
            fileLogService.info("Initialized userdata.db.");
        } catch (ClassNotFoundException | SQLException exception) {
            // Driver and SQL failures are rethrown unchecked, so the caller sees initialization
            // fail instead of getting a half-open store.
            throw new IllegalStateException(exception);
        }
    }

    public synchronized Map<UUID, Boolean> loadStates() {
        Map<UUID, Boolean> states = new HashMap<>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT uuid, pvp_enabled FROM player_pvp_state");
             ResultSet resultSet = statement.executeQuery()) {

            // Any nonzero pvp_enabled reads as true, and zero reads as false.
            while (resultSet.next()) {
                try {
                    states.put(UUID.fromString(resultSet.getString("uuid")), resultSet.getInt("pvp_enabled") != 0);
                } catch (IllegalArgumentException ignored) {
                    fileLogService.warn("Skipped invalid UUID in userdata.db.");
                }
            }
            return states;
        } catch (SQLException exception) {
            // Unlike saveState, read failures are rethrown to the caller.
            throw new IllegalStateException("failed to load player PvP states", exception);
        }
    }

    public synchronized void saveState(UUID playerId, boolean pvpEnabled) {
        // Upsert: a new UUID inserts a row, and an existing one has pvp_enabled and updated_at
        // overwritten in place, so each player has at most one row.
        try (PreparedStatement statement = connection.prepareStatement("""
                INSERT INTO player_pvp_state(uuid, pvp_enabled, updated_at)
                VALUES(?, ?, ?)
                ON CONFLICT(uuid) DO UPDATE SET
                    pvp_enabled = excluded.pvp_enabled,
                    updated_at = excluded.updated_at
                """)) {
            statement.setString(1, playerId.toString());
            statement.setInt(2, pvpEnabled ? 1 : 0);
            statement.setLong(3, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (SQLException exception) {
            plugin.getLogger().warning(plugin.plainPrefix() + " Failed to save PvP state for " + playerId + ": " + exception.getMessage());
            fileLogService.error("Failed to save PvP state for " + playerId + ": " + exception.getMessage(), exception);
        }
    }

    public synchronized void close() {
        // Calling close before initialize, or a second time, does nothing.
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException exception) {
            plugin.getLogger().warning(plugin.plainPrefix() + " Failed to close userdata.db: " + exception.getMessage());
        } finally {
            // The connection is cleared even when close throws, so a later close returns early.
            connection = null;
        }
    }
}
