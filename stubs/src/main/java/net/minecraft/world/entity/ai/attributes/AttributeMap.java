// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeMap: an entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import com.google.common.collect.Multimap;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new LinkedHashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    private void onDirty(AttributeInstance instance) {
        dirty.add(instance);
    }

    /** The instances changed since the last call (the host has no client to send them to). */
    public Set<AttributeInstance> getAttributesToSync() {
        return dirty;
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    /** Only the attributes of the type's supplier exist; anything else gives null, as in the game. */
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute.value());
        if (instance == null) {
            instance = supplier.createInstance(this::onDirty, attribute);
            if (instance != null) {
                instances.put(attribute.value(), instance);
            }
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value()) || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = instances.get(attribute.value());
        return instance != null && instance.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public double getModifierValue(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = getInstance(attribute);
        AttributeModifier m = instance == null ? null : instance.getModifier(id);
        if (m == null) {
            throw new IllegalArgumentException("No modifier " + id + " on " + attribute.value().getDescriptionId());
        }
        return m.amount();
    }

    public void addTransientAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.id());
                instance.addTransientModifier(modifier);
            }
        });
    }

    public void removeAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = instances.get(attribute.value());
            if (instance != null) {
                instance.removeModifier(modifier.id());
            }
        });
    }

    /** Copies every instance (base value and permanent modifiers) of another map. */
    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance from : other.instances.values()) {
            AttributeInstance to = getInstance(from.getAttribute());
            if (to != null) {
                to.replaceFrom(from);
            }
        }
    }

    public void assignBaseValues(AttributeMap other) {
        for (AttributeInstance from : other.instances.values()) {
            AttributeInstance to = getInstance(from.getAttribute());
            if (to != null) {
                to.setBaseValue(from.getBaseValue());
            }
        }
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            list.add(instance.save());
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) {
                continue;
            }
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance instance = getInstance(holder);
                if (instance != null) {
                    instance.removeModifiers();
                    instance.load(tag);
                }
            });
        }
    }

    public Collection<AttributeInstance> getInstances() {
        return new ArrayList<>(instances.values());
    }
}
