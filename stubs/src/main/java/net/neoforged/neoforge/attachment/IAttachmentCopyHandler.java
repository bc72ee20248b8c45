// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentCopyHandler: makes the copy of an attachment value for a new holder.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface IAttachmentCopyHandler<T> {
    /** The copy, or null to copy nothing. */
    T copy(T attachment, IAttachmentHolder holder, HolderLookup.Provider provider);
}
