// Stand-in for the host's net.minecraft.nbt.CollectionTag: a list-shaped tag (lists and number arrays).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** The type id of the elements. */
    public abstract byte getElementType();
}
