/*
 * Stores what is known about one replicable entity and converts it to a CompoundTag and back.
 * serialize always writes the player flag, name and sequence. It writes the type, profile and
 * pathway only when they are present, and deserialize reads each missing one back as null. The
 * pathway is stored as its registry key string, and the profile is stored as only its UUID and
 * name.
 */
package net.prinovan.lotm.util.Replicating;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;

/**
 * What is remembered of one entity a player can replicate: a player is kept by name, profile,
 * pathway and sequence; any other entity by its type id and name. It rides on the menu's icon as
 * NBT, so serialize and deserialize must give back the same holder.
 */
public class ReplicatedEntityDataHolder {
    private final boolean player;
    private final String entityName;
    private final ResourceLocation entityType;
    private final GameProfile gameProfile;
    private final BeyonderClass pathway;
    private final int sequence;

    public ReplicatedEntityDataHolder(boolean player, String entityName, ResourceLocation entityType,
                                      GameProfile gameProfile, BeyonderClass pathway, int sequence) {
        this.player = player;
        // A null name is stored as empty, so serialize never passes null to putString.
        this.entityName = entityName == null ? "" : entityName;
        this.entityType = entityType;
        this.gameProfile = gameProfile;
        this.pathway = pathway;
        this.sequence = sequence;
    }

    public boolean isPlayer() {
        return player;
    }

    public String getEntityName() {
        return entityName;
    }

    public ResourceLocation getEntityType() {
        return entityType;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public BeyonderClass getPathway() {
        return pathway;
    }

    public int getSequence() {
        return sequence;
    }

    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("IsPlayer", player);
        tag.putString("Name", entityName);
        if (entityType != null) {
            tag.putString("EntityType", entityType.toString());
        }
        if (gameProfile != null) {
            // Only the profile's id and name are written, so any other data the profile carries is
            // lost after a round trip.
            tag.putUUID("ProfileId", gameProfile.getId());
            tag.putString("ProfileName", gameProfile.getName());
        }
        if (pathway != null) {
            ResourceLocation key = BeyonderClassInit.getRegistry().getKey(pathway);
            // A pathway that the registry has no key for is left out, so it reads back as no
            // pathway.
            if (key != null) {
                tag.putString("Pathway", key.toString());
            }
        }
        tag.putInt("Sequence", sequence);
        return tag;
    }

    /** Missing fields read as absent: no type, no profile, no pathway, sequence 0. */
    public static ReplicatedEntityDataHolder deserialize(CompoundTag tag) {
        // A malformed id string makes tryParse return null rather than throw.
        ResourceLocation type = tag.contains("EntityType") ? ResourceLocation.tryParse(tag.getString("EntityType")) : null;
        GameProfile profile = null;
        if (tag.hasUUID("ProfileId")) {
            UUID id = tag.getUUID("ProfileId");
            profile = new GameProfile(id, tag.getString("ProfileName"));
        }
        // The pathway is looked up by the key string that serialize wrote; a name the lookup does
        // not find gives null.
        BeyonderClass pathway = tag.contains("Pathway")
                ? BeyonderClassInit.getBeyonderClassByName(tag.getString("Pathway")).orElse(null)
                : null;
        // A missing IsPlayer reads as false and a missing Name reads as an empty string.
        return new ReplicatedEntityDataHolder(tag.getBoolean("IsPlayer"), tag.getString("Name"), type, profile,
                pathway, tag.getInt("Sequence"));
    }
}
