/*
 * Lets the player pick curse effects from a scrollable list filtered by category, checks the total
 * potency against the budget and the spirituality cost against the spirituality pool, and sends
 * the chosen ids to the server when Weave is pressed. The selection is one EnumSet read by
 * rendering, tooltips and click handling, and each change to it is followed by refresh() so the
 * Weave button tracks both limits. Five preset slots hold stored selections: loading filters one
 * through availability and potency, while saving or clearing updates the local copy and sends that
 * slot to the server. Clicks are divided by the effective scale before hit-testing, so the layout
 * fields computed in init serve both drawing and input.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.BrewCurseC2S;
import net.prinovan.lotm.networking.packet.SetCursePresetC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.Curses.CurseCategory;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseReaction;
import net.prinovan.lotm.util.Curses.CurseWeaver;

/**
 * Where the player chooses the curses to weave.
 *
 * <p>Every curse costs potency. Two together can form a reaction. The screen
 * works both out as the selection changes, so the cost and the reactions are
 * visible before committing.
 */
public class CurseBrewingScreen extends FixedScaleScreen {

    /**
     * Panel size in layout units; init centres the panel using these.
     */
    private static final int PANEL_WIDTH = 384;
    private static final int PANEL_HEIGHT = 220;
    /**
     * The list is VISIBLE_ROWS rows of ROW_HEIGHT each, 10 × 13 = 130 units tall; scroll bounds
     * and the scrollbar are derived from these two.
     */
    private static final int ROW_HEIGHT = 13;
    private static final int VISIBLE_ROWS = 10;

    /**
     * Accent colour shared by the borders, headings, rules and scrollbar.
     */
    private final int accent;
    /**
     * Potency cap, compared with CurseWeaver.costOf of the selection.
     */
    private final int budget;
    /**
     * Only displayed in the header.
     */
    private final int sequence;
    /**
     * Cap compared with CurseWeaver.spiritualityCostOf of the selection.
     */
    private final int spirituality;

    /** Every curse the brewer is allowed to weave. */
    private final List<CurseEffect> available = new ArrayList<>();
    /** What the player has picked so far. */
    private final EnumSet<CurseEffect> selected = EnumSet.noneOf(CurseEffect.class);

    /** Saved presets, parsed from their stored strings. */
    private final List<EnumSet<CurseEffect>> presets = new ArrayList<>();

    /**
     * Null means the "All" tab, which shows every available curse.
     */
    @Nullable
    private CurseCategory filter;
    /**
     * Index into visibleCurses() of the first drawn row, kept within 0..maxScroll by renderList
     * and mouseScrolled.
     */
    private int scroll;

    /**
     * Null until init runs, which is why refresh checks it.
     */
    private StyledButton weaveButton;

    // Layout, recomputed in init.
    private int left;
    private int top;
    private int listLeft;
    private int listTop;
    private int listWidth;

    /**
     * Ids that CurseEffect.byId cannot resolve give null and are skipped, so available holds only
     * known effects in the order received.
     */
    public CurseBrewingScreen(int accent, int budget, int sequence, int spirituality, List<String> availableCurseIds, List<String> savedPresets) {
        super(Component.translatable("screen.lotm.prisoner.curse_brewing"));
        this.accent = accent;
        this.budget = budget;
        this.sequence = sequence;
        this.spirituality = spirituality;

        for (String id : availableCurseIds) {
            CurseEffect effect = CurseEffect.byId(id);
            if (effect != null) available.add(effect);
        }

        // Presets always ends up with exactly five slots: missing entries are parsed from an empty
        // string and saved entries past the fifth are ignored.
        for (int i = 0; i < 5; i++) {
            String raw = i < savedPresets.size() ? savedPresets.get(i) : "";
            presets.add(CurseEffect.parse(raw));
        }
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel; for example a width of 480 gives left = (480 - 384) / 2 = 48.
        this.left = (this.width - PANEL_WIDTH) / 2;
        this.top = (this.height - PANEL_HEIGHT) / 2;
        this.listLeft = left + 10;
        this.listTop = top + 44;
        this.listWidth = 190;

        // Same y as presetRowY(), so the preset slots, Weave and Cancel share one row at the
        // bottom of the panel.
        int buttons = top + PANEL_HEIGHT - 26;
        this.weaveButton = addRenderableWidget(new StyledButton(
                left + 214, buttons, 100, 18,
                Component.literal("Weave"),
                ButtonStyle.LOADOUT,
                button -> weave()));
        addRenderableWidget(new StyledButton(
                left + PANEL_WIDTH - 64, buttons, 54, 18,
                Component.literal("Cancel"),
                ButtonStyle.CLOSE,
                button -> onClose()));

        // Sets Weave's active state for whatever is already selected, since the selection field
        // outlives a repeated init.
        refresh();
    }

