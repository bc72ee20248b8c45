package net.prinovan.lotm.blocks.stations.condensation_chamber.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the condensation chamber menu: background texture, a progress arrow and a lit-time
 * gauge.
 */
public class CondensationChamberScreen extends AbstractContainerScreen<CondensationChamberMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lotm", "textures/gui/condensation_chamber_gui.png");

    public CondensationChamberScreen(CondensationChamberMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172832_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // Centres the background: screen size minus image size, halved on each axis.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        renderProgressArrow(guiGraphics, x, y);
        renderLitTimer(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        // The arrow is drawn only while crafting; its width comes from the menu's scaled progress.
        if (this.f_97732_.isCrafting()) {
            guiGraphics.m_280218_(TEXTURE, x + 72, y + 33, 176, 14, f_97732_.getScaledProgress(), 17);
        }
    }

    private void renderLitTimer(GuiGraphics guiGraphics, int x, int y) {
        // Fills bottom-up: with a scaled lit time of 5 the 14-pixel gauge draws rows 9..13 of the
        // sprite at y + 34 + 9.
        guiGraphics.m_280218_(TEXTURE, x + 48, y + 34 + 14 - f_97732_.getScaledLitTime(), 176, 14 - f_97732_.getScaledLitTime(), 14, f_97732_.getScaledLitTime());
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // Background first, then widgets, then tooltips on top; the reverse order would hide
        // tooltips.
        this.m_280273_(pGuiGraphics);
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        this.m_280072_(pGuiGraphics, pMouseX, pMouseY);
    }
}
