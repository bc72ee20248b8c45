package net.prinovan.lotm.capabilities.compat;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * A handle on per-entity data kept as a NeoForge data attachment. The data is made the first time
 * it is read and lives as long as the attachment does: saved and loaded with the entity, and
 * copied to the new player on respawn when the attachment type says so.
 *
 * <p>Either the attachment holds the data itself ({@link #of}), or it holds an
 * {@link ICapabilityProvider} that hands the data out ({@link #attachThrough}).
 */
public final class Capability<T> {
    private final String name;
    @Nullable
    private Supplier<? extends AttachmentType<? extends T>> type;
    @Nullable
    private Supplier<? extends AttachmentType<? extends ICapabilityProvider>> providerType;

    private Capability(String name) {
        this.name = name;
    }

    /**
     * Handles made here start unbound and read as empty until attachThrough binds them. Only
     * CapabilityManager in this package calls this.
     */
    static Capability<?> named(String name) {
        return new Capability<>(name);
    }

    /** A handle on the data held directly by the attachment type. */
    public static <T> Capability<T> of(DeferredHolder<AttachmentType<?>, ? extends AttachmentType<? extends T>> type) {
        // The handle's name is the attachment type's registry id.
        Capability<T> capability = new Capability<>(type.getId().toString());
        capability.type = type;
        return capability;
    }

    /**
     * Binds this handle to an attachment type whose values are providers; the data is whatever
     * the entity's provider returns for this handle.
     */
    public void attachThrough(Supplier<? extends AttachmentType<? extends ICapabilityProvider>> providerType) {
        // A handle binds to at most one attachment. A second bind, or a bind on a handle from
        // of(), throws.
        if (this.type != null || this.providerType != null) {
            throw new IllegalStateException("Capability " + name + " is already bound");
        }
        this.providerType = providerType;
    }

    public String getName() {
        return name;
    }

    /**
     * The holder's data; empty for a null holder or a handle no attachment was bound to. Asking
     * for it creates the attachment if the holder has none yet.
     */
    public LazyOptional<T> getFrom(@Nullable IAttachmentHolder holder) {
        if (holder == null) {
            return LazyOptional.empty();
        }
        if (type != null) {
            AttachmentType<? extends T> attachment = type.get();
            // The attachment is read, and created if absent, only when the optional is first
            // resolved, not by this call.
            return LazyOptional.of(() -> holder.getData(attachment));
        }
        if (providerType != null) {
            // Unlike the direct case, this reads the provider attachment at once, creating it if
            // absent. The provider is asked with no side.
            return holder.getData(providerType.get()).getCapability(this, null);
        }
        return LazyOptional.empty();
    }

    /** The holder's data only if it already has this attachment; never creates it. */
    public LazyOptional<T> getExisting(@Nullable IAttachmentHolder holder) {
        if (holder == null) {
            return LazyOptional.empty();
        }
        if (type != null) {
            // hasData is checked first, so the creating read in getFrom is never reached for a
            // holder without the attachment.
            return holder.hasData(type.get()) ? getFrom(holder) : LazyOptional.empty();
        }
        if (providerType != null) {
            return holder.hasData(providerType.get()) ? getFrom(holder) : LazyOptional.empty();
        }
        return LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
