/*
 * Container screen for the abilities item menu: draws a 176×206 dark panel whose border takes the
 * player's current pathway color, paints slot backgrounds for a 5×9 grid plus the player inventory
 * and hotbar, and adds a Back button that asks the server to reopen the pathway menu. The border
 * color is looked up again on every background draw, so it follows pathway changes while the
 * screen is open.
 */
package net.prinovan.lotm.screen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.BeyonderAbilitiesItemMenu;

public class BeyonderAbilitiesItemScreen extends AbstractContainerScreen<BeyonderAbilitiesItemMenu> {
    private static final int BG_COLOR = 0xD0101010;
    private static final int DEFAULT_BORDER = 0xFF3B5BFF;
    private static final int SLOT_FILL = 0x80202020;

    private static final int BACK_BUTTON_WIDTH = 34;
    private static final int BACK_BUTTON_HEIGHT = 12;
    private static final int BACK_BUTTON_X_OFFSET = 4;
    private static final int BACK_BUTTON_Y_OFFSET = 3;

    public BeyonderAbilitiesItemScreen(BeyonderAbilitiesItemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 206;
        // 206 - 94 = 112, which puts the inventory label 10 pixels above the player inventory
        // boxes drawn at y + 122.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();

        // Anchored to the panel's top-right corner: x = leftPos + 176 - 34 - 4 = leftPos + 138.
        // The button only sends the packet and does not close this screen itself.
        this.addRenderableWidget(new StyledButton(
                this.leftPos + this.imageWidth - BACK_BUTTON_WIDTH - BACK_BUTTON_X_OFFSET,
                this.topPos + BACK_BUTTON_Y_OFFSET,
                BACK_BUTTON_WIDTH,
                BACK_BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S())
        ));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        int right = x + this.imageWidth;
        int bottom = y + this.imageHeight;
        int borderColor = resolveBorderColor();

        // The translucent fill goes first so the border and slot boxes draw on top of it.
        graphics.fill(x, y, right, bottom, BG_COLOR);

        // Border in the current pathway's color.
        graphics.fill(x, y, right, y + 2, borderColor);
        graphics.fill(x, bottom - 2, right, bottom, borderColor);
        graphics.fill(x, y, x + 2, bottom, borderColor);
        graphics.fill(right - 2, y, right, bottom, borderColor);

        // Slot boxes.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 18 + row * 18;
                graphics.fill(slotX, slotY, slotX + 16, slotY + 16, SLOT_FILL);
            }
        }
        // Player inventory rows start at y + 122 (rows at 122, 140 and 158), and the hotbar sits
        // separately at y + 180.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 122 + row * 18;
                graphics.fill(slotX, slotY, slotX + 16, slotY + 16, SLOT_FILL);
            }
        }
        for (int col = 0; col < 9; col++) {
            int slotX = x + 8 + col * 18;
            int slotY = y + 180;
            graphics.fill(slotX, slotY, slotX + 16, slotY + 16, SLOT_FILL);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFFFFFFF, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFFFFFFF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so item tooltips appear above the slots and widgets.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Falls back to DEFAULT_BORDER when there is no client player, no attached holder, no current
     * pathway, or a formatting without a color.
     */
    private int resolveBorderColor() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return DEFAULT_BORDER;
        }

        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        if (holder == null) {
            return DEFAULT_BORDER;
        }

        BeyonderClass pathway = holder.getCurrentClass();
        if (pathway == null) {
            return DEFAULT_BORDER;
        }

        ChatFormatting formatting = pathway.getColorFormatting();
        Integer rgb = formatting.getColor();
        // getColor gives a 24-bit RGB, so OR-ing 0xFF000000 makes it fully opaque; for example
        // 0xFFAA00 becomes 0xFFFFAA00.
        return rgb == null ? DEFAULT_BORDER : (0xFF000000 | rgb);
    }
}
