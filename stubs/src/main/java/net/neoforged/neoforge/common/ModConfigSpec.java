// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: a config built from paths with defaults and ranges; each value keeps its default until set (held in memory, no file).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** The values by dotted path. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Puts every value back to its default. */
    public void resetToDefaults() {
        for (ConfigValue<?> value : values.values()) value.reset();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            pendingComment = String.join("\n", comment);
            return this;
        }

        public Builder translation(String translationKey) {
            return this;
        }

        public Builder worldRestart() {
            return this;
        }

        public Builder gameRestart() {
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            takeComment(String.join(".", currentPath));
            return this;
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            takeComment(String.join(".", currentPath));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, validator));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, validator));
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return define(String.join(".", path), defaultValue);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        @SuppressWarnings("unchecked")
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            List<V> accepted = Arrays.asList(acceptableValues);
            EnumValue<V> value = new EnumValue<>(fullPath(path), defaultValue);
            value.acceptable = accepted;
            return add(value);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue,
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for " + currentPath);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private String fullPath(String path) {
            List<String> all = new ArrayList<>(currentPath);
            all.addAll(Arrays.asList(path.split("\\.")));
            return String.join(".", all);
        }

        private void takeComment(String path) {
            if (pendingComment != null) {
                comments.put(path, pendingComment);
                pendingComment = null;
            }
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.path)) {
                throw new IllegalArgumentException("Duplicate config value " + value.path);
            }
            takeComment(value.path);
            values.put(value.path, value);
            return value;
        }
    }

    /** One config value: its path, default, and current value (the default until set). */
    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private T value;
        private boolean set;

        ConfigValue(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return Arrays.asList(path.split("\\."));
        }

        @Override
        public T get() {
            return set ? value : defaultSupplier.get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Sets the value; a value the spec does not accept is refused. */
        public void set(T value) {
            if (!validator.test(value)) {
                throw new IllegalArgumentException("Invalid value " + value + " for config " + path);
            }
            this.value = value;
            this.set = true;
        }

        /** Nothing is written to disk by the stand-in; the value is already held. */
        public void save() {
        }

        public void clearCache() {
        }

        void reset() {
            this.value = null;
            this.set = false;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, boolean defaultValue) {
            super(path, () -> defaultValue, v -> v instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return getAsBoolean();
        }

        public boolean isFalse() {
            return !getAsBoolean();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(String path, long defaultValue, long min, long max) {
            super(path, () -> defaultValue, v -> v instanceof Long l && l >= min && l <= max);
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, v -> v instanceof Double d && d >= min && d <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        public double getAsDouble() {
            return get();
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private List<T> acceptable;

        EnumValue(String path, T defaultValue) {
            super(path, () -> defaultValue, v -> v != null && defaultValue.getDeclaringClass().isInstance(v));
        }

        @Override
        public void set(T value) {
            if (acceptable != null && !acceptable.contains(value)) {
                throw new IllegalArgumentException("Value " + value + " is not accepted for config " + getPath());
            }
            super.set(value);
        }
    }
}
