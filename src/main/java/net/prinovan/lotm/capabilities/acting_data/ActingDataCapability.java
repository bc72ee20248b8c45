/*
 * Holds per-sequence acting progress for an entity, keyed by sequence ID string. It keeps two
 * integer maps, digestion points and immersion percentage, and two maps of unlocked description ID
 * sets. Getters hand out the live maps, so callers may change them directly. serializeNBT and
 * deserializeNBT turn the four maps into four NBT lists of compound entries and back again.
 * copyFrom builds independent copies of another instance's maps.
 */
package net.prinovan.lotm.capabilities.acting_data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public class ActingDataCapability implements IActingDataCapability, INBTSerializable<CompoundTag> {
    /**
     * Only values are stored here; nothing in this class caps them or checks their range.
     */
    private HashMap<String, Integer> digestionPoints = new HashMap<>();
    private HashMap<String, Integer> immersionPercentage = new HashMap<>();
    private HashMap<String, HashSet<Integer>> unlockedDigestionDescription = new HashMap<>();
    private HashMap<String, HashSet<Integer>> unlockedImmersionDescription = new HashMap<>();

    @Override
    public HashMap<String, Integer> digestionPoints() {
        // Returns the map itself, not a copy, so writes by the caller change this capability.
        return digestionPoints;
    }

    @Override
    public HashMap<String, Integer> immersionPercentage() {
        return immersionPercentage;
    }

    @Override
    public HashMap<String, HashSet<Integer>> unlockedDigestionDescription() {
        return unlockedDigestionDescription;
    }

    @Override
    public HashMap<String, HashSet<Integer>> unlockedImmersionDescription() {
        return unlockedImmersionDescription;
    }

    @Override
    public void setDigestionPoints(String sequence, int points) {
        digestionPoints.put(sequence, points);
    }

    @Override
    public void setImmersionPercentage(String sequence, int percentage) {
        immersionPercentage.put(sequence, percentage);
    }

    @Override
    public void setUnlockedDigestionDescription(String sequence, HashSet<Integer> ids) {
        // Stores the caller's set itself, so later changes to that set show up here.
        unlockedDigestionDescription.put(sequence, ids);
    }

    @Override
    public void setUnlockedImmersionDescription(String sequence, HashSet<Integer> ids) {
        unlockedImmersionDescription.put(sequence, ids);
    }

    @Override
    public CompoundTag serializeNBT() {
        // Each map becomes its own list. For example, digestion {"x"=40} is written as
        // digestionPercentages: [{SequenceID:"x", Percentage:40}].
        CompoundTag tag = new CompoundTag();

        ListTag digestionPercentages = new ListTag();
        for (Map.Entry<String, Integer> entry : this.digestionPoints.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("SequenceID", entry.getKey());
            // Digestion points are written under "Percentage", the same entry key the immersion
            // list uses. deserializeNBT reads the same key back.
            entryTag.putInt("Percentage", entry.getValue());
            digestionPercentages.add(entryTag);
        }
        tag.put("digestionPercentages", digestionPercentages);

        ListTag immersionPercentages = new ListTag();
        for (Map.Entry<String, Integer> entry : this.immersionPercentage.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("SequenceID", entry.getKey());
            entryTag.putInt("Percentage", entry.getValue());
            immersionPercentages.add(entryTag);
        }
        tag.put("immersionPercentages", immersionPercentages);

        ListTag unlockedDigestionDescriptions = new ListTag();
        for (Map.Entry<String, HashSet<Integer>> entry : this.unlockedDigestionDescription.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("SequenceID", entry.getKey());
            // A set becomes an int array. The element order follows HashSet iteration and carries
            // no meaning.
            int[] ids = entry.getValue().stream().mapToInt(Integer::intValue).toArray();
            entryTag.putIntArray("ActingIDs", ids);
            unlockedDigestionDescriptions.add(entryTag);
        }
        tag.put("unlockedDigestionDescriptions", unlockedDigestionDescriptions);

        ListTag unlockedImmersionDescriptions = new ListTag();
        for (Map.Entry<String, HashSet<Integer>> entry : this.unlockedImmersionDescription.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("SequenceID", entry.getKey());
            int[] ids = entry.getValue().stream().mapToInt(Integer::intValue).toArray();
            entryTag.putIntArray("ActingIDs", ids);
            unlockedImmersionDescriptions.add(entryTag);
        }
        tag.put("unlockedImmersionDescriptions", unlockedImmersionDescriptions);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Clearing first makes loading replace the current state instead of merging into it.
        this.digestionPoints.clear();
        this.immersionPercentage.clear();
        this.unlockedDigestionDescription.clear();
        this.unlockedImmersionDescription.clear();

        // 10 is the NBT compound tag type. A missing or mistyped list comes back empty, which
        // leaves that map empty.
        ListTag digestionPercentages = tag.getList("digestionPercentages", 10);
        for (int i = 0; i < digestionPercentages.size(); i++) {
            CompoundTag entry = digestionPercentages.getCompound(i);
            String sequence = entry.getString("SequenceID");
            int points = entry.getInt("Percentage");
            // If two entries share a SequenceID, the later one wins.
            this.digestionPoints.put(sequence, points);
        }

        ListTag immersionPercentages = tag.getList("immersionPercentages", 10);
        for (int i = 0; i < immersionPercentages.size(); i++) {
            CompoundTag entry = immersionPercentages.getCompound(i);
            String sequence = entry.getString("SequenceID");
            int percentage = entry.getInt("Percentage");
            this.immersionPercentage.put(sequence, percentage);
        }

        ListTag unlockedDigestionDescriptions = tag.getList("unlockedDigestionDescriptions", 10);
        for (int i = 0; i < unlockedDigestionDescriptions.size(); i++) {
            CompoundTag entry = unlockedDigestionDescriptions.getCompound(i);
            String sequence = entry.getString("SequenceID");
            HashSet<Integer> actingIDs = new HashSet<>();
            // A missing array reads as empty, so that sequence maps to an empty set rather than
            // being skipped.
            int[] ids = entry.getIntArray("ActingIDs");
            for (int id : ids) {
                actingIDs.add(id);
            }
            this.unlockedDigestionDescription.put(sequence, actingIDs);
        }

        ListTag unlockedImmersionDescriptions = tag.getList("unlockedImmersionDescriptions", 10);
        for (int i = 0; i < unlockedImmersionDescriptions.size(); i++) {
            CompoundTag entry = unlockedImmersionDescriptions.getCompound(i);
            String sequence = entry.getString("SequenceID");
            HashSet<Integer> actingIDs = new HashSet<>();
            int[] ids = entry.getIntArray("ActingIDs");
            for (int id : ids) {
                actingIDs.add(id);
            }
            this.unlockedImmersionDescription.put(sequence, actingIDs);
        }
    }
    /**
     * Replaces all four maps with new ones, so the two instances share no mutable maps. Integer
     * values need no copying because they are immutable.
     */
    public void copyFrom(ActingDataCapability other) {
        this.digestionPoints         = new HashMap<>(other.digestionPoints);
        this.immersionPercentage     = new HashMap<>(other.immersionPercentage);
        // deep-copy the inner sets too
        this.unlockedDigestionDescription = new HashMap<>();
        other.unlockedDigestionDescription.forEach((k, v) -> this.unlockedDigestionDescription.put(k, new HashSet<>(v)));
        this.unlockedImmersionDescription = new HashMap<>();
        other.unlockedImmersionDescription.forEach((k, v) -> this.unlockedImmersionDescription.put(k, new HashSet<>(v)));
    }
}
