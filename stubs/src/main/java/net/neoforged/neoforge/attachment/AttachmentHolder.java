// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder: an IAttachmentHolder over a plain map, with save/load/copy through AttachmentInternals.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private Map<AttachmentType<?>, Object> attachments;

    /** The holder handed to default factories and serializers (the object that carries the data). */
    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.createDefault(getExposedHolder());
            map().put(type, value);
        }
        return value;
    }

    /** The saved form of the serializable attachments, or null if there are none. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        return attachments == null ? null : AttachmentInternals.save(attachments, provider);
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        AttachmentInternals.load(getExposedHolder(), map(), tag, provider);
    }

    /** Copies this holder's attachments into another (all serializable ones, or on death only copyOnDeath ones). */
    public void copyAttachmentsTo(AttachmentHolder target, HolderLookup.Provider provider, boolean isDeath) {
        if (attachments != null) {
            AttachmentInternals.copy(attachments, target.getExposedHolder(), target.map(), provider, isDeath);
        }
    }
}
