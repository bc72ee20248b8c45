// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    // Keyed by the attribute itself, so a registry holder and a deferred holder of one attribute meet.
    private final Map<Attribute, Entry> entries;

    AttributeSupplier(Map<Attribute, Entry> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    record Entry(Holder<Attribute> holder, double baseValue) {
    }

    private Entry entry(Holder<Attribute> attribute) {
        Entry entry = entries.get(attribute.value());
        if (entry == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return entry;
    }

    public double getValue(Holder<Attribute> attribute) {
        return entry(attribute).baseValue();
    }

    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        Entry entry = entries.get(attribute.value());
        if (entry == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(entry.holder(), onDirty);
        instance.setBaseValue(entry.baseValue());
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return entries.containsKey(attribute.value());
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Attribute, Entry> entries = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier supplier) {
            entries.putAll(supplier.entries);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            entries.put(attribute.value(), new Entry(attribute, baseValue));
            return this;
        }

        /**
         * Building here freezes nothing, so the builder stays open to more add calls. In the game,
         * build marks the builder frozen, and a later add that sets a base value then throws
         * UnsupportedOperationException.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(entries);
        }
    }
}
