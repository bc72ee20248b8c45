/*
 * Lets a Prisoner-class user toggle a werewolf claw on one arm, paid for with 12 sanity instead of
 * spirituality. Turning it on clears the wraith and object forms, sets the
 * "partialTransformActive" flag, and adds a flat attack-damage modifier under a fixed id.
 * deactivate removes that modifier and flag, and both paths send every player a sync packet for
 * server players. getPriority scores the ability only when activation would succeed against a
 * present target.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncPartialTransformationS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class PartialTransformation extends SimpleAbilityItem {
    /**
     * A fixed UUID gives the same modifier id on every run, so deactivate can find and remove the
     * bonus even after a reload.
     */
    private static final UUID CLAW_ATTACK_UUID = UUID.fromString("c1d8e5f2-9a37-4b60-8e4d-2f7b5c9a1e64");
    private static final String CLAW_ATTACK_NAME = "werewolf_claw_attack_bonus";

    public PartialTransformation(Properties pProperties) {
        super(pProperties, BeyonderClassInit.PRISONER, 7, 0, 100);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        // Unlike Objectification, checkAll runs before the client check, so a failing check
        // returns FAIL on both sides.
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;
        // A full werewolf morph blocks this, so the two werewolf forms never stack.
        if (MorphUtil.isMorphedAs(livingEntity, EntityInit.WEREWOLF.get())) {
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("You are already fully transformed.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // Reverting starts the cooldown too, so toggling on and off is throttled both ways.
        if (livingEntity.getPersistentData().getBoolean("partialTransformActive")) {
            deactivate(livingEntity);
            addCooldown(livingEntity);
            return InteractionResult.SUCCESS;
        }
        // Needs at least 12 sanity: 11 fails here, 12 passes and leaves 0 after the unresisted
        // drain below.
        if (SanityUtil.getSanity(livingEntity) < 12) {
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("You don't have enough sanity to transform your arm.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        SanityUtil.decreaseSanityUnresisted(livingEntity, 12);
        // Objectification.activate calls this class's deactivate in turn, keeping the two forms
        // mutually exclusive.
        WraithTransformation.deactivate(livingEntity);
        Objectification.deactivate(livingEntity);
        livingEntity.getPersistentData().putBoolean("partialTransformActive", true);
        AttributeInstance attackDamage = livingEntity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            // The old modifier is removed first, so activating again replaces the bonus instead of
            // colliding with a leftover one under the same id.
            attackDamage.removeModifier(ModifierIds.of(CLAW_ATTACK_UUID));
            // The bonus is added flat (ADD_VALUE) and its size comes from BeyonderUtil.getDamage
            // for this ability, read once at activation.
            attackDamage.addPermanentModifier(new AttributeModifier(ModifierIds.of(CLAW_ATTACK_UUID), BeyonderUtil.getDamage(livingEntity, ItemInit.PARTIAL_TRANSFORMATION.get()), AttributeModifier.Operation.ADD_VALUE));

        }
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("Your arm twists into a werewolf's claw.").withStyle(ChatFormatting.DARK_RED), true);
        }
        livingEntity.level().playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(), SoundEvents.WOLF_GROWL, SoundSource.PLAYERS, 1.0F, 0.7F);
        broadcast(livingEntity, true);

        addCooldown(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Client-side calls are ignored, because attribute and flag changes must happen on the server.
     */
    public static void deactivate(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) return;
        AttributeInstance attackDamage = livingEntity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null){
            // The modifier is removed before the flag check, so a stray bonus is cleared even when
            // the flag is already gone.
            attackDamage.removeModifier(ModifierIds.of(CLAW_ATTACK_UUID));
        }
        if (!livingEntity.getPersistentData().getBoolean("partialTransformActive")) return;
        livingEntity.getPersistentData().remove("partialTransformActive");
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("Your arm returns to normal.").withStyle(ChatFormatting.GRAY), true);
        }    broadcast(livingEntity, false);
    }
    /**
     * Only server players are synced; other entities change their attributes with no packet sent.
     */
    private static void broadcast(LivingEntity livingEntity, boolean active) {
        if (livingEntity instanceof ServerPlayer serverPlayer) {
            LOTMNetworkHandler.sendToAllPlayers(new SyncPartialTransformationS2C(serverPlayer.getUUID(), active));
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, TooltipContext pContext, List<Component> tooltipComponents, TooltipFlag pTooltipFlag) {
        tooltipComponents.add(Component.literal("Use to transform only your arm into a werewolf claw for a fraction of the sanity of a full transformation. Your melee strikes hit harder and infect victims with Werewolf Kin. Use again to revert."));
        tooltipComponents.add(Component.literal("Sanity Cost: ").append(Component.literal("12").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, tooltipComponents, pTooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity user, LivingEntity target) {
        // Returns 55 only with a target, the claw inactive, no full werewolf morph and at least 12
        // sanity; otherwise 0, so this score never leads to a toggle-off.
        if (target == null) return 0;
        if (user.getPersistentData().getBoolean("partialTransformActive")) return 0;
        if (MorphUtil.isMorphedAs(user, EntityInit.WEREWOLF.get())) return 0;
        if (SanityUtil.getSanity(user) < 12) return 0;
        return 55;
    }
}
