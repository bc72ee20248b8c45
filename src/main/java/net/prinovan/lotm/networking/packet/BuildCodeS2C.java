/*
 * Carries the server's answer to a build-code request to the client: an exported code, a flag for
 * a successful import, and a message. The fields are read in the order code, flag, message. handle
 * passes all three to the client utility on the client main thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client answer to {@link BuildCodeC2S}: an exported code, or an empty code with a
 * message saying whether an import was applied or why it failed.
 */
public class BuildCodeS2C {
    private final String code;
    private final boolean imported;
    private final String message;

    public BuildCodeS2C(String code, boolean imported, String message) {
        this.code = code;
        this.imported = imported;
        this.message = message;
    }

    public BuildCodeS2C(FriendlyByteBuf buf) {
        // readUtf is called here without a limit, so it uses the default maximum, while the
        // request packet caps its code at 1024 characters.
        this.code = buf.readUtf();
        this.imported = buf.readBoolean();
        this.message = buf.readUtf();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeUtf(code);
        buf.writeBoolean(imported);
        buf.writeUtf(message);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.handleBuildCode(code, imported, message)));
        context.setPacketHandled(true);
        return true;
    }
}
