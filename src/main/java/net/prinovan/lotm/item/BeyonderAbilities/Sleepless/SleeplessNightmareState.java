/*
 * Switches a Sleepless user between body and soul. Entering, while the persistent flag
 * sleeplessNightMareState is false, spawns a motionless copy at the user's position, marks the
 * user as a soul, tells the client, swaps a player's inventory for the soul inventory, and adds
 * the user to the regular loop with the nightmare state tick. Using it again while the flag is set
 * calls NightmareStateTickLayer.leaveState instead. setupInventory saves the original inventory
 * into persistent data and restores it; returnSoul removes invisibility and sends the client the
 * leave state. Each state change runs only on the server side.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.NightmareStateTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncNightmareStateS2C;

import org.jetbrains.annotations.NotNull;

public class SleeplessNightmareState extends SimpleAbilityItem {
    public SleeplessNightmareState(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 7, 0, 20);
    }


    @Override
    public int getUsesGranted() {
        return 0;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Cooldown and spirituality are charged before the toggle, so both entering and leaving
        // cost them.
        addCooldown(player);
        useSpirituality(player);
        nightmareState(player);
        return InteractionResult.SUCCESS;
    }

    public static void nightmareState(LivingEntity player) {
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();
            boolean sleeplessNightmareState = tag.getBoolean("sleeplessNightMareState");
            if (!sleeplessNightmareState) {
                // The copy is made while the user still holds its own inventory, and the tick is
                // registered only after the user is flagged and its inventory is swapped.
                createCopy(player);
                becomeSoul(player);
                EventManager.addToRegularLoop(player, EFunctions.NIGHTMARE_STATE_TICK.get());
            } else {
                System.out.println("player used the ability again");
                NightmareStateTickLayer.leaveState(player);
            }
        }
    }

    public static void createCopy(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        PlayerMobEntity clone = PlayerMobEntity.playerCopy(player);
        // With no AI, zero motion and required persistence, the copy stays where the user stood
        // and is not despawned.
        clone.setNoAi(true);
        clone.setDeltaMovement(0, 0, 0);
        clone.setCreator(player);
        clone.setIsClone(true);
        clone.setPersistenceRequired();
        clone.getPersistentData().putBoolean("shouldFlicker", false);
        clone.getPersistentData().putBoolean("isNightmareStateCopy", true);
        clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        player.level().addFreshEntity(clone);
        // The copy's UUID is kept on the user so it can be found later; setupInventory removes
        // this key when restoring.
        player.getPersistentData().putUUID("nightmareStateCopyUUID", clone.getUUID());
    }

    public static void becomeSoul(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        // The flag is set before the client sync and the inventory swap; isSoul and nightmareState
        // both read it.
        player.getPersistentData().putBoolean("sleeplessNightMareState", true);
        if (player instanceof ServerPlayer) {
            LOTMNetworkHandler.sendToPlayer(new SyncNightmareStateS2C(true), (ServerPlayer) player);
        }
        setupInventory(player, true);
    }

    public static void setupInventory(LivingEntity entity, boolean isBecomingSoul) {
        Level level = entity.level();
        if (level.isClientSide || !(entity instanceof Player)) {
            return;
        }
        Player player = (Player) entity;
        CompoundTag tag = player.getPersistentData();
        // The inventory is saved only when no saved copy exists, so a repeated call while a soul
        // does not overwrite the original with the soul inventory.
        if (!tag.contains("nightmareStateInventory")) {
            ListTag inventoryNBT = player.getInventory().save(new ListTag());
            tag.put("nightmareStateInventory", inventoryNBT);
        }
        player.getInventory().clearContent();
        if (isBecomingSoul) {
            NightmareStateTickLayer.setInventory(player);
        } else {
            // Type id 10 reads the list as compound tags, the form Inventory.save writes. If
            // nothing had been saved, the current contents were saved just above and are loaded
            // back unchanged.
            player.getInventory().load(tag.getList("nightmareStateInventory", 10));
            tag.remove("nightmareStateInventory");
            tag.remove("nightmareStateCopyUUID");
        }
        // Marking the inventory changed and broadcasting the menu sends the new contents to the
        // client.
        player.getInventory().setChanged();
        ((ServerPlayer) player).inventoryMenu.broadcastChanges();
    }

    public static void returnSoul(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide || !(entity instanceof Player)) {
            return;
        }
        Player player = (Player) entity;
        // Only invisibility and the client sync are handled here; the persistent flag and the
        // inventory are left as they are.
        player.removeEffect(MobEffects.INVISIBILITY);
        if (player instanceof ServerPlayer) {
            LOTMNetworkHandler.sendToPlayer(new SyncNightmareStateS2C(false), (ServerPlayer) player);
        }
    }

    public static boolean isSoul(LivingEntity player) {
        // False when the tag was never set, since getBoolean defaults to false.
        return player.getPersistentData().getBoolean("sleeplessNightMareState");
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, falls into sleep, separating your soul from your body, allowing you to move around freely and invade dreams."));
        tooltipComponents.add(Component.literal("Use this ability again to return your soul to your body."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component cooldownComponent = Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
