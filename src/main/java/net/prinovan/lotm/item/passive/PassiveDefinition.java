package net.prinovan.lotm.item.passive;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * An item that can be toggled on in the passive inventory. While sustained it drains spirituality,
 * raises its stats and is applied.
 */
public interface PassiveDefinition {

    /** The passive's id, the one the passive inventory stores. */
    ResourceLocation id();

    /** The item that stands for this passive. */
    Item item();

    /** Spirituality spent each second while sustained. */
    double baseDrainPerSecond();

    /** How much this passive raises the stat while sustained. */
    double statBonus(PassiveStat stat);

    /** Applies the passive's own effect while sustained. */
    void apply(PassiveContext ctx);
}
