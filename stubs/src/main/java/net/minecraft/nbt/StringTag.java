// Stand-in for the host's net.minecraft.nbt.StringTag: a string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(java.util.Objects.requireNonNull(data, "Null string not allowed"));
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public String getAsString() {
        return data;
    }

    /** SNBT form: the text in quotes with quotes and backslashes escaped. */
    public static String quoteAndEscape(String text) {
        // The game instead uses single quotes when the first quote mark in the text is a double
        // quote, escaping only the chosen mark.
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public String toString() {
        return quoteAndEscape(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
