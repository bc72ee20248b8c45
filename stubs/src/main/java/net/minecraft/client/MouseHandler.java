// Stand-in for the host's net.minecraft.client.MouseHandler: keeps the cursor position (window pixels) and
// routes button and scroll events: to the open screen in GUI coordinates, otherwise to the key mappings
// bound to that mouse button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    // Held while the left button is down: moving then drags on the open screen.
    private boolean leftPressed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    private double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }

    /** action: InputConstants.PRESS or RELEASE. */
    public void onPress(long window, int button, int action, int modifiers) {
        // The window argument is ignored here, unlike the game, which drops events from any other
        // window.
        boolean pressed = action == InputConstants.PRESS;
        if (button == 0) leftPressed = pressed;
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (pressed) screen.mouseClicked(guiX(), guiY(), button);
            else screen.mouseReleased(guiX(), guiY(), button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, pressed);
        if (pressed) KeyMapping.click(key);
    }

    public void onMove(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        Screen screen = minecraft.screen;
        if (screen != null) {
            double scaleX = (double) minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
            double scaleY = (double) minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
            xpos = x;
            ypos = y;
            screen.mouseMoved(guiX(), guiY());
            if (leftPressed) screen.mouseDragged(guiX(), guiY(), 0, dx * scaleX, dy * scaleY);
            return;
        }
        xpos = x;
        ypos = y;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    // The stand-in window has no cursor to capture or free.
    public void grabMouse() {
    }

    public void releaseMouse() {
    }
}
