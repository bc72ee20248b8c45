/*
 * Builds a sentence from the unlocked words and sends it to the server as a list of word ids with
 * a prepare flag. Tile rectangles for the two word groups are computed in layout(); the rectangles
 * of the written words are rebuilt on every frame in renderSentence(). Mouse clicks are converted
 * to logical coordinates and tested against both sets of rectangles, so truncating by clicking a
 * written word only works once a frame has been drawn. Every change to the sentence goes through
 * canAppend(), undo() or truncation, and each is followed by refresh() so the button states stay
 * in step with the sentence.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SpeakProfaneSentenceC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneWord;

import org.joml.Vector2i;
import org.lwjgl.glfw.GLFW;

/**
 * The Auditory Curse screen: build a sentence out of the unlocked profane words and send it to the
 * server.
 *
 * <p>Clicking a word tile appends it to the sentence; clicking a word in the written sentence cuts
 * the sentence from there on.
 *
 * <ul>
 *   <li><b>Speak</b> sends the sentence to be spoken.</li>
 *   <li><b>Prepare</b> sends it with the prepare flag set.</li>
 * </ul>
 */
public class ProfaneSentenceScreen extends FixedScaleScreen {

    private static final int PANEL_WIDTH = 360;
    private static final int TILE_WIDTH = 53;
    private static final int TILE_HEIGHT = 16;
    private static final int TILE_GAP = 4;
    private static final int TILES_PER_ROW = 6;
    private static final int PIP_SPACING = 5;
    /** Gap between a word's name and its potency pips. */
    private static final int PIP_GAP = 3;
    private static final int TOOLTIP_MAX_WIDTH = 200;

    /** Smallest scale a name may shrink to before its tile is made two cells wide. */
    private static final float MIN_NAME_SCALE = 0.65f;

    /**
     * Vertical distance between tile rows; with 16 px tiles this leaves a 4 px gap between rows.
     */
    private static final int ROW_PITCH = 20;
    private static final int INK = 0xFF8E1B1B;
    private static final int PHRASE = 0xFFD9A3F0;

    private final int accent;
    private final int sequence;
    private final int spirituality;

    /**
     * Unlocked words in enum declaration order, split by isAffliction(); index i of each list
     * matches index i of its tile list.
     */
    private final List<ProfaneWord> afflictions = new ArrayList<>();
    private final List<ProfaneWord> grammar = new ArrayList<>();
    /**
     * Filled from the server's ids; unknown ids are dropped, and duplicates collapse because this
     * is a set.
     */
    private final EnumSet<ProfaneWord> unlocked = EnumSet.noneOf(ProfaneWord.class);
    /**
     * The words chosen so far, in order; changed only by tile clicks, undo() and truncation.
     */
    private final List<ProfaneWord> sentence = new ArrayList<>();
    /**
     * Rectangles of the written words as {left, top, right, bottom} with exclusive right and
     * bottom edges, cleared and refilled by each renderSentence() call.
     */
    private final List<int[]> spokenBounds = new ArrayList<>();

    private StyledButton speakButton;
    private StyledButton prepareButton;

    private int left;
    private int top;
    private int panelHeight;
    private int afflictionsY;
    private int grammarY;
    private int breathY;
    /**
     * Tile rectangles as {x0, y0, x1, y1} with exclusive right and bottom edges, parallel to
     * afflictions and grammar.
     */
    private List<int[]> afflictionTiles = new ArrayList<>();
    private List<int[]> grammarTiles = new ArrayList<>();

    public ProfaneSentenceScreen(int accent, int sequence, int spirituality, List<String> availableWordIds) {
        super(Component.translatable("screen.lotm.secrets_supplicant.auditory_curse"));
        this.accent = accent;
        this.sequence = sequence;
        this.spirituality = spirituality;
        for (String id : availableWordIds) {
            ProfaneWord word = ProfaneWord.byId(id);
            if (word != null) {
                unlocked.add(word);
            }
        }
        // Iterating values() instead of the id list makes tile order follow the enum, whatever
        // order the server sent.
        for (ProfaneWord word : ProfaneWord.values()) {
            if (!unlocked.contains(word)) {
                continue;
            }
            (word.isAffliction() ? afflictions : grammar).add(word);
        }
    }

