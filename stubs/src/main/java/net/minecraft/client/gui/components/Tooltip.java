// Stand-in for the host's net.minecraft.client.gui.components.Tooltip: the text shown when a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Cannot be created in this stub; Minecraft offers Tooltip.create.
 */
public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }
}
