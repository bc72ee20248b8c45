/*
 * Passive item that only grants a stat. As a PassiveDefinition it reports its id, a drain of 1.0
 * per second and a bonus of 5.0 to ANTI_DIVINATION, while apply does nothing. Right-click on the
 * server flips the on/off entry stored under the same id in the player's passive inventory
 * capability and shows the new state on the action bar.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.passive_inventory.IPassiveInventoryCapability;
import net.prinovan.lotm.capabilities.passive_inventory.PassiveInventoryProvider;
import net.prinovan.lotm.item.passive.PassiveContext;
import net.prinovan.lotm.item.passive.PassiveDefinition;
import net.prinovan.lotm.item.passive.PassiveStat;

import org.jetbrains.annotations.NotNull;

public class ShroudOfSecrets extends Item implements PassiveDefinition {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("lotm", "shroud_of_secrets");
    private static final double ANTI_DIVINATION_BONUS = 5.0;
    private static final double BASE_DRAIN_PER_SECOND = 1.0;

    public ShroudOfSecrets(Properties properties) {
        super(properties);
    }

    /**
     * ID is also the key for the toggle in use, so changing it changes which capability entry gets
     * flipped.
     */
    @Override public ResourceLocation id() { return ID; }
    @Override public Item item() { return this; }
    @Override public double baseDrainPerSecond() { return BASE_DRAIN_PER_SECOND; }

    @Override
    public double statBonus(PassiveStat stat) {
        // Every stat other than ANTI_DIVINATION gets 0, so only that one stat is raised.
        return stat == PassiveStat.ANTI_DIVINATION ? ANTI_DIVINATION_BONUS : 0;
    }

    @Override
    public void apply(PassiveContext ctx) {
        // Anti-divination applies through the passive stat system only.
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // When the capability is missing, nothing is toggled and no message is shown, but the
            // use still reports success.
            IPassiveInventoryCapability cap = PassiveInventoryProvider.PASSIVE_INVENTORY.getFrom(sp).orElse(null);
            if (cap != null) {
                // The toggle reads the current state and writes its inverse: off becomes on, and
                // on becomes off.
                boolean nowOn = !cap.isToggledOn(ID);
                cap.setToggledOn(ID, nowOn);
                sp.displayClientMessage(
                        Component.literal("Shroud of Secrets: " + (nowOn ? "ON" : "OFF"))
                                .withStyle(nowOn ? ChatFormatting.DARK_PURPLE : ChatFormatting.GRAY),
                        true);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, toggles a veil that hides you from divination while slowly draining spirituality."));
        super.appendHoverText(stack, level, tooltipComponents, tooltipFlag);
    }
}
