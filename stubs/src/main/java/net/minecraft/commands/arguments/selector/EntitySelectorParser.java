// Stand-in for the host's net.minecraft.commands.arguments.selector.EntitySelectorParser: reads a target selector.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.UUID;

public class EntitySelectorParser {
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.entity.invalid", "Invalid name or UUID"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
            type -> Component.translatableWithFallback("argument.entity.selector.unknown", "Unknown selector type '%s'", type));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = new DynamicCommandExceptionType(
            option -> Component.translatableWithFallback("argument.entity.options.unknown", "Unknown option '%s'", option));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.entity.options.unterminated", "Expected end of options"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.entity.selector.missing", "Missing selector type"));

    private final StringReader reader;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    public EntitySelector parse() throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return parseSelector(start);
        }
        String text = reader.readString();
        try {
            UUID uuid = UUID.fromString(text);
            return new EntitySelector(EntitySelector.Kind.UUID, null, uuid, 1, true, null, false, null, false, null, null);
        } catch (IllegalArgumentException notUuid) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            return new EntitySelector(EntitySelector.Kind.NAME, text, null, 1, false, null, false, null, false, null, null);
        }
    }

    private EntitySelector parseSelector(int start) throws CommandSyntaxException {
        if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        char c = reader.read();
        EntitySelector.Kind kind;
        int limit;
        boolean entities;
        switch (c) {
            case 's' -> {
                kind = EntitySelector.Kind.SELF;
                limit = 1;
                entities = true;
            }
            case 'p' -> {
                kind = EntitySelector.Kind.NEAREST_PLAYER;
                limit = 1;
                entities = false;
            }
            case 'a' -> {
                kind = EntitySelector.Kind.ALL_PLAYERS;
                limit = EntitySelector.INFINITE;
                entities = false;
            }
            case 'e' -> {
                kind = EntitySelector.Kind.ALL_ENTITIES;
                limit = EntitySelector.INFINITE;
                entities = true;
            }
            case 'r' -> {
                kind = EntitySelector.Kind.RANDOM_PLAYER;
                limit = 1;
                entities = false;
            }
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + c);
            }
        }
        ResourceLocation type = null;
        boolean typeInverse = false;
        String name = null;
        boolean nameInverse = false;
        Double min = null, max = null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int optionStart = reader.getCursor();
                String option = reader.readString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                boolean inverse = reader.canRead() && reader.peek() == '!';
                if (inverse) reader.skip();
                switch (option) {
                    case "type" -> {
                        int at = reader.getCursor();
                        while (reader.canRead() && " ,]".indexOf(reader.peek()) < 0) reader.skip();
                        // A string that tryParse rejects leaves type null, so no type filter
                        // applies, and an unknown but readable id is kept and matches nothing; the
                        // host's parser accepts entity-type tags and rejects unknown types with a
                        // syntax error.
                        type = ResourceLocation.tryParse(reader.getString().substring(at, reader.getCursor()));
                        typeInverse = inverse;
                        if (!inverse && type != null && !type.equals(ResourceLocation.withDefaultNamespace("player"))) entities = true;
                    }
                    case "name" -> {
                        name = reader.readString();
                        nameInverse = inverse;
                    }
                    // Any int is taken here for every selector kind, even one below 1, while the
                    // host rejects a limit under 1 and does not allow limit on @s.
                    case "limit" -> limit = reader.readInt();
                    case "distance" -> {
                        // "n", "n..", "..m" or "n..m".
                        int at = reader.getCursor();
                        while (reader.canRead() && " ,]".indexOf(reader.peek()) < 0) reader.skip();
                        String range = reader.getString().substring(at, reader.getCursor());
                        // Negative bounds pass unchecked here, and a malformed number throws
                        // NumberFormatException rather than a CommandSyntaxException; the host
                        // rejects a negative distance with a syntax error.
                        int dots = range.indexOf("..");
                        if (dots < 0) {
                            min = max = Double.parseDouble(range);
                        } else {
                            if (dots > 0) min = Double.parseDouble(range.substring(0, dots));
                            if (dots + 2 < range.length()) max = Double.parseDouble(range.substring(dots + 2));
                        }
                    }
                    // Only type, name, limit and distance are known here, so options the host
                    // accepts, such as tag, team, sort or gamemode, land here and throw the
                    // unknown-option error.
                    default -> {
                        reader.setCursor(optionStart);
                        throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
                    }
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
                }
            }
            if (!reader.canRead()) throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            reader.skip();
        }
        return new EntitySelector(kind, null, null, limit, entities, type, typeInverse, name, nameInverse, min, max);
    }
}
