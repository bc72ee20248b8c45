/*
 * Shows a non-pausing form where the player names a new virtual persona, sets an aggressiveness
 * chance from 0 to 100 and, only when sequence choice is allowed, cycles a birth sequence. The
 * constructor stores the counts and the sequence floor. init lays out the fields and buttons and
 * records the panel bounds that renderContent later uses for the frame and row labels. Create
 * reads the boxes, clamps the chance, sends one CreateVirtualPersonaC2S to the server and closes.
 * If the persona count is already at its limit, it closes without sending.
 */
package net.prinovan.lotm.screen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.CreateVirtualPersonaC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;

/**
 * Creation prompt for a virtual persona, laid out on a {@link FixedScaleScreen}.
 *
 * <p>The chosen name, aggressiveness chance and (when allowed) birth sequence are
 * sent to the server in a {@code CreateVirtualPersonaC2S} packet.
 */
public class VirtualPersonaCreationScreen extends FixedScaleScreen {

    /**
     * Pixel sizes for the layout: the panel is inset OUTER_MARGIN from each window edge, and
     * fields start LABEL_WIDTH to the right of the label column.
     */
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int FIELD_WIDTH = 160;
    private static final int FIELD_HEIGHT = 18;
    private static final int LABEL_WIDTH = 96;
    private static final int ROW_GAP = 10;

    private static final int PANEL_FILL = 0xD0101010;
    private static final int HEADER_COLOR = 0xFFFFD6E5;
    private static final int LABEL_COLOR = 0xFFFFFFFF;
    private static final int HINT_COLOR = 0xFFA0A0A0;

    private final int borderColor;
    /**
     * Personas already held and the limit; once held reaches max, Create closes the screen without
     * sending anything.
     */
    private final int held;
    private final int max;
    private final boolean canChooseSequence;
    /**
     * The lowest sequence offered, floored at 1 by the constructor; it is also the default birth
     * sequence and the value that cycling wraps back to.
     */
    private final int strongestSequence;

    private EditBox nameBox;
    private EditBox attackChanceBox;
    private StyledButton birthSequenceButton;
    /**
     * Sent with every create request, even when no sequence button is shown, in which case it
     * stays at strongestSequence.
     */
    private int birthSequence;

