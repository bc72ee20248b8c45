// Stand-in for the host's net.minecraft.nbt.ByteArrayTag: an array of byte values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This stub has no getAsByteArray and no constructor from a list, both of which the game's
 * ByteArrayTag has. Here the bytes can only be read one element at a time through get.
 */
public final class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public byte getElementType() {
        return TAG_BYTE;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public ByteTag get(int i) {
        return ByteTag.valueOf(data[i]);
    }

    @Override
    public ByteTag set(int i, ByteTag tag) {
        byte old = data[i];
        data[i] = tag.getAsByte();
        return ByteTag.valueOf(old);
    }

    @Override
    public void add(int i, ByteTag tag) {
        byte[] grown = new byte[data.length + 1];
        System.arraycopy(data, 0, grown, 0, i);
        grown[i] = tag.getAsByte();
        System.arraycopy(data, i, grown, i + 1, data.length - i);
        data = grown;
    }

    @Override
    public ByteTag remove(int i) {
        byte old = data[i];
        byte[] shrunk = new byte[data.length - 1];
        System.arraycopy(data, 0, shrunk, 0, i);
        System.arraycopy(data, i + 1, shrunk, i, data.length - i - 1);
        data = shrunk;
        return ByteTag.valueOf(old);
    }

    @Override
    public void clear() {
        data = new byte[0];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]).append("B");
        return sb.append(']').toString();
    }
}