    /**
     * Does nothing on an empty selection; ids go out in EnumSet order, which is enum declaration
     * order, and the limits are not rechecked here because refresh keeps the button inactive when
     * they are exceeded.
     */
    private void weave() {
        if (selected.isEmpty()) return;
        List<String> ids = new ArrayList<>(selected.size());
        for (CurseEffect effect : selected) ids.add(effect.id());
        LOTMNetworkHandler.sendToServer(new BrewCurseC2S(ids));
        onClose();
    }

    /**
     * Weave is active only when something is selected and both the potency total and the
     * spirituality cost fit their caps.
     */
    private void refresh() {
        if (weaveButton != null) {
            weaveButton.active = !selected.isEmpty()
                    && CurseWeaver.costOf(selected) <= budget
                    && CurseWeaver.spiritualityCostOf(selected) <= spirituality;
        }
    }

    // ------------------------------------------------------------- derived

    private List<CurseEffect> visibleCurses() {
        // With no filter the live available list is returned itself; callers only read it.
        if (filter == null) return available;
        List<CurseEffect> shown = new ArrayList<>();
        for (CurseEffect curse : available) {
            if (curse.category() == filter) shown.add(curse);
        }
        return shown;
    }

    /**
     * An already selected curse always counts as pickable so it can be toggled off; otherwise its
     * potency is added to the current total, e.g. budget 10, total 7 and potency 4 give 11 > 10,
     * so false. Spirituality is not considered here.
     */
    private boolean canPick(CurseEffect curse) {
        return selected.contains(curse)
                || CurseWeaver.costOf(selected) + curse.potency() <= budget;
    }

    // --------------------------------------------------------------- render

    @Override
    protected void renderContent(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;
        LOTMGuiStyle.panel(context, left, top, right, bottom, accent);
        LOTMGuiStyle.cornerBrackets(context, left, top, right, bottom, LOTMGuiStyle.withAlpha(accent, 0.6f));

        Component title = Component.literal("Silent Curse Brewing").withStyle(ChatFormatting.BOLD);
        context.drawString(font, title, left + (PANEL_WIDTH - font.width(title)) / 2, top + 10, accent, false);

        Component seq = Component.literal("Sequence " + sequence);
        context.drawString(font, seq, right - 12 - font.width(seq), top + 10, 0xFF8A82A0, false);

        LOTMGuiStyle.fadingRule(context, left + 20, right - 20, top + 22, LOTMGuiStyle.withAlpha(accent, 0.7f), true);

        // Hover runs last so its tooltip is drawn over every panel.
        renderTabs(context, mouseX, mouseY);
        renderList(context, mouseX, mouseY);
        renderSelection(context);
        renderReactions(context);
        renderPresets(context, mouseX, mouseY);

        renderHover(context, mouseX, mouseY);
    }

