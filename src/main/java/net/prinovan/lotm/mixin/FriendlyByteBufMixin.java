/*
 * Lets item stack counts outside the signed-byte range travel over the network. Writing emits a -1
 * marker byte and then the count as a VarInt, and reading swaps that marker for the VarInt after
 * it. Both sides must use this scheme.
 */
package net.prinovan.lotm.mixin;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(FriendlyByteBuf.class)
public class FriendlyByteBufMixin {

    private static final int OVERSIZED_COUNT_SENTINEL = -1;

    // Counts that don't fit in a signed byte are written as the sentinel byte followed by a VarInt
    @Redirect(
            method = "writeItemStack",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/FriendlyByteBuf;writeByte(I)Lio/netty/buffer/ByteBuf;"),
            require = 1
    )
    private ByteBuf lotm$writeOversizedCount(FriendlyByteBuf buf, int count) {
        // For example, 200 is written as the marker then VarInt 200. A real count of -1 also goes
        // this way, so it never reads back as the marker.
        if (count < 0 || count > 127) {
            ByteBuf result = buf.writeByte(OVERSIZED_COUNT_SENTINEL);
            buf.writeVarInt(count);
            return result;
        }
        return buf.writeByte(count);
    }

    @ModifyVariable(
            method = "readItem",
            at = @At("STORE"),
            index = 2,
            require = 1
    )
    private int lotm$readOversizedCount(int count) {
        // The marker means the true count follows as a VarInt.
        if (count == OVERSIZED_COUNT_SENTINEL) {
            return ((FriendlyByteBuf) (Object) this).readVarInt();
        }
        return count;
    }
}
