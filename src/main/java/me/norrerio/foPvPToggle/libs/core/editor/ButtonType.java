/*
 * The three kinds of editor button: a plain action, a boolean setting or an integer setting.
 */
package me.norrerio.foPvPToggle.libs.core.editor;

public enum ButtonType {
    ACTION,
    BOOLEAN,
    INTEGER
}
