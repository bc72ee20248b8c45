/*
 * Holds one virtual persona: a fixed id, a name, a sequence, faith stored as a pathway name,
 * attack chance, health, an optional entity id, separation flags and a separation sequence.
 * serializeNBT and deserializeNBT round-trip every field through a CompoundTag, and copy() reuses
 * that round-trip to build an independent instance with the same id.
 */
package net.prinovan.lotm.capabilities.virtual_persona;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.prinovan.lotm.beyonder.api.Faith;

public class VirtualPersonaData {
    private final UUID id;
    private String name;
    private int sequence;
    /**
     * Faith is stored as its pathway name and resolved again through Faith.byPathwayName each time
     * getFaith is called.
     */
    private String faithName;
    private int attackChance;
    private float health;

    @Nullable
    private UUID entityId;
    private boolean everSeparated;

    /**
     * New personas start at 4, and loading uses the same value when the key is absent.
     */
    private int separationSequence;

    public VirtualPersonaData(UUID id, String name, int sequence, Faith faith, int attackChance, float health) {
        this.id = id;
        this.name = name;
        this.sequence = sequence;
        this.faithName = faith.getPathwayName();
        this.attackChance = attackChance;
        this.health = health;
        this.separationSequence = 4;
    }

    /**
     * Used only by deserializeNBT, which fills in every other field itself.
     */
    private VirtualPersonaData(UUID id) {
        this.id = id;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getSequence() { return sequence; }

    public void setSequence(int sequence) { this.sequence = sequence; }

    public Faith getFaith() {
        return Faith.byPathwayName(faithName);
    }

    public void setFaith(Faith faith) { this.faithName = faith.getPathwayName(); }

    public int getAttackChance() { return attackChance; }

    public void setAttackChance(int attackChance) { this.attackChance = attackChance; }

    public float getHealth() { return health; }

    /**
     * Negative values clamp to zero, e.g. -3.5 is stored as 0.
     */
    public void setHealth(float health) { this.health = Math.max(0F, health); }

    @Nullable
    public UUID getEntityId() { return entityId; }

    public void setEntityId(@Nullable UUID entityId) { this.entityId = entityId; }

    public boolean hasEverSeparated() { return everSeparated; }

    public void setEverSeparated(boolean everSeparated) { this.everSeparated = everSeparated; }

    public int getSeparationSequence() { return separationSequence; }

    public void setSeparationSequence(int separationSequence) { this.separationSequence = separationSequence; }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        // A null name or faith is written as an empty string, so it comes back as "" rather than
        // null after loading or copy().
        tag.putString("name", name == null ? "" : name);
        tag.putInt("sequence", sequence);
        tag.putString("faith", faithName == null ? "" : faithName);
        tag.putInt("attackChance", attackChance);
        tag.putFloat("health", health);
        tag.putBoolean("everSeparated", everSeparated);
        tag.putInt("separationSequence", separationSequence);
        // entityId is optional, and loading checks hasUUID so that an absent key gives null.
        if (entityId != null) {
            tag.putUUID("entityId", entityId);
        }
        return tag;
    }

    public static VirtualPersonaData deserializeNBT(CompoundTag tag) {
        VirtualPersonaData data = new VirtualPersonaData(tag.getUUID("id"));
        data.name = tag.getString("name");
        data.sequence = tag.getInt("sequence");
        String savedFaithName = tag.getString("faith");
        data.faithName = savedFaithName;
        data.attackChance = tag.getInt("attackChance");
        data.health = tag.getFloat("health");
        data.everSeparated = tag.getBoolean("everSeparated");
        // entries without a stored value fall back to separation sequence 4
        data.separationSequence = tag.contains("separationSequence") ? tag.getInt("separationSequence") : 4;
        data.entityId = tag.hasUUID("entityId") ? tag.getUUID("entityId") : null;
        return data;
    }

    public VirtualPersonaData copy() {
        // Round-trips through NBT, so the copy keeps the same id and field values but shares no
        // mutable state.
        return deserializeNBT(this.serializeNBT());
    }
}
