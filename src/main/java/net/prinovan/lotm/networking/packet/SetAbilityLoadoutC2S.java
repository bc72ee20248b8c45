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
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.commands.AbilityRegisterCommand;

public class SetAbilityLoadoutC2S {
    private final Map<String, String> combinationToAbility;

    public SetAbilityLoadoutC2S(Map<String, String> combinationToAbility) {
        this.combinationToAbility = combinationToAbility;
    }

    public SetAbilityLoadoutC2S(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        this.combinationToAbility = new HashMap<>();

        for (int i = 0; i < size; i++) {
            String combination = buf.m_130277_();
            String abilityId = buf.m_130277_();
            this.combinationToAbility.put(combination, abilityId);
        }
    }

    public void toByte(FriendlyByteBuf buf){
        buf.m_130130_(combinationToAbility.size());
        for (Map.Entry<String, String> entry : combinationToAbility.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.m_130070_(entry.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            if (holder == null || holder.getCurrentClass() == null) {
                player.m_213846_(Component.m_237113_("You don't have a pathway").m_130940_(ChatFormatting.RED));
                return;
            }

            Set<String> availableAbilities = new HashSet<>();
            SimpleContainer container = holder.getCurrentClass().getAbilityItemsContainer(holder.getSequence(), player);
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                if (!stack.m_41619_()) {
                    Item item = stack.m_41720_();
                    ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
                    if (key != null) availableAbilities.add(key.toString());
                }
            }

            Map<String, String> validated = new HashMap<>();
            for (Map.Entry<String, String> entry : combinationToAbility.entrySet()) {
                String combination = entry.getKey();
                String abilityId = entry.getValue();
                if (AbilityRegisterCommand.isValidCombination(combination) && availableAbilities.contains(abilityId)) {
                    validated.put(combination, abilityId);
                }
            }

            AbilityRegisterCommand.setLoadout(player, validated);
            player.m_213846_(Component.m_237113_("Ability loadout saved").m_130940_(ChatFormatting.GREEN));
        });
        ctx.setPacketHandled(true);
    }
}
