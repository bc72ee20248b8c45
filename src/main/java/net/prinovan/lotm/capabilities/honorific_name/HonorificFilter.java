package net.prinovan.lotm.capabilities.honorific_name;

/**
 * Which characters an honorific line may hold: letters, digits, spaces and plain punctuation. The
 * terminators ';' and '.' are allowed, since saved lines carry them back into the edit boxes.
 */
public final class HonorificFilter {
    /**
     * '.' and ';' must stay in this set, or saved lines, which end in them, would fail when edited
     * again.
     */
    private static final String PUNCTUATION = "',-;.:!?\"()&";

    private HonorificFilter() {
    }

    /** True when every character of the typed text is allowed; the empty text is allowed. */
    public static boolean isAllowedTyped(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isLetterOrDigit accepts the letters and digits of any script, not only ASCII.
            if (!Character.isLetterOrDigit(c) && c != ' ' && PUNCTUATION.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }
}
