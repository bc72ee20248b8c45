// Stand-in for the host's net.minecraft.nbt.NbtAccounter: counts the bytes read and refuses more than the quota.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        if (usage + bytes > quota) {
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + (usage + bytes) + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }

    public static class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) {
            super(message);
        }
    }
}
