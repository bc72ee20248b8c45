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
        // The panel is 176 by 130 pixels.
        this.f_97726_ = 176;
        this.f_97727_ = 130;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xC0101010);

        // This draws a 5 by 9 grid of 16-pixel slot backgrounds on an 18-pixel pitch, starting at
        // (8, 18). It matches the slots of the menu only by these shared numbers.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 18 + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0xFF8B8B8B);
            }
        }


        // These are two darker 16-pixel squares in the bottom corners of the panel, under the
        // grid.
        guiGraphics.m_280509_(x + 8, y + 110, x + 24, y + 126, 0xFF444444);
        guiGraphics.m_280509_(x + 152, y + 110, x + 168, y + 126, 0xFF444444);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280056_(
                this.f_96547_,
                "Page " + (this.f_97732_.getCurrentPage() + 1) + " / " + this.f_97732_.getTotalPages(),
                8,
                6,
                0xFFFFFF,
                false
        );
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is dimmed first, and tooltips are drawn last so they sit above the slots.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
