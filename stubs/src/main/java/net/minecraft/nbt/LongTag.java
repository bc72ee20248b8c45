// Stand-in for the host's net.minecraft.nbt.LongTag: a long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) {
        // Each call allocates a new tag here, while the game hands out shared cached tags for
        // values from -128 to 1024.
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public int getAsInt() {
        return (int) data;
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
        return data + "L";
    }
}
