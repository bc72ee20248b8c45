package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BuildCode;

/**
 * Client-to-server: an empty code asks for the sender's build as a code; any other code is
 * imported over both of the sender's loadouts. The answer is a {@link BuildCodeS2C}.
 */
public class BuildCodeC2S {
    /** Build codes are short; anything longer is not one. */
    private static final int MAX_LENGTH = 1024;

    private final String code;

    public BuildCodeC2S(String code) {
        // A null code becomes empty, which the server treats as an export request.
        this.code = code == null ? "" : code;
    }

    public BuildCodeC2S(FriendlyByteBuf buf) {
        // Uses the same cap as toByte; a longer string is rejected while the packet is decoded.
        this.code = buf.readUtf(MAX_LENGTH);
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeUtf(code, MAX_LENGTH);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Whitespace alone also counts as an export request.
            if (code.isBlank()) {
                LOTMNetworkHandler.sendToPlayer(new BuildCodeS2C(BuildCode.encode(player), false, ""), player);
                return;
            }
            BuildCodeS2C answer;
            try {
                // Only BadCode is turned into an answer. Any other exception escapes the work and
                // is logged by NetworkEvent, and then no answer is sent.
                BuildCode.Result result = BuildCode.apply(player, BuildCode.decode(code));
                String message = "Build imported: " + result.applied() + " applied"
                        + (result.skipped() > 0 ? ", " + result.skipped() + " skipped (not available to you)." : ".");
                answer = new BuildCodeS2C("", true, message);
            } catch (BuildCode.BadCode e) {
                answer = new BuildCodeS2C("", false, e.getMessage());
            }
            LOTMNetworkHandler.sendToPlayer(answer, player);
        });
        context.setPacketHandled(true);
        return true;
    }
}
