/*
 * Holds one owner's spirit-side state: a list of stored spirits kept sorted by sequence, claimed
 * entities with display names and a hypnotized subset, a command mode, a broadcast flag, one
 * marked target and a set of passive spirit definitions. tick() heals the stored spirits on a
 * fixed interval. serializeNBT and deserializeNBT convert all of this to and from a single
 * CompoundTag, and copyFrom moves it between instances. hypnotizedClaims only ever holds UUIDs
 * that are also keys of claimedEntities, and at most one of markedEntityUUID and markedPos is set
 * through the setters.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;

public class SpiritHolderCapability implements ISpiritHolderCapability, INBTSerializable<CompoundTag> {

    private List<SpiritDataHolder> storedSpirits = new ArrayList<>();
    /**
     * Counts tick() calls since the last heal; it is saved in NBT, so progress toward the next
     * heal survives a save and reload.
     */
    private int tickCounter = 0;

    /** Claimed (owned) entities: UUID → custom name. Includes both alive and hypnotized. */
    private final Map<UUID, String> claimedEntities = new LinkedHashMap<>();
    /** Subset of claimedEntities that are hypnotized. */
    private final Set<UUID> hypnotizedClaims = new LinkedHashSet<>();

    private CommandType commandMode = CommandType.FOLLOW;
    private boolean broadcastMode = false;
    /**
     * The marked target is either an entity or a block position; each setter clears the other
     * field.
     */
    private UUID markedEntityUUID = null;
    private BlockPos markedPos = null;

    /**
     * Returns the live list, not a copy, so callers that add to it directly skip the sort that
     * addSpirit performs.
     */
    @Override public List<SpiritDataHolder> getStoredSpirits() { return storedSpirits; }

    @Override
    public void addSpirit(SpiritDataHolder spirit) {
        storedSpirits.add(spirit);
        // List.sort is stable, so spirits with equal sequence keep their insertion order; adding a
        // sequence-3 spirit to [2, 5] gives [2, 3, 5].
        storedSpirits.sort(Comparator.comparingInt(SpiritDataHolder::getSequence));
    }

    @Override
    public void removeSpirit(SpiritDataHolder spirit) {
        // Matches by isSameSpirit rather than by reference, and removes every entry that matches,
        // not just the first.
        storedSpirits.removeIf(s -> s.isSameSpirit(spirit));
    }

    // ── Claimed entities ──────────────────────────────────────────────────
    @Override public Map<UUID, String> getClaimedEntities() { return claimedEntities; }

    @Override
    public void addClaimed(UUID uuid, String displayName) {
        // Re-claiming a known UUID replaces its name, and LinkedHashMap keeps its original
        // iteration position.
        claimedEntities.put(uuid, displayName);
        // Claiming normally implies removal from hypnotized set
        hypnotizedClaims.remove(uuid);
    }

    @Override
    public void removeClaimed(UUID uuid) {
        claimedEntities.remove(uuid);
        hypnotizedClaims.remove(uuid);
    }

    // ── Hypnotized claims ─────────────────────────────────────────────────
    @Override public Set<UUID> getHypnotizedClaims() { return hypnotizedClaims; }

    @Override
    public void markHypnotized(UUID uuid) {
        // Unclaimed UUIDs are ignored, which keeps the hypnotized set a subset of the claimed map.
        if (claimedEntities.containsKey(uuid)) hypnotizedClaims.add(uuid);
    }

    @Override
    public boolean hasClaimed(UUID uuid) {
        return claimedEntities.containsKey(uuid);
    }

    // ── Command mode ──────────────────────────────────────────────────────
    @Override public CommandType getCommandMode() { return commandMode; }
    @Override public void setCommandMode(CommandType mode) { commandMode = mode; }
    @Override
    public void cycleCommandMode() {
        // Steps through the modes in a fixed loop, e.g. MOVE_TO goes to CLEAR_COMMANDS and
        // ALL_MODE wraps back to FOLLOW; the switch has no default, so a new CommandType constant
        // must be added here or this will not compile.
        commandMode = switch (commandMode) {
            case FOLLOW -> CommandType.ATTACK_CERTAIN;
            case ATTACK_CERTAIN -> CommandType.ATTACK_AUTO;
            case ATTACK_AUTO -> CommandType.MOVE_TO;
            case MOVE_TO -> CommandType.CLEAR_COMMANDS;
            case CLEAR_COMMANDS -> CommandType.ALL_MODE;
            case ALL_MODE -> CommandType.FOLLOW;
        };
    }

    // ── Broadcast mode and marked target ──────────────────────────────────
    @Override public boolean isBroadcastMode() { return broadcastMode; }
    @Override public void setBroadcastMode(boolean v) { broadcastMode = v; }
    @Override public void toggleBroadcastMode() { broadcastMode = !broadcastMode; }

    @Override public UUID getMarkedEntityUUID() { return markedEntityUUID; }
    @Override public void setMarkedEntityUUID(UUID uuid) {
        markedEntityUUID = uuid;
        markedPos = null;
    }

    @Override public BlockPos getMarkedPos() { return markedPos; }
    @Override public void setMarkedPos(BlockPos pos) {
        markedPos = pos;
        markedEntityUUID = null;
    }

    /**
     * Not final because copyFrom swaps in a new set; a definition is present at most once.
     */
    private HashSet<LOTMSpiritDefinition> passives = new HashSet<>();

    @Override public HashSet<LOTMSpiritDefinition> getPassives() { return passives; }
    @Override public void addPassive(LOTMSpiritDefinition spirit) { passives.add(spirit); }
    @Override public void removePassive(LOTMSpiritDefinition spirit) { passives.remove(spirit); }
    @Override public void clearPassives() { passives.clear(); }

    @Override
    public void tick() {
        tickCounter++;
        // Heals every 40 calls: the call that raises the counter from 39 to 40 resets it to 0 and
        // gives each stored spirit 1.0 health.
        if (tickCounter >= 40) {
            tickCounter = 0;
            for (SpiritDataHolder spirit : storedSpirits) {
                spirit.heal(1.0f);
            }
        }
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        ListTag spiritList = new ListTag();
        for (SpiritDataHolder spirit : storedSpirits) spiritList.add(spirit.serialize());
        tag.put("StoredSpirits", spiritList);
        tag.putInt("TickCounter", tickCounter);

        ListTag claimedList = new ListTag();
        for (Map.Entry<UUID, String> e : claimedEntities.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("UUID", e.getKey());
            c.putString("Name", e.getValue());
            claimedList.add(c);
        }
        tag.put("ClaimedEntities", claimedList);

        ListTag hypList = new ListTag();
        // Each UUID is written as an int-array tag, which is why deserializeNBT reads this list
        // with TAG_INT_ARRAY.
        for (UUID uuid : hypnotizedClaims) hypList.add(NbtUtils.createUUID(uuid));
        tag.put("HypnotizedClaims", hypList);

        tag.putString("CommandMode", commandMode.name());
        tag.putBoolean("BroadcastMode", broadcastMode);
        // Both marked fields are written only when set, so an empty target adds no keys.
        if (markedEntityUUID != null) tag.putUUID("MarkedEntityUUID", markedEntityUUID);
        if (markedPos != null) {
            tag.putInt("MarkedPosX", markedPos.getX());
            tag.putInt("MarkedPosY", markedPos.getY());
            tag.putInt("MarkedPosZ", markedPos.getZ());
        }

        ListTag passivesList = new ListTag();
        for (LOTMSpiritDefinition passive : passives) {
            CompoundTag pTag = new CompoundTag();
            pTag.putString("DefinitionId", passive.getId());
            passivesList.add(pTag);
        }
        tag.put("Passives", passivesList);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        storedSpirits = new ArrayList<>();
        // Type 9 checks that the key holds a list tag, and 10 reads its entries as compound tags;
        // a missing or mistyped key leaves the list empty.
        if (tag.contains("StoredSpirits", 9)) {
            ListTag spiritList = tag.getList("StoredSpirits", 10);
            for (int i = 0; i < spiritList.size(); i++) {
                // Entries are appended in saved order without re-sorting; since serializeNBT
                // writes the sorted list, that order already holds.
                storedSpirits.add(SpiritDataHolder.deserialize(spiritList.getCompound(i)));
            }
        }
        tickCounter = tag.getInt("TickCounter");

        claimedEntities.clear();
        if (tag.contains("ClaimedEntities", 9)) {
            ListTag claimedList = tag.getList("ClaimedEntities", 10);
            for (int i = 0; i < claimedList.size(); i++) {
                CompoundTag c = claimedList.getCompound(i);
                claimedEntities.put(c.getUUID("UUID"), c.getString("Name"));
            }
        }

        hypnotizedClaims.clear();
        if (tag.contains("HypnotizedClaims", 9)) {
            // Must run after claimedEntities is rebuilt, because the membership check below keeps
            // only UUIDs that are still claimed.
            ListTag hypList = tag.getList("HypnotizedClaims", Tag.TAG_INT_ARRAY);
            for (int i = 0; i < hypList.size(); i++) {
                UUID uuid = NbtUtils.loadUUID(hypList.get(i));
                if (claimedEntities.containsKey(uuid)) hypnotizedClaims.add(uuid);
            }
        }

        // A missing key reads as an empty string, and valueOf then throws, so absent or unknown
        // names fall back to FOLLOW.
        try { commandMode = CommandType.valueOf(tag.getString("CommandMode")); }
        catch (IllegalArgumentException ignored) { commandMode = CommandType.FOLLOW; }
        broadcastMode = tag.getBoolean("BroadcastMode");
        if (tag.hasUUID("MarkedEntityUUID")) markedEntityUUID = tag.getUUID("MarkedEntityUUID");
        // Only the X key is tested; if the position was saved, all three coordinates were written
        // together.
        if (tag.contains("MarkedPosX"))
            markedPos = new BlockPos(tag.getInt("MarkedPosX"), tag.getInt("MarkedPosY"), tag.getInt("MarkedPosZ"));

        passives.clear();
        if (tag.contains("Passives", 9)) {
            ListTag passivesList = tag.getList("Passives", 10);
            for (int i = 0; i < passivesList.size(); i++) {
                CompoundTag pTag = passivesList.getCompound(i);
                // Passives are saved by definition id only and resolved back through
                // SpiritDefinitionInit.
                passives.add(SpiritDefinitionInit.getById(pTag.getString("DefinitionId")));
            }
        }
    }

    public void copyFrom(SpiritHolderCapability other) {
        // A new list is built, but it holds the same SpiritDataHolder objects as other.
        this.storedSpirits = new ArrayList<>(other.storedSpirits);
        this.claimedEntities.clear();
        this.claimedEntities.putAll(other.claimedEntities);
        this.hypnotizedClaims.clear();
        this.hypnotizedClaims.addAll(other.hypnotizedClaims);
        this.commandMode = other.commandMode;
        this.broadcastMode = other.broadcastMode;
        this.markedEntityUUID = other.markedEntityUUID;
        this.markedPos = other.markedPos;
        // Clone passives so both capabilities do not share the same HashSet instance
        this.passives = new java.util.HashSet<>(other.passives);
    }
}
