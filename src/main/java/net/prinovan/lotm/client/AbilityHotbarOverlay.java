/*
 * Draws a vertical six-slot ability bar on the left edge of the HUD for the local player's active
 * loadout page. Each frame it reads the page, the selected slot, the bindings and the toggle flags
 * from ClientSlotLoadoutData, cooldowns from the player, and the pathway accent from the Beyonder
 * holder. It draws nothing for spectators, when quick input or the hotbar setting is off, or when
 * no slot is bound. While the wheel key is held in HOTBAR mode ("armed"), the panel and slot
 * borders are drawn at higher opacity.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;
import net.prinovan.lotm.util.KeyBinding;

public class AbilityHotbarOverlay implements LayeredDraw.Layer {

    public static final AbilityHotbarOverlay INSTANCE = new AbilityHotbarOverlay();

    private static final int SLOT_SIZE = 20;
    private static final int SLOT_GAP = 2;
    private static final int EDGE_MARGIN = 6;

    private static final int PANEL_BG = 0xB0101010;
    private static final int COOLDOWN_SHADE = 0xA0000000;
    private static final int ICON_Z = 20;
    private static final int OVER_ICON_Z = 40;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        // The partial tick smooths the cooldown percentage between game ticks.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int gw = guiGraphics.guiWidth();
        int gh = guiGraphics.guiHeight();

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator()) return;
        if (!ClientConfigs.quickInputEnabled()) return;
        if (!ClientConfigs.SHOW_ABILITY_HOTBAR.get()) return;
        if (!ClientSlotLoadoutData.hasAnyBinding()) return;

        int page = ClientSlotLoadoutData.getActivePage();
        int selected = ClientSlotLoadoutData.getSelectedSlot();
        int accent = LOTMGuiStyle.pathwayColor(BeyonderHolderAttacher.getHolderUnwrap(player));
        boolean armed = ClientSlotLoadoutData.isWheelKeyHeld()
            && ClientConfigs.ABILITY_UI_MODE.get() == ClientConfigs.AbilityUiMode.HOTBAR;

        int stride = SLOT_SIZE + SLOT_GAP;
        // Six slots of 22 px with no gap after the last one: 6 * 22 - 2 = 130 px.
        int totalH = 6 * stride - SLOT_GAP;
        int x = EDGE_MARGIN;
        // The bar is centred vertically and then raised by the configured offset; with gh = 240
        // and offset 0, y = (240 - 130) / 2 = 55.
        int y = (gh - totalH) / 2 - ClientConfigs.ABILITY_HOTBAR_Y_OFFSET.get();

        // The panel extends 3 px past the slots on every side, so with x = 6 it spans x 3 to 29.
        int panelX0 = x - 3, panelY0 = y - 3, panelX1 = x + SLOT_SIZE + 3, panelY1 = y + totalH + 3;
        guiGraphics.fill(panelX0, panelY0, panelX1, panelY1, PANEL_BG);
        LOTMGuiStyle.border(guiGraphics, panelX0, panelY0, panelX1 - panelX0, panelY1 - panelY0,
            LOTMGuiStyle.withAlpha(accent, armed ? 0.9f : 0.5f));
        LOTMGuiStyle.cornerBrackets(guiGraphics, panelX0, panelY0, panelX1, panelY1,
            LOTMGuiStyle.withAlpha(0xFFC8A24A, 0.5f));

        // In HOTBAR mode each slot is labelled with its bound key; otherwise the labels are the
        // numbers 1 to 6.
        boolean slotKeyLabels = ClientConfigs.ABILITY_UI_MODE.get() == ClientConfigs.AbilityUiMode.HOTBAR;
        int labelX = x + SLOT_SIZE + 6;
        // Records the widest slot label, so the selected ability's name is drawn clear of all
        // labels.
        int labelW = 0;

        for (int i = 0; i < 6; i++) {
            int sy = y + i * stride;
            boolean isSel = i == selected;
            boolean on = ClientSlotLoadoutData.isToggledOn(page, i);
            // Border priority: a selected slot is gold, a toggled-on slot is green, and any other
            // slot uses the accent, faint unless armed.
            int border = isSel ? 0xFFC8A24A
                : (on ? LOTMGuiStyle.withAlpha(0xFF6FD08C, 0.85f)
                : LOTMGuiStyle.withAlpha(accent, armed ? 1.0f : 0.44f));
            LOTMGuiStyle.plate(guiGraphics, x, sy, SLOT_SIZE, SLOT_SIZE,
                isSel ? 0xB0343446 : 0x80202020, border);

            Item ability = ClientSlotLoadoutData.getAbility(page, i);
            if (ability != null) {
                guiGraphics.pose().pushPose();
                // The icon is pushed back in depth so the cooldown fills and the toggle pip drawn
                // afterwards appear over it.
                guiGraphics.pose().translate(0.0f, 0.0f, -130.0f);
                guiGraphics.renderItem(new ItemStack(ability), x + 2, sy + 2);
                guiGraphics.pose().popPose();

                float cd = player.getCooldowns().getCooldownPercent(ability, partialTick);
                if (cd > 0.0f) {
                    // Shade rises from the bottom of the slot in proportion to the remaining cooldown
                    int cdH = Math.max(1, (int) (SLOT_SIZE * cd));
                    // With cd = 0.5 the shade is 10 px tall, from sy + 10 to sy + 20; the Math.max
                    // keeps at least 1 px visible for a nearly finished cooldown.
                    int cdY = sy + SLOT_SIZE - cdH;
                    guiGraphics.fill(RenderType.guiOverlay(), x, cdY, x + SLOT_SIZE, sy + SLOT_SIZE, COOLDOWN_SHADE);
                    // A 1 px accent line marks the top edge of the cooldown shade.
                    guiGraphics.fill(RenderType.guiOverlay(), x, cdY, x + SLOT_SIZE, cdY + 1,
                        LOTMGuiStyle.withAlpha(accent, 0.9f));
                }

                guiGraphics.pose().pushPose();
                // Lifts the toggle pip in front of the item icon.
                guiGraphics.pose().translate(0.0f, 0.0f, OVER_ICON_Z);
                if (BeyonderUtil.isToggleAbility(ability)) {
                    LOTMGuiStyle.diamond(guiGraphics, x + SLOT_SIZE - 4, sy + 4, 2,
                        on ? 0xFF6FD08C
                            : LOTMGuiStyle.withAlpha(0xFF8A82A0, 0.7f), on);
                }
                guiGraphics.pose().popPose();
            } else {
                // An unbound slot shows a faint diamond at its centre instead of an icon.
                LOTMGuiStyle.diamond(guiGraphics, x + SLOT_SIZE / 2, sy + SLOT_SIZE / 2, 3,
                    LOTMGuiStyle.withAlpha(0xFFC8A24A, 0.4f), false);
            }

            Component label = slotKeyLabels ? KeyBinding.slotKeyLabel(i) : Component.literal(String.valueOf(i + 1));
            labelW = Math.max(labelW, gui.getFont().width(label));
            // (20 - 8) / 2 = 6 centres 8 px-tall text vertically in the slot.
            guiGraphics.drawString(gui.getFont(), label, labelX, sy + (SLOT_SIZE - 8) / 2,
                isSel ? 0xFFC8A24A : 0xFFFFFFFF, true);
        }

        // The page is shown 1-based out of eight, centred 14 px above the top slot.
        Component pageLabel = Component.literal((page + 1) + "/8");
        guiGraphics.drawString(gui.getFont(), pageLabel,
            x + (SLOT_SIZE - gui.getFont().width(pageLabel)) / 2, y - 14,
            0xFFC8A24A, false);

        // A negative selected value means no slot is selected; the name is placed 6 px past the
        // widest label, on the selected slot's row.
        if (selected >= 0 && ClientSlotLoadoutData.getAbility(page, selected) != null) {
            guiGraphics.drawString(gui.getFont(), ClientSlotLoadoutData.displayName(page, selected),
                labelX + labelW + 6, y + selected * stride + (SLOT_SIZE - 8) / 2,
                0xFFC9C2D8, true);
        }
    }
}
