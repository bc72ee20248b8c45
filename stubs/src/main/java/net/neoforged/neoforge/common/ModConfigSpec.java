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
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        // Comments go into the config file; the stand-in writes none, so they are not kept.
        public Builder comment(String comment) {
            return this;
        }

        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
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

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue,
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator)));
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

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.path)) {
                throw new IllegalArgumentException("Duplicate config value " + value.path);
            }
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
            // This gives the default until set is called, where NeoForge's get throws if the
            // config has not been loaded; nothing is ever loaded in this stub.
            return set ? value : defaultSupplier.get();
        }

        /** Sets the value; a value the spec does not accept is refused. */
        public void set(T value) {
            // NeoForge's set writes the value into the loaded config without testing it against
            // the range; this stub tests it and throws, so with defineInRange(path, 5, 0, 10) a
            // set(11) fails here.
            if (!validator.test(value)) {
                throw new IllegalArgumentException("Invalid value " + value + " for config " + path);
            }
            this.value = value;
            this.set = true;
        }

        /** Nothing is written to disk by the stand-in; the value is already held. */
        public void save() {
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
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue) {
            super(path, () -> defaultValue, v -> v != null && defaultValue.getDeclaringClass().isInstance(v));
        }
    }
}
