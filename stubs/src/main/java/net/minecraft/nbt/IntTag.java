// Stand-in for the host's net.minecraft.nbt.IntTag: a int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * This always makes a new tag, where the game hands out cached instances for values from -128
     * to 1024.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    @Override
    public long getAsLong() {
        return (long) data;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public short getAsShort() {
        return (short) (data);
    }

    @Override
    public byte getAsByte() {
        return (byte) (data);
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return (float) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "";
    }
}
