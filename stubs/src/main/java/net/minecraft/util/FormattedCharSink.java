// Stand-in for the host's net.minecraft.util.FormattedCharSink: takes styled characters one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop. */
    boolean accept(int position, Style style, int codePoint);
}
