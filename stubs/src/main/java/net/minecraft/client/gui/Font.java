// Stand-in for the host's net.minecraft.client.gui.Font: measures text with a plain per-character advance
// (narrow punctuation and letters narrower, bold one wider, section-sign codes not counted), splits styled
// text into lines by width at spaces, and draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * Unlike the game's Font, widths come from a fixed table rather than from loaded glyphs, and no
 * drawInBatch method renders anything.
 */
public class Font {
    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /** Advance of one character, in GUI pixels, including the one-pixel gap. */
    public static int charWidth(int codePoint, boolean bold) {
        int w;
        switch (codePoint) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|' -> w = 2;
            case '`', 'l' -> w = 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}' -> w = 4;
            case '<', '>', 'f', 'k' -> w = 5;
            case '@', '~' -> w = 7;
            // Every unlisted printable character counts 6 here, while the game reads each glyph's
            // advance from its loaded fonts, so accented, symbol or non-Latin text measures
            // differently.
            default -> w = codePoint < ' ' ? 0 : 6;
        }
        return w == 0 ? 0 : w + (bold ? 1 : 0);
    }

    public int width(String text) {
        if (text == null) return 0;
        int total = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7' && i < text.length()) {
                ChatFormatting f = ChatFormatting.getByCode(text.charAt(i));
                i++;
                if (f == ChatFormatting.BOLD) bold = true;
                else if (f == ChatFormatting.RESET || f != null && f.isColor()) bold = false;
                continue;
            }
            total += charWidth(cp, bold);
        }
        return total;
    }

    public int width(Component text) {
        return width(text.getVisualOrderText());
    }

    public int width(FormattedCharSequence text) {
        int[] total = {0};
        text.accept((pos, style, cp) -> {
            total[0] += charWidth(cp, style.isBold());
            return true;
        });
        return total[0];
    }

    /** One styled character. */
    private record StyledChar(int codePoint, Style style) {
    }

    private static List<StyledChar> chars(FormattedCharSequence text) {
        List<StyledChar> out = new ArrayList<>();
        text.accept((pos, style, cp) -> {
            out.add(new StyledChar(cp, style));
            return true;
        });
        return out;
    }

    private static FormattedCharSequence sequence(List<StyledChar> chars) {
        List<StyledChar> copy = List.copyOf(chars);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!sink.accept(i, copy.get(i).style(), copy.get(i).codePoint())) return false;
            }
            return true;
        };
    }

    /**
     * Breaks the text into lines no wider than maxWidth: at newlines, else after the last space that fits
     * (the space is dropped), else mid-word when one word is wider than a line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return split(text.getVisualOrderText(), maxWidth);
    }

    private List<FormattedCharSequence> split(FormattedCharSequence text, int maxWidth) {
        List<StyledChar> all = chars(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<StyledChar> line = new ArrayList<>();
        int lineWidth = 0;
        int lastSpace = -1;
        for (StyledChar c : all) {
            if (c.codePoint() == '\n') {
                lines.add(sequence(line));
                line.clear();
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            int w = charWidth(c.codePoint(), c.style().isBold());
            if (lineWidth + w > maxWidth && !line.isEmpty()) {
                if (c.codePoint() == ' ') {
                    lines.add(sequence(line));
                    line.clear();
                    lineWidth = 0;
                    lastSpace = -1;
                    continue;
                }
                if (lastSpace >= 0) {
                    List<StyledChar> rest = new ArrayList<>(line.subList(lastSpace + 1, line.size()));
                    lines.add(sequence(line.subList(0, lastSpace)));
                    line = rest;
                } else {
                    lines.add(sequence(line));
                    line = new ArrayList<>();
                }
                lineWidth = 0;
                for (StyledChar r : line) lineWidth += charWidth(r.codePoint(), r.style().isBold());
                lastSpace = -1;
            }
            if (c.codePoint() == ' ') lastSpace = line.size();
            line.add(c);
            lineWidth += w;
        }
        lines.add(sequence(line));
        return lines;
    }

    /** Draws nothing; returns the x just past the text, as the game does. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }
}
