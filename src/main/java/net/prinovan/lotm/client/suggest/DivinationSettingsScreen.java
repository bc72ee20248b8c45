/*
 * A settings panel with two toggles stored in client config values, plus Back to the divination
 * menu. Each toggle flips its boolean, calls save right after setting it, and relabels its own
 * button from the new value, so the button fields must be assigned in init before any click. The
 * layout matches the main divination menu, with the accent taken from its resolveAccent.
 */
package net.prinovan.lotm.client.suggest;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.screen.FixedScaleScreen;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.OutlinedButton;

public class DivinationSettingsScreen extends FixedScaleScreen {
    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 138;
    private static final int BUTTON_WIDTH = 170;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;
    private static final int TITLE_Y = 10;
    private static final int RULE_Y = 26;
    private static final int FIRST_BUTTON_Y = 36;

    private int left, top, right, bottom, accent;
    /**
     * Held so each toggle can relabel its own button; reassigned on every init, which rebuilds the
     * widgets.
     */
    private OutlinedButton bubbleButton;
    private OutlinedButton radiusPickerButton;

    public DivinationSettingsScreen() {
        super(Component.literal("Divination Settings"));
    }

    @Override
    protected void init() {
        super.init();

        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        right = left + PANEL_WIDTH;
        bottom = top + PANEL_HEIGHT;
        accent = DivinationMenuScreen.resolveAccent();

        // 15 pixels in from the panel's left edge for a 170-wide button in a 200-wide panel.
        int buttonX = left + (PANEL_WIDTH - BUTTON_WIDTH) / 2;
        // Labels are read from the stored config, so reopening the screen shows the saved state.
        bubbleButton = addRenderableWidget(new OutlinedButton(buttonX, top + FIRST_BUTTON_Y,
                BUTTON_WIDTH, BUTTON_HEIGHT, bubbleLabel(), accent, button -> toggleBubble()));
        radiusPickerButton = addRenderableWidget(new OutlinedButton(buttonX,
                top + FIRST_BUTTON_Y + BUTTON_HEIGHT + BUTTON_GAP, BUTTON_WIDTH, BUTTON_HEIGHT,
                radiusPickerLabel(), accent, button -> toggleRadiusPicker()));
        // Back opens a fresh menu rather than returning to an earlier instance, so the menu
        // rebuilds its layout and accent.
        addRenderableWidget(new OutlinedButton(buttonX, bottom - BUTTON_HEIGHT - 10, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Back"), 0xFFC9C2D8,
                button -> Minecraft.getInstance().setScreen(new DivinationMenuScreen())));
    }

    private void toggleBubble() {
        // The value is flipped and saved before the label is rebuilt, so the label always shows
        // the value just stored.
        ClientConfigs.SHOW_ANTI_DIV_BUBBLES.set(!ClientConfigs.SHOW_ANTI_DIV_BUBBLES.get());
        ClientConfigs.SHOW_ANTI_DIV_BUBBLES.save();
        bubbleButton.setMessage(bubbleLabel());
    }

    private static Component bubbleLabel() {
        return Component.literal("Anti-Div Bubbles: "
                + (ClientConfigs.SHOW_ANTI_DIV_BUBBLES.get() ? "Shown" : "Hidden"));
    }

    private void toggleRadiusPicker() {
        ClientConfigs.DIVINATION_RADIUS_SLIDER.set(
                !ClientConfigs.DIVINATION_RADIUS_SLIDER.get());
        ClientConfigs.DIVINATION_RADIUS_SLIDER.save();
        radiusPickerButton.setMessage(radiusPickerLabel());
    }

    /**
     * true reads as Slider and false as Presets.
     */
    private static Component radiusPickerLabel() {
        return Component.literal("Radius Picker: "
                + (ClientConfigs.DIVINATION_RADIUS_SLIDER.get() ? "Slider" : "Presets"));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        LOTMGuiStyle.panel(graphics, left, top, right, bottom, accent);
        LOTMGuiStyle.cornerBrackets(graphics, left, top, right, bottom, LOTMGuiStyle.withAlpha(accent, 0.6f));

        Component header = Component.literal("Settings").withStyle(ChatFormatting.BOLD);
        graphics.drawString(font, header, left + (PANEL_WIDTH - font.width(header)) / 2, top + TITLE_Y,
                accent, false);
        LOTMGuiStyle.fadingRule(graphics, left + 12, right - 12, top + RULE_Y,
                LOTMGuiStyle.withAlpha(accent, 0.7f), true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
