/*
 * Declares the per-player spirit holder state: stored spirits, claimed entities keyed by UUID with
 * a name, the subset of claims marked hypnotized, a command mode with a broadcast flag, a marked
 * entity and block position, and a set of passive spirit definitions, plus a tick hook.
 * HypnosisMenuOpener reads getClaimedEntities to fill the hypnosis menu.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;

public interface ISpiritHolderCapability {
    List<SpiritDataHolder> getStoredSpirits();

    void addSpirit(SpiritDataHolder spirit);

    void removeSpirit(SpiritDataHolder spirit);

    Map<UUID, String> getClaimedEntities();

    void addClaimed(UUID uuid, String name);

    void removeClaimed(UUID uuid);

    boolean hasClaimed(UUID uuid);

    Set<UUID> getHypnotizedClaims();

    void markHypnotized(UUID uuid);

    CommandType getCommandMode();

    void setCommandMode(CommandType mode);

    void cycleCommandMode();

    boolean isBroadcastMode();

    void setBroadcastMode(boolean broadcast);

    void toggleBroadcastMode();

    UUID getMarkedEntityUUID();

    void setMarkedEntityUUID(UUID uuid);

    BlockPos getMarkedPos();

    void setMarkedPos(BlockPos pos);

    HashSet<LOTMSpiritDefinition> getPassives();

    void addPassive(LOTMSpiritDefinition passive);

    void removePassive(LOTMSpiritDefinition passive);

    void clearPassives();

    void tick();
}
