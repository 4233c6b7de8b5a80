// Stand-in for Paper's dialog API: a dialog with a yes and a no button.
package io.papermc.paper.registry.data.dialog.type;

public interface ConfirmationType extends DialogType {
}
