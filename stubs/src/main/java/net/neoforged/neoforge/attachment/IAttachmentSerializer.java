// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentSerializer: reads an attachment value from a tag and writes it to one.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The tag to save, or null to save nothing for this value. */
    S write(T attachment, HolderLookup.Provider provider);
}
