/*
 * A help screen with a dropdown that switches between two pages of guide text for the X/O code
 * inputs and the ability wheel/hotbar. init() works out the panel, dropdown and content-box
 * rectangles in virtual pixels. It then wraps the selected page into cachedLines, which the draw
 * code reads every frame. The wrapping depends on contentWidth, so it must run after that is set.
 * Each frame the lines are drawn into a clipped, scrollable box with a scroll bar. Clicks and
 * scrolls are divided by the effective scale to match the layout, and a Back button returns to the
 * screen that opened this one.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.KeyBinding;

public class AbilityInputsGuideScreen extends FixedScaleScreen {

    /**
     * Layout spacing in virtual pixels; init() derives every rectangle from these values.
     */
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int LINE_HEIGHT = 11;
    private static final int CONTENT_INNER_PADDING = 8;

    private static final int DROPDOWN_WIDTH = 130;
    private static final int DROPDOWN_HEIGHT = 18;
    private static final int OPTION_HEIGHT = 16;
    /** Tab labels; indices line up with selectIndex(). */
    private static final String[] PAGE_NAMES = { "Ability Inputs", "Ability Hotbar" };
    /**
     * Opaque ARGB colour that rebuildSelectedLines gives to any paragraph styled bold, which is
     * how headings are told apart.
     */
    private static final int HEADING_COLOR = 0xFFC8A24A;
    private static final int BODY_COLOR = 0xFFFFFFFF;

    /** A wrapped line plus its color, tagged so headings can be styled apart from body text. */
    private record Line(FormattedCharSequence text, int color) {}

    /**
     * The screen the Back button reopens.
     */
    private final Screen returnScreen;
    /**
     * Shared by the panel edges, the content box edges and the scroll bar thumb.
     */
    private final int borderColor;

    /**
     * Wrapped lines for the current page, rebuilt only on init() and on a page change, so text is
     * not re-wrapped every frame.
     */
    private final List<Line> cachedLines = new ArrayList<>();
    /**
     * Starts at 0, so the screen opens on the first page.
     */
    private int selectedIndex;

    /**
     * Panel bounds, filled in by init() and read by every draw and hit-test method.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    /**
     * Pixels scrolled down from the top of the text. mouseScrolled can push it out of range;
     * drawContent clamps it before use.
     */
    private double scrollOffset;

    private int dropdownX;
    private int dropdownY;
    private boolean dropdownOpen;

    public AbilityInputsGuideScreen(Screen returnScreen, int borderColor) {
        super(Component.literal("Ability Inputs"));
        this.returnScreen = returnScreen;
        this.borderColor = borderColor;
    }

    @Override
    protected void init() {
        super.init();
        // Laid out in virtual pixels.
        left = OUTER_MARGIN;
        // With a 400×240 virtual size: right 382, bottom 222, contentX 32, contentY 18+14+18+8 =
        // 58, contentWidth 368-32 = 336, contentHeight (222-14-20-8)-58 = 122.
        top = OUTER_MARGIN;
        right = (int) (width - OUTER_MARGIN);
        bottom = (int) (height - OUTER_MARGIN);

        dropdownX = left + INNER_PADDING;
        dropdownY = top + INNER_PADDING;

        contentX = left + INNER_PADDING;
        contentY = dropdownY + DROPDOWN_HEIGHT + CONTENT_INNER_PADDING;
        contentWidth = (right - INNER_PADDING) - contentX;
        // Stops the content box above the Back button row, with padding between them.
        contentHeight = (bottom - INNER_PADDING - BUTTON_HEIGHT - CONTENT_INNER_PADDING) - contentY;

        // A resize re-runs init(), so the dropdown closes and the text re-wraps at the new width
        // with the scroll reset to the top.
        dropdownOpen = false;
        rebuildSelectedLines();

        // The button sits in the panel's bottom-right corner, inside INNER_PADDING, in the strip
        // that contentHeight leaves free.
        this.addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING,
                bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                b -> Minecraft.getInstance().setScreen(returnScreen)));
    }

    // --- Key labels, all read from the live binding so the guide never lies about a rebind ---

    private static String key(KeyMapping mapping) {
        // Reads the key currently bound, so a rebind shows up the next time the page text is
        // rebuilt.
        return mapping.getTranslatedKeyMessage().getString();
    }

    private static String slotKey(int slot) {
        return KeyBinding.slotKeyLabel(slot).getString();
    }

    /**
     * Index 0 builds the inputs page and any other index builds the wheel/hotbar page. Null
     * entries mark blank lines, and bold entries mark headings for rebuildSelectedLines.
     */
    private List<Component> pageText(int index) {
        List<Component> out = new ArrayList<>();
        if (index == 0) {
            heading(out, "The X / O Combination System");
            body(out, "Every ability you register gets a five-character code made of X and O, like XOXOX."
                    + " Type the code and the ability fires. There are 32 codes, so you can have up to"
                    + " 32 abilities ready at once without opening anything.");
            blank(out);
            heading(out, "Your keys");
            body(out, "Type an X:  " + key(KeyBinding.ABILITY_KEY_X));
            body(out, "Type an O:  " + key(KeyBinding.ABILITY_KEY_O));
            body(out, "Clear what you have typed:  " + key(KeyBinding.ABILITY_KEY_CLEAR));
            body(out, "All three can be rebound in Options > Controls, under the LOTM category.");
            blank(out);
            heading(out, "How to use it");
            body(out, "1. Open Pathway Menu > Loadout and give each ability a code or use /abilityput load to get a pre-set.");
            body(out, "2. In the world, press the five keys of the code in order.");
            body(out, "3. The ability fires the moment the fifth character lands. You do not need to confirm it.");
            blank(out);
            body(out, "While you are typing, the action bar above your hotbar shows how far you have got,"
                    + " like \"X O _ _ _\". If you stop typing for about five seconds it clears itself and"
                    + " goes back to \"_ _ _ _ _\", so a half-typed code never fires something later by accident.");
            blank(out);
            heading(out, "The list in the top right");
            body(out, "It shows every code you have registered, the ability it fires, and how many"
                    + " seconds of cooldown that ability has left - green for ready, red for cooling."
                    + " If you have more than five, it cycles through them a few at a time.");
            blank(out);
            heading(out, "Good to know");
            body(out, "- Codes are stored on you, so they survive death and relogging.");
            body(out, "- Losing your pathway clears them; gaining a sequence never does.");
            return out;
        }
        // The hotbar/wheel reference.
        heading(out, "The Ability Wheel and Hotbar");
        body(out, "The other way to cast. Instead of typing a code you put abilities into slots - 8"
                + " pages of 6 - and pick one with a held key. It uses its own slots, so setting this up"
                + " does not touch your X/O codes and you can run both at once.");
        blank(out);
        heading(out, "Setting it up");
        body(out, "Open Pathway Menu > Quick Menu. Your abilities are listed on the left and the current"
                + " page is shown on the right as a ring - the same ring you will aim at in the world, so"
                + " wherever you put an ability here is where you reach for it later.");
        body(out, "- Drag an ability from the list onto a slot to bind it.");
        body(out, "- Drag a bound slot off the ring to clear it.");
        body(out, "- Drag one slot onto another to swap them.");
        body(out, "- The numbered tabs across the top switch between the 8 pages.");
        body(out, "There is no save button. Every change saves as you make it.");
        blank(out);
        heading(out, "Wheel mode (the default)");
        body(out, "Hold  " + key(KeyBinding.ABILITY_WHEEL_KEY) + "  and the wheel opens in the middle of the"
                + " screen. Move the mouse to aim at a slice - your camera stays still, and you can keep"
                + " moving and fighting the whole time. The middle of the wheel names whatever you are"
                + " pointing at and what it costs.");
        body(out, "Press  " + key(KeyBinding.ABILITY_CAST_KEY) + "  to cast it. Your choice sticks after you"
                + " let go, so you can pick once and then keep firing with that key alone.");
        blank(out);
        heading(out, "Hotbar mode");
        body(out, "No wheel appears. Hold  " + key(KeyBinding.ABILITY_WHEEL_KEY)
                + "  and press a slot key to cast that slot directly:");
        // Lists slots 0 to 5 and shows them numbered 1 to 6.
        for (int i = 0; i < 6; i++) {
            body(out, "  Slot " + (i + 1) + ":  " + slotKey(i));
        }
        body(out, "Switch between the two modes with the \"Mode:\" button at the bottom of the Quick Menu.");
        blank(out);
        heading(out, "Changing pages");
        body(out, "Hold the wheel key and scroll, or hold it and click the middle mouse button."
                + " Your normal hotbar is left alone while the key is down.");
        blank(out);
        heading(out, "The column on the left");
        body(out, "Always on screen, showing the page you are on. Each slot shows its ability, the key"
                + " or number that fires it, and its cooldown draining from the bottom. A green edge and"
                + " a green dot mean that ability is a toggle and is currently switched on.");
        body(out, "Press  " + key(KeyBinding.ABILITY_HOTBAR_TOGGLE_KEY) + "  to hide or show it.");
        blank(out);
        heading(out, "Worn artifacts");
        body(out, "Things worn in an artifact slot are not held, so they have no right click of their"
                + " own. Press  " + key(KeyBinding.CURIO_ABILITY_KEY)
                + "  to work whatever you have on - aim at whoever it is meant for first, if it wants a target.");
        blank(out);
        heading(out, "Abilities with several powers");
        body(out, "Abilities like Water Manipulation that you normally left click to cycle are split up"
                + " here - each power gets its own row in the list and its own slot, so you can put Push"
                + " and Drown side by side and fire either one directly.");
        return out;
    }

    private static void heading(List<Component> out, String text) {
        // Bold is the only marker rebuildSelectedLines checks to pick HEADING_COLOR.
        out.add(Component.literal(text).withStyle(ChatFormatting.BOLD));
    }

    private static void body(List<Component> out, String text) {
        out.add(Component.literal(text));
    }

    private static void blank(List<Component> out) {
        // A null sentinel rather than an empty component; rebuildSelectedLines turns it into one
        // empty line.
        out.add(null);
    }

    private void rebuildSelectedLines() {
        cachedLines.clear();
        scrollOffset = 0;
        // Removes padding on both sides plus 6 more, which keeps text left of the scroll bar drawn
        // 4 px in from the right edge; 336 gives 336-16-6 = 314.
        int wrapWidth = contentWidth - CONTENT_INNER_PADDING * 2 - 6;
        for (Component paragraph : pageText(selectedIndex)) {
            if (paragraph == null) {
                // A blank still takes a full LINE_HEIGHT row.
                cachedLines.add(new Line(FormattedCharSequence.EMPTY, BODY_COLOR));
                continue;
            }
            int color = paragraph.getStyle().isBold() ? HEADING_COLOR : BODY_COLOR;
            // One paragraph can become several lines, each keeping the paragraph's colour.
            for (FormattedCharSequence line : this.font.split(paragraph, wrapWidth)) {
                cachedLines.add(new Line(line, color));
            }
        }
    }

    private void selectIndex(int index) {
        // Ignoring the page already shown keeps its scroll position, because a rebuild would reset
        // it to 0.
        if (index < 0 || index >= PAGE_NAMES.length || index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        rebuildSelectedLines();
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dropdown is drawn last, so its open option list overlaps the content box.
        drawPanel(graphics);
        drawContent(graphics);
        drawDropdown(graphics, mouseX, mouseY);
    }

    private void drawPanel(GuiGraphics graphics) {
        // Translucent panel fill, then a 2 px frame drawn over its edges.
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawContent(GuiGraphics graphics) {
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight, 0x80202020);
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + 1, borderColor);
        graphics.fill(contentX, contentY + contentHeight - 1, contentX + contentWidth, contentY + contentHeight, borderColor);
        graphics.fill(contentX, contentY, contentX + 1, contentY + contentHeight, borderColor);
        graphics.fill(contentX + contentWidth - 1, contentY, contentX + contentWidth, contentY + contentHeight, borderColor);

        // Includes padding above and below; for example, 30 lines give 30*11 + 16 = 346.
        int totalHeight = cachedLines.size() * LINE_HEIGHT + CONTENT_INNER_PADDING * 2;
        // Clamping happens here because mouseScrolled subtracts without limits.
        clampScroll(totalHeight);
        // Clipping starts 1 px inside the box so scrolled text cannot overdraw its border.
        enableScaledScissor(graphics, contentX + 1, contentY + 1, contentX + contentWidth - 1, contentY + contentHeight - 1);
        int textX = contentX + CONTENT_INNER_PADDING;
        // Each line goes LINE_HEIGHT below the last, starting at the top padding and shifted up by
        // the scroll.
        int textY = contentY + CONTENT_INNER_PADDING - (int) scrollOffset;
        for (Line line : cachedLines) {
            // Draws only lines that at least touch the visible box; the scissor cuts any partial
            // overlap.
            if (textY + LINE_HEIGHT >= contentY && textY <= contentY + contentHeight) {
                graphics.drawString(this.font, line.text(), textX, textY, line.color(), false);
            }
            textY += LINE_HEIGHT;
        }
        graphics.disableScissor();

        // Drawn only when the text overflows. With contentHeight 122 and totalHeight 346, the
        // track is 118 and the thumb is (122/346)*118 ≈ 41 px (at least 10). maxScroll is 224, and
        // an offset of 112 puts the thumb halfway down the free 77 px.
        if (totalHeight > contentHeight) {
            int scrollBarX = contentX + contentWidth - 4;
            int scrollBarY = contentY + 2;
            int scrollBarHeight = contentHeight - 4;
            int thumbHeight = Math.max(10, (int) ((contentHeight / (float) totalHeight) * scrollBarHeight));
            int maxScroll = totalHeight - contentHeight;
            int thumbY = scrollBarY + (maxScroll == 0 ? 0 : (int) ((scrollOffset / maxScroll) * (scrollBarHeight - thumbHeight)));
            graphics.fill(scrollBarX, scrollBarY, scrollBarX + 2, scrollBarY + scrollBarHeight, 0x60404040);
            graphics.fill(scrollBarX, thumbY, scrollBarX + 2, thumbY + thumbHeight, borderColor);
        }
    }

    private void drawDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        ButtonStyle abilitiesStyle = ButtonStyle.ABILITIES;
        boolean hovered = inRect(mouseX, mouseY, dropdownX, dropdownY, DROPDOWN_WIDTH, DROPDOWN_HEIGHT);
        drawStyledBox(graphics, dropdownX, dropdownY, DROPDOWN_WIDTH, DROPDOWN_HEIGHT,
                hovered ? abilitiesStyle.hoverColor : abilitiesStyle.backgroundColor,
                abilitiesStyle.borderColor);
        // The header always shows the current page name, whether the list is open or not.
        graphics.drawString(this.font, Component.literal(PAGE_NAMES[selectedIndex]), dropdownX + 6, dropdownY + 5,
                abilitiesStyle.textColor, false);
        graphics.drawString(this.font, Component.literal(dropdownOpen ? "\u25B2" : "\u25BC"),
                dropdownX + DROPDOWN_WIDTH - 12, dropdownY + 5, abilitiesStyle.textColor, false);
        if (dropdownOpen) {
            for (int i = 0; i < PAGE_NAMES.length; i++) {
                // Options stack directly under the header; option i starts at dropdownY + 18 +
                // i*16, and mouseClicked uses the same formula.
                int oy = dropdownY + DROPDOWN_HEIGHT + i * OPTION_HEIGHT;
                boolean optionHovered = inRect(mouseX, mouseY, dropdownX, oy, DROPDOWN_WIDTH, OPTION_HEIGHT);
                boolean selected = i == selectedIndex;
                // Hover beats selection, and unselected options get a dark fill.
                int bg = optionHovered ? abilitiesStyle.hoverColor
                        : selected ? abilitiesStyle.backgroundColor : 0xF0141414;
                drawStyledBox(graphics, dropdownX, oy, DROPDOWN_WIDTH, OPTION_HEIGHT, bg, abilitiesStyle.borderColor);
                graphics.drawString(this.font, Component.literal(PAGE_NAMES[i]), dropdownX + 6, oy + 4,
                        abilitiesStyle.textColor, false);
            }
        }
    }

    /**
     * Fill, then a 1 px border on each side, drawn over the fill.
     */
    private void drawStyledBox(GuiGraphics graphics, int x, int y, int w, int h, int bg, int border) {
        graphics.fill(x, y, x + w, y + h, bg);
        graphics.fill(x, y, x + w, y + 1, border);
        graphics.fill(x, y + h - 1, x + w, y + h, border);
        graphics.fill(x, y, x + 1, y + h, border);
        graphics.fill(x + w - 1, y, x + w, y + h, border);
    }

    private boolean inRect(double px, double py, int x, int y, int w, int h) {
        // Both edges count, so a point on a shared edge between two options matches the
        // lower-index one first in mouseClicked's loop.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    private void clampScroll(int totalHeight) {
        // If the text fits, max is 0, so the offset is pinned to the top.
        int max = Math.max(0, totalHeight - contentHeight);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > max) {
            scrollOffset = max;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Hit-test in the virtual pixel space the layout was built in.
        double s = getEffectiveScale();
        // Virtual coordinates, matching the values init() stored.
        double vx = mouseX / s;
        double vy = mouseY / s;
        // Only the left button is handled here; other buttons go straight to the parent.
        if (button == 0) {
            if (inRect(vx, vy, dropdownX, dropdownY, DROPDOWN_WIDTH, DROPDOWN_HEIGHT)) {
                dropdownOpen = !dropdownOpen;
                return true;
            }
            // While the list is open, every left click is consumed: it picks an option or closes
            // the list. A click on Back therefore first just closes the dropdown.
            if (dropdownOpen) {
                for (int i = 0; i < PAGE_NAMES.length; i++) {
                    int oy = dropdownY + DROPDOWN_HEIGHT + i * OPTION_HEIGHT;
                    if (inRect(vx, vy, dropdownX, oy, DROPDOWN_WIDTH, OPTION_HEIGHT)) {
                        selectIndex(i);
                        dropdownOpen = false;
                        return true;
                    }
                }
                dropdownOpen = false;
                return true;
            }
        }
        // Handles the Back button and any other widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        double s = getEffectiveScale();
        double vx = mouseX / s;
        double vy = mouseY / s;
        // Scrolling only counts inside the content box; elsewhere it goes to the parent.
        if (vx >= contentX && vx <= contentX + contentWidth && vy >= contentY && vy <= contentY + contentHeight) {
            // A positive delta scrolls up; one notch moves 2 lines (22 px), and drawContent clamps
            // the result.
            scrollOffset -= delta * LINE_HEIGHT * 2;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the guide is open.
        return false;
    }
}
