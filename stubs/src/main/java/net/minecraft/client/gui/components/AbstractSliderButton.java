// Stand-in for the host's net.minecraft.client.gui.components.AbstractSliderButton: a slider keeping a value in
// 0..1 that follows clicks, drags and the arrow keys; each change calls applyValue and updateMessage.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the message text is drawn in this stub, while the library also draws the slider
        // track and its handle behind the text.
        renderString(guiGraphics, net.minecraft.client.Minecraft.getInstance().font, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, createNarrationMessage());
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
        super.onDrag(mouseX, mouseY, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean left = keyCode == 263;
        if (left || keyCode == 262) {
            float step = left ? -1.0F : 1.0F;
            setValue(value + step / (width - 8));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }
}
