// Stand-in for the host's net.minecraft.network.chat.TextColor: an RGB text colour, named when it is a chat colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Locale;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        for (ChatFormatting f : ChatFormatting.values()) {
            // Minecraft's fromRgb always makes an unnamed colour that serializes as "#RRGGBB";
            // this stub names it after a chat colour with the same value.
            if (f.isColor() && f.getColor() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.getName());
        }
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** "#RRGGBB" or a chat colour name; null when the text is neither. */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting f = ChatFormatting.getByName(text);
        return f != null && f.isColor() ? fromLegacyFormat(f) : null;
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
