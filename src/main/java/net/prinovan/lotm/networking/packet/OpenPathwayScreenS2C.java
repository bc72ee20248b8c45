/*
 * Server-to-client payload describing a player's pathway: sequence, names, description, image
 * path, color name, up to five honorific lines, per-sequence info text, a death chance and two
 * flags. `encode` bounds the variable parts: at most five honorific lines of 64 chars each, and
 * info values of 4096 chars each. `decode` reads the same order with the same bounds. `handle`
 * forwards every field to the client screen opener, on the client side only.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenPathwayScreenS2C {
    /**
     * Per-line limit for honorific lines, used both to truncate and as the bound for the string
     * write and read.
     */
    private static final int MAX_LINE_LENGTH = 64;
    /**
     * Per-value limit for sequence info text, applied the same way as the honorific line limit.
     */
    private static final int MAX_SEQUENCE_INFO_LENGTH = 4096;

    private final int sequence;
    private final String pathwayName;
    private final String description;
    private final String imagePath;
    private final String sequence_name;
    private final String colorFormatting;
    private final List<String> honorificLines;
    private final Map<Integer, String> sequenceInfo;   // text keyed by sequence
    private final float permanentDeathChance;
    private final boolean hasPathway;
    private final boolean canBeginApotheosis;

    /**
     * `honorificLines` must be non-null since `encode` calls `size()` on it, while a null
     * `sequenceInfo` is encoded as an empty map.
     */
    public OpenPathwayScreenS2C(int sequence, String pathwayName, String sequence_name, String description, String imagePath, String colorFormatting, List<String> honorificLines, Map<Integer, String> sequenceInfo, float permanentDeathChance, boolean hasPathway, boolean canBeginApotheosis) {
        this.sequence = sequence;
        this.pathwayName = pathwayName;
        this.sequence_name = sequence_name;
        this.description = description;
        this.imagePath = imagePath;
        this.colorFormatting = colorFormatting;
        this.honorificLines = honorificLines;
        this.sequenceInfo = sequenceInfo;
        this.permanentDeathChance = permanentDeathChance;
        this.hasPathway = hasPathway;
        this.canBeginApotheosis = canBeginApotheosis;
    }

    public static void encode(OpenPathwayScreenS2C msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.sequence);
        buf.writeUtf(msg.pathwayName);
        buf.writeUtf(msg.sequence_name);
        buf.writeUtf(msg.description);
        buf.writeUtf(msg.imagePath);
        buf.writeUtf(msg.colorFormatting);

        // At most the first five honorific lines are sent, e.g. seven lines go out as five with a
        // count of 5.
        int size = Math.min(msg.honorificLines.size(), 5);
        buf.writeVarInt(size);

        for (int i = 0; i < size; i++) {
            String line = msg.honorificLines.get(i);
            // Null lines become empty and long lines are cut to 64 chars before the bounded write,
            // so the write never sees an over-long string.
            if (line == null) {
                line = "";
            }
            if (line.length() > MAX_LINE_LENGTH) {
                line = line.substring(0, MAX_LINE_LENGTH);
            }

            buf.writeUtf(line, MAX_LINE_LENGTH);
        }

        // Sequence info map
        Map<Integer, String> info = msg.sequenceInfo == null ? new LinkedHashMap<>() : msg.sequenceInfo;
        // A null map is sent as a count of 0. Entries go out in the map's own iteration order.
        buf.writeVarInt(info.size());
        for (Map.Entry<Integer, String> entry : info.entrySet()) {
            buf.writeVarInt(entry.getKey());
            // Null values are sent as empty text, and values over 4096 chars are truncated before
            // the bounded write.
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (value.length() > MAX_SEQUENCE_INFO_LENGTH) {
                value = value.substring(0, MAX_SEQUENCE_INFO_LENGTH);
            }

            buf.writeUtf(value, MAX_SEQUENCE_INFO_LENGTH);
        }

        // The three scalars trail the variable-length sections, so they are read only after every
        // line and map entry.
        buf.writeFloat(msg.permanentDeathChance);
        buf.writeBoolean(msg.hasPathway);
        buf.writeBoolean(msg.canBeginApotheosis);
    }

    public static OpenPathwayScreenS2C decode(FriendlyByteBuf buf) {
        // Reads mirror `encode` field for field, in the same order.
        int sequence = buf.readInt();
        String pathwayName = buf.readUtf();
        String sequenceName = buf.readUtf();
        String description = buf.readUtf();
        String imagePath = buf.readUtf();
        String colorFormatting = buf.readUtf();

        // The honorific count is clamped to five, the same cap `encode` applies.
        int size = Math.min(buf.readVarInt(), 5);
        List<String> lines = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            lines.add(buf.readUtf(MAX_LINE_LENGTH));
        }

        int infoSize = buf.readVarInt();
        // `LinkedHashMap` keeps entries in the order they arrived. A repeated key would overwrite
        // the earlier value.
        Map<Integer, String> info = new LinkedHashMap<>();
        for (int i = 0; i < infoSize; i++) {
            int key = buf.readVarInt();
            String value = buf.readUtf(MAX_SEQUENCE_INFO_LENGTH);
            info.put(key, value);
        }

        float permanentDeathChance = buf.readFloat();
        boolean hasPathway = buf.readBoolean();
        boolean canBeginApotheosis = buf.readBoolean();
        return new OpenPathwayScreenS2C(sequence, pathwayName, sequenceName, description, imagePath, colorFormatting, lines, info, permanentDeathChance, hasPathway, canBeginApotheosis);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs the client-only screen opener on the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientScreenHandlers.openPathwayScreen(sequence, pathwayName, sequence_name, description, imagePath, colorFormatting, honorificLines, sequenceInfo, permanentDeathChance, hasPathway, canBeginApotheosis)));
        return true;
    }
}
