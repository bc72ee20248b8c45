/*
 * Receives a client-chosen mapping from key combination to ability id and saves only the entries
 * the server accepts. On the server thread, handling builds the set of ability ids the player
 * currently has from the item container for their pathway and sequence. It keeps pairs whose
 * combination passes AbilityRegisterCommand.isValidCombination and whose id is in that set, then
 * passes the filtered map to AbilityRegisterCommand.setLoadout.
 */
package net.prinovan.lotm.networking.packet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.commands.AbilityRegisterCommand;

public class SetAbilityLoadoutC2S {
    /**
     * Keys are combinations and values are item registry ids; because this is a map, each
     * combination appears at most once.
     */
    private final Map<String, String> combinationToAbility;

    public SetAbilityLoadoutC2S(Map<String, String> combinationToAbility) {
        this.combinationToAbility = combinationToAbility;
    }

    /**
     * The wire format is a VarInt count followed by that many combination and id string pairs, in
     * the same order toByte writes them.
     */
    public SetAbilityLoadoutC2S(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        this.combinationToAbility = new HashMap<>();

        for (int i = 0; i < size; i++) {
            String combination = buf.readUtf();
            String abilityId = buf.readUtf();
            this.combinationToAbility.put(combination, abilityId);
        }
    }

    public void toByte(FriendlyByteBuf buf){
        buf.writeVarInt(combinationToAbility.size());
        for (Map.Entry<String, String> entry : combinationToAbility.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeUtf(entry.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            if (holder == null || holder.getCurrentClass() == null) {
                player.sendSystemMessage(Component.literal("You don't have a pathway").withStyle(ChatFormatting.RED));
                return;
            }

            // Ids are collected as ResourceLocation strings in namespace:path form, so the client
            // must send ability ids in that form for them to match.
            Set<String> availableAbilities = new HashSet<>();
            SimpleContainer container = holder.getCurrentClass().getAbilityItemsContainer(holder.getSequence(), player);
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!stack.isEmpty()) {
                    Item item = stack.getItem();
                    ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
                    if (key != null) availableAbilities.add(key.toString());
                }
            }

            // Invalid entries are dropped silently instead of rejecting the whole packet: if three
            // pairs arrive and one names an ability the container lacks, two are saved.
            Map<String, String> validated = new HashMap<>();
            for (Map.Entry<String, String> entry : combinationToAbility.entrySet()) {
                String combination = entry.getKey();
                String abilityId = entry.getValue();
                if (AbilityRegisterCommand.isValidCombination(combination) && availableAbilities.contains(abilityId)) {
                    validated.put(combination, abilityId);
                }
            }

            // An empty or fully rejected request still reaches setLoadout with an empty map and
            // still gets the saved message.
            AbilityRegisterCommand.setLoadout(player, validated);
            player.sendSystemMessage(Component.literal("Ability loadout saved").withStyle(ChatFormatting.GREEN));
        });
        ctx.setPacketHandled(true);
    }
}
