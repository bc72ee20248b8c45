/*
 * Answers a client's request to edit ability bindings. The server reads the player's current
 * pathway class and sequence and lists the ability items that class provides. It then sends back
 * their registry ids, their description keys and the player's current loadout map in an
 * OpenAbilityLoadoutScreenS2C. Players without a holder or pathway get a chat message and no
 * reply.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.commands.AbilityRegisterCommand;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class OpenAbilityLoadoutC2S {
    public OpenAbilityLoadoutC2S() {
    }

    public OpenAbilityLoadoutC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(OpenAbilityLoadoutC2S packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            if (holder == null || holder.getCurrentClass() == null) {
                player.sendSystemMessage(Component.literal("You don't have a pathway"));
                return;
            }

            SimpleContainer container = holder.getCurrentClass().getAbilityItemsContainer(holder.getSequence(), player);

            List<String> abilityIds = new ArrayList<>();
            List<String> abilityDescriptionIds = new ArrayList<>();
            // Builds two parallel lists that are always appended together, so index i in each
            // refers to the same item. Empty slots, the ally-maker item and items with no registry
            // key are skipped.
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (stack.isEmpty()) continue;
                Item item = stack.getItem();
                if (item == ItemInit.ALLY_MAKER.get()) continue;
                ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
                if (key != null) {
                    abilityIds.add(key.toString());
                    abilityDescriptionIds.add(item.getDescriptionId());
                }
            }

            Map<String, String> loadout = AbilityRegisterCommand.getLoadout(player);

            OpenAbilityLoadoutScreenS2C response = new OpenAbilityLoadoutScreenS2C(abilityIds, abilityDescriptionIds, loadout);
            // The reply goes only to the player who asked.
            LOTMNetworkHandler.sendToPlayer(response, player);
        });
        ctx.setPacketHandled(true);
    }
}
