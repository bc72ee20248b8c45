/*
 * Carries what the client needs to open the curse brewing screen: three integer values and two
 * string lists. The first constructor stores the given values. toByte writes them in a fixed
 * order, and the buffer constructor reads them back in that same order, so the two must always
 * change together. handle does not open the screen itself; it queues that work and runs it only on
 * the client dist.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenCurseBrewingScreenS2C {

    /**
     * Sent as a var-int, like sequence and spirituality, so small non-negative values take the
     * fewest bytes.
     */
    private final int budget;
    private final int sequence;
    private final int spirituality;
    private final List<String> availableCurseIds;
    private final List<String> presets;

    public OpenCurseBrewingScreenS2C(int budget, int sequence, int spirituality, List<String> availableCurseIds, List<String> presets) {
        this.budget = budget;
        this.sequence = sequence;
        this.spirituality = spirituality;
        this.availableCurseIds = availableCurseIds;
        this.presets = presets;
    }

    /**
     * Reads in exactly the order toByte writes: three var-ints, then each list as a var-int count
     * followed by that many UTF strings. A count of zero gives an empty list.
     */
    public OpenCurseBrewingScreenS2C(FriendlyByteBuf buf) {
        this.budget = buf.readVarInt();
        this.sequence = buf.readVarInt();
        this.spirituality = buf.readVarInt();
        int count = buf.readVarInt();
        this.availableCurseIds = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            this.availableCurseIds.add(buf.readUtf());
        }
        int presetCount = buf.readVarInt();
        this.presets = new ArrayList<>(presetCount);
        for (int i = 0; i < presetCount; i++) {
            this.presets.add(buf.readUtf());
        }
    }

    /**
     * Each list is written length-first so the reader knows how many strings follow. The order
     * must match the buffer constructor.
     */
    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(this.budget);
        buf.writeVarInt(this.sequence);
        buf.writeVarInt(this.spirituality);
        buf.writeVarInt(this.availableCurseIds.size());
        for (String id : this.availableCurseIds) {
            buf.writeUtf(id);
        }
        buf.writeVarInt(this.presets.size());
        for (String preset : this.presets) {
            buf.writeUtf(preset);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        // The screen is opened inside enqueueWork rather than directly in handle, and only when
        // running on the client dist.
        supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openCurseBrewingScreen(budget, sequence, spirituality, availableCurseIds, presets)));
        return true;
    }
}
