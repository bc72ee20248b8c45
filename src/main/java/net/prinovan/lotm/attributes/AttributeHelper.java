package net.prinovan.lotm.attributes;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Reads the mod's own attributes from an entity. An entity without the attribute reads as 0.
 */
public class AttributeHelper {

    /**
     * 1.0 when the entity breathes under water through its pathway, 0 otherwise.
     */
    public static double getWaterBreathing(LivingEntity entity) {
        return getValue(entity, ModAttributes.WATER_BREATHING);
    }

    /**
     * getAttribute returns null for an entity that never had the attribute added. Of the mod's
     * attributes, only players get them.
     */
    private static double getValue(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }
}
