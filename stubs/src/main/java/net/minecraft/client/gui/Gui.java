// Stand-in for the host's net.minecraft.client.gui.Gui: the in-game HUD. It keeps the HUD layers in their
// registered order (the mod's LayeredDraw.Layer objects; the game's own layers draw nothing here) and renders
// them each frame, plus the overlay message and title it was last given.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    /** One HUD layer by id; a null layer is one of the game's own. */
    public record NamedLayer(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private final Minecraft minecraft;
    private final List<NamedLayer> layers = new ArrayList<>();
    public int leftHeight = 39;
    public int rightHeight = 39;
    private int tickCount;
    private Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Font getFont() {
        return minecraft.font;
    }

    /** Replaces the HUD layers, bottom to top. */
    public void setLayers(List<NamedLayer> ordered) {
        layers.clear();
        layers.addAll(ordered);
    }

    /** Draws every layer bottom to top, unless the HUD is hidden. */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (minecraft.options.hideGui) return;
        leftHeight = 39;
        rightHeight = 39;
        guiGraphics.pose().pushPose();
        for (NamedLayer named : layers) {
            if (named.layer() != null) named.layer().render(guiGraphics, deltaTracker);
            guiGraphics.pose().translate(0.0F, 0.0F, LayeredDraw.Z_SEPARATION);
        }
        guiGraphics.pose().popPose();
    }

    public void tick(boolean paused) {
        if (!paused) tickCount++;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored here; the game also starts the message's timer and colour
        // cycling from it.
        overlayMessage = message;
    }
}
