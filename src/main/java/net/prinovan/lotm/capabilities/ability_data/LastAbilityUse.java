/*
 * Immutable record of one ability use, as stored and reported.
 */
package net.prinovan.lotm.capabilities.ability_data;

import net.minecraft.world.item.Item;

public record LastAbilityUse(
    Item ability,
    int sequence,
    boolean success,
    AbilitySource source,
    long gameTime
) {}
