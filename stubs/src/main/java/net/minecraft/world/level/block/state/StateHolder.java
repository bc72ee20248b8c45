// Stand-in for the host's net.minecraft.world.level.block.state.StateHolder: an owner plus one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    // Filled by StateDefinition: for each property and value, the state that differs only there.
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = new HashMap<>();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (current.equals(value)) return self();
        Map<Comparable<?>, S> byValue = neighbours.get(property);
        S s = byValue == null ? null : byValue.get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return s;
    }

    void setNeighbours(Map<Property<?>, Map<Comparable<?>, S>> neighbours) {
        this.neighbours = neighbours;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(nameOf(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property p, Comparable v) {
        return p.getName(v);
    }
}
