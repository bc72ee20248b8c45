/*
 * Client request to split a new virtual persona off the sending player, carrying a name, an attack
 * chance and a birth sequence. On the server, the handler checks that the main-hand item is the
 * VirtualPersona ability, that the ability is usable and its checks pass, and that
 * VirtualPersonaUtils allows a persona of that sequence. Only then does it charge spirituality,
 * start the cooldown, create the persona and report the new count against the maximum in the
 * action bar.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaData;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaUtils;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.VirtualPersona;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;

public class CreateVirtualPersonaC2S {
    private final String name;
    private final int attackChance;
    private final int birthSequence;

    public CreateVirtualPersonaC2S(String name, int attackChance, int birthSequence) {
        this.name = name;
        this.attackChance = attackChance;
        this.birthSequence = birthSequence;
    }

    /**
     * The name is read with the same 32-character limit toBytes uses. The birth sequence is
     * clamped to 1..9 on arrival, so a sent 12 becomes 9, while the attack chance is taken as
     * sent.
     */
    public CreateVirtualPersonaC2S(FriendlyByteBuf buf) {
        this.name = buf.readUtf(32);
        this.attackChance = buf.readVarInt();
        this.birthSequence = Mth.clamp(buf.readVarInt(), 1, 9);
    }

    public void toBytes(FriendlyByteBuf buf) {
        // A null name goes out as an empty string, and a longer name is cut to 32 characters so it
        // stays within the limit the reading side enforces.
        String safe = name == null ? "" : name;
        if (safe.length() > 32) safe = safe.substring(0, 32);
        buf.writeUtf(safe, 32);
        buf.writeVarInt(attackChance);
        buf.writeVarInt(Mth.clamp(birthSequence, 1, 9));
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            Item heldItem = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
            // Requires the ability item itself in the main hand; any other held item makes the
            // request do nothing.
            if (!(heldItem instanceof VirtualPersona ability)) return;
            if (BeyonderUtil.canUseAbility(player, ItemInit.VIRTUAL_PERSONA.get())
                    && ability.checkAll(player)) {
                if (!VirtualPersonaUtils.canCreate(player, birthSequence)) return;
                // Both counts are taken before create adds the new persona, so held + 1 is the
                // total afterwards. With 2 held and a max of 3, the message ends in (3/3).
                int max = VirtualPersonaUtils.getMaxPersonas(player);
                int held = VirtualPersonaUtils.getPersonas(player).size();
                ability.useSpirituality(player);
                ability.addCooldown(player);
                VirtualPersonaData persona = VirtualPersonaUtils.create(player, name, attackChance, birthSequence);
                player.displayClientMessage(
                        Component.literal(VirtualPersonaUtils.displayNameOf(persona)
                                + " split off from your mind ("
                                + (held + 1) + "/" + max + ")")
                                .withStyle(BeyonderUtil.getStyle(player)), true);
            }
        });
        // Marked handled at once; any gate that fails inside the queued work returns without
        // sending the player any message.
        context.setPacketHandled(true);
        return true;
    }
}
