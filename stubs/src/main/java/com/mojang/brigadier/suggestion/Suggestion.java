// Stand-in for brigadier's com.mojang.brigadier.suggestion.Suggestion: a text to put over a span of the input, with an
// optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    /**
     * Ignores case, unlike brigadier's compareTo, which is case-sensitive; brigadier puts the
     * case-blind order in a separate compareToIgnoreCase.
     */
    @Override
    public int compareTo(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text) && Objects.equals(s.tooltip, tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
