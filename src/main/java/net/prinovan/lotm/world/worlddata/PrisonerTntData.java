package net.prinovan.lotm.world.worlddata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level record of primed prisoner TNT blocks and their sequence numbers.
 */
public class PrisonerTntData extends SavedData {

    /**
     * Storage key within each level's own data storage.
     */
    private static final String DATA_NAME = "prisoner_tnt";

    /** Primed block (as a long) -> sequence number. */
    private final Map<Long, Integer> placed = new HashMap<>();

    public static PrisonerTntData create() { return new PrisonerTntData(); }

    public static PrisonerTntData load(CompoundTag nbt) {
        PrisonerTntData data = new PrisonerTntData();
        long[] positions = nbt.getLongArray("positions");
        int[] sequences = nbt.getIntArray("sequences");
        // Parallel arrays paired by index; on a length mismatch only the paired prefix is kept.
        for (int i = 0; i < positions.length && i < sequences.length; i++) {
            data.placed.put(positions[i], sequences[i]);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        // Both arrays share index i so load can re-pair them; their order follows HashMap
        // iteration.
        long[] positions = new long[placed.size()];
        int[] sequences = new int[placed.size()];
        int i = 0;
        for (Map.Entry<Long, Integer> entry : placed.entrySet()) {
            positions[i] = entry.getKey();
            sequences[i] = entry.getValue();
            i++;
        }
        nbt.putLongArray("positions", positions);
        nbt.putIntArray("sequences", sequences);
        return nbt;
    }

    /** Records a freshly primed block with its sequence. */
    public void remember(BlockPos pos, int sequence) {
        // Priming the same block again overwrites its sequence.
        placed.put(pos.asLong(), sequence);
        setDirty();
    }

    /**
     * Forgets a block.
     *
     * @return the block's sequence, or {@code -1} if it wasn't a tracked prisoner TNT block
     */
    public int forget(BlockPos pos) {
        Integer sequence = placed.remove(pos.asLong());
        // Marks dirty only when a tracked block was actually removed.
        if (sequence == null) return -1;
        setDirty();
        return sequence;
    }

    public static PrisonerTntData getInstance(ServerLevel level) {
        // Uses this level's storage, not the overworld's, so each dimension keeps separate
        // records.
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(PrisonerTntData::create, (tag, registries) -> load(tag), null), DATA_NAME);
    }
}