    private void renderTabs(GuiGraphics context, int mouseX, int mouseY) {
        int x = listLeft;
        int y = top + 28;
        // Runs values().length + 1 times because index 0 is the "All" tab; tabs are 31 wide with a
        // 1-unit gap, which is why mouseClicked steps 32 per tab.
        for (int category = 0; category <= CurseCategory.values().length; category++) {
            CurseCategory value = category == 0 ? null : CurseCategory.values()[category - 1];
            String label = value == null ? "All" : value.displayName();
            int width = 31;
            boolean active = filter == value;
            boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + 13;

            // The brighter body marks a tab that is active or under the cursor.
            int body = active || hovered ? 0xB0343446 : 0x80202020;
            int edge = value == null ? accent : value.color();
            // The border is drawn at full colour for the active tab and at 40% alpha otherwise.
            LOTMGuiStyle.plate(context, x, y, width, 13, body, active ? edge : LOTMGuiStyle.withAlpha(edge, 0.4f));
            int text = active ? edge : 0xFF8A82A0;
            context.drawString(font, label, x + (width - font.width(label)) / 2, y + 3, text, false);
            x += width + 1;
        }
    }

    private void renderList(GuiGraphics context, int mouseX, int mouseY) {
        List<CurseEffect> shown = visibleCurses();
        // For example 14 shown curses give maxScroll 4; the clamp pulls a stale offset back before
        // any row is drawn.
        int maxScroll = Math.max(0, shown.size() - VISIBLE_ROWS);
        if (scroll > maxScroll) scroll = maxScroll;

        LOTMGuiStyle.plate(context, listLeft - 2, listTop - 2, listWidth + 4, VISIBLE_ROWS * ROW_HEIGHT + 4, 0x80202020, LOTMGuiStyle.withAlpha(accent, 0.4f));

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = row + scroll;
            // Stops early when the filtered list has fewer entries than visible rows.
            if (index >= shown.size()) break;
            CurseEffect curse = shown.get(index);
            int y = listTop + row * ROW_HEIGHT;
            boolean picked = selected.contains(curse);
            // canPick returns true for picked curses, so those never show in red.
            boolean affordable = canPick(curse);
            boolean hovered = mouseX >= listLeft && mouseX < listLeft + listWidth
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;

            if (picked || hovered) {
                // The fill ends one unit above the next row, leaving a thin gap between
                // highlighted rows.
                context.fill(listLeft, y, listLeft + listWidth, y + ROW_HEIGHT - 1, picked
                        ? LOTMGuiStyle.withAlpha(curse.category().color(), 0.35f)
                        : 0xB0343446);
            }

            // Green marks picked, grey a curse that still fits the budget, red one that would
            // exceed it.
            int tick = picked ? 0xFF6FD08C : affordable ? 0xFF8A82A0 : 0xFFE0503C;
            LOTMGuiStyle.diamond(context, listLeft + 6, y + 6, 3, tick, picked);

            int label = affordable ? curse.category().color() : 0xFFE0503C;
            context.drawString(font, curse.displayName(), listLeft + 14, y + 3, label, false);

            Component cost = curse.potencyText();
            context.drawString(font, cost, listLeft + listWidth - 6 - font.width(cost), y + 3, affordable ? 0xFFC9C2D8 : 0xFFE0503C, false);
        }

