package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Client-to-server: the sender picked the deviant form at this index on the deviant form screen.
 * The choice is kept on the player under {@link #CHOICE_KEY}, the index the screen marks as
 * current the next time it opens.
 */
public class DeviantFormSelectC2S {
    public static final String CHOICE_KEY = "deviantFormChoice";
    /** The screen lists one button per form; no list is longer than this. */
    private static final int MAX_FORMS = 64;

    private final int index;

    public DeviantFormSelectC2S(int index) {
        this.index = index;
    }

    public DeviantFormSelectC2S(FriendlyByteBuf buf) {
        this.index = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(index);
    }

    /** Only a player who may use Deviant Form can choose one. */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The index comes from the client, so it is bounded here. Only 0 to 63 pass, and
            // anything else is dropped before any state changes.
            if (player == null || index < 0 || index >= MAX_FORMS) return;
            // The ability check comes after the cheap range check.
            if (!BeyonderUtil.canUseAbility(player, ItemInit.DEVIANT_FORM.get())) return;
            // Kept in persistent data; a new choice overwrites the old one.
            player.getPersistentData().putInt(CHOICE_KEY, index);
            // true shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("Your deviant form is chosen.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        });
        context.setPacketHandled(true);
        return true;
    }
}