    @Override
    protected void init() {
        super.init();
        left = (width - PANEL_WIDTH) / 2;
        top = 0;
        // The first pass only yields panelHeight, which does not depend on top; the second pass
        // places every tile below the centred top.
        layout();
        // Clamped at 0 so a panel taller than the screen starts at the top edge. Example: height
        // 300 and panelHeight 226 give top 37.
        top = Math.max(0, (height - panelHeight) / 2);
        layout();

        // The button row sits 20 px above the panel bottom, inside the 80 px that panelHeightFor()
        // reserves below breathY.
        int buttonY = top + panelHeight - 20;
        speakButton = new StyledButton(left + 146, buttonY, 54, 16,
                Component.literal("Speak"), ButtonStyle.LOADOUT, button -> send(false));
        addRenderableWidget(speakButton);
        prepareButton = new StyledButton(left + 204, buttonY, 58, 16,
                Component.literal("Prepare"), ButtonStyle.LOADOUT, button -> send(true));
        addRenderableWidget(prepareButton);
        addRenderableWidget(new StyledButton(left + 266, buttonY, 40, 16,
                Component.literal("Undo"), ButtonStyle.LOADOUT, button -> undo()));
        addRenderableWidget(new StyledButton(left + 310, buttonY, 40, 16,
                Component.literal("Cancel"), ButtonStyle.CLOSE, button -> onClose()));
        // The sentence is a field and survives a re-init, so the new buttons take their active
        // state from whatever was already chosen.
        refresh();
    }

    private void send(boolean prepare) {
        // Rechecked here because Enter calls send(false) directly, bypassing the greyed-out
        // button.
        if (prepare ? !canPrepare() : !canSpeak()) {
            return;
        }
        List<String> ids = new ArrayList<>(sentence.size());
        for (ProfaneWord word : sentence) {
            ids.add(word.id());
        }
        LOTMNetworkHandler.sendToServer(new SpeakProfaneSentenceC2S(ids, prepare));
        onClose();
    }

    private void layout() {
        // 62 px leaves room for the title, the rule at 19 and the sentence plate spanning 25 to
        // 53.
        afflictionsY = top + 62;
        afflictionTiles = layoutTiles(afflictions, afflictionsY);
        // Each label is followed by 10 px before the first tile row. Example: two affliction rows
        // put the grammar label 50 px below the affliction label.
        grammarY = afflictionsY + 10 + rowsNeeded(afflictions) * ROW_PITCH;
        grammarTiles = layoutTiles(grammar, grammarY);
        breathY = grammarY + 10 + rowsNeeded(grammar) * ROW_PITCH + 4;
        panelHeight = panelHeightFor();
    }

    private int panelHeightFor() {
        // Must match layout(): breathY lands 86 + rows*20 below top, so this total leaves exactly
        // 80 px under it. Example: two affliction rows and one grammar row give 226.
        return 72 + rowsNeeded(afflictions) * ROW_PITCH
                + 10 + rowsNeeded(grammar) * ROW_PITCH
                + 4 + 80; // breath and phrases, the problem line and the button row
    }

    @Override
    protected boolean scaleWithWindow() {
        return true;
    }

    @Override
    protected int minLogicalHeight() {
        // Layout reads the font, which does not exist until super.init() has run.
        if (font == null) {
            return super.minLogicalHeight();
        }
        // Adds a 16 px margin around the panel. panelHeightFor() measures names through
        // rowsNeeded(), hence the font check above.
        return Math.max(super.minLogicalHeight(), panelHeightFor() + 16);
    }

