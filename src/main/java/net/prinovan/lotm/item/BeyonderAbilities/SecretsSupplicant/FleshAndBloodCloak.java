/*
 * Toggles a flesh cloak item in the player's Curios back slot and reduces damage based on a
 * countdown kept in persistent data. Use looks for an equipped cloak in Curios and either removes
 * it or equips a new one; only players are affected. cloakTick counts "fleshAndBloodCloakDamage"
 * down by one per call and unregisters itself at zero. cloakHurtEvent cuts incoming damage to 65%
 * while that counter is at least 1. The left-click hook swaps the held item to the servants
 * ability.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class FleshAndBloodCloak extends LeftClickHandlerSkillP {
    public FleshAndBloodCloak(Item.Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 6, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        toggleCloak(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs only on the server and only for players. Whether a cloak is found anywhere in the
     * Curios inventory decides between removal and equipping, so each use flips the state when a
     * back slot exists.
     */
    private void toggleCloak(LivingEntity living) {
        if (!living.level().isClientSide() && living instanceof Player player) {
            Optional<SlotResult> equippedCloak = CuriosApi.getCuriosInventory(player)
                    .flatMap(handler -> handler.findFirstCurio(ItemInit.FLESH_CLOAK.get()));
            if (equippedCloak.isPresent()) {
                removeCloak(player, equippedCloak.get());
            } else {
                equipCloak(player);
            }
        }
    }


    /**
     * Clears the given curio slot, then sweeps every main inventory slot for cloak stacks. A null
     * slotResult therefore still removes cloaks held in the inventory. The slot is found by the
     * identifier and index stored in the SlotResult; if that slot type is absent, nothing is
     * cleared there.
     */
    public static void removeCloak(LivingEntity living, @Nullable SlotResult slotResult) {
        if (living instanceof Player player) {
            if (slotResult != null) {
                CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                    ICurioStacksHandler stacksHandler = handler.getCurios().get(slotResult.slotContext().identifier());
                    if (stacksHandler != null) {
                        stacksHandler.getStacks().setStackInSlot(slotResult.slotContext().index(), ItemStack.EMPTY);
                    }
                });
            }
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.getItem() == ItemInit.FLESH_CLOAK.get()) {
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                }
            }
            player.displayClientMessage(Component.literal("Flesh Cloak Removed").withStyle(ChatFormatting.RED), true);
        }
    }
    /**
     * Only slot 0 of the "back" curio type is used. Its current item is copied into the main
     * inventory, or dropped at the player if the inventory is full, before the new cloak
     * overwrites it. Without a back slot nothing is equipped and the player is told so.
     */
    public static void equipCloak(LivingEntity living) {
        if (living instanceof Player player) {
            ItemStack newCloak = new ItemStack(ItemInit.FLESH_CLOAK.get());
            CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                ICurioStacksHandler stacksHandler = handler.getCurios().get("back");
                if (stacksHandler != null && stacksHandler.getSlots() > 0) {
                    ItemStack currentStack = stacksHandler.getStacks().getStackInSlot(0);
                    if (!currentStack.isEmpty()) {
                        if (!player.getInventory().add(currentStack.copy())) {
                            player.drop(currentStack.copy(), false);
                        }
                    }
                    stacksHandler.getStacks().setStackInSlot(0, newCloak);
                    player.displayClientMessage(Component.literal("Flesh Cloak Equipped").withStyle(ChatFormatting.GREEN), true);
                } else {
                    player.displayClientMessage(Component.literal("No back slot available").withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
                }
            });
        }
    }

    /**
     * Lowers the counter by one per call while it is at least 1. Once it reads 0, or the key is
     * missing, the tick removes itself from the loop. A counter of 3 becomes 2, 1 and 0 over three
     * calls, and the loop entry is dropped on the fourth.
     */
    public static void cloakTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        if (!living.level().isClientSide()) {
            int cloak = tag.getInt("fleshAndBloodCloakDamage");
            if (cloak >= 1) {
                tag.putInt("fleshAndBloodCloakDamage", cloak - 1);
            } else {
                EventManager.removeFromRegularLoop(living, EFunctions.FLESH_AND_BLOOD_CLOAK.get());
            }
        }
    }

    /**
     * The reduction holds only while the counter is 1 or more, so it lasts as long as cloakTick
     * keeps it above zero. A 20 damage hit becomes 13.
     */
    public static void cloakHurtEvent(LivingHurtEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        if (!living.level().isClientSide()) {
            int cloak = tag.getInt("fleshAndBloodCloakDamage");
            if (cloak >= 1) {
                event.setAmount((float) (event.getAmount() * 0.65));
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, toggles the Flesh and Blood Cloak on or off. For every second it's active, it will use up Flesh and Blood, but in return, it will reduce damage taken by 35%"));
        tooltipComponents.add(Component.literal("Left Click for Flesh and Blood: Servants."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);

    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        return new UpdateItemInHandC2S(((int) item), new ItemStack(ItemInit.FLESH_AND_BLOOD_SERVANTS.get()));
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

}
