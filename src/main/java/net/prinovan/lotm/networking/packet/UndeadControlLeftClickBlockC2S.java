/*
 * Sends the block a player left-clicked as three ints. The server checks that a spirit-commanding
 * item is in the main hand, stores the position through OwnershipUtils.markPos, and echoes the
 * coordinates back.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritChanneling;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UndeadControl;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSpiritCommanding;
import net.prinovan.lotm.networking.compat.NetworkEvent;

/**
 * Client-to-server: marks a block position as the place owned entities are commanded toward.
 */
public class UndeadControlLeftClickBlockC2S {
    private final int x;
    private final int y;
    private final int z;

    public UndeadControlLeftClickBlockC2S(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UndeadControlLeftClickBlockC2S(FriendlyByteBuf buf) {
        // Fixed four-byte reads in x, y, z order, matching toByte; a VarInt on one side only would
        // break the decode.
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Item held = player.getMainHandItem().getItem();
            // Unlike the cycle packet, all three abilities mark positions here, Spirit Channeling
            // included.
            if (!(held instanceof UndeadControl) && !(held instanceof SpiritChanneling)
                    && !(held instanceof SleeplessSpiritCommanding)) return;
            OwnershipUtils.markPos(player, new BlockPos(x, y, z));
            // The message repeats the coordinates as received, e.g. Marked 10, 64, -3.
            player.displayClientMessage(Component.literal("Marked " + x + ", " + y + ", " + z)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        });
        context.setPacketHandled(true);
        return true;
    }
}