    private List<int[]> layoutTiles(List<ProfaneWord> words, int labelY) {
        List<int[]> bounds = new ArrayList<>(words.size());
        int column = 0;
        int row = 0;
        for (ProfaneWord word : words) {
            // A name that would not fit even at MIN_NAME_SCALE takes two cells.
            int cells = needsWideTile(word) ? 2 : 1;
            // A two-cell tile that reaches past cell 6 wraps, leaving the last cell of that row
            // empty.
            if (column + cells > TILES_PER_ROW) {
                column = 0;
                row++;
            }
            // The column step is 57 px, and six cells span 338 px = PANEL_WIDTH - 24, which gives
            // 12 px margins on both sides.
            int x = left + 12 + column * (TILE_WIDTH + TILE_GAP);
            int y = labelY + 10 + row * ROW_PITCH;
            // A wide tile is 2*53 + 4 = 110 px, absorbing the gap it covers.
            int width = cells * TILE_WIDTH + (cells - 1) * TILE_GAP;
            bounds.add(new int[]{x, y, x + width, y + TILE_HEIGHT});
            column += cells;
        }
        return bounds;
    }

    /**
     * Must wrap exactly like layoutTiles(), or the panel height would disagree with where the
     * tiles are drawn.
     */
    private int rowsNeeded(List<ProfaneWord> words) {
        if (words.isEmpty()) {
            return 0;
        }
        int column = 0;
        int rows = 1;
        for (ProfaneWord word : words) {
            int cells = needsWideTile(word) ? 2 : 1;
            if (column + cells > TILES_PER_ROW) {
                column = 0;
                rows++;
            }
            column += cells;
        }
        return rows;
    }

    private boolean needsWideTile(ProfaneWord word) {
        // Example: potency 2 gives room 53 - 4 - 3 - 9 - 3 = 34. A 60 px name scaled to 39 exceeds
        // it and goes wide; a 50 px name at 32.5 fits and is later drawn at scale 34/50.
        return font.width(word.displayName()) * MIN_NAME_SCALE > nameRoom(TILE_WIDTH, word);
    }

    /**
     * Horizontal room for a word's name in a tile of the given width - shared by the tile renderer
     * and the wide-tile predicate, so the two agree about what fits.
     */
    private static int nameRoom(int tileWidth, ProfaneWord word) {
        return tileWidth - 4 - PIP_GAP - (word.potency() * PIP_SPACING - 1) - 3;
    }

    private void undo() {
        // Does nothing on an empty sentence, so Backspace is harmless there.
        if (!sentence.isEmpty()) {
            sentence.remove(sentence.size() - 1);
            refresh();
        }
    }

    private int spiritualityCost() {
        // An empty sentence costs 0 without consulting ProfaneSentence.
        return sentence.isEmpty() ? 0 : ProfaneSentence.spiritualityCostOf(sentence);
    }

    private boolean canSpeak() {
        // The sentence must pass its own rules for this sequence and also be affordable with the
        // spirituality this screen was opened with.
        return ProfaneSentence.problemWith(sentence, sequence) == null
                && spiritualityCost() <= spirituality;
    }

    private boolean canPrepare() {
        // Identical to canSpeak.
        return canSpeak();
    }

    /** Called on init and after every change to the sentence; greys out the buttons that cannot be used. */
    private void refresh() {
        // The buttons stay null until init() creates them.
        if (speakButton != null) {
            speakButton.active = canSpeak();
        }
        if (prepareButton != null) {
            prepareButton.active = canPrepare();
        }
    }

