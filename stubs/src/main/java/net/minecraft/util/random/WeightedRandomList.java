// Stand-in for the host's net.minecraft.util.random.WeightedRandomList: a fixed list of weighted entries.
package net.minecraft.util.random;

import net.minecraft.util.RandomSource;

import java.util.List;
import java.util.Optional;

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

    @SafeVarargs
    public static <E extends WeightedEntry> WeightedRandomList<E> create(E... items) {
        return new WeightedRandomList<>(List.of(items));
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Optional<E> getRandom(RandomSource random) {
        return totalWeight == 0 ? Optional.empty() : WeightedRandom.getWeightedItem(items, random.nextInt(totalWeight));
    }

    public List<E> unwrap() {
        return items;
    }
}
