/*
 * Constant keys and slot indexes shared by the editor menus; the private constructor keeps the
 * class from being instantiated.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

public final class EditorDefaults {

    public static final String defaultEditorKey = "editor";
    public static final String cancelKey = "cancel";
    public static final int controlSlot = 49;

    @Deprecated
    public static final int unsetSlot = -1;

    public static final int firstSlot = 3;
    public static final int secondSlot = 11;
    public static final int thirdSlot = 15;

    private EditorDefaults() {
    }

}
