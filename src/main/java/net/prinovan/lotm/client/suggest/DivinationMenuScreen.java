/*
 * A centred menu panel with Locate, Settings and Close buttons, tinted with the client's pathway
 * colour. init computes the panel bounds and the accent for each layout and stores them in fields
 * that renderContent later reads to draw the frame, title and divider; the buttons are placed from
 * the same bounds. Locate sends a suggestion request to the server and then opens the suggestion
 * screen, while Settings swaps to the settings screen.
 */
package net.prinovan.lotm.client.suggest;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SuggestionRequestC2S;
import net.prinovan.lotm.screen.FixedScaleScreen;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.OutlinedButton;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

public class DivinationMenuScreen extends FixedScaleScreen {
    private static final int PANEL_WIDTH = 180;
    private static final int PANEL_HEIGHT = 140;
    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;
    private static final int TITLE_Y = 10;
    private static final int RULE_Y = 26;
    private static final int FIRST_BUTTON_Y = 36;

    /**
     * Set only in init, so renderContent relies on init having run for the current screen size.
     */
    private int left, top, right, bottom, accent;

    public DivinationMenuScreen() {
        super(Component.literal("Divination"));
    }

    @Override
    protected void init() {
        super.init();

        // Integer division centres the panel; a 400-wide screen gives left = 110 and right = 290.
        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        right = left + PANEL_WIDTH;
        bottom = top + PANEL_HEIGHT;
        accent = resolveAccent();

        // Buttons are centred in the panel: left + 20 for a 140-wide button in a 180-wide panel.
        int buttonX = left + (PANEL_WIDTH - BUTTON_WIDTH) / 2;
        addRenderableWidget(new OutlinedButton(buttonX, top + FIRST_BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Locate"), accent, button -> openLocate()));
        addRenderableWidget(new OutlinedButton(buttonX, top + FIRST_BUTTON_Y + BUTTON_HEIGHT + BUTTON_GAP,
                BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Settings"), 0xFFC8A24A,
                button -> openSettings()));
        // Close is pinned 10 pixels above the panel's bottom edge instead of following the button
        // column.
        addRenderableWidget(new OutlinedButton(buttonX, bottom - BUTTON_HEIGHT - 10, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Close"), 0xFFC9C2D8, button -> onClose()));
    }

    private void openLocate() {
        // The request goes out before the suggestion screen opens; the response arrives through
        // SuggestionClient.setSuggestions, which rebuilds a SuggestionScreen if one is showing.
        LOTMNetworkHandler.sendToServer(new SuggestionRequestC2S("", "all"));
        Minecraft.getInstance().setScreen(new SuggestionScreen());
    }

    private void openSettings() {
        Minecraft.getInstance().setScreen(new DivinationSettingsScreen());
    }

    /**
     * Falls back to opaque gold 0xFFC8A24A when there is no pathway, no formatting or a formatting
     * without a colour; otherwise the 24-bit colour gets full alpha ORed in. The other divination
     * screens reuse this.
     */
    static int resolveAccent() {
        BeyonderClass pathway = ClientSequenceData.getPathway();
        var formatting = pathway == null ? null : pathway.getColorFormatting();
        Integer rgb = formatting == null ? null : formatting.getColor();
        return rgb == null ? 0xFFC8A24A : (0xFF000000 | rgb);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        LOTMGuiStyle.panel(graphics, left, top, right, bottom, accent);
        LOTMGuiStyle.cornerBrackets(graphics, left, top, right, bottom, LOTMGuiStyle.withAlpha(accent, 0.6f));

        Component header = Component.literal("Divination").withStyle(ChatFormatting.BOLD);
        graphics.drawString(font, header, left + (PANEL_WIDTH - font.width(header)) / 2, top + TITLE_Y,
                accent, false);
        LOTMGuiStyle.fadingRule(graphics, left + 12, right - 12, top + RULE_Y,
                LOTMGuiStyle.withAlpha(accent, 0.7f), true);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }
}