    private boolean canAppend(ProfaneWord word) {
        if (!unlocked.contains(word)) {
            return false;
        }
        // The word-count limit depends on the sequence.
        if (sentence.size() >= ProfaneSentence.maxWordsFor(sequence)) {
            return false;
        }
        // The current voice cost plus this word's potency must stay within the sequence's budget.
        if (ProfaneSentence.costOf(sentence) + word.potency() > ProfaneSentence.budgetFor(sequence)) {
            return false;
        }
        ProfaneWord last = sentence.isEmpty() ? null : sentence.get(sentence.size() - 1);
        // The same word may not be said twice in a row.
        if (last == word) {
            return false;
        }
        // A closing word needs at least one affliction already said and may appear only once.
        // Because this check comes before the one below, a different closing word may follow a
        // closing word.
        if (word.closesSentence()) {
            return sentence.stream().anyMatch(ProfaneWord::isAffliction) && !sentence.contains(word);
        }
        // Once a closing word is said, only another closing word can be added.
        if (last != null && last.closesSentence()) {
            return false;
        }
        // A grammar word must directly follow an affliction that accepts it. Example: [A] then G
        // is allowed if canFollow(A, G) holds, but [A, G] then G2 is refused.
        if (!word.isAffliction()) {
            return last != null && last.isAffliction() && ProfaneSentence.canFollow(last, word);
        }
        return true;
    }

    /** The last word of the sentence, if it is an affliction. */
    @Nullable
    private ProfaneWord lastAffliction() {
        ProfaneWord last = sentence.isEmpty() ? null : sentence.get(sentence.size() - 1);
        return last != null && last.isAffliction() ? last : null;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: renderSentence() rebuilds the click rectangles, and the tooltip is
        // drawn last so it sits on top.
        int right = left + PANEL_WIDTH;
        int bottom = top + panelHeight;
        LOTMGuiStyle.panel(graphics, left, top, right, bottom, INK);
        LOTMGuiStyle.cornerBrackets(graphics, left, top, right, bottom, LOTMGuiStyle.withAlpha(accent, 0.7f));

        graphics.drawString(font, Component.literal("Auditory Curse").withStyle(ChatFormatting.BOLD),
                left + 12, top + 8, 0xFFD04040, false);
        LOTMGuiStyle.fadingRule(graphics, left + 12, right - 12, top + 19, LOTMGuiStyle.withAlpha(INK, 0.9f), true);

        renderSentence(graphics);
        renderTiles(graphics, "AFFLICTIONS", afflictions, afflictionTiles, afflictionsY, mouseX, mouseY);
        renderTiles(graphics, "GRAMMAR", grammar, grammarTiles, grammarY, mouseX, mouseY);
        renderBreath(graphics);
        renderPhrases(graphics);

        String problem = ProfaneSentence.problemWith(sentence, sequence);
        // Spirituality is checked here, on top of the sentence's own problems.
        if (problem == null && spiritualityCost() > spirituality) {
            problem = "You do not have the spirituality to say that.";
        }
        // No message appears for an empty sentence, so a fresh screen shows no error.
        if (problem != null && !sentence.isEmpty()) {
            graphics.drawString(font, problem, left + 12, breathY + 49, 0xFFE0503C, false);
        }

        renderHover(graphics, mouseX, mouseY);
    }

