// Stand-in for the host's net.minecraft.util.random.WeightedRandom: picks an entry with chance in proportion to weight.
package net.minecraft.util.random;

import net.minecraft.util.RandomSource;

import java.util.List;
import java.util.Optional;

public final class WeightedRandom {
    private WeightedRandom() {
    }

    public static int getTotalWeight(List<? extends WeightedEntry> entries) {
        long total = 0L;
        for (WeightedEntry e : entries) total += e.getWeight().asInt();
        if (total > Integer.MAX_VALUE) throw new IllegalArgumentException("Sum of weights must be <= 2147483647");
        return (int) total;
    }

    public static <T extends WeightedEntry> Optional<T> getRandomItem(RandomSource random, List<T> entries) {
        int total = getTotalWeight(entries);
        return total == 0 ? Optional.empty() : getWeightedItem(entries, random.nextInt(total));
    }

    public static <T extends WeightedEntry> Optional<T> getWeightedItem(List<T> entries, int index) {
        for (T e : entries) {
            index -= e.getWeight().asInt();
            if (index < 0) return Optional.of(e);
        }
        return Optional.empty();
    }
}
