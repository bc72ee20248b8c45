// Stand-in for the host's net.minecraft.world.item.component.ItemLore: the LORE component, lines shown under the name.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final int MAX_LINES = 256;
    public static final ItemLore EMPTY = new ItemLore(List.of());
    public static final Codec<ItemLore> CODEC = Codec.list(ComponentSerialization.FLAT_CODEC).xmap(ItemLore::new, ItemLore::lines);

    /**
     * Here styledLines is simply the given lines; the game instead gives each line its default
     * lore style for display.
     */
    public ItemLore(List<Component> lines) {
        this(lines, lines);
    }

    public ItemLore {
        if (lines.size() > MAX_LINES) {
            throw new IllegalArgumentException("Got " + lines.size() + " lines, but maximum is " + MAX_LINES);
        }
        lines = List.copyOf(lines);
        styledLines = List.copyOf(styledLines);
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> added = new ArrayList<>(lines);
        added.add(line);
        return new ItemLore(added);
    }
}