    private void renderSentence(GuiGraphics graphics) {
        int x = left + 12;
        int y = top + 25;
        int width = PANEL_WIDTH - 24;
        LOTMGuiStyle.plate(graphics, x, y, width, 28, 0xA0180808, LOTMGuiStyle.withAlpha(INK, 0.8f));
        spokenBounds.clear();
        int textY = y + 10;

        // With the prompt shown, spokenBounds stays empty and no truncation click can match.
        if (sentence.isEmpty()) {
            graphics.drawString(font, "Choose what you will say to them...", x + 8, textY, 0xFF8A82A0, false);
            return;
        }

        int cursor = x + 8;
        graphics.drawString(font, "“", cursor, textY, 0xFF8A82A0, false);
        cursor += font.width("“") + 1;
        for (int i = 0; i < sentence.size(); i++) {
            ProfaneWord w = sentence.get(i);
            // Only the first word keeps its capitalisation.
            String text = i == 0 ? w.displayName() : w.displayName().toLowerCase();
            // Grammar words are written in italics, afflictions upright.
            Component component = w.isAffliction()
                    ? Component.literal(text)
                    : Component.literal(text).withStyle(ChatFormatting.ITALIC);
            int wordWidth = font.width(component);
            graphics.drawString(font, component, cursor, textY, w.color(), false);
            // The rectangle extends to textY + 10 so it also covers the phrase underline.
            spokenBounds.add(new int[]{cursor, textY - 2, cursor + wordWidth, textY + 10});
            cursor += wordWidth;
            // The sentence ends with a period; a comma goes before an affliction or closing word,
            // and a space before a grammar word. Example: [A, G, B] reads "A g, b."
            String between = i == sentence.size() - 1 ? "."
                    : sentence.get(i + 1).isAffliction() || sentence.get(i + 1).closesSentence() ? ", " : " ";
            graphics.drawString(font, between, cursor, textY, 0xFF8A82A0, false);
            cursor += font.width(between);
        }
        graphics.drawString(font, "”", cursor, textY, 0xFF8A82A0, false);

        // Two consecutive afflictions that form a phrase get one continuous underline spanning both.
        int previous = -1;
        // previous holds the index of the last affliction seen, so grammar words between two
        // afflictions are skipped; the underline then runs under them as well.
        for (int i = 0; i < sentence.size(); i++) {
            if (!sentence.get(i).isAffliction()) {
                continue;
            }
            if (previous >= 0) {
                for (ProfaneSentence.Phrase phrase : ProfaneSentence.Phrase.values()) {
                    if (phrase.first() == sentence.get(previous) && phrase.second() == sentence.get(i)) {
                        int[] from = spokenBounds.get(previous);
                        int[] to = spokenBounds.get(i);
                        graphics.fill(from[0], textY + 10, to[2], textY + 11, PHRASE);
                    }
                }
            }
            previous = i;
        }

        // The caret blinks on a 500 ms half-period and shows only while another word fits, 6 px
        // right of where the closing quote starts.
        if (System.currentTimeMillis() / 500L % 2L == 0L && sentence.size() < ProfaneSentence.maxWordsFor(sequence)) {
            graphics.fill(cursor + 6, textY - 1, cursor + 7, textY + 9, 0xFFC9C2D8);
        }
    }

    private void renderTiles(GuiGraphics graphics, String label, List<ProfaneWord> words, List<int[]> tiles,
                             int y, int mouseX, int mouseY) {
        graphics.drawString(font, label, left + 12, y, LOTMGuiStyle.withAlpha(0xFFD04040, 0.9f), false);
        // Bounded by both lists so a size mismatch cannot index past either one.
        for (int i = 0; i < words.size() && i < tiles.size(); i++) {
            ProfaneWord word = words.get(i);
            int[] tile = tiles.get(i);
            int tileWidth = tile[2] - tile[0];
            // The same canAppend() used on click decides the colours, so a tile looks usable
            // exactly when clicking it would add the word.
            boolean allowed = canAppend(word);
            boolean hovered = mouseX >= tile[0] && mouseX < tile[2] && mouseY >= tile[1] && mouseY < tile[3];
            int body = hovered && allowed ? 0xB0343446 : 0x80202020;
            int edge = allowed ? word.color() : LOTMGuiStyle.withAlpha(0xFFE0503C, 0.5f);
            LOTMGuiStyle.plate(graphics, tile[0], tile[1], tileWidth, TILE_HEIGHT, body, edge);
            int nameColor = allowed ? word.color() : LOTMGuiStyle.withAlpha(0xFF8A82A0, 0.7f);

            int pipsWidth = word.potency() * PIP_SPACING - 1;
            int nameWidth = font.width(word.displayName());
            int room = nameRoom(tileWidth, word);
            // Names only shrink, never grow. The room comes from nameRoom(), the same figure
            // needsWideTile() used.
            float nameScale = Math.min(1f, (float) room / nameWidth);
            graphics.pose().pushPose();
            // 8f * nameScale is the scaled glyph height, used to centre the name vertically in the
            // 16 px tile.
            graphics.pose().translate(tile[0] + 4, tile[1] + (TILE_HEIGHT - 8f * nameScale) / 2f, 0f);
            graphics.pose().scale(nameScale, nameScale, 1f);
            graphics.drawString(font, word.displayName(), 0, 0, nameColor, false);
            graphics.pose().popPose();

            int nameEnd = tile[0] + 4 + Math.round(nameWidth * nameScale);
            // Pips are centred between the name's end and the tile's right edge, then nudged 2 px
            // right. Example: a tile from 0 to 53 with a 34 px name and two pips starts them at
            // 43.
            int firstPip = (nameEnd + tile[2]) / 2 - pipsWidth / 2 + 2;
            for (int pip = 0; pip < word.potency(); pip++) {
                LOTMGuiStyle.diamond(graphics, firstPip + pip * PIP_SPACING, tile[1] + 8, 2,
                        allowed ? 0xFFD8D2E8 : 0xFF8A82A0, true);
            }
        }
    }

