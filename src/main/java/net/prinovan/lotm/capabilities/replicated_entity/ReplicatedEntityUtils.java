package net.prinovan.lotm.capabilities.replicated_entity;

import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.Replicating.ReplicatedEntityDataHolder;

/**
 * Builds the copies a player replicates from its recorded entities.
 */
public class ReplicatedEntityUtils {

    /**
     * A player mob standing for the recorded player: its name, pathway and sequence, with the
     * pathway's modifiers, made as a copy owned by the replicating player. It is not yet added to
     * the level.
     */
    public static PlayerMobEntity getEntity(Player player, ReplicatedEntityDataHolder holder) {
        PlayerMobEntity entity = new PlayerMobEntity(EntityInit.PLAYER_MOB_ENTITY.get(), player.level());
        BeyonderClass pathway = holder.getPathway();
        int sequence = holder.getSequence();
        entity.setUsername(holder.getEntityName());
        entity.setPathway(pathway);
        entity.setSequence(sequence);
        // A recorded entity without a pathway gets no modifiers but still takes its name and
        // sequence.
        if (pathway != null) {
            pathway.applyAllModifiers(entity, sequence);
        }
        // The clone flag and creator make the mob a copy belonging to the replicating player.
        entity.setIsClone(true);
        entity.setCreator(player.getUUID());
        // Persistent data is saved with the entity, so these flags still mark it as a loot-free
        // copy after a reload.
        entity.getPersistentData().putBoolean("lotmIsCopy", true);
        entity.getPersistentData().putBoolean("lotmDontDropLoot", true);
        return entity;
    }
}
