package net.prinovan.lotm.capabilities.sealed_data;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * The seals on one entity, by seal id. Saved with the entity; a respawned player starts without
 * seals, so the attachment is not copied on death.
 */
public class SealedDataCapability implements INBTSerializable<CompoundTag> {

    /**
     * One seal: who made it and at what sequence, the game time it ends (-1 for never), which
     * abilities it seals and what kind of seal it is.
     */
    public record Seal(@Nullable UUID creator, int sequence, long expiresAt, ABILITIES_SEAL_TYPES abilitiesType,
                       HashSet<SimpleAbilityItem> abilities, SEAL_TYPES kind) {

        public boolean expired(long gameTime) {
            // A negative end never expires. Otherwise the seal ends on the tick it reaches: sealed
            // at 100 for 20 ticks, it is expired from 120 on.
            return expiresAt >= 0 && gameTime >= expiresAt;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The creator is optional; load reads a missing key as null.
            if (creator != null) tag.putUUID("Creator", creator);
            tag.putInt("Sequence", sequence);
            tag.putLong("ExpiresAt", expiresAt);
            // Enums are saved by name, so renaming a constant makes load drop the old seals that
            // used it.
            tag.putString("AbilitiesType", abilitiesType.name());
            ListTag list = new ListTag();
            for (SimpleAbilityItem ability : abilities) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(ability);
                // Abilities without a registry id are left out of the saved list.
                if (id != null) list.add(StringTag.valueOf(id.toString()));
            }
            tag.put("Abilities", list);
            tag.putString("Kind", kind.name());
            return tag;
        }

        /** Null when the tag names an unknown type or kind. */
        @Nullable
        static Seal load(CompoundTag tag) {
            ABILITIES_SEAL_TYPES type;
            SEAL_TYPES kind;
            try {
                type = ABILITIES_SEAL_TYPES.valueOf(tag.getString("AbilitiesType"));
                kind = SEAL_TYPES.valueOf(tag.getString("Kind"));
            } catch (IllegalArgumentException e) {
                // A seal with an unknown type or kind is dropped whole.
                return null;
            }
            HashSet<SimpleAbilityItem> abilities = new HashSet<>();
            ListTag list = tag.getList("Abilities", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
                // Ids that no longer name a SimpleAbilityItem are skipped; the seal loads with the
                // remaining abilities.
                if (id != null && BuiltInRegistries.ITEM.containsKey(id)
                        && BuiltInRegistries.ITEM.get(id) instanceof SimpleAbilityItem ability) {
                    abilities.add(ability);
                }
            }
            UUID creator = tag.hasUUID("Creator") ? tag.getUUID("Creator") : null;
            return new Seal(creator, tag.getInt("Sequence"), tag.getLong("ExpiresAt"), type, abilities, kind);
        }
    }

    /**
     * A LinkedHashMap keeps the seals in the order they were added.
     */
    private final Map<UUID, Seal> seals = new LinkedHashMap<>();

    /** The live map of seals by id. */
    public Map<UUID, Seal> seals() {
        return seals;
    }

    /** Drops the seals whose time is up. */
    public void removeExpired(long gameTime) {
        // removeIf on the values view removes the map entries as well.
        seals.values().removeIf(seal -> seal.expired(gameTime));
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<UUID, Seal> entry : seals.entrySet()) {
            // Each seal is stored under its id as the tag key, which load parses back.
            tag.put(entry.getKey().toString(), entry.getValue().save());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Clearing first makes a load replace the seals instead of adding to them.
        seals.clear();
        for (String key : tag.getAllKeys()) {
            Seal seal = Seal.load(tag.getCompound(key));
            if (seal == null) continue;
            try {
                seals.put(UUID.fromString(key), seal);
            } catch (IllegalArgumentException ignored) {
                // A key that is not a seal id is skipped.
            }
        }
    }
}
