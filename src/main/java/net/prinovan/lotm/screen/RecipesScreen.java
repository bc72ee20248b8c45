/*
 * Lists every RecipeInfo passed in as clickable buttons, grouped under coloured pathway headers
 * inside a scrollable framed area, with a search box that narrows the list. Typing runs
 * rebuildGrouped, which filters by case-insensitive substring on pathway display name or sequence
 * name, sorts, refills the grouped map and resets the scroll. drawList and mouseClicked walk
 * grouped with the same layout arithmetic: one draws the buttons, the other finds the clicked one
 * and opens RecipeInfoScreen for it, with this screen as the return target. Back sends a
 * ClientPathwayMenuC2S packet to the server instead of switching screens locally.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.RecipeInfo;
import net.prinovan.lotm.screen.util.StyledButton;

/**
 * Browse potion recipes, grouped by pathway + sequence, with a search bar
 * that filters both pathway names and sequence names.
 */
public class RecipesScreen extends Screen {

    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;
    private static final int SEARCH_WIDTH = 160;
    private static final int SEARCH_HEIGHT = 16;
    private static final int RECIPE_BUTTON_WIDTH = 130;
    private static final int RECIPE_BUTTON_HEIGHT = 16;
    private static final int RECIPE_BUTTON_GAP = 4;
    private static final int PATHWAY_HEADER_HEIGHT = 12;
    private static final int PATHWAY_GAP = 8;
    private static final int LIST_INNER_PADDING = 8;

    private final int borderColor;
    private final List<RecipeInfo> recipes;
    /**
     * Filtered recipes keyed by pathway display name; LinkedHashMap keeps the sorted insertion
     * order, which drawing, height calculation and click handling all depend on.
     */
    private final Map<String, List<RecipeInfo>> grouped = new LinkedHashMap<>();

    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * List viewport, computed in init; drawing, scrolling, clicking and clamping all use these
     * four values.
     */
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;

    /**
     * Pixels scrolled down from the top of the list content; a wheel scroll can push it out of
     * range until clampScroll pulls it back at the next draw.
     */
    private double scrollOffset;
    private EditBox searchBox;
    /**
     * Held on the screen, not only in the box, so that a later init refills the newly created
     * EditBox with the same text.
     */
    private String searchTerm = "";

    public RecipesScreen(int borderColor, List<RecipeInfo> recipes) {
        super(Component.literal("Recipes"));
        this.borderColor = borderColor;
        this.recipes = recipes;
    }

