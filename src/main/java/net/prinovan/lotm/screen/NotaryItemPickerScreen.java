/*
 * Builds a picker over every registered item except air and narrows it by a case-insensitive
 * substring match on display names as the search text changes. init computes the grid geometry
 * fields that rendering, clicking and scrolling all read, so those handlers rely on init having
 * run first. Mouse handlers divide raw coordinates by the effective scale so they compare against
 * the same virtual layout the grid is drawn in. Choosing an item hands its registry id to the
 * parent contract screen and then switches back to it.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;

/**
 * Full-screen item chooser for the Notary contract builder. Shows a searchable, scrollable grid
 * of every registered item; clicking one writes its registry id back to the field via
 * {@link NotaryContractScreen#setItemSelection} and returns to the parent screen.
 */
public class NotaryItemPickerScreen extends FixedScaleScreen {

    private static final int MARGIN = 18;
    private static final int CELL = 18;
    private static final int CELL_GAP = 2;

    private static final int PARCHMENT_EDGE = 0xFF8A7B53;

    private final NotaryContractScreen parent;
    private final int fieldIndex;
    private final InteractionHand hand;

    /**
     * allItems is filled once and never cleared; filtered holds the current search results in
     * registry order and is what the grid and click mapping index into.
     */
    private final List<ItemStack> allItems = new ArrayList<>();
    private final List<ItemStack> filtered = new ArrayList<>();

    private EditBox searchBox;

    /**
     * Pixels scrolled down into the grid content, kept between 0 and contentHeight minus
     * gridHeight by clampScroll.
     */
    private double scrollOffset;

    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private int cols;
    private int infoY;

    public NotaryItemPickerScreen(NotaryContractScreen parent, int fieldIndex, InteractionHand hand) {
        super(Component.literal("Choose Item"));
        this.parent = parent;
        this.fieldIndex = fieldIndex;
        this.hand = hand;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so this guard stops the registry items from being
        // appended a second time.
        if (allItems.isEmpty()) {
            for (Item item : BuiltInRegistries.ITEM.stream().toList()) {
                if (item == Items.AIR) continue;
                allItems.add(new ItemStack(item));
            }
        }

        int left = MARGIN;
        int top = MARGIN;
        int right = this.width - MARGIN;
        int bottom = this.height - MARGIN;

        searchBox = new EditBox(this.font, left + 52, top + 8, 180, 16, Component.literal("Search"));
        searchBox.setHint(Component.literal("Search items"));
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);

        addRenderableWidget(new StyledButton(right - 60, top + 6, 60, 18, Component.literal("Back"), ButtonStyle.CLOSE, b -> back()));

        gridX = left + 8;
        gridY = top + 34;
        infoY = bottom - 12;
        gridWidth = right - 8 - gridX;
        gridHeight = infoY - 6 - gridY;
        // Adding one gap allows for the last column having no trailing gap: a 58px grid gives
        // (58+2)/20 = 3 columns, and 3*18 + 2*2 = 58 fits exactly. The floor of 1 keeps
        // contentHeight from dividing by zero on very narrow screens.
        cols = Math.max(1, (gridWidth + CELL_GAP) / (CELL + CELL_GAP));

