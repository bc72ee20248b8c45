// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentHolder: an object (entity, level, ...) that holds data attachments by type.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasAttachments();

    boolean hasData(AttachmentType<?> type);

    /** The value, made by the type's default factory (and stored) when absent. */
    <T> T getData(AttachmentType<T> type);

    /** Stores the value and returns the previous one, or null. */
    <T> T setData(AttachmentType<T> type, T data);

    /** Removes the value and returns it, or null. */
    <T> T removeData(AttachmentType<T> type);

    default <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return hasData(type) ? Optional.of(getData(type)) : Optional.empty();
    }

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    default <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }

    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) {
        return getExistingData(type.get());
    }
}
