package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ProfaneLanguage;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: left click with Profane Language cycles its mode; shift left click
 * toggles auto mode instead. Either way the status line is shown again.
 */
public class ProfaneLanguageCycleC2S implements LeftClickType {

    public ProfaneLanguageCycleC2S() {
    }

    public ProfaneLanguageCycleC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            if (!(player.getMainHandItem().getItem() instanceof ProfaneLanguage)) return;
            // Shift takes over the click: auto mode flips and the current mode is left as it is.
            if (player.isShiftKeyDown()) {
                // toggleAutoNotify shows its own ON/OFF line.
                ProfaneLanguage.toggleAutoNotify(player);
                return;
            }
            // The registered item is cycled, not the stack in hand. If it is not a ModedAbility,
            // the mode stays and only the status line is shown again.
            if (ItemInit.PROFANE_LANGUAGE.get() instanceof ModedAbility moded) {
                moded.cycle(player);
            }
            player.displayClientMessage(ProfaneLanguage.statusMessage(player), true);
        });
        context.setPacketHandled(true);
        return true;
    }
}
