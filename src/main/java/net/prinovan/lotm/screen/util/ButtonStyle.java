/*
 * Fixed ARGB colour sets, each constant giving background, hover, border and text colours in that
 * order; every value has full 0xFF alpha.
 */
package net.prinovan.lotm.screen.util;

/**
 * Colour schemes for {@link StyledButton}: background, hover, border and text colours.
 */
public enum ButtonStyle {
    ABILITIES  (0xFF1A3A6B, 0xFF2A5A9B, 0xFF5B8FFF, 0xFFFFFFFF),
    CLOSE      (0xFF6B1A1A, 0xFF9B2A2A, 0xFFFF5B5B, 0xFFFFFFFF),
    ALLIES     (0xFF1A6B2E, 0xFF2A9B45, 0xFF5BFF7E, 0xFFFFFFFF),
    RECIPES    (0xFF5A3A1A, 0xFF8B5A2B, 0xFFC68642, 0xFFFFFFFF),
    LOADOUT    (0xFF000000, 0xFF222222, 0xFFFFFFFF, 0xFFFFFFFF),
    FACTION    (0xFF3A1A6B, 0xFF5A2A9B, 0xFF9B5BFF, 0xFFFFFFFF),
    /**
     * WHITE alone has a light body, so its border and text are black.
     */
    WHITE      (0xFFFFFFFF, 0xFFDDDDDD, 0xFF000000, 0xFF000000);

    public final int backgroundColor;
    public final int hoverColor;
    public final int borderColor;
    public final int textColor;

    ButtonStyle(int backgroundColor, int hoverColor, int borderColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.hoverColor = hoverColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
    }
}
