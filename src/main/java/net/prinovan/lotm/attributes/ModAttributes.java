package net.prinovan.lotm.attributes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's own attributes, registered under the "lotm" namespace and added to players. Each
 * holder is the attribute's Holder, which is what getAttribute takes. Pathway code raises them with
 * modifiers; all start at 0.
 */
public class ModAttributes {
    /**
     * The namespace matches LOTM.MOD_ID but is written out here.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "lotm");

    /** Levels of fire resistance a pathway grants (Warrior gives up to 3). */
    public static final DeferredHolder<Attribute, Attribute> FIRE_RESISTANCE = ATTRIBUTES.register("fire_resistance",
            () -> new RangedAttribute("attribute.name.lotm.fire_resistance", 0.0D, 0.0D, 1024.0D).setSyncable(true));

    /** Extra jump strength. */
    public static final DeferredHolder<Attribute, Attribute> JUMP_BOOST = ATTRIBUTES.register("jump_boost",
            () -> new RangedAttribute("attribute.name.lotm.jump_boost", 0.0D, 0.0D, 1024.0D).setSyncable(true));

    /** Extra block breaking speed. */
    public static final DeferredHolder<Attribute, Attribute> DIG_SPEED = ATTRIBUTES.register("dig_speed",
            () -> new RangedAttribute("attribute.name.lotm.dig_speed", 0.0D, 0.0D, 1024.0D).setSyncable(true));

    /** 1 when a pathway lets the entity breathe under water (read by AttributeHelper). */
    public static final DeferredHolder<Attribute, Attribute> WATER_BREATHING = ATTRIBUTES.register("water_breathing",
            () -> new RangedAttribute("attribute.name.lotm.water_breathing", 0.0D, 0.0D, 1.0D).setSyncable(true));

    /**
     * Gives players the three attributes, so getAttribute finds them on a player. Other entities
     * do not have them and the pathway code skips them.
     */
    public static void addToPlayers(EntityAttributeModificationEvent event) {
        // Without this, getAttribute returns null on players for these attributes, and the pathway
        // code silently skips their bonuses.
        event.add(EntityType.PLAYER, FIRE_RESISTANCE);
        event.add(EntityType.PLAYER, JUMP_BOOST);
        event.add(EntityType.PLAYER, DIG_SPEED);
        // Its range ends at 1, so 1 is the highest value water breathing can reach.
        event.add(EntityType.PLAYER, WATER_BREATHING);
    }

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // Entries are created only when the registry event fires, so the holders cannot be
        // resolved before then.
        ATTRIBUTES.register(eventBus);
        // EntityAttributeModificationEvent fires on the mod bus, which is why this is registered
        // here.
        eventBus.addListener(ModAttributes::addToPlayers);
    }
}
