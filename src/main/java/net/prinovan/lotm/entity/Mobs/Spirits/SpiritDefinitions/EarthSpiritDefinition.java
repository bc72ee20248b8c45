/*
 * Defines a spirit with no passive whose interaction gives a player an Earth spirit item stamped
 * with the player's UUID under "OwnerUUID".
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.ItemNbt;

public class EarthSpiritDefinition extends LOTMSpiritDefinition {
    private static final String name = "Earth Spirit";
    private static final String id = "EarthSpirit";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.DECEASED;
    private static final Item icon = Items.DIRT;
    private static final ChatFormatting style = ChatFormatting.GREEN;
    private static final String description = "Get an item which can embody the strength of the Earth Spirit.";
    private static final boolean hasPassive = false;
    private static final int passiveTickCost = 0;

    public EarthSpiritDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        // Only players have an inventory to receive the item; other living owners get nothing.
        if (!(player instanceof Player player1)) {
            return;
        }
        ItemStack stack = new ItemStack(ItemInit.EARTH_SPIRIT_ITEM.get());
        // The tag is written before the stack is handed over, so the item already carries its
        // owner once it is in the inventory.
        ItemNbt.getOrCreateTag(stack).putUUID("OwnerUUID", player1.getUUID());
        // If addItem fails, the stack is neither dropped nor kept; the player only sees a red
        // action-bar notice.
        if (!player1.addItem(stack)) {
            player1.displayClientMessage(Component.literal("Inventory full").withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Empty, matching hasPassive being false.
     */
    @Override
    public void passiveTick(LivingEntity player) {

    }

    @Override
    public void removeTick(LivingEntity player) {

    }
}
