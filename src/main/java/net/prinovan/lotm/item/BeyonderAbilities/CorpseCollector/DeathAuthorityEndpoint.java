/*
 * Lets a sequence 0 Corpse Collector switch on an "endpoint" state that pulls dying entities into
 * their Internal Underworld. Using the item flips a boolean flag in the user's persistent data and
 * reports the new state on the action bar. When a non-player entity dies, onEntityDeath goes
 * through every online player and checks that flag, their pathway and sequence, and whether they
 * can still use the ability. It then hands each worthy corpse to every qualifying owner. The flag
 * is the only state the two paths share, and it stays set until toggled or revoked.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DeathAuthorityEndpoint extends SimpleAbilityItem {
    public DeathAuthorityEndpoint(Properties properties) {
        // The arguments are pathway, sequence 0, no spirituality cost and a 20-tick cooldown,
        // which the tooltip shows as 1 second.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 0, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed requirement check returns before the cooldown is added, so a refused use costs
        // nothing. On the client, toggleEndpoint itself returns early, so the flag only changes on
        // the server.
        if (!checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        toggleEndpoint(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * A missing "deathEndpoint" key reads as false, so the first use switches the endpoint on. The
     * message uses the old value: if the flag was true it now says "Off", and if it was false it
     * says "On".
     */
    public static void toggleEndpoint(LivingEntity player) {
        if (player.level().isClientSide()) return;
        CompoundTag tag = player.getPersistentData();
        boolean enabled = tag.getBoolean("deathEndpoint");
        tag.putBoolean("deathEndpoint", !enabled);
        if (player instanceof Player playerEntity) {
            // The true argument sends the text to the action bar rather than to chat.
            playerEntity.displayClientMessage(Component.literal("Endpoint " + (enabled ? "Off" : "On")).withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
        }
    }

    /**
     * Players, client-side levels, copies and protected corpses are rejected before any owner is
     * looked at. Every online player is checked separately, so one death can be added to the
     * Internal Underworld of several owners whose flags are all on.
     */
    public static void onEntityDeath(LivingEntity dead) {
        if (dead instanceof Player) return;
        if (!(dead.level() instanceof ServerLevel world)) return;
        if (BeyonderUtil.isCopy(dead)) return;
        if (BeyonderUtil.isProtectedCorpse(dead)) return;
        for (ServerPlayer owner : world.getServer().getPlayerList().getPlayers()) {
            if (owner == dead) continue;
            if (!owner.getPersistentData().getBoolean("deathEndpoint")) continue;
            // Only players whose current pathway and sequence match Corpse Collector sequence 0 go
            // further.
            if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(owner, BeyonderClassInit.CORPSECOLLECTOR.get(), 0)) continue;
            // Owners who can no longer use the ability lose the endpoint status
            if (!BeyonderUtil.canUseAbility(owner, ItemInit.DEATH_AUTHORITY_ENDPOINT.get())) {
                // Clearing the flag here means later deaths skip this owner at the cheap flag
                // check until they toggle it on again.
                owner.getPersistentData().putBoolean("deathEndpoint", false);
                continue;
            }
            if (isWorthy(dead, owner)) {
                OwnershipUtils.addDeadToInternalUnderworld(owner, dead);
            }
        }
    }

    /**
     * Any one of three conditions is enough. The dead entity has a sequence value of 7 or lower,
     * or it has a pathway, or it is allied with the owner.
     */
    private static boolean isWorthy(LivingEntity dead, LivingEntity owner) {
        return BeyonderUtil.getSequence(dead) <= 7 || BeyonderUtil.getPathway(dead) != null || BeyonderUtil.areAllies(dead, owner);
    }

    @Override public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use in order to enable or disable designating yourself as the Endpoint of all life. If enabled, all entities that die will become part of your army, being transported into your Internal Underworld if they are worthy."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @NotNull
    @Override
    public Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
