/*
 * Client-side item decorator that draws a white, shadowed number over an item slot when the
 * stack's custom data holds a positive SpiritGuiCount. In every other case it draws nothing and
 * returns false. A single shared INSTANCE is exposed, and the constructor is private.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.IItemDecorator;

@OnlyIn(Dist.CLIENT)
public final class SpiritCountDecorator implements IItemDecorator {

    public static final SpiritCountDecorator INSTANCE = new SpiritCountDecorator();

    private SpiritCountDecorator() {
    }

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || !customData.contains("SpiritGuiCount")) {
            return false;
        }

        int count = customData.getUnsafe().getInt("SpiritGuiCount");
        if (count <= 0) {
            return false;
        }

        String label = Integer.toString(count);
        guiGraphics.pose().pushPose();
        // Moves the text forward in depth so it is drawn over the item model; the push/pop pair
        // keeps this offset from reaching later rendering.
        guiGraphics.pose().translate(0.0F, 0.0F, 200.0F);
        int textWidth = font.width(label);
        // Right-aligns the label 2 pixels inside a 19-pixel span, so a label 6 pixels wide starts
        // at xOffset + 11.
        int textX = xOffset + 19 - 2 - textWidth;
        int textY = yOffset + 6 + 3;
        guiGraphics.drawString(font, label, textX, textY, 0xFFFFFF, true);
        guiGraphics.pose().popPose();
        return true;
    }
}
