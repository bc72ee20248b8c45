// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent: mod-bus event in which mods give each of their living entity types its attributes; the host reads the filled map.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    /** The host passes the map it will use as the types' default attributes. */
    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) {
        this.map = map;
    }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier supplier) {
        if (map.putIfAbsent(entity, supplier) != null) {
            throw new IllegalStateException("Duplicate attribute registration for entity type " + entity);
        }
    }
}
