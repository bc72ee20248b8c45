/*
 * Declares a capability contract that stores GrazedSoulHolder entries, removes or checks them by
 * UUID, counts them, and queries abilities represented as Item instances.
 */
package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.Item;

public interface IGrazedAbilitiesCapability {

    List<GrazedSoulHolder> getGrazedSouls();

    boolean addSoul(GrazedSoulHolder soul);

    void removeSoul(UUID soulUUID);

    boolean hasSoul(UUID soulUUID);

    int getSoulCount();

    boolean hasAbility(Item ability);

    List<Item> getAllAbilities();
}
