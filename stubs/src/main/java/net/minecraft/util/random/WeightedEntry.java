// Stand-in for the host's net.minecraft.util.random.WeightedEntry: something picked by weight.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();

    /** A base class that holds its weight. */
    class IntrusiveBase implements WeightedEntry {
        private final Weight weight;

        public IntrusiveBase(Weight weight) {
            this.weight = weight;
        }

        @Override
        public Weight getWeight() {
            return weight;
        }
    }
}
