// Stand-in for NeoForge's net.neoforged.neoforge.common.util.Lazy: a supplier that computes its value once, on first use, and keeps it.
package net.neoforged.neoforge.common.util;

import java.util.function.Supplier;

public interface Lazy<T> extends Supplier<T> {
    static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Fast<>(supplier);
    }

    final class Fast<T> implements Lazy<T> {
        private final Supplier<T> supplier;
        private boolean computed;
        private T instance;

        private Fast(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public T get() {
            if (!computed) {
                instance = supplier.get();
                computed = true;
            }
            return instance;
        }
    }
}