        // The scrollbar only appears when the list overflows, which also keeps maxScroll and
        // shown.size() non-zero in the divisions below.
        if (maxScroll > 0) {
            int trackTop = listTop;
            int trackHeight = VISIBLE_ROWS * ROW_HEIGHT;
            // Thumb size is proportional with a floor of 8: with 20 curses, 130 * 10 / 20 = 65,
            // and maxScroll 10 at scroll 5 places it at trackTop + 65 * 5 / 10 = trackTop + 32.
            int thumbHeight = Math.max(8, trackHeight * VISIBLE_ROWS / shown.size());
            int thumbY = trackTop + (trackHeight - thumbHeight) * scroll / maxScroll;
            context.fill(listLeft + listWidth + 1, trackTop, listLeft + listWidth + 3, trackTop + trackHeight, LOTMGuiStyle.withAlpha(accent, 0.2f));
            context.fill(listLeft + listWidth + 1, thumbY, listLeft + listWidth + 3, thumbY + thumbHeight, accent);
        }
    }

    private void renderSelection(GuiGraphics context) {
        int x = left + 214;
        int y = top + 28;
        // The right column starts 214 in and leaves a 10 margin, so width is 384 - 214 - 10 = 160.
        int width = PANEL_WIDTH - (x - left) - 10;
        LOTMGuiStyle.plate(context, x, y, width, 92, 0x80202020, LOTMGuiStyle.withAlpha(accent, 0.4f));

        context.drawString(font, "SELECTED", x + 5, y + 4, accent, false);

        int used = CurseWeaver.costOf(selected);
        // An empty selection shows 0 without asking CurseWeaver for a spirituality cost.
        int cost = selected.isEmpty() ? 0 : CurseWeaver.spiritualityCostOf(selected);
        boolean over = used > budget;
        boolean spiritualityOver = cost > spirituality;

        // Potency meter.
        int meterY = y + 15;
        int meterWidth = width - 10;
        context.fill(x + 5, meterY, x + 5 + meterWidth, meterY + 5, LOTMGuiStyle.withAlpha(0xFF8A82A0, 0.3f));
        // Over budget the bar stops at full width, and a budget of zero or less draws no fill
        // instead of dividing by it; meterWidth 150, used 6 and budget 10 give 90.
        int fill = budget <= 0 ? 0 : Math.min(meterWidth, meterWidth * used / budget);
        context.fill(x + 5, meterY, x + 5 + fill, meterY + 5, over ? 0xFFE0503C : 0xFF6FD08C);

        String potency = "Potency " + used + " / " + budget;
        context.drawString(font, potency, x + 5, meterY + 8, over ? 0xFFE0503C : 0xFFC9C2D8, false);

        String sp = "Spirituality " + cost + " / " + spirituality;
        context.drawString(font, sp, x + 5, meterY + 18, spiritualityOver ? 0xFFE0503C : 0xFFC9C2D8, false);

        int rowY = meterY + 30;
        for (CurseEffect curse : selected) {
            // Names start at y + 45 and step 10, so rows at 45, 55, 65 and 75 are drawn and the
            // next, at 85, becomes "..." to stay inside the 92-tall plate.
            if (rowY > y + 84) {
                context.drawString(font, "...", x + 5, rowY, 0xFF8A82A0, false);
                break;
            }
            context.drawString(font, curse.displayName(), x + 5, rowY, curse.category().color(), false);
            rowY += 10;
        }
        // rowY is unchanged when nothing is selected, so the message sits where the first name
        // would.
        if (selected.isEmpty()) {
            context.drawString(font, "Nothing woven yet.", x + 5, rowY, 0xFF8A82A0, false);
        }
    }

    private void renderReactions(GuiGraphics context) {
        int x = left + 214;
        int y = top + 124;
        int width = PANEL_WIDTH - (x - left) - 10;
        int height = 64;
        LOTMGuiStyle.plate(context, x, y, width, height, 0x80202020, LOTMGuiStyle.withAlpha(accent, 0.4f));
        context.drawString(font, "REACTIONS", x + 5, y + 4, accent, false);

        // Reactions are recomputed from the selection every frame.
        EnumSet<CurseReaction> formed = CurseReaction.reactionsFor(selected);
        if (formed.isEmpty()) {
            context.drawString(font, "None. They sit quietly.", x + 5, y + 17, 0xFF8A82A0, false);
            return;
        }

        int rowY = y + 17;
        int shown = 0;
        for (CurseReaction reaction : formed) {
            // The cutoff is y + 52, so at most four reactions (rows at 17, 27, 37, 47) fit; the
            // fifth row becomes "+N more", where N counts the ones not drawn.
            if (rowY > y + height - 12) {
                context.drawString(font, "+" + (formed.size() - shown) + " more", x + 5, rowY, 0xFF8A82A0, false);
                break;
            }
            LOTMGuiStyle.diamond(context, x + 8, rowY + 3, 2, 0xFFD8D2E8, true);
            context.drawString(font, reaction.displayName(), x + 14, rowY, 0xFFD9A3F0, false);
            rowY += 10;
            shown++;
        }
    }

    /**
     * Shared by drawing and hit-testing so the preset slots and their click area cannot drift
     * apart.
     */
    private int presetRowY() {
        return top + PANEL_HEIGHT - 26;
    }

    /**
     * Slots are 20 wide on a 22 step after a 44-unit offset left for the "PRESETS" label; slot 4
     * starts at listLeft + 132.
     */
    private int presetSlotX(int slot) {
        return listLeft + 44 + slot * 22;
    }

    private void renderPresets(GuiGraphics context, int mouseX, int mouseY) {
        int y = presetRowY();
        context.drawString(font, "PRESETS", listLeft, y + 5, accent, false);

        for (int slot = 0; slot < presets.size(); slot++) {
            int x = presetSlotX(slot);
            boolean filled = !presets.get(slot).isEmpty();
            boolean hovered = mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 18;

            int edge = filled ? 0xFF6FD08C : LOTMGuiStyle.withAlpha(accent, 0.4f);
            LOTMGuiStyle.plate(context, x, y, 20, 18, hovered ? 0xB0343446 : 0x80202020, edge);
            String label = String.valueOf(slot + 1);
            context.drawString(font, label, x + (20 - font.width(label)) / 2, y + 5, filled ? 0xFFC9C2D8 : 0xFF8A82A0, false);
        }
    }

    private void renderPresetHover(GuiGraphics context, int mouseX, int mouseY) {
        int slot = presetAt(mouseX, mouseY);
        if (slot < 0) return;

        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("Preset " + (slot + 1)).withStyle(ChatFormatting.BOLD));
        EnumSet<CurseEffect> stored = presets.get(slot);
        if (stored.isEmpty()) {
            lines.add(Component.literal("Nothing put aside here.").withStyle(ChatFormatting.GRAY));
        } else {
            for (CurseEffect curse : stored) {
                lines.add(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)
                        .append(curse.label()));
            }
        }
        lines.add(Component.literal("Click to load, shift click to save, right click to clear.")
                .withStyle(ChatFormatting.DARK_GRAY));
        context.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /** Which preset slot the cursor is over, if any. */
    private int presetAt(double mouseX, double mouseY) {
        // Takes doubles so mouseClicked can pass scaled coordinates; renderPresetHover passes
        // ints.
        int y = presetRowY();
        if (mouseY < y || mouseY >= y + 18) return -1;
        for (int slot = 0; slot < presets.size(); slot++) {
            int x = presetSlotX(slot);
            if (mouseX >= x && mouseX < x + 20) return slot;
        }
        return -1;
    }

    /**
     * Replaces the whole selection; stored effects are added in enum order and each is kept only
     * if still available and it fits the potency left, so with budget 10 a stored 6 then 5 keeps
     * only the 6.
     */
    private void loadPreset(int slot) {
        selected.clear();
        for (CurseEffect effect : presets.get(slot)) {
            if (available.contains(effect) && canPick(effect)) selected.add(effect);
        }
        refresh();
    }

    private void savePreset(int slot, EnumSet<CurseEffect> effects) {
        // Stores a copy, so later edits to the selection do not alter the saved preset; the
        // EnumSet overload also accepts the empty set used for clearing.
        presets.set(slot, EnumSet.copyOf(effects));
        List<String> ids = new ArrayList<>(effects.size());
        for (CurseEffect effect : effects) ids.add(effect.id());
        LOTMNetworkHandler.sendToServer(new SetCursePresetC2S(slot, ids));
    }

    /**
     * A curse tooltip takes priority; the preset tooltip is only tried when the cursor is not over
     * a list row.
     */
    private void renderHover(GuiGraphics context, int mouseX, int mouseY) {
        CurseEffect hovered = curseAt(mouseX, mouseY);
        if (hovered == null) {
            renderPresetHover(context, mouseX, mouseY);
            return;
        }

        List<Component> lines = new ArrayList<>();
        lines.add(hovered.label());
        lines.add(Component.literal(hovered.description()).withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Potency " + hovered.potency() + "  -  " + hovered.category().displayName())
                .withStyle(ChatFormatting.DARK_GRAY));

        if (!canPick(hovered)) {
            lines.add(Component.literal("Not enough potency left.").withStyle(ChatFormatting.RED));
        }

        // Only reactions whose partner is among the available curses are listed; one counts as
        // active when both curses are selected, and only then is its description added.
        List<CurseReaction> involving = CurseReaction.involving(hovered, available);
        if (!involving.isEmpty()) {
            lines.add(Component.literal("Reacts with:").withStyle(ChatFormatting.DARK_PURPLE));
            for (CurseReaction reaction : involving) {
                CurseEffect partner = reaction.partnerOf(hovered);
                boolean active = selected.contains(partner) && selected.contains(hovered);
                Component row = Component.literal("  " + partner.displayName() + " -> " + reaction.displayName())
                        .withStyle(active ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY);
                lines.add(row);
                if (active) {
                    lines.add(Component.literal("   " + reaction.description()).withStyle(ChatFormatting.GRAY));
                }
            }
        }

        context.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    @Nullable
    private CurseEffect curseAt(double mouseX, double mouseY) {
        // Rejects the cursor when it is left or right of the list columns.
        if (mouseX < listLeft || mouseX >= listLeft + listWidth) return null;
        // Flooring keeps the partial row above the list negative, so the range check below
        // rejects it.
        int row = (int) Math.floor((mouseY - listTop) / ROW_HEIGHT);
        // Accepts only rows inside the visible window; e.g. mouseY = listTop + 30 gives row 2.
        if (row < 0 || row >= VISIBLE_ROWS) return null;
        List<CurseEffect> shown = visibleCurses();
        // With scroll 3, row 2 maps to index 5; the bound check covers rows below the end of a
        // short list.
        int index = row + scroll;
        return index >= 0 && index < shown.size() ? shown.get(index) : null;
    }

    // --------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Guards a zero scale by using 1, then converts the click into the same layout space the
        // fields from init use.
        double scale = getEffectiveScale() == 0 ? 1 : getEffectiveScale();
        double gx = mouseX / scale;
        double gy = mouseY / scale;

        // Category tabs.
        int tabY = top + 28;
        // Mirrors renderTabs: tabs 31 wide on a 32 step, so the second tab spans listLeft + 32 to
        // listLeft + 63; switching tabs resets the scroll to the top.
        if (gy >= tabY && gy < tabY + 13) {
            int tabX = listLeft;
            for (int category = 0; category <= CurseCategory.values().length; category++) {
                if (gx >= tabX && gx < tabX + 31) {
                    filter = category == 0 ? null : CurseCategory.values()[category - 1];
                    scroll = 0;
                    return true;
                }
                tabX += 32;
            }
        }

        // Preset slots: load, save, or clear.
        int preset = presetAt(gx, gy);
        // Right click (button 1) is checked first, so shift plus right click still clears; shift
        // with another button saves the current selection, any other click loads.
        if (preset >= 0) {
            if (button == 1) {
                savePreset(preset, EnumSet.noneOf(CurseEffect.class));
            } else if (hasShiftDown()) {
                savePreset(preset, selected);
            } else {
                loadPreset(preset);
            }
            return true;
        }

        CurseEffect clicked = curseAt(gx, gy);
        if (clicked != null) {
            // Toggles the curse; a click on one that no longer fits is still consumed without
            // changing the selection.
            if (selected.contains(clicked)) {
                selected.remove(clicked);
            } else if (canPick(clicked)) {
                selected.add(clicked);
            }
            refresh();
            return true;
        }
        // Clicks outside tabs, presets and rows pass to the superclass with the original unscaled
        // coordinates.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Moves one row per wheel step in the opposite direction of the delta's sign, clamped to
        // 0..maxScroll, and always consumes the event.
        int maxScroll = Math.max(0, visibleCurses().size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(vertical)));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
