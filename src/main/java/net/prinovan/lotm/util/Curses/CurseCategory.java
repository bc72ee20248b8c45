package net.prinovan.lotm.util.Curses;

import net.minecraft.ChatFormatting;

/**
 * The groups curse effects belong to, each with a chat formatting and an ARGB colour.
 */
public enum CurseCategory {

    /**
     * The colours are ARGB with a 0xFF alpha, so they are fully opaque.
     */
    BODY("Body", ChatFormatting.DARK_RED, 0xFFB4503C),
    MIND("Mind", ChatFormatting.DARK_PURPLE, 0xFF9A6FD0),
    FORTUNE("Fortune", ChatFormatting.GOLD, 0xFFC8A24A),
    SPACE("Space", ChatFormatting.DARK_AQUA, 0xFF4FA8B8),
    GEAR("Gear", ChatFormatting.GRAY, 0xFF8A93A0);

    private final String displayName;
    private final ChatFormatting formatting;
    private final int color;

    CurseCategory(String displayName, ChatFormatting formatting, int color) {
        this.displayName = displayName;
        this.formatting = formatting;
        this.color = color;
    }

    public String displayName() {
        return displayName;
    }

    public ChatFormatting formatting() {
        return formatting;
    }

    /** The ARGB colour for this category. */
    public int color() {
        return color;
    }
}
