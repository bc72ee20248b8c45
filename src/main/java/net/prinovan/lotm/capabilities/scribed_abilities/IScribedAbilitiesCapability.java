package net.prinovan.lotm.capabilities.scribed_abilities;

import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * Abilities a Scribe has recorded from others, each with the number of times it was recorded.
 */
public interface IScribedAbilitiesCapability {
    /** The live map, in the order the abilities were first recorded. */
    Map<Item, Integer> getScribedAbilities();

    /** Records one more copy of the ability. */
    void addAbility(Item ability);

    /** Forgets the ability with all its copies. */
    void removeAbility(Item ability);
}
