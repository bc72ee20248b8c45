// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentHolder: an object (entity, level, ...) that holds data attachments by type.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The value, made by the type's default factory (and stored) when absent. */
    <T> T getData(AttachmentType<T> type);
}
