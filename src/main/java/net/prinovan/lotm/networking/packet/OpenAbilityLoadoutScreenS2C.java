/*
 * Carries the data for the ability loadout screen from server to client: parallel lists of ability
 * ids and description keys, and a map from combination to ability id. Encoding writes a count
 * followed by id/description pairs, then a count followed by key/value pairs. Decoding reads them
 * back in the same order, and the client handler passes the three collections to the screen
 * opener.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenAbilityLoadoutScreenS2C {
    private final List<String> abilityIds;
    private final List<String> abilityDescriptionIds;
    private final Map<String, String> combinationToAbility;

    public OpenAbilityLoadoutScreenS2C(List<String> abilityIds, List<String> abilityDescriptionIds, Map<String, String> combinationToAbility) {
        this.abilityIds = abilityIds;
        this.abilityDescriptionIds = abilityDescriptionIds;
        this.combinationToAbility = combinationToAbility;
    }

    public static void encode(OpenAbilityLoadoutScreenS2C msg, FriendlyByteBuf buf) {
        // Writing the smaller of the two sizes keeps the pairs aligned. For example, 5 ids and 4
        // descriptions send 4 pairs and drop the fifth id.
        int size = Math.min(msg.abilityIds.size(), msg.abilityDescriptionIds.size());
        buf.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            buf.writeUtf(msg.abilityIds.get(i));
            buf.writeUtf(msg.abilityDescriptionIds.get(i));
        }
        buf.writeVarInt(msg.combinationToAbility.size());
        for (Map.Entry<String, String> entry : msg.combinationToAbility.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeUtf(entry.getValue());
        }
    }

    public static OpenAbilityLoadoutScreenS2C decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> ids = new ArrayList<>(size);
        List<String> descIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUtf());
            descIds.add(buf.readUtf());
        }
        int loadoutSize = buf.readVarInt();
        // If a combination key repeats, the last value read is kept.
        Map<String, String> loadout = new HashMap<>();
        for (int i = 0; i < loadoutSize; i++) {
            String combination = buf.readUtf();
            String abilityId = buf.readUtf();
            loadout.put(combination, abilityId);
        }
        return new OpenAbilityLoadoutScreenS2C(ids, descIds, loadout);
    }

    /**
     * Queues the screen opening to run only on the client, then returns true without marking the
     * packet handled itself.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openAbilityLoadoutScreen(abilityIds, abilityDescriptionIds, combinationToAbility)));
        return true;
    }
}
