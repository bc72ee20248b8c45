/*
 * Draws the screen for the teleportation ability selection menu: a dark translucent 176x130 panel,
 * a 5-row by 9-column grid of grey 16x16 squares, two darker squares below the grid and a page
 * counter read from the menu. The render override dims the world first, then lets the parent draw
 * the background, slots and labels through the hooks below, then draws any tooltip on top.
 */
package net.prinovan.lotm.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.prinovan.lotm.menu.TeleportationAbilitySelectionMenu;

public class TeleportationAbilityToggleScreen extends AbstractContainerScreen<TeleportationAbilitySelectionMenu> {

    public TeleportationAbilityToggleScreen(
            TeleportationAbilitySelectionMenu menu,
            Inventory inventory,
            Component title
    ) {
        super(menu, inventory, title);
        // A width of 176 fits nine 18-pixel columns starting at 8, ending at 168 with an 8-pixel
        // margin; the grid's bottom row ends at 106, leaving room for the squares at 110–126.
        this.imageWidth = 176;
        this.imageHeight = 130;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xC0101010);

        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                // Each cell steps 18 pixels, so column 8, row 4 lands at x+152, y+90.
                int slotX = x + 8 + col * 18;
                int slotY = y + 18 + row * 18;
                guiGraphics.fill(slotX, slotY, slotX + 16, slotY + 16, 0xFF8B8B8B);
            }
        }


        // These two squares line up under the first and last grid columns.
        guiGraphics.fill(x + 8, y + 110, x + 24, y + 126, 0xFF444444);
        guiGraphics.fill(x + 152, y + 110, x + 168, y + 126, 0xFF444444);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel; a page index of 0 prints as "Page 1".
        guiGraphics.drawString(
                this.font,
                "Page " + (this.menu.getCurrentPage() + 1) + " / " + this.menu.getTotalPages(),
                8,
                6,
                0xFFFFFF,
                false
        );
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the dim layer must come before the panel and the tooltip after it, or one
        // would cover the other.
        this.renderTransparentBackground(guiGraphics);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
