/*
 * Handles a player losing control, either after a failed advancement or after a sanity collapse.
 * Each path runs only on the server. When the config allows it, a hostile copy of the player (a
 * fallen persona) is spawned that embodies a sequence and targets its owner. Then the player is
 * killed with the lost-control damage source.
 */
package net.prinovan.lotm.capabilities.acting_data;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.util.BeyonderUtil;
import net.tslat.smartbrainlib.util.BrainUtils;

public class LossOfControlHandler {

    /**
     * The player is always killed here. The config only decides whether a persona for the
     * attempted sequence appears first.
     */
    public static void triggerFromFailedAdvancement(Player player, SequenceClass attemptedSequence) {
        if (player.level().isClientSide()) return;
        if (!Configs.COMMON.lossOfControlEnabled.get()) {
            kill(player);
            return;
        }
        spawnFallenPersona(player, attemptedSequence);
        kill(player);
    }

    public static void triggerFromSanityCollapse(Player player) {
        if (player.level().isClientSide()) return;
        // When the config is off, a collapse does nothing at all, not even a death, unlike the
        // failed-advancement path.
        if (!Configs.COMMON.lossOfControlEnabled.get()) return;

        SequenceClass current = ActingUtils.getCurrentSequence(player);
        if (current == null) return;

        // The persona is spawned before the holder changes, so it embodies the sequence the player
        // held at the moment of collapse.
        spawnFallenPersona(player, current);

        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        // A sequence of 9 or higher removes the pathway entirely. Otherwise the player drops one
        // step: for example, 7 becomes 8, and the acting data for the new sequence is reset.
        if (current.getSequence() >= 9) {
            holder.removePathway();
        } else {
            holder.setSequence(current.getSequence() + 1);
            ActingUtils.resetCurrentActingData(player);
        }

        kill(player);
    }

    private static void kill(Player player) {
        BeyonderUtil.killIgnoringAttackEvents(player, BeyonderUtil.lostControlSource(player));
    }

    /**
     * The copy keeps the player's look and position. Persistent flags mark it as a fallen persona
     * that may attack its owner, and they record the owner's UUID and name.
     */
    private static void spawnFallenPersona(Player player, SequenceClass sequenceToEmbody) {
        PlayerMobEntity persona = PlayerMobEntity.playerCopy(player);
        persona.setPathway(sequenceToEmbody.getPathway());
        persona.setSequence(sequenceToEmbody.getSequence());
        persona.getPersistentData().putBoolean("isFallenPersona", true);
        persona.getPersistentData().putBoolean("canAttackOwner", true);
        persona.getPersistentData().putString("fallenPersonaOwnerUuid", player.getUUID().toString());
        persona.getPersistentData().putString("fallenPersonaOwnerName", player.getName().getString());
        persona.setCustomName(Component.literal("Fallen " + player.getName().getString()));
        persona.setPos(player.getX(), player.getY(), player.getZ());
        player.level().addFreshEntity(persona);
        // The target is set both directly and in the SmartBrainLib brain's attack-target memory,
        // so both targeting paths aim at the owner.
        persona.setTarget(player);
        BrainUtils.setMemory(persona, MemoryModuleType.ATTACK_TARGET, player);
    }
}
