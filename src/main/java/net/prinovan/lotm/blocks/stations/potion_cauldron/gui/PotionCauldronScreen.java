/*
 * Draws the potion cauldron menu's slots, items and hovered tooltip, with no background image.
 */
package net.prinovan.lotm.blocks.stations.potion_cauldron.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldronBlockEntity;

/**
 * Screen for the potion cauldron menu: the cauldron's slots and the player's inventory, with the
 * hovered item's tooltip.
 */
public class PotionCauldronScreen extends AbstractContainerScreen<PotionCauldronBlockEntity.Menu> {
    public PotionCauldronScreen(PotionCauldronBlockEntity.Menu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after super.render so it appears above the slots and items.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Left empty on purpose, so no background texture is drawn behind the slots.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
