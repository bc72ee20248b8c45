// Stand-in for the host's net.minecraft.util.random.WeightedRandomList: a fixed list of weighted entries.
package net.minecraft.util.random;

import java.util.List;

/**
 * Holds entries and their total weight but offers no way to draw one, unlike the game's list.
 */
public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        this.totalWeight = WeightedRandom.getTotalWeight(this.items);
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() {
        return new WeightedRandomList<>(List.of());
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }
}
