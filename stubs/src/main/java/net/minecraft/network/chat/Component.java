// Stand-in for the host's net.minecraft.network.chat.Component: chat text (literal or translatable) with a style and
// appended siblings; getString() gives the plain text of it and its siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.core.HolderLookup;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public interface Component extends Message {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this part alone, without siblings. */
    String getContentsString();

    /** A copy of this part alone (same text and arguments), with no style and no siblings. */
    MutableComponent plainCopy();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component sibling : getSiblings()) c.append(sibling);
        return c;
    }

    /** Each character of the text with the style it is shown in (the parent's style under each sibling's). */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        collect(this, Style.EMPTY, parts);
        return FormattedCharSequence.composite(parts);
    }

    private static void collect(Component c, Style parent, List<FormattedCharSequence> out) {
        Style style = c.getStyle().applyTo(parent);
        out.add(FormattedCharSequence.forward(c.getContentsString(), style));
        for (Component sibling : c.getSiblings()) collect(sibling, style, out);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableOf(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.translatableOf(key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.translatableOf(key, fallback, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** JSON text form, as the host writes chat components. */
    class Serializer {
        private Serializer() {
        }

        /**
         * The registries argument is ignored here; the host uses it to encode registry-bound parts
         * such as item hovers.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return ComponentJson.toJson(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : ComponentJson.fromJson(com.google.gson.JsonParser.parseString(json));
        }
    }
}
