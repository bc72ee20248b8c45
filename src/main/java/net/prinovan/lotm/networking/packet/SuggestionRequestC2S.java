/*
 * Runs a substring search for divination targets on the server and sends the matches back to the
 * asking player. handle, on the main thread, calls suggestions to walk each wanted registry or the
 * online player list, and status to gather the lock reason and two search radii; both go back in
 * one response. All categories share one output list and one seen set, checked in this order:
 * blocks, entities, biomes, structures, points of interest, players.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.divination.DivinationQueryHandler;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.item.divination.DivinationTargetType;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;

/**
 * Client-to-server: asks for divination targets whose id contains a prefix, of one category or
 * of all ("all"). The answer is a {@link SuggestionResponseS2C} that also carries the sender's
 * divination status and range ceilings.
 */
public class SuggestionRequestC2S {
    /**
     * Longest prefix kept; the writer cuts longer text to this many characters and the reader
     * rejects anything longer.
     */
    private static final int MAX_PREFIX = 128;
    /** Caps per category, as the client's own fallback list uses. */
    private static final int SMALL_CAP = 300;
    /**
     * Cap for biomes, structures, points of interest and players.
     */
    private static final int LARGE_CAP = 150;

    private final String prefix;
    private final String typeFilter;

    public SuggestionRequestC2S(String prefix, String typeFilter) {
        // A null prefix becomes empty, which matches every id because every string contains the
        // empty string; a null filter becomes all categories.
        this.prefix = prefix == null ? "" : prefix;
        this.typeFilter = typeFilter == null ? "all" : typeFilter;
    }

    public SuggestionRequestC2S(FriendlyByteBuf buf) {
        this.prefix = buf.readUtf(MAX_PREFIX);
        this.typeFilter = buf.readUtf(32);
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeUtf(prefix.length() > MAX_PREFIX ? prefix.substring(0, MAX_PREFIX) : prefix, MAX_PREFIX);
        buf.writeUtf(typeFilter, 32);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            LOTMNetworkHandler.sendToPlayer(new SuggestionResponseS2C(suggestions(player), status(player)), player);
        });
        context.setPacketHandled(true);
        return true;
    }

    private SuggestionResponseS2C.Status status(ServerPlayer player) {
        // A null reason means divination is allowed; the response then carries true and an empty
        // reason.
        String reason = DivinationTaskManager.lockedReason(player);
        return new SuggestionResponseS2C.Status(reason == null, reason == null ? "" : reason,
                DivinationQueryHandler.maxSearchRadius(player, DivinationTargetType.BLOCK),
                DivinationQueryHandler.maxSearchRadius(player, DivinationTargetType.STRUCTURE));
    }

    /** Matching is case-insensitive on the id, and each id is listed once. */
    private List<SuggestionResponseS2C.Entry> suggestions(ServerPlayer player) {
        // Lower-casing the needle is enough for registry ids, whose text is already lower case;
        // player names are lower-cased separately below. Trimming means a prefix of only spaces
        // matches everything.
        String needle = prefix.toLowerCase(Locale.ROOT).trim();
        List<SuggestionResponseS2C.Entry> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (wants("block")) {
            addIds(out, seen, BuiltInRegistries.BLOCK.keySet(), "block", needle, SMALL_CAP);
        }
        if (wants("entity")) {
            addIds(out, seen, BuiltInRegistries.ENTITY_TYPE.keySet(), "entity", needle, SMALL_CAP);
        }
        if (wants("biome")) {
            // Biomes and structures come from the server level's registry access rather than the
            // built-in registries; if the registry is absent, the category adds nothing.
            player.serverLevel().registryAccess().registry(Registries.BIOME)
                    .ifPresent(registry -> addIds(out, seen, keys(registry), "biome", needle, LARGE_CAP));
        }
        if (wants("structure")) {
            player.serverLevel().registryAccess().registry(Registries.STRUCTURE)
                    .ifPresent(registry -> addIds(out, seen, keys(registry), "structure", needle, LARGE_CAP));
        }
        if (wants("poi")) {
            addIds(out, seen, BuiltInRegistries.POINT_OF_INTEREST_TYPE.keySet(), "poi", needle, LARGE_CAP);
        }
        if (wants("player") && player.getServer() != null) {
            int count = 0;
            for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) {
                // The cap counts only added names, so skipped or duplicate players do not use it
                // up.
                if (count >= LARGE_CAP) break;
                // The asking player is left out; no one divinates themselves.
                if (other == player) continue;
                String name = other.getGameProfile().getName();
                if (name.toLowerCase(Locale.ROOT).contains(needle) && seen.add(name)) {
                    out.add(new SuggestionResponseS2C.Entry(name, "player"));
                    count++;
                }
            }
        }
        return out;
    }

    private boolean wants(String type) {
        // An exact, case-sensitive match; for example, a filter of Block selects no category at
        // all.
        return "all".equals(typeFilter) || type.equals(typeFilter);
    }

    private static <T> Set<ResourceLocation> keys(Registry<T> registry) {
        return registry.keySet();
    }

    /**
     * Stops once cap entries have been added for this category. For example, with cap 300 and 1000
     * matching block ids, only the first 300 in registry iteration order are sent. An id already
     * in seen is skipped and not counted.
     */
    private static void addIds(List<SuggestionResponseS2C.Entry> out, Set<String> seen, Iterable<ResourceLocation> ids,
                               String type, String needle, int cap) {
        int count = 0;
        for (ResourceLocation id : ids) {
            if (count >= cap) break;
            String text = id.toString();
            if (text.contains(needle) && seen.add(text)) {
                out.add(new SuggestionResponseS2C.Entry(text, type));
                count++;
            }
        }
    }
}
