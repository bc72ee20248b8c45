/*
 * An action picker for one target name, laid out as a column of five action buttons plus Cancel
 * under a title, the name and a divider. Each action first closes the screen, then sends something
 * through the player's connection: Locate sends the divinate command with the name, and the other
 * four send a chat line of the form "Position: <name> <suffix>". The name is fixed at construction
 * and used both in those messages and as the subtitle.
 */
package net.prinovan.lotm.client.suggest;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.screen.FixedScaleScreen;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.OutlinedButton;

/**
 * Action picker for Authority of Position on a named target. Locate runs the divinate
 * command; the other actions send the matching "Position:" chat message.
 */
public class PositionActionScreen extends FixedScaleScreen {
    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 210;
    private static final int BUTTON_WIDTH = 170;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 6;
    private static final int TITLE_Y = 8;
    private static final int SUBTITLE_Y = 20;
    private static final int RULE_Y = 32;
    private static final int FIRST_BUTTON_Y = 40;

    /**
     * Inserted verbatim into the command and chat text and shown as the subtitle.
     */
    private final String targetName;
    private int left, top, right, bottom, accent;

    public PositionActionScreen(String targetName) {
        super(Component.literal("Authority of Position"));
        this.targetName = targetName;
    }

    @Override
    protected void init() {
        super.init();

        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        right = left + PANEL_WIDTH;
        bottom = top + PANEL_HEIGHT;
        accent = DivinationMenuScreen.resolveAccent();

        int buttonX = left + (PANEL_WIDTH - BUTTON_WIDTH) / 2;
        // Rows are 26 pixels apart, so the five actions start at top + 40, 66, 92, 118 and 144,
        // and the last ends at 164, above Cancel at top + 180.
        int y = top + FIRST_BUTTON_Y;
        addRenderableWidget(new OutlinedButton(buttonX, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Locate"), accent, button -> runLocate()));
        y += BUTTON_HEIGHT + BUTTON_GAP;
        addRenderableWidget(new OutlinedButton(buttonX, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Pull To Me"), 0xFF6FD08C, button -> sendPosition("to me")));
        y += BUTTON_HEIGHT + BUTTON_GAP;
        addRenderableWidget(new OutlinedButton(buttonX, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Send To Them"), 0xFF6FD08C, button -> sendPosition("to them")));
        y += BUTTON_HEIGHT + BUTTON_GAP;
        addRenderableWidget(new OutlinedButton(buttonX, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Tear"), 0xFFE0503C, button -> sendPosition("tear")));
        y += BUTTON_HEIGHT + BUTTON_GAP;
        addRenderableWidget(new OutlinedButton(buttonX, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Seal"), 0xFFE0503C, button -> sendPosition("seal")));
        addRenderableWidget(new OutlinedButton(buttonX, bottom - BUTTON_HEIGHT - 10, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Cancel"), 0xFFC9C2D8, button -> onClose()));
    }

    private void runLocate() {
        // The screen is closed before anything is sent, so no action leaves this picker open.
        Minecraft.getInstance().setScreen(null);
        // sendCommand takes the command text without a leading slash.
        Minecraft.getInstance().player.connection.sendCommand("divinate " + targetName);
    }

    private void sendPosition(String suffix) {
        Minecraft.getInstance().setScreen(null);
        // For target Steve and the Tear button, the chat line is "Position: Steve tear".
        Minecraft.getInstance().player.connection.sendChat("Position: " + targetName + " " + suffix);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        LOTMGuiStyle.panel(graphics, left, top, right, bottom, accent);
        LOTMGuiStyle.cornerBrackets(graphics, left, top, right, bottom, LOTMGuiStyle.withAlpha(accent, 0.6f));

        Component header = Component.literal("Authority of Position").withStyle(ChatFormatting.BOLD);
        graphics.drawString(font, header, left + (PANEL_WIDTH - font.width(header)) / 2, top + TITLE_Y,
                accent, false);
        Component subtitle = Component.literal(targetName);
        // The target name is centred below the title in a muted grey.
        graphics.drawString(font, subtitle, left + (PANEL_WIDTH - font.width(subtitle)) / 2,
                top + SUBTITLE_Y, 0xFF8A82A0, false);
        LOTMGuiStyle.fadingRule(graphics, left + 12, right - 12, top + RULE_Y,
                LOTMGuiStyle.withAlpha(accent, 0.7f), true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
