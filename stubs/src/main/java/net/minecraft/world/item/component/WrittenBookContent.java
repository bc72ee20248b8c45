// Stand-in for the host's net.minecraft.world.item.component.WrittenBookContent: the WRITTEN_BOOK_CONTENT component,
// a signed book's title, author, generation and pages.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {
    public static final int MAX_GENERATION = 2;
    /**
     * Titles of any length decode in this stub, while the game's codec limits them to 32
     * characters.
     */
    public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            filterable(Codec.STRING).fieldOf("title").forGetter(WrittenBookContent::title),
            Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            Codec.intRange(0, MAX_GENERATION).optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            Codec.list(filterable(ComponentSerialization.FLAT_CODEC)).optionalFieldOf("pages", List.of()).forGetter(WrittenBookContent::pages),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
    ).apply(instance, WrittenBookContent::new));

    public WrittenBookContent {
        if (generation < 0 || generation > MAX_GENERATION) {
            throw new IllegalArgumentException("Generation was " + generation + ", but must be between 0 and " + MAX_GENERATION);
        }
        pages = List.copyOf(pages);
    }

    /** A text with its filtered form, saved as {raw, filtered}. */
    private static <T> Codec<Filterable<T>> filterable(Codec<T> codec) {
        // Only the {raw, filtered} object decodes here; the game also reads a bare value as
        // unfiltered text.
        return RecordCodecBuilder.create(instance -> instance.group(
                codec.fieldOf("raw").forGetter(Filterable::raw),
                codec.optionalFieldOf("filtered").forGetter(Filterable::filtered)
        ).apply(instance, Filterable::new));
    }
}
