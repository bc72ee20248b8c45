/*
 * Implements the Corpse Collector ability item that seizes entities into the user's ownership and
 * opens the spirit menu. Plain use spends spirituality, starts the cooldown and opens the menu on
 * the server. Use on an entity runs spiritSeize, which picks a path by the user's sequence number,
 * where a lower number is stronger. Ownership goes through OwnershipUtils and the
 * manipulated-entity capability: an entity the user already owns is commanded, one owned by
 * someone else is stolen if possible, and an unowned one is claimed when canClaim allows it.
 * Failed seizes can turn a mob on the user, and holding the item extends interaction reach.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.capabilities.manipulated_player_data.IManipulatedEntityCapability;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityProvider;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritMenuOpener;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class InternalUnderworld extends SimpleAbilityItem {
    /**
     * Built by createAttributeMap on first request and then reused, so every stack of this item
     * shares the same modifier set.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    public InternalUnderworld(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 5, 0, 20, 70, 70);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Spirituality is spent before the cooldown here, the reverse of useAbilityOnEntity; both
        // happen only after checkAll passes.
        if (!checkAll(player)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        spiritMenu(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        // The client reports SUCCESS with no checks or costs; the checks, costs and the seize
        // itself run only on the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        useSpirituality(player);
        spiritSeize(player, interactionTarget);
        return InteractionResult.SUCCESS;
    }

    public static void spiritSeize(LivingEntity livingEntity, LivingEntity interactionTarget) {
        // The levels of both entities are checked, so nothing happens if either one is
        // client-side.
        if (livingEntity.level().isClientSide() || interactionTarget.level().isClientSide()) return;

        // Copies are refused before any sequence logic runs, and they get no retaliation.
        if (BeyonderUtil.isCopy(interactionTarget)) {
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("You are unable to seize copies").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        int sequence = BeyonderUtil.getSequence(livingEntity);

        // Players and player mobs need a sequence of 1 or lower. For example, a sequence 3 user
        // gets the message and the target may retaliate, while a sequence 1 user passes on.
        if ((interactionTarget instanceof Player || interactionTarget instanceof PlayerMobEntity) && sequence > 1) {
            if (livingEntity instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("Only Beyonders of Sequence 1 or higher can claim players.").withStyle(ChatFormatting.RED), true);
            }
            retaliateOnFailedEnslave(livingEntity, interactionTarget);
            return;
        }

        // When claimPlayerAsMob reports success the seize is finished; otherwise the
        // sequence-based paths below run.
        if (OwnershipUtils.claimPlayerAsMob(livingEntity, interactionTarget)) return;

        // Sequences 2 and above go through the spirit and undead checks. Sequence 1 and below take
        // the else branch and add any target through addEntity.
        if (sequence >= 2) {
            // LOTMSpirit targets go straight to addSpirit, skipping the undead check and
            // handleClaimOrCommand.
            if (interactionTarget instanceof LOTMSpirit spirit) {
                OwnershipUtils.addSpirit(livingEntity, spirit);
                return;
            }

            if (!BeyonderUtil.isUndeadOrSpirit(interactionTarget)) {
                if (livingEntity instanceof Player pPlayer) {
                    pPlayer.displayClientMessage(Component.literal("You are unable to seize non-undead or non-spirits").withStyle(ChatFormatting.RED), true);
                }
                retaliateOnFailedEnslave(livingEntity, interactionTarget);
                return;
            }

            // The target is undead or a spirit by this point. A false result, such as a refused
            // steal or a canClaim refusal, triggers retaliation.
            if (!handleClaimOrCommand(livingEntity, interactionTarget)) {
                retaliateOnFailedEnslave(livingEntity, interactionTarget);
            }
        } else {
            OwnershipUtils.addEntity(livingEntity, interactionTarget);
        }
    }

    /**
     * Returns true when the user ends up owning or commanding the target. An existing own claim is
     * commanded rather than re-claimed, and a foreign claim goes to trySteal rather than straight
     * to claimEntity.
     */
    public static boolean handleClaimOrCommand(LivingEntity user, LivingEntity target) {
        if (OwnershipUtils.claimPlayerAsMob(user, target)) return true;
        if (OwnershipUtils.isClaimedBy(target, user)) {
            OwnershipUtils.issueCommand(target, user);
            return true;
        }
        if (OwnershipUtils.isClaimed(target)) {
            trySteal(user, target);
            // Success is read back from ownership after the attempt, so a refused steal returns
            // false.
            return OwnershipUtils.isClaimedBy(target, user);
        }
        // When called from spiritSeize the target is already undead or a spirit, so this can
        // refuse only at sequence 6 and above, where a spirit that isn't undead is rejected.
        if (!canClaim(user, target)) {
            if (user instanceof Player p) {
                p.displayClientMessage(getClaimRestrictionMessage(user), true);
            }
            return false;
        }

        OwnershipUtils.claimEntity(target, user);
        user.sendSystemMessage(
            Component.literal("Claimed ")
                .withStyle(ChatFormatting.GREEN)
                .withStyle(ChatFormatting.BOLD)
                .append(Component.literal(target.getName().getString())
                .withStyle(BeyonderUtil.getStyle(target)))
        );
        return true;
    }

    public static void retaliateOnFailedEnslave(LivingEntity user, LivingEntity target) {
        // Only a Mob other than the user and with no current target is turned on the user. An
        // existing target is never replaced, and non-Mob targets are unaffected.
        if (target instanceof Mob mob && mob != user && mob.getTarget() == null) mob.setTarget(user);
    }

    /**
     * Claims or steals the target and returns whether the user owns it afterwards. Unlike
     * handleClaimOrCommand, it returns false when claimPlayerAsMob succeeds, issues no command and
     * skips canClaim.
     */
    public static boolean enslave(LivingEntity user, LivingEntity target) {
        if (OwnershipUtils.claimPlayerAsMob(user, target)) return false;

        boolean alreadyOwned = OwnershipUtils.isClaimedBy(target, user);
        if (!alreadyOwned) {
            if (OwnershipUtils.isClaimed(target)) {
                trySteal(user, target);
            } else {
                OwnershipUtils.claimEntity(target, user);
            }
        }

        return OwnershipUtils.isClaimedBy(target, user);
    }

    /**
     * Hands ownership to the stealer only when the stealer's sequence number is strictly lower
     * than the current owner's, so equal sequences keep the current owner. Nothing happens if the
     * target lacks the capability or has no owner UUID.
     */
    private static void trySteal(LivingEntity stealer, LivingEntity target) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(capability -> {
            IManipulatedEntityCapability manipCap = (IManipulatedEntityCapability) capability;
            UUID ownerUUID = manipCap.getOwner();
            if (ownerUUID == null) return;

            LivingEntity currentOwner = BeyonderUtil.getLivingEntityFromUUID(target.level(), ownerUUID);
            int stealerSeq = BeyonderUtil.getSequence(stealer);
            // If no entity is found for the owner UUID, the owner counts as Integer.MAX_VALUE, so
            // almost any stealer wins. For example, stealer 3 against owner 5 steals, while 5
            // against 5 fails.
            int ownerSeq = currentOwner != null ? BeyonderUtil.getSequence(currentOwner) : Integer.MAX_VALUE;

            // A lower sequence number means a stronger Beyonder
            if (stealerSeq < ownerSeq) {
                // The old claim is cleared first, so claimEntity is given an unowned target.
                OwnershipUtils.unclaimEntity(target);
                OwnershipUtils.claimEntity(target, stealer);

                if (stealer instanceof Player p) {
                    p.sendSystemMessage(Component.literal("You stole ")
                            .append(Component.literal(target.getName().getString()).withStyle(BeyonderUtil.getStyle(target)))
                            .append(Component.literal(" from someone!").withStyle(ChatFormatting.GREEN)));
                }
                // The previous owner is told only when it was found and is a player.
                if (currentOwner instanceof Player ownerPlayer) {
                    ownerPlayer.sendSystemMessage(Component.literal("Your ").withStyle(ChatFormatting.YELLOW)
                            .append(Component.literal(target.getName().getString()).withStyle(BeyonderUtil.getStyle(target)))
                            .append(Component.literal(" was stolen!").withStyle(ChatFormatting.RED)));
                }
            } else if (stealer instanceof Player p) {
                p.sendSystemMessage(Component.literal("This entity is owned by someone more powerful than you.")
                        .withStyle(ChatFormatting.RED));
            }
        });
    }

    /**
     * Sequence 6 and above may claim only undead, sequences 1 to 5 undead or spirits, and sequence
     * 0 or lower anything.
     */
    private static boolean canClaim(LivingEntity user, LivingEntity target) {
        int seq = BeyonderUtil.getSequence(user);
        if (seq >= 6) return BeyonderUtil.isUndead(target);
        if (seq >= 1) return BeyonderUtil.isUndeadOrSpirit(target);
        return true;
    }

    /**
     * Uses the same sequence 6 threshold as canClaim. Since canClaim never refuses below sequence
     * 1, those sequences never see this message.
     */
    private static Component getClaimRestrictionMessage(LivingEntity user) {
        int seq = BeyonderUtil.getSequence(user);
        String msg = seq >= 6 ? "You can only claim undead mobs at this sequence."
                              : "You can only claim undead or spirit mobs at this sequence.";
        return Component.literal(msg).withStyle(ChatFormatting.RED);
    }

    public static void spiritMenu(LivingEntity livingEntity) {
        // Only a ServerPlayer on the server gets the menu; client calls and non-player users do
        // nothing.
        if (livingEntity.level().isClientSide() || !(livingEntity instanceof ServerPlayer serverPlayer)) return;
        SpiritMenuOpener.openSpiritMenu(serverPlayer);
    }

    /**
     * Capacity shrinks as the sequence number rises: sequence 4 gives 90, 5 gives 45, 6 or above
     * gives 20, and 3 or below gives Integer.MAX_VALUE. For example, sequence 7 yields 20.
     */
    public static int getMaxStoredEntities(LivingEntity livingEntity) {
        int sequence = BeyonderUtil.getSequence(livingEntity);
        return switch(sequence) {
            case 4 -> (90);
            case 5 -> (45);
            default -> sequence >= 6 ? 20 : Integer.MAX_VALUE;
        };
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Reads the sequence from client-side data, so the text follows the local player's own
        // sequence. Sequence 2 and above see the spirits-or-undead text, 0 and 1 see the
        // enslave-anything text, and negative values see neither.
        if (ClientSequenceData.getCurrentSequence() >= 2) {
            tooltipComponents.add(Component.literal("Upon use on an entity, attempt to capture them. If successful, store them in your Internal Underworld. Similarly to Spirit Channeling, for spirits, you can enable or disable spirit passives, otherwise, you can release them as you wish."));
            tooltipComponents.add(Component.literal("You can store any number of a type of entity, and you can right click to only release one, or shift right click to release all of that type. Additionally, you can click the first item to release all entities and shift click to re-capture all of them."));
            tooltipComponents.add(Component.literal("Can currently capture only spirits or undead.").withStyle(ChatFormatting.GREEN));
        } else if (ClientSequenceData.getCurrentSequence() >= 0) {
            tooltipComponents.add(Component.literal("Upon use on an entity, attempt to capture them. If successful, store them in your Internal Underworld. Similarly to Spirit Seizing, for spirits, you can enable or disable spirit passives, otherwise, you can release them as you wish."));
            tooltipComponents.add(Component.literal("You can store any number of a type of entity, and you can right click to only release one, or shift right click to release all of that type. Additionally, you can click the first item to release all entities and shift click to re-capture all of them."));
            tooltipComponents.add(Component.literal("Can enslave anything.").withStyle(ChatFormatting.GREEN));
        }

        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override 
    public int getPriority(LivingEntity livingEntity, LivingEntity target) { 
        return 0; 
    }

    @Override
    public @NotNull ItemAttributeModifiers getDefaultAttributeModifiers(@NotNull ItemStack stack) {
        // The stack is ignored; every call returns the one lazily built map.
        return lazyAttributeMap.get();
    }

    /**
     * Copies each modifier from the parent's default map, then adds 40 to entity and block
     * interaction range while the item is in the main hand. For example, a base reach of 3 becomes
     * 43.
     */
    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        super.getDefaultAttributeModifiers().modifiers()
                .forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 40.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 40.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }
}
