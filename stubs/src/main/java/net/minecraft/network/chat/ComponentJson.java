// Stand-in part of the host's chat components (net.minecraft.network.chat): their JSON text form (text/translate/with, style, extra).
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

final class ComponentJson {
    private ComponentJson() {
    }

    static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        if (c instanceof MutableComponent m && m.getKey() != null) {
            o.addProperty("translate", m.getKey());
            if (m.getFallback() != null) o.addProperty("fallback", m.getFallback());
            if (m.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : m.getArgs()) {
                    if (arg instanceof Component ac) with.add(toJson(ac));
                    else if (arg instanceof Number n) with.add(n);
                    else if (arg instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(arg));
                }
                o.add("with", with);
            }
        } else {
            o.addProperty("text", c.getContentsString());
        }
        Style s = c.getStyle();
        if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
        if (s.boldFlag() != null) o.addProperty("bold", s.boldFlag());
        if (s.italicFlag() != null) o.addProperty("italic", s.italicFlag());
        if (s.underlinedFlag() != null) o.addProperty("underlined", s.underlinedFlag());
        if (s.strikethroughFlag() != null) o.addProperty("strikethrough", s.strikethroughFlag());
        if (s.obfuscatedFlag() != null) o.addProperty("obfuscated", s.obfuscatedFlag());
        if (s.getInsertion() != null) o.addProperty("insertion", s.getInsertion());
        if (s.getClickEvent() != null) {
            JsonObject click = new JsonObject();
            click.addProperty("action", s.getClickEvent().getAction().getSerializedName());
            click.addProperty("value", s.getClickEvent().getValue());
            o.add("clickEvent", click);
        }
        // Only show_text hover events are written here; the host also serializes show_item and
        // show_entity hovers, which this stub drops silently.
        if (s.getHoverEvent() != null && s.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT) != null) {
            JsonObject hover = new JsonObject();
            hover.addProperty("action", HoverEvent.Action.SHOW_TEXT.getName());
            hover.add("contents", toJson(s.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT)));
            o.add("hoverEvent", hover);
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.getSiblings()) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    static MutableComponent fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            MutableComponent out = null;
            for (JsonElement e : json.getAsJsonArray()) {
                MutableComponent part = fromJson(e);
                if (out == null) out = part;
                else out.append(part);
            }
            return out == null ? Component.empty() : out;
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("text")) {
            c = Component.literal(o.get("text").getAsString());
        } else if (o.has("translate")) {
            Object[] args = new Object[0];
            if (o.has("with")) {
                JsonArray with = o.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = a.isJsonPrimitive() ? primitive(a.getAsJsonPrimitive()) : fromJson(a);
                }
            }
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            c = Component.translatableWithFallback(o.get("translate").getAsString(), fallback, args);
        } else {
            // Only text and translate contents are read in this stub; the host also reads keybind,
            // score, selector and nbt components, which throw here.
            throw new JsonParseException("Don't know how to turn " + json + " into a Component");
        }
        // The font key is neither read nor written here, although the host's Style carries a font
        // and serializes it.
        Style s = Style.EMPTY;
        if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()));
        if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
        if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
        if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
        if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
        if (o.has("insertion")) s = s.withInsertion(o.get("insertion").getAsString());
        if (o.has("clickEvent")) {
            JsonObject click = o.getAsJsonObject("clickEvent");
            ClickEvent.Action action = ClickEvent.Action.byName(click.get("action").getAsString());
            if (action != null) s = s.withClickEvent(new ClickEvent(action, click.get("value").getAsString()));
        }
        if (o.has("hoverEvent")) {
            JsonObject hover = o.getAsJsonObject("hoverEvent");
            // Any hover action other than show_text is skipped, where the host would also parse
            // show_item and show_entity.
            if (HoverEvent.Action.SHOW_TEXT.getName().equals(hover.get("action").getAsString())) {
                JsonElement contents = hover.has("contents") ? hover.get("contents") : hover.get("value");
                s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromJson(contents)));
            }
        }
        c.setStyle(s);
        if (o.has("extra")) {
            for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        }
        return c;
    }

    private static Object primitive(JsonPrimitive p) {
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsNumber();
        return p.getAsString();
    }
}