    /** Voice spent beside spirituality spent - the two shapes of cost the preview reports. */
    private void renderBreath(GuiGraphics graphics) {
        int x = left + 12;
        int y = breathY;
        int width = 160;
        LOTMGuiStyle.plate(graphics, x, y, width, 46, 0x80202020, LOTMGuiStyle.withAlpha(INK, 0.6f));
        // The counter turns red once the cost exceeds the budget.
        int used = ProfaneSentence.costOf(sentence);
        int budget = ProfaneSentence.budgetFor(sequence);
        graphics.drawString(font, "VOICE", x + 5, y + 3, 0xFFD04040, false);
        graphics.drawString(font, used + " / " + budget, x + width - 5 - font.width(used + " / " + budget), y + 3,
                used > budget ? 0xFFE0503C : 0xFF8A82A0, false);
        renderSoundBar(graphics, x + 5, y + 13, width - 10, 10, budget);
        graphics.drawString(font, "words " + sentence.size() + " / " + ProfaneSentence.maxWordsFor(sequence),
                x + 5, y + 26, 0xFFC9C2D8, false);
        int cost = spiritualityCost();
        String costLine = "Spirituality " + cost + " / " + spirituality;
        graphics.drawString(font, costLine, x + 5, y + 36,
                cost > spirituality ? 0xFFE0503C : 0xFF8A82A0, false);
    }

    /**
     * The voice, drawn instead of printed: an animated trace with one segment per word, each segment
     * as wide as the word's share of the budget and drawn in the word's colour.
     */
    private void renderSoundBar(GuiGraphics graphics, int x, int y, int width, int height, int budget) {
        int baseline = y + height / 2;
        graphics.fill(x, baseline, x + width, baseline + 1, LOTMGuiStyle.withAlpha(0xFF8A82A0, 0.35f));
        if (budget <= 0) {
            return;
        }
        // The clock is reduced modulo 100000 before dividing, which keeps the phase small and the
        // animation moving.
        double phase = (System.currentTimeMillis() % 100000L) / 140.0;
        int cursor = x;
        for (int i = 0; i < sentence.size(); i++) {
            ProfaneWord word = sentence.get(i);
            // Each word gets its share of the bar, with a 2 px minimum so low-potency words stay
            // visible. Example: width 150, budget 10 and potency 2 give 30 px.
            int segment = Math.max(2, Math.round((float) width * word.potency() / budget));
            int end = Math.min(x + width, cursor + segment);
            // One 1 px bar is drawn on every other column.
            for (int column = cursor; column < end - 1; column += 2) {
                double wave = Math.abs(Math.sin(column * 0.55 + phase + i * 1.7))
                        * 0.7 + Math.abs(Math.sin(column * 0.23 - phase * 0.6)) * 0.3;
                // wave lies in [0, 1], so half ranges from 1 to height/2.
                int half = Math.max(1, (int) Math.round(wave * (height / 2.0)));
                graphics.fill(column, baseline - half, column + 1, baseline + half + 1, word.color());
            }
            cursor = end;
            // Once the bar is full, later words are dropped, which happens when the cost exceeds
            // the budget.
            if (cursor >= x + width) {
                break;
            }
        }
    }

