// Stand-in for NeoForge's attachment internals: saves, loads and copies a holder's attachment map (the entities part calls these from Entity).
package net.neoforged.neoforge.attachment;

import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class AttachmentInternals {
    /** The key under which a holder's attachments sit in its saved tag. */
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private AttachmentInternals() {
    }

    /**
     * Writes each serializable attachment under its registry id. Types not registered in
     * NeoForgeRegistries.ATTACHMENT_TYPES have no id and are not saved. Returns null when nothing
     * is written.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag save(Map<AttachmentType<?>, Object> attachments, HolderLookup.Provider provider) {
        CompoundTag out = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (type.serializer == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) continue;
            Tag written = ((IAttachmentSerializer) type.serializer).write(e.getValue(), provider);
            if (written != null) {
                if (out == null) out = new CompoundTag();
                out.put(id.toString(), written);
            }
        }
        return out;
    }

    /** Reads the attachments in the tag (as written by save) into the map, replacing values already there; unknown ids are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(IAttachmentHolder holder, Map<AttachmentType<?>, Object> attachments, CompoundTag tag, HolderLookup.Provider provider) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            // Skipped silently here; NeoForge logs an error for each unknown or non-serializable
            // key.
            if (type == null || type.serializer == null) continue;
            // A serializer that throws ends the load here; NeoForge logs it and skips that key.
            Object value = ((IAttachmentSerializer) type.serializer).read(holder, tag.get(key), provider);
            if (value != null) attachments.put(type, value);
        }
    }

    /**
     * Copies attachments from one holder's map to another's (a player respawning after death, or
     * returning from the End). On death only types marked copyOnDeath are copied; otherwise every
     * serializable one.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void copy(Map<AttachmentType<?>, Object> from, IAttachmentHolder to, Map<AttachmentType<?>, Object> toMap,
                            HolderLookup.Provider provider, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.copyHandler == null || (isDeath && !type.copyOnDeath)) continue;
            Object copy = type.copyHandler.copy(e.getValue(), to, provider);
            if (copy != null) toMap.put(type, copy);
        }
    }
}
