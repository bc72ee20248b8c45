package net.prinovan.lotm.attributes;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Shared modifier ids and helpers for the pathway attribute classes. Every pathway uses the same
 * id for the same attribute, so applying a new sequence or pathway replaces the old bonus instead
 * of stacking, and cleanAll removes whatever pathway bonus is present.
 */
public class BaseAttributes {
    /**
     * These ids are stored with the permanent modifiers saved on an entity. If an id is renamed,
     * cleanAll and apply can no longer find a bonus already saved under the old id.
     */
    public static final ResourceLocation healthBoostID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_health_boost");
    public static final ResourceLocation speedID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_speed_boost");
    public static final ResourceLocation attackID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_attack_boost");
    public static final ResourceLocation armorID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_armor_boost");
    public static final ResourceLocation armorToughnessID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_armor_toughness_boost");
    public static final ResourceLocation jumpID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_jump_boost");
    public static final ResourceLocation digSpeedID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_dig_speed");
    public static final ResourceLocation fireResistanceID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_fire_resistance");
    public static final ResourceLocation waterBreathingID = ResourceLocation.fromNamespaceAndPath("lotm", "pathway_water_breathing");

    /**
     * Built on first use, because the mod's own attributes only exist once they are registered.
     */
    private static List<Map.Entry<Holder<Attribute>, ResourceLocation>> pathwayModifiers() {
        // A new list is built on every call, and the order has no meaning. Any new pathway id must
        // be added here, or cleanAll leaves that bonus behind.
        return List.of(
                Map.entry(Attributes.MAX_HEALTH, healthBoostID),
                Map.entry(Attributes.MOVEMENT_SPEED, speedID),
                Map.entry(Attributes.ATTACK_DAMAGE, attackID),
                Map.entry(Attributes.ARMOR, armorID),
                Map.entry(Attributes.ARMOR_TOUGHNESS, armorToughnessID),
                Map.entry(ModAttributes.JUMP_BOOST, jumpID),
                Map.entry(ModAttributes.DIG_SPEED, digSpeedID),
                Map.entry(ModAttributes.FIRE_RESISTANCE, fireResistanceID),
                Map.entry(ModAttributes.WATER_BREATHING, waterBreathingID));
    }

    /**
     * Replaces the modifier with this id by a flat bonus of the given value. A value of 0 only
     * removes the old bonus. The name is kept for readability at the call sites; modifiers are
     * identified by their id alone.
     */
    protected static void apply(AttributeInstance attribute, ResourceLocation id, double value, String name) {
        // The old modifier is removed first, because adding one whose id is already present fails
        // instead of replacing it.
        attribute.removeModifier(id);
        // Negative values are added as they are, so a bonus can lower an attribute below its base.
        if (value != 0) {
            attribute.addPermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Removes every pathway bonus from the entity. Health is brought down to the new maximum, so
     * an entity never keeps more health than its attributes allow.
     */
    public static void cleanAll(LivingEntity entity) {
        for (Map.Entry<Holder<Attribute>, ResourceLocation> entry : pathwayModifiers()) {
            AttributeInstance instance = entity.getAttribute(entry.getKey());
            // This skips attributes the entity lacks, such as the mod's own attributes on
            // non-players.
            if (instance != null) instance.removeModifier(entry.getValue());
        }
        // Example: removing a +100 health bonus drops max health from 120 to 20, so health 80 is
        // cut to 20.
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }
}
