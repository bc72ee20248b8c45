package net.prinovan.lotm.capabilities.compat;

import net.minecraft.nbt.Tag;

/**
 * Data that writes its whole state to a tag and reads it back; the capability classes implement it
 * and their attachments are saved through it.
 */
public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    /**
     * The implementations here clear their state first, so reading replaces rather than merges.
     */
    void deserializeNBT(T nbt);
}
