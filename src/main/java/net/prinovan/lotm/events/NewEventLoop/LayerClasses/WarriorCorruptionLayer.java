/*
 * Server-side per-tick handling of Warrior-pathway corruption. Entities that pass the
 * pathway-and-sequence check with 2 have their corruption zeroed, and corruption otherwise drops
 * by 1 every 200 ticks. The corruption percentage then selects exactly one band of effects, from
 * 90% and up down to under 50%, and each band fires on its own tick interval. Below 50%, the layer
 * unregisters itself once the raw corruption is at or below zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class WarriorCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        Level level = living.level();
        if (level.isClientSide()) {return;}
        BeyonderClass pathway = BeyonderClassInit.WARRIOR.get();
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
            BeyonderUtil.setCorruption(living, pathway, 0);
        }
        // The percentage is read before the 200-tick decrement, so this tick's band uses the value
        // from before that decay.
        int percent = BeyonderUtil.getCorruptionPercent(living, pathway);

        if (living.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(living, pathway, 1);
        }
        // On ticks divisible by 10, Math.random() > .9 passes roughly one time in ten, giving an
        // expected kill after about 100 ticks at 90% or more. The message is sent after the kill.
        if (percent >= 90) {
            if (!(living.tickCount % 10 == 0 && Math.random() > .9)) {return;}
            BeyonderUtil.killIgnoringAttackEvents(living);
            living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
        }
        else if (percent >= 80){
            // Every 56 ticks, each living entity within 50 blocks is aged by 3 and takes 0.2 magic
            // damage attributed to this entity, and then this entity is aged by 3 too.
            if (!(living.tickCount % 56 == 0)) {return;}
            for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 50)) {
                BeyonderUtil.addAge(livingEntity, 3);
                livingEntity.hurt(BeyonderUtil.magicSource(living, livingEntity), .2f);
            }
            BeyonderUtil.addAge(living, 3);
            //aging radius around the entity
        }
        else if (percent >= 70){
            // The 70 to 79% band keeps only the self-aging on the same 56-tick interval, with no
            // radius.
            if (!(living.tickCount % 56 == 0)) {return;}
            BeyonderUtil.addAge(living, 3);
        }
        else if (percent >= 60){
            // Every 1200 ticks (one minute at 20 ticks per second), the entity is forced to
            // auto-attack and receives speed, strength and resistance effects with the values
            // shown.
            if (!(living.tickCount % 1200 == 0)) {return;}
            BeyonderUtil.forceAutoAttack(living, 100, false);
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SPEED, 100, 2, true, true);
            BeyonderUtil.applyMobEffect(living, MobEffects.DAMAGE_BOOST, 100, 2, true, true);
            BeyonderUtil.applyMobEffect(living, MobEffects.DAMAGE_RESISTANCE,100, 1, true, true);            //forces itself to be in combat every minute
        }
        else if (percent >= 50){
            ItemStack mainHand = living.getMainHandItem();
            ItemStack offHand = living.getOffhandItem();
            Item mainHandItem = mainHand.getItem();
            Item offHandItem = offHand.getItem();

            // An item counts as held if it is a SwordItem or an AxeItem, or if its description id
            // contains "sword" or "axe". A pickaxe's id contains "axe", so a pickaxe also counts.
            boolean mainHandHasMeleeWeapon = (mainHandItem instanceof net.minecraft.world.item.SwordItem ||
                    mainHandItem instanceof net.minecraft.world.item.AxeItem ||
                    mainHandItem.getDescriptionId().toLowerCase().contains("sword") ||
                    mainHandItem.getDescriptionId().toLowerCase().contains("axe"));

            boolean offHandHasMeleeWeapon = (offHandItem instanceof net.minecraft.world.item.SwordItem ||
                    offHandItem instanceof net.minecraft.world.item.AxeItem ||
                    offHandItem.getDescriptionId().toLowerCase().contains("sword") ||
                    offHandItem.getDescriptionId().toLowerCase().contains("axe"));
            // Nothing happens if either hand already counts as holding a weapon. Non-players stop
            // here, because only a player inventory is searched.
            if (mainHandHasMeleeWeapon || offHandHasMeleeWeapon) {return;}
            if (!(living instanceof Player player)) {return;}
            Inventory inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                // Only SwordItem and AxeItem qualify here, narrower than the hand check above. The
                // first match is moved into the main hand if empty, otherwise into the off hand,
                // with what was there moved into the weapon's former slot.
                if (stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem) {
                    // Remove the weapon from inventory
                    inventory.setItem(i, ItemStack.EMPTY);
                    if (mainHand.isEmpty()) {
                        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                    } else {
                        player.setItemInHand(InteractionHand.OFF_HAND, stack);
                        // offHand is the stack captured before the search, so the item displaced
                        // from the off hand lands in the slot the weapon came from.
                        inventory.setItem(i, offHand);
                    }
                    return;
                }
            }
            //holds a melee weapon in hand
        }
        else {
            // Between 1% and 49%, the layer keeps running so that the 200-tick decay can continue.
            // It only unregisters when raw corruption is 0 or less.
            if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                EventManager.removeFromRegularLoop(living, EFunctions.WARRIOR_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "WarriorCorruptionEventID";
    }
}