    private void renderPhrases(GuiGraphics graphics) {
        int x = left + 178;
        int y = breathY;
        int width = 170;
        LOTMGuiStyle.plate(graphics, x, y, width, 46, 0x80202020, LOTMGuiStyle.withAlpha(INK, 0.6f));
        graphics.drawString(font, "PHRASES", x + 5, y + 4, 0xFFD04040, false);
        EnumSet<ProfaneSentence.Phrase> formed = ProfaneSentence.phrasesIn(sentence);
        if (formed.isEmpty()) {
            graphics.drawString(font, "No words run together yet.", x + 5, y + 16, 0xFF8A82A0, false);
            return;
        }
        int rowY = y + 16;
        for (ProfaneSentence.Phrase phrase : formed) {
            // Only three rows (y + 16, 26, 36) fit on the plate; any further phrases are not
            // listed.
            if (rowY > y + 36) {
                break;
            }
            LOTMGuiStyle.diamond(graphics, x + 8, rowY + 3, 2, PHRASE, true);
            graphics.drawString(font, phrase.displayName(), x + 14, rowY, PHRASE, false);
            rowY += 10;
        }
    }

    /** Tooltip for the hovered word tile. */
    private void renderHover(GuiGraphics graphics, int mouseX, int mouseY) {
        ProfaneWord hovered = tileAt(mouseX, mouseY);
        if (hovered == null) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(hovered.displayName()).withStyle(
                hovered.isAffliction() ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.literal(hovered.description()).withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Potency " + hovered.potency() + (hovered.isAffliction()
                ? "" : "  -  bends the affliction right before it")).withStyle(ChatFormatting.DARK_GRAY));

        ProfaneWord bent = lastAffliction();
        // Now is previewed only against an affliction that ends the sentence.
        if (hovered == ProfaneWord.NOW) {
            if (bent != null) {
                lines.add(Component.literal(bent.hasBurst()
                        ? "Here: " + bent.displayName() + " also strikes at once."
                        : "Here: Now adds nothing to " + bent.displayName() + ".")
                        .withStyle(ChatFormatting.GOLD));
            }
        } else if ((hovered == ProfaneWord.DEEPLY || hovered == ProfaneWord.AGAIN) && bent != null) {
            // Strength is compared with and without the hovered word appended; a missing entry
            // counts as 1x.
            float now = ProfaneSentence.strengths(sentence).getOrDefault(bent, 1f);
            List<ProfaneWord> tried = new ArrayList<>(sentence);
            tried.add(hovered);
            float after = ProfaneSentence.strengths(tried).getOrDefault(bent, 1f);
            lines.add(Component.literal(String.format("Here: %s goes from %.1fx to %.1fx strength.",
                    bent.displayName(), now, after)).withStyle(ChatFormatting.GOLD));
        }

        // Every pairing this word is half of, as long as the other half is unlocked.
        for (ProfaneSentence.Phrase phrase : ProfaneSentence.Phrase.values()) {
            if (phrase.first() != hovered && phrase.second() != hovered) {
                continue;
            }
            // Phrases whose other half is still locked are left out of the list.
            ProfaneWord partner = phrase.first() == hovered ? phrase.second() : phrase.first();
            if (!unlocked.contains(partner)) {
                continue;
            }
            // Say "first, then second" in that order.
            String order = phrase.first().displayName() + ", then "
                    + phrase.second().displayName().toLowerCase();
            lines.add(Component.literal("  " + order + " -> " + phrase.displayName())
                    .withStyle(ChatFormatting.DARK_PURPLE));
            lines.add(Component.literal("   " + phrase.description()).withStyle(ChatFormatting.GRAY));
        }

        // Uses the same rule as clicking, so the warning appears exactly when a click would be
        // ignored.
        if (!canAppend(hovered)) {
            lines.add(Component.literal("It cannot go there.").withStyle(ChatFormatting.RED));
        }
        renderScaledTooltip(graphics, lines, mouseX, mouseY);
    }

    /** Draws the lines wrapped to a bounded width and keeps the tooltip inside the screen. */
    private void renderScaledTooltip(GuiGraphics graphics, List<Component> lines, int mouseX, int mouseY) {
        // Wrap width is at most 200 px and at most half the screen minus 16, but never below 80
        // px.
        int maxWidth = Math.max(80, Math.min(TOOLTIP_MAX_WIDTH, this.width / 2 - 16));
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : lines) {
            wrapped.addAll(this.font.split(line, maxWidth));
        }
        int screenWidth = this.width;
        int screenHeight = this.height;
        graphics.renderTooltip(this.font, wrapped, (ignoredWidth, ignoredHeight, x, y,
                               tooltipWidth, tooltipHeight) -> {
            // The tooltip is placed right of the cursor and flipped to the left when it would
            // overrun the screen. It is then clamped 4 px inside the screen on the left and top,
            // and shifted up if it would pass the bottom.
            int tx = x + 12;
            if (tx + tooltipWidth + 4 > screenWidth) {
                tx = x - 12 - tooltipWidth;
            }
            tx = Math.max(4, tx);
            int ty = y - 12;
            if (ty + tooltipHeight + 4 > screenHeight) {
                ty = screenHeight - tooltipHeight - 4;
            }
            ty = Math.max(4, ty);
            return new Vector2i(tx, ty);
        }, mouseX, mouseY);
    }

    @Nullable
    private ProfaneWord tileAt(double mouseX, double mouseY) {
        // Afflictions are tested first; the rectangles of the two groups do not overlap, so the
        // order only saves work.
        ProfaneWord found = tileIn(afflictions, afflictionTiles, mouseX, mouseY);
        return found != null ? found : tileIn(grammar, grammarTiles, mouseX, mouseY);
    }

    @Nullable
    private ProfaneWord tileIn(List<ProfaneWord> words, List<int[]> tiles, double mouseX, double mouseY) {
        for (int i = 0; i < words.size() && i < tiles.size(); i++) {
            int[] tile = tiles.get(i);
            if (mouseX >= tile[0] && mouseX < tile[2] && mouseY >= tile[1] && mouseY < tile[3]) {
                return words.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Rectangles are in logical coordinates, so the raw mouse position is divided by the
        // current scale; a zero scale is treated as 1.
        double scale = getEffectiveScale() == 0 ? 1.0 : getEffectiveScale();
        double x = mouseX / scale;
        double y = mouseY / scale;
        ProfaneWord clicked = tileAt(x, y);
        if (clicked != null) {
            if (canAppend(clicked)) {
                sentence.add(clicked);
                refresh();
            }
            // The click is consumed even when the word is refused, so it never reaches widgets
            // behind the tile.
            return true;
        }
        // Clicking a word in the written sentence cuts everything from there on, so a mistake two
        // words back does not require undoing the two good words before it.
        for (int i = 0; i < spokenBounds.size() && i < sentence.size(); i++) {
            int[] bounds = spokenBounds.get(i);
            if (x >= bounds[0] && x < bounds[2] && y >= bounds[1] && y < bounds[3]) {
                // Removes indexes i through the end in place.
                sentence.subList(i, sentence.size()).clear();
                refresh();
                return true;
            }
        }
        // The raw, unscaled coordinates go to the superclass.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected boolean forceTargetScale() {
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace is consumed even on an empty sentence.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            undo();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter only speaks when send() allows it; otherwise it does nothing.
            send(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
