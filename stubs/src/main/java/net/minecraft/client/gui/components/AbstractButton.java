// Stand-in for the host's net.minecraft.client.gui.components.AbstractButton: a widget that runs onPress on a click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the label is drawn; the game also draws the button's sprite.
        renderString(guiGraphics, net.minecraft.client.Minecraft.getInstance().font, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        // Enter, Space and keypad Enter press a focused button.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            playDownSound(net.minecraft.client.Minecraft.getInstance().getSoundManager());
            onPress();
            return true;
        }
        return false;
    }
}
