// Stand-in for the host's net.minecraft.client.gui.LayeredDraw: an ordered list of HUD layers (and
// conditional sub-lists) rendered bottom to top, each a little above the last.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public static final float Z_SEPARATION = 200.0F;

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
