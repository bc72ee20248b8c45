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
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean middlePressed;
    private boolean mouseGrabbed;
    private double accumulatedDX;
    private double accumulatedDY;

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
        boolean pressed = action == InputConstants.PRESS;
        if (button == 0) leftPressed = pressed;
        else if (button == 1) rightPressed = pressed;
        else if (button == 2) middlePressed = pressed;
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
        accumulatedDX += dx;
        accumulatedDY += dy;
        xpos = x;
        ypos = y;
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
    }

    /** Turns the player by the mouse movement gathered since the last call, scaled by the sensitivity. */
    public void turnPlayer() {
        double s = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double factor = s * s * s * 8.0;
        double turnX = accumulatedDX * factor;
        double turnY = accumulatedDY * factor;
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
        if (minecraft.player != null) {
            var player = minecraft.player;
            player.setYRot(player.getYRot() + (float) turnX * 0.15F);
            player.setXRot(Math.max(-90.0F, Math.min(90.0F, player.getXRot() + (float) turnY * 0.15F)));
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    public boolean isMiddlePressed() {
        return middlePressed;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }
}
