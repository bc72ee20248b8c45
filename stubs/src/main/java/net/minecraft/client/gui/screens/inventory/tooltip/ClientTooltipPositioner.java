// Stand-in for the host's net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner: places a tooltip of a given size near the mouse.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

@FunctionalInterface
public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}
