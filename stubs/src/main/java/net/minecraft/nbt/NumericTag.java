// Stand-in for the host's net.minecraft.nbt.NumericTag: a number tag readable as any primitive.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract short getAsShort();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();

    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object o) {
        // Unlike the game's ==, this finds NaN tags equal and 0.0 unlike -0.0.
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
