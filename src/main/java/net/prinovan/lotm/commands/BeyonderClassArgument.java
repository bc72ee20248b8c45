/*
 * Brigadier argument type that turns the next word of a command into a BeyonderClass. parse takes
 * the longest run of name characters, hands it to BeyonderClassInit.getBeyonderClassByName and,
 * when nothing matches, rewinds to the word's start before throwing so the error points at it.
 * Suggestions list the registry's keys, and getBeyonderClass reads the parsed value back out of a
 * command context.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;

/**
 * A pathway typed by its registry name: "sailor", "lotm:sailor" or "SecretsSupplicant" all work,
 * as BeyonderClassInit.getBeyonderClassByName reads them.
 */
public class BeyonderClassArgument implements ArgumentType<BeyonderClass> {
    private static final Collection<String> EXAMPLES = List.of("seer", "lotm:sailor", "secrets_supplicant");

    public static final DynamicCommandExceptionType ERROR_UNKNOWN_BEYONDER_CLASS = new DynamicCommandExceptionType(name ->
            Component.translatableWithFallback("argument.lotm.beyonder_class.id.invalid", "Unknown pathway: %s", name));

    public static BeyonderClassArgument beyonderClass() {
        return new BeyonderClassArgument();
    }

    public static BeyonderClass getBeyonderClass(CommandContext<?> context, String name) {
        return context.getArgument(name, BeyonderClass.class);
    }

    @Override
    public BeyonderClass parse(StringReader reader) throws CommandSyntaxException {
        // Kept both to cut the name out of the input and to rewind there if the lookup fails.
        int start = reader.getCursor();
        // A registry name may hold a namespace colon, which an unquoted string stops at.
        while (reader.canRead() && isNameChar(reader.peek())) {
            reader.skip();
        }
        // For input "lotm:sailor 9" read from 0, the loop stops at the space, giving "lotm:sailor"
        // with the cursor at 11; a first character that is not a name character gives an empty
        // name.
        String name = reader.getString().substring(start, reader.getCursor());
        var found = BeyonderClassInit.getBeyonderClassByName(name);
        if (found.isEmpty()) {
            // Rewinding makes createWithContext place the error marker at the name's start rather
            // than after it.
            reader.setCursor(start);
            throw ERROR_UNKNOWN_BEYONDER_CLASS.createWithContext(reader, name);
        }
        return found.get();
    }

    /**
     * ASCII letters of either case, digits and _ : / . -; a space or any other character ends the
     * name.
     */
    private static boolean isNameChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
                || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggestResource(BeyonderClassInit.getRegistry().keySet(), builder);
    }

    @Override
    public Collection<String> getExamples() {
        return EXAMPLES;
    }
}
