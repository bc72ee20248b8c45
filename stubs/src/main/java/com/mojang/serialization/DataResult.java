// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: a value, or an error message (with an optional
// partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract sealed class DataResult<R> permits DataResult.Success, DataResult.Error {
    public static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.of(partial));
    }

    public abstract Optional<R> result();

    public abstract Optional<Error<R>> error();

    public abstract <T> DataResult<T> map(Function<? super R, ? extends T> f);

    public abstract <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f);

    public abstract DataResult<R> mapError(java.util.function.UnaryOperator<String> f);

    public boolean isSuccess() {
        return this instanceof Success;
    }

    public boolean isError() {
        return this instanceof Error;
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value;
        throw exception.apply(((Error<R>) this).message());
    }

    public static final class Success<R> extends DataResult<R> {
        private final R value;

        Success(R value) {
            this.value = value;
        }

        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
            return new Success<>(f.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
            return f.apply(value);
        }

        @Override
        public DataResult<R> mapError(java.util.function.UnaryOperator<String> f) {
            return this;
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + value + "]";
        }
    }

    public static final class Error<R> extends DataResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partial;

        Error(Supplier<String> message, Optional<R> partial) {
            this.message = message;
            this.partial = partial;
        }

        public String message() {
            return message.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
            return new Error<>(message, partial.map(f));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
            if (partial.isEmpty()) return new Error<>(message, Optional.empty());
            DataResult<T> second = f.apply(partial.get());
            if (second instanceof Error<T> e) return new Error<>(() -> message() + "; " + e.message(), e.partial);
            return new Error<>(message, second.result());
        }

        @Override
        public DataResult<R> mapError(java.util.function.UnaryOperator<String> f) {
            return new Error<>(() -> f.apply(message()), partial);
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partial.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