    @Override
    protected void init() {
        super.init();

        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        listX = left + INNER_PADDING;
        // The list starts below the title row, the search box and a 6px gap: top + 14 + 14 + 8 +
        // 16 + 6, which is 58px under the panel top.
        listY = top + INNER_PADDING + HEADER_HEIGHT + LIST_INNER_PADDING + SEARCH_HEIGHT + 6;
        listWidth = (right - INNER_PADDING) - listX;
        // The list stops LIST_INNER_PADDING above the Back button row.
        listHeight = (bottom - INNER_PADDING - BUTTON_HEIGHT - LIST_INNER_PADDING) - listY;

        // Search bar in the top-right area, below the title row
        searchBox = new EditBox(font,
                right - SEARCH_WIDTH - INNER_PADDING,
                top + INNER_PADDING + HEADER_HEIGHT,
                SEARCH_WIDTH, SEARCH_HEIGHT,
                Component.literal("Search"));
        searchBox.setMaxLength(48);
        // The stored text is restored before the responder is attached; the grouping is rebuilt
        // explicitly at the end of init.
        searchBox.setValue(searchTerm);
        searchBox.setResponder(s -> {
            // Every edit rebuilds the groups, which also snaps the list back to the top.
            searchTerm = s == null ? "" : s;
            rebuildGrouped();
        });
        searchBox.setHint(Component.literal("Search pathway or sequence…").withStyle(ChatFormatting.GRAY));
        addRenderableWidget(searchBox);

        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING,
                bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandlerBack()));

        // rebuildGrouped zeroes the scroll, so the offset is saved and restored around it to keep
        // the position when the screen is initialised again.
        double keptScroll = scrollOffset;
        rebuildGrouped();
        scrollOffset = keptScroll;
    }

    /**
     * Back does not change the screen itself; it only sends ClientPathwayMenuC2S to the server.
     */
    private void LOTMNetworkHandlerBack() {
        LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S());
    }

    private void rebuildGrouped() {
        grouped.clear();
        // The filter is lowercased and trimmed, and a blank filter keeps every recipe; for example
        // "  Sea " matches any pathway or sequence name containing "sea" in any case.
        String filter = searchTerm.toLowerCase().trim();

        List<RecipeInfo> filtered = new ArrayList<>();
        for (RecipeInfo r : recipes) {
            if (!filter.isEmpty()
                    && !r.pathwayDisplayName.toLowerCase().contains(filter)
                    && !r.sequenceName.toLowerCase().contains(filter)) {
                continue;
            }
            filtered.add(r);
        }

        // Sort: pathway name ascending, then sequence number descending (e.g. 9, 8, 7 ... 0)
        filtered.sort(Comparator.comparing((RecipeInfo r) -> r.pathwayDisplayName.toLowerCase())
                .thenComparing(r -> -r.sequence));

        for (RecipeInfo r : filtered) {
            // Because the list is already sorted, groups are created in pathway order and each
            // group's recipes stay in descending sequence order.
            grouped.computeIfAbsent(r.pathwayDisplayName, k -> new ArrayList<>()).add(r);
        }

        scrollOffset = 0;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel comes from renderBackground; the header and list are drawn after super.render,
        // so they are painted over what it draws.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawHeader(graphics);
        drawList(graphics, mouseX, mouseY);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics);
    }

    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.drawString(font, Component.literal("Recipes").withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING, top + INNER_PADDING, 0xFFFFD6A0, false);
    }

    /**
     * This must match the per-group advance used in drawList and mouseClicked. Example: listWidth
     * 300 gives (300-16)/134 = 2 buttons per row, so a group of 5 takes 3 rows and 14 + 60 + 8 =
     * 82px, and the total adds 16px of top and bottom padding.
     */
    private int computeContentHeight() {
        int height = 0;
        for (Map.Entry<String, List<RecipeInfo>> entry : grouped.entrySet()) {
            height += PATHWAY_HEADER_HEIGHT + 2; // pathway header + small spacing
            // At least one button per row, so a very narrow list never divides by zero.
            int perRow = Math.max(1, (listWidth - LIST_INNER_PADDING * 2) / (RECIPE_BUTTON_WIDTH + RECIPE_BUTTON_GAP));
            // Ceiling division, so a partly filled last row still counts as a full row.
            int rows = (entry.getValue().size() + perRow - 1) / perRow;
            height += rows * (RECIPE_BUTTON_HEIGHT + RECIPE_BUTTON_GAP);
            height += PATHWAY_GAP;
        }
        return height + LIST_INNER_PADDING * 2;
    }

    private void drawList(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(listX, listY, listX + listWidth, listY + listHeight, 0x80202020);
        graphics.fill(listX, listY, listX + listWidth, listY + 1, borderColor);
        graphics.fill(listX, listY + listHeight - 1, listX + listWidth, listY + listHeight, borderColor);
        graphics.fill(listX, listY, listX + 1, listY + listHeight, borderColor);
        graphics.fill(listX + listWidth - 1, listY, listX + listWidth, listY + listHeight, borderColor);

        // With nothing grouped, the placeholder replaces the list and no scrollbar is drawn.
        if (grouped.isEmpty()) {
            graphics.drawString(font, Component.literal("No recipes match.").withStyle(ChatFormatting.GRAY),
                    listX + LIST_INNER_PADDING, listY + LIST_INNER_PADDING, 0xFFAAAAAA, false);
            return;
        }

        int total = computeContentHeight();
        // Clamping here keeps the offset in range before layout uses it; mouseClicked relies on
        // the value clamped at the previous draw.
        clampScroll(total);
        // The scissor is inset by 1px, so scrolled buttons are clipped inside the 1px border
        // instead of drawing over it.
        graphics.enableScissor(listX + 1, listY + 1, listX + listWidth - 1, listY + listHeight - 1);

        int cursorY = listY + LIST_INNER_PADDING - (int) scrollOffset;
        int innerWidth = listWidth - LIST_INNER_PADDING * 2;
        int perRow = Math.max(1, innerWidth / (RECIPE_BUTTON_WIDTH + RECIPE_BUTTON_GAP));

        for (Map.Entry<String, List<RecipeInfo>> entry : grouped.entrySet()) {
            List<RecipeInfo> list = entry.getValue();
            // Each header takes its colour from the first recipe in the group; a null or unknown
            // name falls back to white.
            ChatFormatting fmt = parseFormatting(list.get(0).pathwayColor);

            Component header = Component.literal(entry.getKey()).withStyle(ChatFormatting.BOLD, fmt);
            graphics.drawString(font, header, listX + LIST_INNER_PADDING, cursorY, 0xFFFFFFFF, false);
            cursorY += PATHWAY_HEADER_HEIGHT + 2;

            for (int i = 0; i < list.size(); i++) {
                int col = i % perRow;
                int row = i / perRow;
                int btnX = listX + LIST_INNER_PADDING + col * (RECIPE_BUTTON_WIDTH + RECIPE_BUTTON_GAP);
                int btnY = cursorY + row * (RECIPE_BUTTON_HEIGHT + RECIPE_BUTTON_GAP);

                RecipeInfo info = list.get(i);
                String label = "Seq " + info.sequence + " — " + info.sequenceName;
                drawRecipeButton(graphics, btnX, btnY, RECIPE_BUTTON_WIDTH, RECIPE_BUTTON_HEIGHT, label, info, mouseX, mouseY);
            }

            int rows = (list.size() + perRow - 1) / perRow;
            cursorY += rows * (RECIPE_BUTTON_HEIGHT + RECIPE_BUTTON_GAP) + PATHWAY_GAP;
        }

        graphics.disableScissor();

        // The scrollbar appears only when the content is taller than the viewport. Example:
        // listHeight 200 and total 400 give a 196px track, a 98px thumb and maxScroll 200, so at
        // scrollOffset 100 the thumb sits 49px down the track; the thumb is never shorter than
        // 10px.
        if (total > listHeight) {
            int trackX = listX + listWidth - 4;
            int trackY = listY + 2;
            int trackHeight = listHeight - 4;
            int thumbHeight = Math.max(10, (int) ((float) listHeight / total * trackHeight));
            int maxScroll = total - listHeight;
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) ((scrollOffset / maxScroll) * (trackHeight - thumbHeight)));
            graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0x60404040);
            graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, borderColor);
        }
    }

    private void drawRecipeButton(GuiGraphics graphics, int x, int y, int w, int h, String label, RecipeInfo info, int mouseX, int mouseY) {
        // Hover also requires the mouse to be inside the list's vertical bounds, so buttons
        // clipped by the scissor do not light up.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
                && mouseY >= listY && mouseY <= listY + listHeight;
        int bg = hovered ? ButtonStyle.RECIPES.hoverColor : ButtonStyle.RECIPES.backgroundColor;
        graphics.fill(x, y, x + w, y + h, bg);
        graphics.fill(x, y, x + w, y + 1, ButtonStyle.RECIPES.borderColor);
        graphics.fill(x, y + h - 1, x + w, y + h, ButtonStyle.RECIPES.borderColor);
        graphics.fill(x, y, x + 1, y + h, ButtonStyle.RECIPES.borderColor);
        graphics.fill(x + w - 1, y, x + w, y + h, ButtonStyle.RECIPES.borderColor);

        // Text is centred vertically for an 8px line: (16-8)/2 puts it 4px below the top of the
        // button.
        graphics.drawString(font, label, x + 4, y + (h - 8) / 2, 0xFFFFFFFF, false);
    }

    /**
     * Content shorter than the viewport gives max 0, which pins the list to the top.
     */
    private void clampScroll(int total) {
        int max = Math.max(0, total - listHeight);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > max) scrollOffset = max;
    }

    private ChatFormatting parseFormatting(String name) {
        if (name == null) return ChatFormatting.WHITE;
        ChatFormatting fmt = ChatFormatting.getByName(name);
        return fmt != null ? fmt : ChatFormatting.WHITE;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Scrolls only while the pointer is over the list, moving 32px per unit of wheel delta;
        // the bounds are enforced at the next draw.
        if (mouseX >= listX && mouseX <= listX + listWidth
                && mouseY >= listY && mouseY <= listY + listHeight) {
            scrollOffset -= delta * 16.0 * 2.0;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left clicks inside the list repeat drawList's layout walk to hit-test the buttons, so
        // any layout change must be made here, in drawList and in computeContentHeight together.
        if (button == 0 && mouseX >= listX && mouseX <= listX + listWidth
                && mouseY >= listY && mouseY <= listY + listHeight) {
            // Recipe buttons only appear within the visible list area
            int cursorY = listY + LIST_INNER_PADDING - (int) scrollOffset;
            int innerWidth = listWidth - LIST_INNER_PADDING * 2;
            int perRow = Math.max(1, innerWidth / (RECIPE_BUTTON_WIDTH + RECIPE_BUTTON_GAP));

            for (Map.Entry<String, List<RecipeInfo>> entry : grouped.entrySet()) {
                List<RecipeInfo> list = entry.getValue();
                cursorY += PATHWAY_HEADER_HEIGHT + 2;

                for (int i = 0; i < list.size(); i++) {
                    int col = i % perRow;
                    int row = i / perRow;
                    int btnX = listX + LIST_INNER_PADDING + col * (RECIPE_BUTTON_WIDTH + RECIPE_BUTTON_GAP);
                    int btnY = cursorY + row * (RECIPE_BUTTON_HEIGHT + RECIPE_BUTTON_GAP);

                    if (mouseX >= btnX && mouseX < btnX + RECIPE_BUTTON_WIDTH
                            && mouseY >= btnY && mouseY < btnY + RECIPE_BUTTON_HEIGHT) {
                        // The detail view gets this instance as its return screen, so init
                        // restores the search text and scroll offset when the player comes back.
                        Minecraft.getInstance().setScreen(
                                new RecipeInfoScreen(this, borderColor, list.get(i)));
                        return true;
                    }
                }
                int rows = (list.size() + perRow - 1) / perRow;
                cursorY += rows * (RECIPE_BUTTON_HEIGHT + RECIPE_BUTTON_GAP) + PATHWAY_GAP;
            }
        }
        // Clicks that hit no recipe button are passed on, so the search box and Back button still
        // receive them.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in single player while the list is open.
        return false;
    }
}
