// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentType: a kind of data attachment: its default factory, its serializer (if saved) and whether it survives death.
package net.neoforged.neoforge.attachment;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValueSupplier;
    final IAttachmentSerializer<?, T> serializer;
    final boolean copyOnDeath;
    final IAttachmentCopyHandler<T> copyHandler;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
        this.copyHandler = builder.copyHandler != null ? builder.copyHandler : defaultCopyHandler(builder.serializer);
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return builder(holder -> defaultValueSupplier.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor);
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return builder(defaultValueConstructor).serialize(new IAttachmentSerializer<S, T>() {
            @Override
            public T read(IAttachmentHolder holder, S tag, net.minecraft.core.HolderLookup.Provider provider) {
                T value = defaultValueConstructor.apply(holder);
                value.deserializeNBT(provider, tag);
                return value;
            }

            @Override
            public S write(T attachment, net.minecraft.core.HolderLookup.Provider provider) {
                return attachment.serializeNBT(provider);
            }
        });
    }

    public T createDefault(IAttachmentHolder holder) {
        return defaultValueSupplier.apply(holder);
    }

    // Without a handler of its own, a serializable value is copied by writing it and reading it back.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> IAttachmentCopyHandler<T> defaultCopyHandler(IAttachmentSerializer<?, T> serializer) {
        if (serializer == null) {
            return null;
        }
        return (attachment, holder, provider) -> {
            Tag written = ((IAttachmentSerializer) serializer).write(attachment, provider);
            return written == null ? null : (T) ((IAttachmentSerializer) serializer).read(holder, written, provider);
        };
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;
        private IAttachmentCopyHandler<T> copyHandler;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            Objects.requireNonNull(serializer);
            if (this.serializer != null) {
                throw new IllegalStateException("Serializer already set");
            }
            this.serializer = serializer;
            return this;
        }

        /** Keeps the value when a player dies and respawns (copied to the new player). Needs a serializer. */
        public Builder<T> copyOnDeath() {
            if (serializer == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> copyHandler(IAttachmentCopyHandler<T> copyHandler) {
            this.copyHandler = Objects.requireNonNull(copyHandler);
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
