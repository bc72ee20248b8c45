/*
 * Shows one RecipeInfo as a framed panel: a title built from the pathway and sequence, then three
 * labelled rows of item slots for the flask, main ingredients and supplementary ingredients, with
 * a tooltip for the slot under the mouse. init computes the panel bounds from the screen size and
 * adds a Back button that reopens the screen passed to the constructor. renderContent then draws
 * panel, header and body in that order, and each step reads the bounds set by init. Nothing but
 * those bounds changes after construction.
 */
package net.prinovan.lotm.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.RecipeInfo;
import net.prinovan.lotm.screen.util.StyledButton;

/**
 * Detailed view of a single potion recipe — flask, main ingredients, and
 * supplementary ingredients — rendered as item icons (with item-name tooltips
 * on hover). No backend logic; purely informational.
 */
public class RecipeInfoScreen extends FixedScaleScreen {

    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SLOT_SIZE = 18; // 16px item + 1px border on each side

    /**
     * Screen reopened by the Back button; RecipesScreen passes itself here, so its search text and
     * scroll offset survive the round trip.
     */
    private final Screen returnScreen;
    private final int borderColor;
    private final RecipeInfo info;

    /**
     * Panel bounds, recomputed on every init so they follow the current width and height; all
     * drawing and the Back button are placed relative to them.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    public RecipeInfoScreen(Screen returnScreen, int borderColor, RecipeInfo info) {
        super(Component.literal("Recipe"));
        this.returnScreen = returnScreen;
        this.borderColor = borderColor;
        this.info = info;
    }

    @Override
    protected void init() {
        super.init();

        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        // The Back button sits in the bottom-right corner, inset by INNER_PADDING from both panel
        // edges.
        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING,
                bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> Minecraft.getInstance().setScreen(returnScreen)));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn under the scaled transform; the widgets are rendered after this, over the panel.
        drawPanel(graphics);
        drawHeader(graphics);
        drawBody(graphics, mouseX, mouseY);
    }

    private void drawPanel(GuiGraphics graphics) {
        // The translucent dark fill comes first, then four 2px borders are drawn over its edges,
        // so the borders lie inside the panel rectangle rather than outside it.
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawHeader(GuiGraphics graphics) {
        // getByName gives null for an unknown colour name, so the title falls back to white.
        ChatFormatting fmt = ChatFormatting.getByName(info.pathwayColor);
        if (fmt == null) fmt = ChatFormatting.WHITE;

        // The pathway id "reset" gets a one-line title of just the sequence name; every other
        // pathway shows "Name — Sequence N" with the sequence name as a grey subtitle 12px lower.
        boolean reset = "reset".equals(info.pathwayId);
        Component title = reset
                ? Component.literal(info.sequenceName).withStyle(ChatFormatting.BOLD, fmt)
                : Component.literal(info.pathwayDisplayName + " — Sequence " + info.sequence)
                        .withStyle(ChatFormatting.BOLD, fmt);

        graphics.drawString(font, title, left + INNER_PADDING, top + INNER_PADDING, 0xFFFFFFFF, false);

        if (!reset) {
            Component sub = Component.literal(info.sequenceName).withStyle(ChatFormatting.GRAY);
            graphics.drawString(font, sub, left + INNER_PADDING,
                    top + INNER_PADDING + 12, 0xFFCCCCCC, false);
        }
    }

    private void drawBody(GuiGraphics graphics, int mouseX, int mouseY) {
        int sectionX = left + INNER_PADDING;
        // Content starts 30px below the header origin, which leaves room for the title and the
        // 12px-offset subtitle.
        int sectionY = top + INNER_PADDING + 30;
        int rowGap = 8;

        // Flask
        graphics.drawString(font, Component.literal("Flask").withStyle(ChatFormatting.BOLD),
                sectionX, sectionY, 0xFFFFD6A0, false);
        // Each section is a 12px label line, then one 18px slot row, then an 8px gap before the
        // next label.
        sectionY += 12;
        // The single flask is wrapped in a list so it goes through the same slot and tooltip code
        // as the ingredient lists.
        drawItemRow(graphics, sectionX, sectionY, List.of(info.flask), mouseX, mouseY);
        sectionY += SLOT_SIZE + rowGap;

        // Main ingredients
        graphics.drawString(font, Component.literal("Main Ingredients").withStyle(ChatFormatting.BOLD),
                sectionX, sectionY, 0xFFFFD6A0, false);
        sectionY += 12;
        drawItemRow(graphics, sectionX, sectionY, info.mainIngredients, mouseX, mouseY);
        sectionY += SLOT_SIZE + rowGap;

        // Supplementary ingredients
        graphics.drawString(font, Component.literal("Supplementary Ingredients").withStyle(ChatFormatting.BOLD),
                sectionX, sectionY, 0xFFFFD6A0, false);
        sectionY += 12;
        drawItemRow(graphics, sectionX, sectionY, info.supplementaryIngredients, mouseX, mouseY);
    }

    /** Renders a horizontal row of item slots and draws the hovered item's tooltip. */
    private void drawItemRow(GuiGraphics graphics, int x, int y, List<ItemStack> items, int mouseX, int mouseY) {
        // An empty list shows a grey placeholder in place of slots, nudged 5px down to sit inside
        // the row's height.
        if (items.isEmpty()) {
            graphics.drawString(font, Component.literal("(none)").withStyle(ChatFormatting.GRAY),
                    x + 2, y + 5, 0xFFAAAAAA, false);
            return;
        }

        ItemStack hovered = null;
        int hx = -1, hy = -1;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            // Slots repeat every 20px (18px slot plus a 2px gap), so slot i=2 starts at x+40; the
            // 16px item is drawn 1px inside its slot.
            int sx = x + i * (SLOT_SIZE + 2);
            int sy = y;

            graphics.fill(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, 0x80202020); // slot background
            graphics.renderItem(stack, sx + 1, sy + 1);
            graphics.renderItemDecorations(font, stack, sx + 1, sy + 1);

            // The hover test is half-open, so a point on a slot's right or bottom edge is not
            // counted as inside it.
            if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= sy && mouseY < sy + SLOT_SIZE) {
                hovered = stack;
                hx = mouseX;
                hy = mouseY;
            }
        }

        // The tooltip is drawn after the loop so later slots cannot paint over it; an empty stack
        // under the mouse gets no tooltip.
        if (hovered != null && !hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, hx, hy);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in single player while this screen is open.
        return false;
    }
}
