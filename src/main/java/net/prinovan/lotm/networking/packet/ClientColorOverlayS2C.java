/*
 * Carries a timed color overlay from server to client: the duration, intensity and three RGB ints
 * are written in one fixed order by toByte and read back in the same order by the buffer
 * constructor. handle then passes them to ClientGrayscaleData.setColorEffect on the client work
 * queue.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientGrayscaleData;

public class ClientColorOverlayS2C {
    private final int duration;
    private final float intensity;
    private final int r;
    private final int g;
    private final int b;

    public ClientColorOverlayS2C(int duration, float intensity, int r, int g, int b) {
        this.duration = duration;
        this.intensity = intensity;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Reads must mirror toByte exactly (int, float, then three ints); reordering either side
     * shifts every later field onto the wrong bytes.
     */
    public ClientColorOverlayS2C(FriendlyByteBuf buf) {
        this.duration = buf.readInt();
        this.intensity = buf.readFloat();
        this.r = buf.readInt();
        this.g = buf.readInt();
        this.b = buf.readInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeInt(duration);
        buf.writeFloat(intensity);
        buf.writeInt(r);
        buf.writeInt(g);
        buf.writeInt(b);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ClientGrayscaleData.setColorEffect(duration, intensity, r, g, b);
        });
        return true;
    }
}
