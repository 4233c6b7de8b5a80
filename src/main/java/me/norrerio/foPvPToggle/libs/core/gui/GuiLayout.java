package me.norrerio.foPvPToggle.libs.core.gui;

/**
 * Chest inventory geometry. Every argument named rows is a row count, clamped to 1..6.
 */
public final class GuiLayout {

    private GuiLayout() {
    }

    public static int clampRows(int rows) {
        return Math.max(1, Math.min(6, rows));
    }

    public static int toSlotCount(int rows) {
        return clampRows(rows) * 9;
    }

    public static boolean isValidSlot(int rows, int slot) {
        return slot >= 0 && slot < toSlotCount(rows);
    }

    public static int lastRowStart(int rows) {
        return (clampRows(rows) - 1) * 9;
    }

    public static int lastRowMiddle(int rows) {
        return lastRowStart(rows) + 4;
    }
}
