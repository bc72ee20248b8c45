package net.prinovan.lotm.capabilities.compat;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * A value that is looked up the first time it is asked for, and then kept. Empty when there is no
 * supplier, when the supplier gives null, or after invalidate().
 */
public final class LazyOptional<T> {
    /**
     * One shared empty instance. invalidate leaves it alone, so it never changes.
     */
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private Supplier<? extends T> supplier;
    @Nullable
    private T value;
    private boolean resolved;

    private LazyOptional(@Nullable Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(@Nullable Supplier<? extends T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The same optional seen under another type; the caller vouches for the type. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    @Nullable
    private T getValue() {
        // The supplier runs at most once, even when it gives null. A null result stays empty and
        // is not asked for again.
        if (!resolved && supplier != null) {
            value = supplier.get();
            resolved = true;
        }
        // Once invalidated the supplier is null, so nothing is returned even if a value was
        // resolved earlier.
        return supplier == null ? null : value;
    }

    public boolean isPresent() {
        return getValue() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T val = getValue();
        if (val != null) {
            consumer.accept(val);
        }
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return resolve().map(mapper);
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    public T orElse(T other) {
        T val = getValue();
        return val != null ? val : other;
    }

    public T orElseGet(Supplier<? extends T> other) {
        T val = getValue();
        // other is called only when this optional is empty.
        return val != null ? val : other.get();
    }

    public T orElseThrow() {
        T val = getValue();
        if (val == null) {
            throw new NoSuchElementException("No value present");
        }
        return val;
    }

    /** Makes this optional empty for good, for holders whose value goes away. */
    public void invalidate() {
        // This is one-way: with the supplier gone, the value is never looked up again.
        if (this != EMPTY) {
            supplier = null;
            value = null;
        }
    }
}
