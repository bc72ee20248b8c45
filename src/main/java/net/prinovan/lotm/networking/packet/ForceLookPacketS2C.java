package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: turns the local camera to a yaw and pitch, at once or smoothly over the next
 * frames.
 */
public class ForceLookPacketS2C {
    private final float yaw;
    private final float pitch;
    private final boolean smooth;

    public ForceLookPacketS2C(float yaw, float pitch, boolean smooth) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.smooth = smooth;
    }

    public ForceLookPacketS2C(FriendlyByteBuf buf) {
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
        // Read in the order written: yaw, pitch, then the smooth flag.
        this.smooth = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeBoolean(smooth);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public boolean isSmooth() {
        return smooth;
    }

    /**
     * Snaps the player's view. The previous-tick rotations are set too, so the turn is not
     * interpolated across the frame; the head follows the body.
     */
    public static void setPlayerRotation(Player player, float yaw, float pitch) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.yRotO = yaw;
        player.xRotO = pitch;
        player.setYHeadRot(yaw);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Runs only on the client. The nested lambda keeps ClientUtil from being loaded where the
        // client side is absent.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.handleForceLook(this)));
        context.setPacketHandled(true);
        return true;
    }
}
