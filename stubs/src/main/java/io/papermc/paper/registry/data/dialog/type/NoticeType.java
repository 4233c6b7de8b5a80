// Stand-in for Paper's dialog API: a dialog with one button.
package io.papermc.paper.registry.data.dialog.type;

public interface NoticeType extends DialogType {
}
