/*
 * Defines a spirit with no passive whose interaction, on the server, gives a player a Frost spirit
 * item tagged with that player's UUID under "OwnerUUID".
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.ItemNbt;

public class FrostSpiritDefinition extends LOTMSpiritDefinition {
    private static final String name = "Frost Spirit";
    private static final String id = "FrostSpirit";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.DECEASED;
    private static final Item icon = Items.ICE;
    private static final ChatFormatting style = ChatFormatting.AQUA;
    private static final String description = "Get an item which can embody the strength of the Frost Spirit.";
    private static final boolean hasPassive = false;
    private static final int passiveTickCost = 0;

    public FrostSpiritDefinition() {
        // The literal false carries the same value as hasPassive, so the superclass receives no
        // passive.
        super(name, id, type, icon, style, description, false, passiveTickCost);

    }

    @Override
    public void interact(LivingEntity player) {
        Level level = player.level();
        // Returning on the client keeps the item from being created there as well as on the
        // server.
        if (level.isClientSide) {
            return;
        }
        if (!(player instanceof Player player1)) {
            return;
        }
        ItemStack stack = new ItemStack(ItemInit.FROST_SPIRIT_ITEM.get());
        // The owner UUID is written before addItem, so the stack is stamped whether or not it
        // fits.
        ItemNbt.getOrCreateTag(stack).putUUID("OwnerUUID", player1.getUUID());
        // On a full inventory the stack is discarded rather than spawned in the world, and the
        // player only sees a red action-bar message.
        if (!player1.addItem(stack)) {
            player1.displayClientMessage(Component.literal("Inventory full").withStyle(ChatFormatting.RED), true);
        }

    }

    @Override
    public void passiveTick(LivingEntity player) {
    }

    @Override
    public void removeTick(LivingEntity player) {
    }
}
