/*
 * Implements the Sleepless seizing ability, along with the static claim, steal and command logic
 * that SleeplessSpiritCommanding calls. Using the item in the air opens the spirit menu for a
 * server player. Using it on an entity passes the target to OwnershipUtils.addSpirit, but only
 * when the target is a LOTMSpirit that is not a copy. handleClaimOrCommand chooses between
 * claiming a player as a mob, commanding an owned entity, stealing a claimed one by comparing
 * sequences, and claiming an unclaimed one within limits set by the user's sequence. While in the
 * main hand, the item adds 40 to entity and block reach.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityProvider;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritMenuOpener;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class SleeplessSpiritSeizing extends SimpleAbilityItem {

    public SleeplessSpiritSeizing(Item.Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 5, 0, 20, 70.0, 70.0);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // There is no client-side guard here, so checkAll, spirituality and cooldown run on
        // whichever side calls this, while spiritMenu opens the menu only from the server side.
        if (!checkAll(player)) { return InteractionResult.FAIL; }
        useSpirituality(player);
        addCooldown(player);
        spiritMenu(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player,
                                                LivingEntity interactionTarget, InteractionHand hand) {
        if (!player.level().isClientSide()) {
            if (!checkAll(player)) { return InteractionResult.FAIL; }
            // Cooldown and spirituality are charged before spiritSeize, so they are spent even
            // when the target is refused as a copy or as a non-spirit.
            addCooldown(player);
            useSpirituality(player);
            spiritSeize(player, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    public static void spiritSeize(LivingEntity livingEntity, LivingEntity interactionTarget) {
        // The method returns unless both entities are in server levels, so direct callers on the
        // client do nothing.
        if (livingEntity.level().isClientSide() || interactionTarget.level().isClientSide()) return;

        // The copy check comes before the type check, so a copied spirit gets the copy message; a
        // user that is not a player gets no message for either refusal.
        if (BeyonderUtil.isCopy(interactionTarget)) {
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("You are unable to seize copies")
                                .withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        if (!(interactionTarget instanceof LOTMSpirit spirit)) {
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("You can only seize spirits")
                                .withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        OwnershipUtils.addSpirit(livingEntity, spirit);
    }

    /**
     * Shared claim/command logic, used by SleeplessSpiritCommanding: commands an owned target,
     * tries to steal a target claimed by someone else, or claims an unclaimed one.
     */
    public static void handleClaimOrCommand(LivingEntity user, LivingEntity target) {
        // claimPlayerAsMob is tried first, and when it returns true nothing else runs. Ownership
        // by the user is tested before the general claimed test, so the user's own entities are
        // commanded rather than handed to trySteal.
        if (OwnershipUtils.claimPlayerAsMob(user, target)) return;

        if (OwnershipUtils.isClaimedBy(target, user)) {
            OwnershipUtils.issueCommand(target, user);
            return;
        }

        if (OwnershipUtils.isClaimed(target)) {
            trySteal(user, target);
            return;
        }

        // canClaim limits only fresh claims; the command and steal branches above apply no
        // restriction on target type.
        if (!canClaim(user, target)) {
            if (user instanceof Player p) {
                p.displayClientMessage(getClaimRestrictionMessage(user), true);
            }
            return;
        }

        // Success is reported in chat through sendSystemMessage, unlike the refusal above, which
        // goes only to players on the action bar.
        OwnershipUtils.claimEntity(target, user);
        user.sendSystemMessage(
                Component.literal("Claimed ").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD)
                        .append(Component.literal(target.getName().getString())
                                .withStyle(BeyonderUtil.getStyle(target))));
    }

    private static void trySteal(LivingEntity stealer, LivingEntity target) {
        // Nothing happens, and the stealer gets no message, if the target has no manipulation data
        // or its owner UUID is null.
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(manipCap -> {
            UUID ownerUUID = manipCap.getOwner();
            if (ownerUUID == null) return;
            // An owner that cannot be found as a living entity in the target's level counts as
            // Integer.MAX_VALUE, so any stealer whose sequence is below that wins.
            LivingEntity currentOwner = BeyonderUtil.getLivingEntityFromUUID(target.level(), ownerUUID);
            int stealerSeq = BeyonderUtil.getSequence(stealer);
            int ownerSeq = currentOwner != null ? BeyonderUtil.getSequence(currentOwner) : Integer.MAX_VALUE;
            // A lower sequence number is stronger: a stealer at 3 takes a target from an owner at
            // 5, while equal sequences, such as 4 against 4, are refused.
            if (stealerSeq < ownerSeq) {
                // The old claim is removed before the stealer's claim is set.
                OwnershipUtils.unclaimEntity(target);
                OwnershipUtils.claimEntity(target, stealer);
                if (stealer instanceof Player p) {
                    p.sendSystemMessage(Component.literal("You stole ")
                            .append(Component.literal(target.getName().getString())
                                    .withStyle(BeyonderUtil.getStyle(target)))
                            .append(Component.literal(" from someone!").withStyle(ChatFormatting.GREEN)));
                }
                // The previous owner is told only if it was found and is a player.
                if (currentOwner instanceof Player ownerPlayer) {
                    ownerPlayer.sendSystemMessage(
                            Component.literal("Your ").withStyle(ChatFormatting.YELLOW)
                                    .append(Component.literal(target.getName().getString())
                                            .withStyle(BeyonderUtil.getStyle(target)))
                                    .append(Component.literal(" was stolen!").withStyle(ChatFormatting.RED)));
                }
            } else {
                if (stealer instanceof Player p) {
                    p.sendSystemMessage(
                            Component.literal("This entity is owned by someone more powerful than you.")
                                    .withStyle(ChatFormatting.RED));
                }
            }
        });
    }

    private static boolean canClaim(LivingEntity user, LivingEntity target) {
        // Sequence 6 or higher allows only undead targets, 1 to 5 allows undead or spirits, and 0
        // or below allows any target. For example, a user at sequence 7 cannot claim a spirit,
        // while one at 3 can.
        int seq = BeyonderUtil.getSequence(user);
        if (seq >= 6) return BeyonderUtil.isUndead(target);
        if (seq >= 1) return BeyonderUtil.isUndeadOrSpirit(target);
        return true;
    }

    private static Component getClaimRestrictionMessage(LivingEntity user) {
        int seq = BeyonderUtil.getSequence(user);
        // This uses the same threshold of 6 as canClaim; users at 0 or below never reach it,
        // because canClaim always lets them claim.
        String msg = seq >= 6
                ? "You can only claim undead mobs at this sequence."
                : "You can only claim undead or spirit mobs at this sequence.";
        return Component.literal(msg).withStyle(ChatFormatting.RED);
    }

    public static void spiritMenu(LivingEntity livingEntity) {
        // Only a ServerPlayer on the server gets the menu; calls from the client or for other
        // living entities do nothing.
        if (!livingEntity.level().isClientSide() && livingEntity instanceof ServerPlayer serverPlayer) {
            SpiritMenuOpener.openSpiritMenu(serverPlayer);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The tooltip lists no spirituality cost and a fixed 1-second cooldown as text,
        // independent of the constructor values.
        tooltipComponents.add(Component.literal(
                "Upon use on an entity, attempt to capture them. If successful, store them in your teeth."
                + " For spirits, you can enable or disable spirit passives, otherwise, you can release them as you wish."));
        tooltipComponents.add(Component.literal(
                "You can store any number of a type of entity, and you can right click to only release one,"
                + " or shift right click to release all of that type."
                + " Additionally, you can click the first item to release all entities and shift click"
                + " to re-capture all of them."));
        tooltipComponents.add(Component.literal("Can currently capture only natural spirits.")
                .withStyle(ChatFormatting.GREEN));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.second"))
                        .withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    /**
     * The modifiers are built on first request and shared by all stacks of this item. The field is
     * declared after the method that reads it, which works because field initializers run during
     * construction.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        // The parent's modifiers are copied first, then a flat 40 of entity and block reach is
        // added for the main hand, compared with 200 on the commanding item.
        super.getDefaultAttributeModifiers().modifiers()
                .forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH),
                        40.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH),
                        40.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }
}
