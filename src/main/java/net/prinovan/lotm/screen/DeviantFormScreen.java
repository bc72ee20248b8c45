/*
 * Shows one button per Deviant form label, stacked on a 24-unit step around the screen centre,
 * plus a Close button below them. Clicking a form sends its list index to the server and closes
 * the screen; the selected index only adds a "> " prefix to that label.
 */
package net.prinovan.lotm.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.DeviantFormSelectC2S;

/**
 * Lists the Deviant forms as buttons. Clicking one sends its index to the
 * server and closes the screen; the current form is marked with "> ".
 */
public class DeviantFormScreen extends Screen {
    private final List<Component> labels;
    private final int selected;

    public DeviantFormScreen(List<Component> labels, int selected) {
        super(Component.literal("Deviants").withStyle(ChatFormatting.DARK_PURPLE));
        this.labels = labels;
        this.selected = selected;
    }

    @Override
    protected void init() {
        int buttonWidth = 240;
        // Centres the button block vertically: five labels span 120, so buttons start at height /
        // 2 - 60.
        int startY = this.height / 2 - (this.labels.size() * 24) / 2;

        for (int i = 0; i < this.labels.size(); i++) {
            // Copied into a final local so each button's lambda keeps its own index.
            final int index = i;
            Component text = (i == this.selected)
                    ? Component.literal("> ").append(this.labels.get(i))
                    : this.labels.get(i);

            addRenderableWidget(Button.builder(text, b -> {
                        LOTMNetworkHandler.sendToServer(new DeviantFormSelectC2S(index));
                        this.onClose();
                    })
                    .bounds(this.width / 2 - buttonWidth / 2, startY + i * 24, buttonWidth, 20)
                    .build());
        }

        // Close sits 8 units below where the next form button would start.
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> this.onClose())
                .bounds(this.width / 2 - 60, startY + this.labels.size() * 24 + 8, 120, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Uses the same start formula as init to put the title 20 above the first button, drawn
        // after super.render so it appears over the screen.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2,
                this.height / 2 - (this.labels.size() * 24) / 2 - 20, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
