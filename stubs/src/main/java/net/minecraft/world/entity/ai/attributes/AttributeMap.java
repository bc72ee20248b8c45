// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeMap: an entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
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
        // Every changed instance is queued here, while the game queues only attributes marked
        // client-syncable.
        dirty.add(instance);
    }

    /** The instances changed since the last call (the host has no client to send them to). */
    public Set<AttributeInstance> getAttributesToSync() {
        return dirty;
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

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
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
}
