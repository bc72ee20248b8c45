/*
 * Holds who owns a manipulated entity, whether that owner has hypnotized it, and a deque of
 * commands it should carry out, and saves all three to NBT. A player tick handler ticks the spirit
 * holder and then this capability. For a player body the tick applies or releases control through
 * PlayerControlUtil. For a mob it drops the claim when the owner is gone and otherwise runs only
 * the command at the front of the deque. addActiveCommand routes every command through
 * removeActiveCommand, which keeps ATTACK_CERTAIN and MOVE_TO exclusive and lets a new FOLLOW or
 * ATTACK_AUTO replace any queued one.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data;

import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandFactory;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.ICommand;
import net.prinovan.lotm.capabilities.spirit_data.ISpiritHolderCapability;
import net.prinovan.lotm.capabilities.spirit_data.SpiritHolderProvider;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

public class ManipulatedEntityCapability implements IManipulatedEntityCapability, INBTSerializable<CompoundTag> {
    private UUID owner;
    /** Set by Hypnosis on top of the claim; it lasts only while the same owner holds the entity. */
    private boolean hypnotized;
    /**
     * The front of the deque is the command being run; tick polls it off once finished, so the
     * next one starts on a later tick.
     */
    private final Deque<ICommand> activeCommands = new LinkedList<>();

    @Override
    public Deque<ICommand> getActiveCommands() {
        return activeCommands;
    }

    @Override
    public void addActiveCommand(ICommand command) {
        // removeActiveCommand does the real placement for ATTACK_CERTAIN, MOVE_TO, FOLLOW and
        // ATTACK_AUTO, so only other types are added to the front here.
        removeActiveCommand(command);
        CommandType type = command.getType();
        if (type == CommandType.ATTACK_CERTAIN || type == CommandType.MOVE_TO
                || type == CommandType.FOLLOW || type == CommandType.ATTACK_AUTO) {
            return;
        }
        // Other types go to the front, so the newest one runs before older queued commands;
        // removeActiveCommand has just removed one earlier equal entry, so a repeated command is
        // not listed twice.
        activeCommands.addFirst(command);
    }

    /**
     * Copies the owner, the hypnosis flag and the command references; the ICommand objects
     * themselves end up shared with other, not cloned.
     */
    public void copyFrom(ManipulatedEntityCapability other) {
        this.owner = other.owner;
        this.hypnotized = other.hypnotized;
        this.activeCommands.clear();
        this.activeCommands.addAll(other.activeCommands);
    }


    /*• ATTACK_CERTAIN and MOVE_TO — force-clear every existing command so
    the new one is the only thing running •*/
    @Override
    public void removeActiveCommand(ICommand command) {
        CommandType newType = command.getType();
        if (newType == CommandType.ATTACK_CERTAIN || newType == CommandType.MOVE_TO) {
            activeCommands.clear();
            activeCommands.addFirst(command);
            return;
        }
        // FOLLOW and ATTACK_AUTO are dropped while an exclusive command is queued; otherwise they
        // replace each other, e.g. [FOLLOW, X] plus a new ATTACK_AUTO becomes [ATTACK_AUTO, X].
        if (newType == CommandType.FOLLOW || newType == CommandType.ATTACK_AUTO) {
            if (hasExclusiveCommand()) return;
            activeCommands.removeIf(cmd -> cmd.getType() == CommandType.FOLLOW || cmd.getType() == CommandType.ATTACK_AUTO);
            activeCommands.addFirst(command);
            return;
        }
        // For any other type, removes the first entry equal to command and does nothing if none is
        // found.
        activeCommands.remove(command);
    }

    /**
     * True if any queued command is ATTACK_CERTAIN or MOVE_TO, wherever it sits in the deque, not
     * only at the front.
     */
    private boolean hasExclusiveCommand() {
        for (ICommand cmd : activeCommands) {
            CommandType type = cmd.getType();
            if (type == CommandType.ATTACK_CERTAIN || type == CommandType.MOVE_TO) return true;
        }
        return false;
    }

    @Override
    public void clearAllActiveCommands() {
        activeCommands.clear();
    }

    @Override
    public void tick(Entity manipulated) {
        // Player-body branch: control is applied or released in tickControlledPlayer.
        if (manipulated instanceof Player) {
            // A player that is not a ServerPlayer returns without any work, so only the server
            // copy drives control.
            if (manipulated instanceof ServerPlayer controlledPlayer) {
                tickControlledPlayer(controlledPlayer);
            }
            return;
        }

        // Mob branch: unregister the mob when its owner is missing or dead.
        if (owner != null) {
            // The owner is looked up only in the mob's own level, so an owner in another dimension
            // or not loaded there counts as missing and ends the claim.
            LivingEntity ownerEntity = getOwnerEntity(manipulated.level());
            if (ownerEntity == null || !ownerEntity.isAlive()) {
                ManipulationCache.unregister(manipulated, owner);
                clear();
                return;
            }
        }

        // Only the front command ticks per call; ownerEntity is null here when there is no owner,
        // and the command receives it as is.
        if (!activeCommands.isEmpty()) {
            LivingEntity ownerEntity = getOwnerEntity(manipulated.level());
            ICommand command = activeCommands.peekFirst();
            if (command != null) {
                command.tick(manipulated, ownerEntity);
                // Popping a finished command lets the next queued one run on the following tick.
                if (command.isFinished()) {
                    activeCommands.pollFirst();
                }
            }
        }
    }

    /**
     * The owner is found through the server's whole player list, so unlike mobs the controller may
     * be in another level; control holds only while that owner is online, alive and not the
     * controlled player itself.
     */
    private void tickControlledPlayer(ServerPlayer controlled) {
        if (owner == null) {
            PlayerControlUtil.releaseIfControlled(controlled);
            return;
        }
        MinecraftServer server = controlled.getServer();
        ServerPlayer ownerPlayer = server == null ? null : server.getPlayerList().getPlayer(owner);
        if (ownerPlayer != null && ownerPlayer.isAlive() && ownerPlayer != controlled) {
            PlayerControlUtil.applyControl(controlled, ownerPlayer);
            CorruptionAndLuckHandler.setCantUseAbility(controlled, controlled.getPersistentData(), 0);
        } else {
            CorruptionAndLuckHandler.setCantUseAbility(controlled, controlled.getPersistentData(), 0);
            PlayerControlUtil.releaseIfControlled(controlled);
        }
    }

    /**
     * Returns null on a non-server level, with no owner, or when the owner entity is not loaded in
     * this level or is not living.
     */
    private LivingEntity getOwnerEntity(Level level) {
        if (owner == null || !(level instanceof ServerLevel serverLevel)) return null;
        Entity e = serverLevel.getEntity(owner);
        return e instanceof LivingEntity living ? living : null;
    }


    /**
     * The spirit-holder tick runs first, then this capability's tick with the player as the
     * manipulated entity; each step is skipped if that capability is absent.
     */
    public static void commandAndSpiritTick(PlayerTickEvent.Post event) {
        net.minecraft.world.entity.player.Player entity = event.getEntity();
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(entity).ifPresent(ISpiritHolderCapability::tick);
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(entity).ifPresent(capability -> {
            capability.tick(entity);
        });
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public void setOwner(UUID owner) {
        // A new owner, or none, ends the hypnosis the previous owner held.
        if (!java.util.Objects.equals(this.owner, owner)) {
            this.hypnotized = false;
        }
        this.owner = owner;
    }

    @Override
    public boolean isHypnotized() {
        // Reports false whenever there is no owner, even if the stored flag is still true, e.g.
        // after loading a tag with no owner.
        return hypnotized && owner != null;
    }

    @Override
    public void setHypnotized(boolean hypnotized) {
        // Sets the flag without checking the owner; isHypnotized still needs an owner to report
        // true.
        this.hypnotized = hypnotized;
    }

    @Override
    public CompoundTag serializeNBT() {
        // Commands are written front to back with their enum name and their own save data; the
        // owner key is left out when owner is null.
        CompoundTag tag = new CompoundTag();
        if (owner != null) {
            tag.putUUID("owner", owner);
        }
        ListTag commandsList = new ListTag();
        for (ICommand cmd : activeCommands) {
            CompoundTag cmdTag = new CompoundTag();
            cmdTag.putString("type", cmd.getType().name());
            cmdTag.put("data", cmd.save());
            commandsList.add(cmdTag);
        }
        tag.put("activeCommands", commandsList);
        tag.putBoolean("hypnotized", hypnotized);
        return tag;
    }

    /**
     * Resets the owner and commands but keeps the hypnotized field; isHypnotized still reports
     * false because owner becomes null.
     */
    private void clear() {
        this.activeCommands.clear();
        this.owner = null;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        activeCommands.clear();
        // NBT type 9 is a list and 10 a compound, matching the list of command compounds that
        // serializeNBT writes.
        if (tag.contains("activeCommands", 9)) {
            ListTag commandsList = tag.getList("activeCommands", 10);
            for (int i = 0; i < commandsList.size(); i++) {
                CompoundTag cmdTag = commandsList.getCompound(i);
                // valueOf needs the saved name to match a CommandType constant exactly; each entry
                // gets a fresh command from CommandFactory, filled by load and appended so the
                // saved order is kept.
                CommandType type = CommandType.valueOf(cmdTag.getString("type"));
                ICommand cmd = CommandFactory.create(type);
                cmd.load(cmdTag.getCompound("data"));
                activeCommands.addLast(cmd);
            }
        }
        this.hypnotized = tag.getBoolean("hypnotized");
        // A missing owner key leaves the current owner unchanged rather than setting it to null.
        if (tag.hasUUID("owner")) {
            this.owner = tag.getUUID("owner");
        }
    }
}
