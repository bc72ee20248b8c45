// Stand-in for NeoForge's net.neoforged.neoforge.common.util.Lazy: a supplier that computes its value once, on first use, and keeps it.
package net.neoforged.neoforge.common.util;

import java.util.function.Supplier;

public interface Lazy<T> extends Supplier<T> {
    static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Fast<>(supplier);
    }

    static <T> Lazy<T> concurrentOf(Supplier<T> supplier) {
        return new Concurrent<>(supplier);
    }

    /** Resets the lazy so the next get() computes again. */
    void invalidate();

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

        @Override
        public void invalidate() {
            computed = false;
            instance = null;
        }
    }

    final class Concurrent<T> implements Lazy<T> {
        private final Supplier<T> supplier;
        private volatile boolean computed;
        private T instance;

        private Concurrent(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public T get() {
            if (!computed) {
                synchronized (this) {
                    if (!computed) {
                        instance = supplier.get();
                        computed = true;
                    }
                }
            }
            return instance;
        }

        @Override
        public synchronized void invalidate() {
            computed = false;
            instance = null;
        }
    }
}