        // The responder fires only on edits, so filtered is populated here before the first
        // render.
        applyFilter(searchBox.getValue());
    }

    private void back() {
        Minecraft.getInstance().setScreen(parent);
    }

    private void applyFilter(String query) {
        filtered.clear();
        // Null counts as an empty query, which matches every item; Locale.ROOT keeps lowercasing
        // independent of the user's locale.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (ItemStack stack : allItems) {
            if (!q.isEmpty() && !stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
            filtered.add(stack);
        }
        // Scroll restarts at the top because the old offset may lie past the end of a shorter
        // result list.
        scrollOffset = 0;
    }

    private int contentHeight() {
        // Ceiling division: 25 items over 8 columns gives (25+7)/8 = 4 rows, so 80px of content.
        int rows = (filtered.size() + cols - 1) / cols;
        return rows * (CELL + CELL_GAP);
    }

    private void clampScroll() {
        // The maximum is 0 when all rows fit, which pins the offset to the top.
        int max = Math.max(0, contentHeight() - gridHeight);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > max) scrollOffset = max;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = MARGIN;
        int top = MARGIN;
        int right = this.width - MARGIN;
        int bottom = this.height - MARGIN;

        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, PARCHMENT_EDGE);
        graphics.fill(left, bottom - 2, right, bottom, PARCHMENT_EDGE);
        graphics.fill(left, top, left + 2, bottom, PARCHMENT_EDGE);
        graphics.fill(right - 2, top, right, bottom, PARCHMENT_EDGE);

        graphics.drawString(this.font, "Search:", left + 10, top + 12, 0xFFFFFFFF, false);

        // Clamped every frame because a resize can shrink the content or grid after the offset was
        // last set.
        clampScroll();
        ItemStack hovered = ItemStack.EMPTY;
        // Clips partly visible rows at the top and bottom edges of the grid window.
        enableScaledScissor(graphics, gridX, gridY, gridX + gridWidth, gridY + gridHeight);
        int startY = gridY - (int) scrollOffset;
        for (int i = 0; i < filtered.size(); i++) {
            int col = i % cols;
            int row = i / cols;
            int x = gridX + col * (CELL + CELL_GAP);
            int yy = startY + row * (CELL + CELL_GAP);
            // Skips cells wholly outside the window; cells straddling an edge are still drawn and
            // the scissor trims them.
            if (yy + CELL < gridY || yy > gridY + gridHeight) continue;
            boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= yy && mouseY < yy + CELL
                    && mouseY >= gridY && mouseY <= gridY + gridHeight;
            graphics.fill(x, yy, x + CELL, yy + CELL, hover ? 0x80FFFFFF : 0x40000000);
            ItemStack stack = filtered.get(i);
            graphics.renderItem(stack, x + 1, yy + 1);
            if (hover) hovered = stack;
        }
        graphics.disableScissor();

        int contentHeight = contentHeight();
        if (contentHeight > gridHeight) {
            int trackX = gridX + gridWidth + 1;
            // Thumb length is proportional to the visible fraction: a 100px window over 400px of
            // content gives 25px, never under 8px.
            int thumbHeight = Math.max(8, (int) ((float) gridHeight / contentHeight * gridHeight));
            int maxScroll = contentHeight - gridHeight;
            // Thumb position tracks scroll progress: offset 150 of a 300 maximum places it halfway
            // along the 75px of free track, 37px down.
            int thumbY = gridY + (maxScroll == 0 ? 0 : (int) (scrollOffset / maxScroll * (gridHeight - thumbHeight)));
            graphics.fill(trackX, gridY, trackX + 3, gridY + gridHeight, 0x60404040);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFF8A7B53);
        }

        if (!hovered.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(hovered.getItem());
            String label = hovered.getHoverName().getString() + (id == null ? "" : "  (" + id + ")");
            graphics.drawString(this.font, label, left + 10, infoY, 0xFFCBA6FF, false);
        } else {
            graphics.drawString(this.font, "Click an item to choose it. Search \"coin\" for coins.", left + 10, infoY, 0xFF888888, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Convert screen coordinates into the scaled layout space used by gridX, gridY and the
            // cell maths.
            double s = getEffectiveScale();
            double vx = mouseX / s;
            double vy = mouseY / s;
            if (vx >= gridX && vx <= gridX + gridWidth && vy >= gridY && vy <= gridY + gridHeight) {
                int col = (int) ((vx - gridX) / (CELL + CELL_GAP));
                // Adding scrollOffset turns the window position into a content row.
                int row = (int) ((vy - gridY + scrollOffset) / (CELL + CELL_GAP));
                if (col >= 0 && col < cols && row >= 0) {
                    int index = row * cols + col;
                    if (index >= 0 && index < filtered.size()) {
                        int cellX = gridX + col * (CELL + CELL_GAP);
                        int cellY = gridY + row * (CELL + CELL_GAP) - (int) scrollOffset;
                        // Clicks in the 2px gaps still map to a cell index, so this rejects them
                        // unless they land inside the 18px cell.
                        if (vx >= cellX && vx < cellX + CELL && vy >= cellY && vy < cellY + CELL) {
                            ResourceLocation id = BuiltInRegistries.ITEM.getKey(filtered.get(index).getItem());
                            // With no registry key the picker still closes and consumes the click,
                            // just without changing the parent's field.
                            if (id != null) parent.setItemSelection(fieldIndex, id);
                            back();
                            return true;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        double s = getEffectiveScale();
        double vx = mouseX / s;
        double vy = mouseY / s;
        if (vx >= gridX && vx <= gridX + gridWidth && vy >= gridY && vy <= gridY + gridHeight) {
            // Each wheel notch moves two rows (40px); a positive delta scrolls toward the top.
            scrollOffset -= delta * (CELL + CELL_GAP) * 2;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
