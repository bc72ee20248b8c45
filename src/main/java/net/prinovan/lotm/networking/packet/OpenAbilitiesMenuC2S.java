/*
 * Opens the abilities menu for the sender on request. The server builds the player's ability
 * container. If there is none, it tells them they have no pathway; otherwise it opens a menu
 * wrapping that container, titled from a translation key. The packet carries no data, so encoding
 * and decoding do nothing.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderAbilitiesItemMenu;
import net.prinovan.lotm.util.TinderUtil;

public class OpenAbilitiesMenuC2S {
    public OpenAbilitiesMenuC2S() {
    }

    public OpenAbilitiesMenuC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    /**
     * This handler is static and marks the packet handled itself, instead of returning a flag.
     */
    public static void handle(OpenAbilitiesMenuC2S packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            Container abilities = TinderUtil.abilitiesMenuContainer(player);
            if (abilities == null) {
                player.sendSystemMessage(Component.literal("You don't have a pathway"));
                return;
            }
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.translatable("container.lotm.abilities");
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player p) {
                    // The menu wraps the container captured from the enclosing request.
                    return new BeyonderAbilitiesItemMenu(containerId, inv, abilities);
                }
            });
        });
        ctx.setPacketHandled(true);
    }
}
