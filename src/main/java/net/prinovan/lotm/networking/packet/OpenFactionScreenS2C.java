/*
 * Server-to-client payload for the faction screen: a few flags plus four parallel per-line lists
 * of text, ARGB color, bold flag and kind. `encode` writes the flags, then the line count, then
 * each line's four fields together. `decode` reads back in exactly that order. `handle` passes
 * everything to the client screen opener on the main thread, and only on the client side.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenFactionScreenS2C {
    /**
     * Color used for every line of a `message` payload.
     */
    private static final int WHITE = 0xFFFFFFFF;

    /** How the client should treat each stat line. */
    public static final int KIND_INFO = 0;
    /**
     * Kinds 1 and 2 mark a rank heading and a member name. The faction builder writes these as
     * literals 1 and 2.
     */
    public static final int KIND_RANK_HEADER = 1;
    public static final int KIND_MEMBER = 2;

    /**
     * `false` for the error and "not in faction" payloads, which then carry an empty faction name.
     */
    private final boolean inFaction;
    private final String factionName;
    private final List<String> lines;
    /** ARGB (0xAARRGGBB), parallel to {@link #lines}. */
    private final List<Integer> colors;
    /** Per-line bold flag, parallel to {@link #lines}. */
    private final List<Boolean> bold;
    /** Per-line kind (KIND_*), parallel to {@link #lines}. */
    private final List<Integer> kinds;
    private final boolean factionChatEnabled;
    private final boolean isLeader;

    /**
     * The lists are stored as passed, so callers must hand over lists of equal length; `encode`
     * indexes the other three by the positions of `lines`.
     */
    public OpenFactionScreenS2C(boolean inFaction, String factionName, List<String> lines,
                                List<Integer> colors, List<Boolean> bold, List<Integer> kinds,
                                boolean factionChatEnabled, boolean isLeader) {
        this.inFaction = inFaction;
        this.factionName = factionName;
        this.lines = lines;
        this.colors = colors;
        this.bold = bold;
        this.kinds = kinds;
        this.factionChatEnabled = factionChatEnabled;
        this.isLeader = isLeader;
    }

    /** Convenience: single-color, all-regular info payload (the "not in faction"/error screens). */
    public static OpenFactionScreenS2C message(boolean inFaction, String factionName, List<String> lines) {
        // Builds one white, non-bold `KIND_INFO` entry per line. The chat and leader flags are
        // always `false` here.
        List<Integer> colors = new ArrayList<>(lines.size());
        List<Boolean> bold = new ArrayList<>(lines.size());
        List<Integer> kinds = new ArrayList<>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            colors.add(WHITE);
            bold.add(false);
            kinds.add(KIND_INFO);
        }
        return new OpenFactionScreenS2C(inFaction, factionName, lines, colors, bold, kinds, false, false);
    }

    /**
     * The field order here is the wire format and must stay identical to `decode`.
     */
    public static void encode(OpenFactionScreenS2C msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inFaction);
        buf.writeUtf(msg.factionName);
        buf.writeBoolean(msg.factionChatEnabled);
        buf.writeBoolean(msg.isLeader);
        // Only the size of `lines` is written, so a shorter companion list would throw on
        // `get(i)`.
        buf.writeVarInt(msg.lines.size());
        for (int i = 0; i < msg.lines.size(); i++) {
            buf.writeUtf(msg.lines.get(i));
            buf.writeInt(msg.colors.get(i));
            buf.writeBoolean(msg.bold.get(i));
            buf.writeVarInt(msg.kinds.get(i));
        }
    }

    public static OpenFactionScreenS2C decode(FriendlyByteBuf buf) {
        boolean inFaction = buf.readBoolean();
        String factionName = buf.readUtf();
        boolean factionChatEnabled = buf.readBoolean();
        boolean isLeader = buf.readBoolean();
        // The count read here sizes all four lists and sets how many four-field groups follow.
        int n = buf.readVarInt();
        List<String> lines = new ArrayList<>(n);
        List<Integer> colors = new ArrayList<>(n);
        List<Boolean> bold = new ArrayList<>(n);
        List<Integer> kinds = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            lines.add(buf.readUtf());
            colors.add(buf.readInt());
            bold.add(buf.readBoolean());
            kinds.add(buf.readVarInt());
        }
        return new OpenFactionScreenS2C(inFaction, factionName, lines, colors, bold, kinds, factionChatEnabled, isLeader);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The client opener is reached only when running on the client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openFactionScreen(inFaction, factionName, lines, colors, bold, kinds, factionChatEnabled, isLeader)));
        return true;
    }
}
