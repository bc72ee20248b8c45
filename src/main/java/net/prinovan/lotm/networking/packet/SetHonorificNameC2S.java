/*
 * Client sets up to five honorific name lines for itself. encode clips the list to five lines and
 * each line to 64 characters, and decode reads at most five back into a read-only list. The server
 * passes that list to HonorificUtils.setLines for the sender.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.networking.compat.NetworkEvent;

/**
 * Sets the player's honorific name lines.
 */
public class SetHonorificNameC2S {
    /**
     * Used both to cut lines before writing and as the length bound when reading.
     */
    private static final int MAX_LINE_LENGTH = 64;

    private final List<String> lines;
    public SetHonorificNameC2S(List<String> lines) {
        this.lines = lines;
    }

    public static SetHonorificNameC2S decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // 5 lines at most
        size = Math.min(size, 5);
        List<String> lines = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            lines.add(buf.readUtf(MAX_LINE_LENGTH));
        }
        // Read-only, so code that receives the list cannot change the one this packet holds.
        return new SetHonorificNameC2S(Collections.unmodifiableList(lines));
    }

    public static void encode(SetHonorificNameC2S msg, FriendlyByteBuf buf) {
        // The clipped count is what is written, so from seven lines only a count of 5 and the
        // first five lines go out.
        int size = Math.min(msg.lines.size(), 5);
        buf.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            String line = msg.lines.get(i);
            if (line == null) {
                line = "";
            }
            // Truncate lines that are too long first
            if (line.length() > MAX_LINE_LENGTH) {
                line = line.substring(0, MAX_LINE_LENGTH);
            }
            // Example: a 70-character line was cut to its first 64 above, so writeUtf never meets
            // one over the limit; a null line is sent as empty.
            buf.writeUtf(line, MAX_LINE_LENGTH);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            HonorificUtils.setLines(player, this.lines);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}