    /**
     * Panel bounds set in init and read by renderContent.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    public VirtualPersonaCreationScreen(int borderColor, int held, int max,
                                        boolean canChooseSequence, int strongestSequence) {
        super(Component.literal("Create Virtual Persona"));
        this.borderColor = borderColor;
        this.held = held;
        this.max = max;
        this.canChooseSequence = canChooseSequence;
        this.strongestSequence = Math.max(1, strongestSequence);
        this.birthSequence = this.strongestSequence;
    }

    @Override
    protected void init() {
        super.init();

        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        int fieldX = left + INNER_PADDING + LABEL_WIDTH;
        // With the 18px margin and 14px padding, fields start at x = 128 and the first row at y =
        // 66; the extra 34px leaves room for the header and count lines.
        int rowY = top + INNER_PADDING + 34;

        nameBox = new EditBox(font, fieldX, rowY, FIELD_WIDTH, FIELD_HEIGHT,
                Component.literal("Name"));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("Random if blank"));
        this.nameBox = addRenderableWidget(nameBox);
        // Each row advances 28px (field height plus gap), so the chance box sits at y = 94 and the
        // sequence button at y = 122.
        rowY += FIELD_HEIGHT + ROW_GAP;

        EditBox chance = new EditBox(font, fieldX, rowY, FIELD_WIDTH, FIELD_HEIGHT,
                Component.literal("Aggressiveness"));
        chance.setMaxLength(3);
        chance.setHint(Component.literal("0 - 100"));
        // Rejects any edit that would leave a non-digit or a number over 100, so typing 1, 0, 1
        // stops at "10"; an empty box is allowed and reads as 0.
        chance.setFilter(s -> s.isEmpty() || (s.chars().allMatch(Character::isDigit)
                && parseChance(s) <= 100));
        this.attackChanceBox = addRenderableWidget(chance);
        rowY += FIELD_HEIGHT + ROW_GAP;

        // The button exists only when sequence choice is allowed; rendering checks it for null
        // before drawing its label and hint.
        if (canChooseSequence) {
            birthSequenceButton = addRenderableWidget(new StyledButton(
                    fieldX, rowY, FIELD_WIDTH, FIELD_HEIGHT, birthSequenceLabel(),
                    ButtonStyle.ABILITIES, b -> cycleBirthSequence()));
        }

        // Create sits bottom-left and Cancel bottom-right, their top edges 34px above the panel's
        // bottom.
        int buttonY = bottom - BUTTON_HEIGHT - INNER_PADDING;
        addRenderableWidget(new StyledButton(
                left + INNER_PADDING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Create"), ButtonStyle.ABILITIES, b -> onCreate()));
        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Cancel"), ButtonStyle.CLOSE, b -> onClose()));

        setInitialFocus(nameBox);
    }

    // ── Logic ────────────────────────────────────────────────────────────

    private static int parseChance(String text) {
        // Null, empty and unparseable text all read as 0.
        if (text == null || text.isEmpty()) return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private Component birthSequenceLabel() {
        return Component.literal("Sequence " + birthSequence);
    }

    private void cycleBirthSequence() {
        // Steps up by one until 9, then wraps to strongestSequence: with a floor of 4 the button
        // shows 4, 5, 6, 7, 8, 9, 4.
        birthSequence = (birthSequence >= 9) ? strongestSequence : birthSequence + 1;
        if (birthSequenceButton != null) {
            birthSequenceButton.setMessage(birthSequenceLabel());
        }
    }

    private void onCreate() {
        if (held >= max) {
            onClose();
            return;
        }
        String name = nameBox == null ? "" : nameBox.getValue().trim();
        // A missing box or blank text gives 0; the clamp then keeps the sent value within 0 to
        // 100.
        int chance = attackChanceBox == null ? 0 : parseChance(attackChanceBox.getValue().trim());
        chance = Math.min(100, Math.max(0, chance));
        LOTMNetworkHandler.sendToServer(new CreateVirtualPersonaC2S(name, chance, birthSequence));
        onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen.
        return false;
    }

    // ── Rendering ────────────────────────────────────────────────────────

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn while no client level is loaded.
        if (Minecraft.getInstance().level == null) return;

        // Body first, then four 2px strips in the border colour, so the frame sits on top of the
        // fill.
        guiGraphics.fill(left, top, right, bottom, PANEL_FILL);
        guiGraphics.fill(left, top, right, top + 2, borderColor);
        guiGraphics.fill(left, bottom - 2, right, bottom, borderColor);
        guiGraphics.fill(left, top, left + 2, bottom, borderColor);
        guiGraphics.fill(right - 2, top, right, bottom, borderColor);

        int textX = left + INNER_PADDING;
        int y = top + INNER_PADDING;
        guiGraphics.drawString(this.font, Component.literal("Create Virtual Persona")
                .withStyle(ChatFormatting.BOLD), textX, y, HEADER_COLOR, false);
        y += 12;
        guiGraphics.drawString(this.font,
                Component.literal("Personas held: " + held + " / " + max),
                textX, y, HINT_COLOR, false);

        // Each label is centred on its widget's row: with a 9px line height, (18 - 9) / 2 = 4 puts
        // the text 4px below the field's top.
        if (nameBox != null) {
            guiGraphics.drawString(this.font, Component.literal("Name"), textX,
                    nameBox.getY() + (FIELD_HEIGHT - this.font.lineHeight) / 2, LABEL_COLOR, false);
        }
        if (attackChanceBox != null) {
            guiGraphics.drawString(this.font, Component.literal("Aggressiveness"), textX,
                    attackChanceBox.getY() + (FIELD_HEIGHT - this.font.lineHeight) / 2,
                    LABEL_COLOR, false);
        }
        if (birthSequenceButton != null) {
            guiGraphics.drawString(this.font, Component.literal("Born At"), textX,
                    birthSequenceButton.getY() + (FIELD_HEIGHT - this.font.lineHeight) / 2,
                    LABEL_COLOR, false);
            guiGraphics.drawString(this.font, Component.literal("Click to cycle 4 - 9"),
                    birthSequenceButton.getX() + FIELD_WIDTH + 6,
                    birthSequenceButton.getY() + (FIELD_HEIGHT - this.font.lineHeight) / 2,
                    HINT_COLOR, false);
        }
    }
}
