/*
 * Marks an inventory as an editor menu and carries its editor id plus per-slot names and actions,
 * which EditorMenuBuilder.build copies in through the package-private putters; click handlers can
 * then read what a slot means from the holder.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class EditorHolder implements InventoryHolder {

    private final String editorId;
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, String> actions = new HashMap<>();

    EditorHolder(String editorId) {
        // A null or blank id falls back to the default editor key.
        this.editorId = editorId == null || editorId.isBlank() ? EditorDefaults.defaultEditorKey : editorId;
    }

    public String getEditorId() {
        return editorId;
    }

    void putName(int slot, String name) {
        names.put(slot, name);
    }

    void putAction(int slot, String action) {
        actions.put(slot, action);
    }

    /**
     * Returns null for a slot that never got a name; getAction behaves the same way.
     */
    public String getName(int slot) {
        return names.get(slot);
    }

    public String getAction(int slot) {
        return actions.get(slot);
    }

    /**
     * The view is read-only but reflects later puts.
     */
    public Map<Integer, String> getNames() {
        return Collections.unmodifiableMap(names);
    }

    public Map<Integer, String> getActions() {
        return Collections.unmodifiableMap(actions);
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

}
