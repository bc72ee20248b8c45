package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.prinovan.lotm.commands.AbilityRegisterCommand;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Client → Server: the player finished typing an X/O code. The server looks the code up in its
 * own copy of the combination loadout and uses the ability registered to it.
 */
public class UseAbilityByCombinationC2S {

    private final String combination;

    public UseAbilityByCombinationC2S(String combination) {
        this.combination = combination;
    }

    public UseAbilityByCombinationC2S(FriendlyByteBuf buffer) {
        // readUtf's default cap applies, so a longer string fails to decode.
        this.combination = buffer.readUtf();
    }

    public void toByte(FriendlyByteBuf buffer) {
        buffer.writeUtf(combination);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // The code is looked up in the server's loadout, never taken as an id from the client.
            ResourceLocation abilityId = ResourceLocation.tryParse(AbilityRegisterCommand.getLoadout(player).getOrDefault(combination, ""));
            // An unparsable id, or one not in the item registry, ends the handler here.
            if (abilityId == null || !BuiltInRegistries.ITEM.containsKey(abilityId)) {
                return; // no ability registered to this code
            }
            // The ability is used as if held in the main hand, whatever the player is holding.
            BeyonderUtil.useAbilityItem(player, BuiltInRegistries.ITEM.get(abilityId), InteractionHand.MAIN_HAND);
        });
        context.setPacketHandled(true);
        return true;
    }
}
