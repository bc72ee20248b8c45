/*
 * Extends the serialization contract with a fullSync flag, so implementers write only the two
 * flagged methods; the inherited no-argument serialize and deserialize are deprecated defaults
 * that forward with fullSync set to false.
 */
package net.prinovan.lotm.util.CapabilitySyncer.core;

import net.minecraft.nbt.Tag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public interface INBTSavable<T extends Tag> extends INBTSerializable<T> {

    @Override
    @Deprecated
    default T serializeNBT(){
        return serializeNBT(false);
    }

    T serializeNBT(boolean fullSync);

    @Override
    @Deprecated
    default void deserializeNBT(T nbt){
        deserializeNBT(nbt, false);
    }

    void deserializeNBT(T nbt, boolean fullSync);
}
