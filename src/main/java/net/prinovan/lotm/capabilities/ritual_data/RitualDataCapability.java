/*
 * Holds ritual state in a hash set of completed sequence ids and a hash map from sequence id to
 * remaining timer. Both are written to NBT as two lists of compound entries keyed "Sequence", and
 * the timer entries also carry "Timer". Loading clears the current contents and rebuilds them from
 * those lists, so saving and then loading gives back the same ids and values.
 */
package net.prinovan.lotm.capabilities.ritual_data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public class RitualDataCapability implements IRitualDataCapability, INBTSerializable<CompoundTag> {

    private HashSet<String> ritualsDone;
    private HashMap<String, Integer> ritualsTimer;

    public RitualDataCapability() {
        ritualsDone = new HashSet<>();
        ritualsTimer = new HashMap<>();
    }

    /**
     * Returns the live set, not a copy, so adding or removing through it changes the saved state
     * directly.
     */
    @Override
    public HashSet<String> ritualsDone() {
        return this.ritualsDone;
    }

    /**
     * Also returns the live map, which is why RitualUtils.getAllTimers copies it before iterating
     * while timers are being updated.
     */
    @Override
    public HashMap<String, Integer> ritualsTimer() {
        return this.ritualsTimer;
    }

    @Override
    public void setRitualDone(String sequence) {
        ritualsDone.add(sequence);
    }

    @Override
    public void removeRitualDone(String sequence) {
        ritualsDone.remove(sequence);
    }

    @Override
    public void setRitualTimer(String sequence, int timer) {
        ritualsTimer.put(sequence, timer);
    }

    @Override
    public void removeRitualTimer(String sequence) {
        ritualsTimer.remove(sequence);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();


        ListTag ritualsDoneList = new ListTag();
        for (String ritual : ritualsDone) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Sequence", ritual);
            ritualsDoneList.add(entryTag);
        }
        tag.put("ritualsDone", ritualsDoneList);


        ListTag ritualsTimerList = new ListTag();
        for (Map.Entry<String, Integer> entry : ritualsTimer.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Sequence", entry.getKey());
            entryTag.putInt("Timer", entry.getValue());
            ritualsTimerList.add(entryTag);
        }
        tag.put("ritualsTimer", ritualsTimerList);

        return tag;
    }
    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Clearing first makes loading replace the state instead of merging into it, so ids absent
        // from the tag do not carry over from earlier.
        ritualsDone.clear();
        ritualsTimer.clear();

        // Type 10 requests compound entries, and an absent key gives an empty list. The local
        // names shadow the fields, hence the this. prefix below.
        ListTag ritualsDone = tag.getList("ritualsDone", 10);
        for (Tag ritualTag : ritualsDone) {
            CompoundTag entryTag = (CompoundTag) ritualTag;
            this.ritualsDone.add(entryTag.getString("Sequence"));
        }


        ListTag ritualsTimer = tag.getList("ritualsTimer", 10);
        for (int i = 0; i < ritualsTimer.size(); i++) {
            CompoundTag entryTag = ritualsTimer.getCompound(i);
            String sequence = entryTag.getString("Sequence");
            int timer = entryTag.getInt("Timer");
            this.ritualsTimer.put(sequence, timer);
        }
    }

    /**
     * Replaces both fields with fresh copies of the other instance's collections, so later edits
     * on either side stay separate; references taken earlier from the getters still point at the
     * old collections.
     */
    public void copyFrom(RitualDataCapability other) {

        // Copy the data from the other instance to this instance
        this.ritualsDone = new HashSet<>(other.ritualsDone);
        this.ritualsTimer = new HashMap<>(other.ritualsTimer);
    }
}
