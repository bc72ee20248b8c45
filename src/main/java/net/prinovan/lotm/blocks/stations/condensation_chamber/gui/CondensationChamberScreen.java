/*
 * Draws the condensation chamber's container screen. The background texture is centred on screen,
 * and two overlays are cut from the same texture: a progress arrow and a lit-time gauge, each
 * sized by values the menu reports. render dims the world behind the screen, lets the base class
 * draw the background and slots (which calls renderBg), and then draws tooltips.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CondensationChamberScreen extends AbstractContainerScreen<CondensationChamberMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/condensation_chamber_gui.png");

    public CondensationChamberScreen(CondensationChamberMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // Centres the image, e.g. on a 400-wide screen a 176-wide image starts at x = (400 - 176)
        // / 2 = 112.
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;
        guiGraphics.blit(TEXTURE, x, y, 0, 0, this.imageWidth, this.imageHeight);
        renderProgressArrow(guiGraphics, x, y);
        renderLitTimer(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        if (this.menu.isCrafting()) {
            // The arrow is drawn only while crafting, and its drawn width is the scaled progress,
            // so it grows left to right from texture column 176, row 14, with a fixed height of
            // 17.
            guiGraphics.blit(TEXTURE, x + 72, y + 33, 176, 14, menu.getScaledProgress(), 17);
        }
    }

    private void renderLitTimer(GuiGraphics guiGraphics, int x, int y) {
        // The gauge fills upward inside a 14-pixel box: with a scaled lit time of 5 it draws 5
        // rows at screen y + 43 taken from texture row 9, so only the bottom of the flame shows,
        // and at 0 nothing is drawn.
        guiGraphics.blit(TEXTURE, x + 48, y + 34 + 14 - menu.getScaledLitTime(), 176, 14 - menu.getScaledLitTime(), 14, menu.getScaledLitTime());
    }

    @Override
    public void render(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        this.renderTransparentBackground(pGuiGraphics);
        // The order keeps the dimmed backdrop under the GUI and the tooltips on top of everything.
        super.render(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        this.renderTooltip(pGuiGraphics, pMouseX, pMouseY);
    }
}
