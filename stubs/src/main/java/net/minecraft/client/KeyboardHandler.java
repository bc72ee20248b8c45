// Stand-in for the host's net.minecraft.client.KeyboardHandler: takes key events (as GLFW would hand them)
// and routes them: held keys are recorded, an open screen gets keyPressed/keyReleased/charTyped, otherwise the
// key mappings bound to the key are pressed (clicked and held) or released. Also keeps the clipboard text.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action: InputConstants.PRESS, RELEASE or REPEAT. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != InputConstants.RELEASE);
        InputConstants.Key k = InputConstants.getKey(key, scanCode);
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action == InputConstants.RELEASE) {
                screen.keyReleased(key, scanCode, modifiers);
            } else {
                screen.keyPressed(key, scanCode, modifiers);
            }
            // Key mappings are released while a screen is open; a release still reaches them.
            if (action == InputConstants.RELEASE) KeyMapping.set(k, false);
            return;
        }
        if (action == InputConstants.RELEASE) {
            KeyMapping.set(k, false);
        } else {
            if (action == InputConstants.PRESS) KeyMapping.click(k);
            KeyMapping.set(k, true);
            if (key == InputConstants.KEY_ESCAPE && action == InputConstants.PRESS) minecraft.pauseGame(false);
        }
    }

    /** Presses and releases a key (a convenience for a full key stroke). */
    public void pressAndRelease(int key) {
        keyPress(0L, key, 0, InputConstants.PRESS, 0);
        keyPress(0L, key, 0, InputConstants.RELEASE, 0);
    }

    /**
     * The clipboard is a field here; Minecraft reads and writes the system clipboard through GLFW.
     */
    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
