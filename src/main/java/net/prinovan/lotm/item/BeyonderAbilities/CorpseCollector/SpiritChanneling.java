/*
 * Implements an ability item for one pathway that binds, commands and stores spirits and undead.
 * Behaviour depends on two things: the sequence, where lower numbers are stronger, and a
 * persistent "spiritChannelingCommanding" flag that takes effect only at sequence 6 or lower. In
 * channel mode, right-clicking an entity channels or seizes it, and right-clicking air opens the
 * spirit menu. In commanding mode, right-clicking an entity claims it, steals it or commands it,
 * and right-clicking air broadcasts a command to every owned entity. The command mode and
 * broadcast flag live in the spirit holder capability, and OwnershipUtils performs every ownership
 * check and transfer.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.Lazy;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityProvider;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritMenuOpener;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.RequestCooldownSetC2S;
import net.prinovan.lotm.networking.packet.UndeadControlCycleC2S;
import net.prinovan.lotm.networking.packet.UndeadControlLeftClickBlockC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientLeftclickCooldownData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class SpiritChanneling extends LeftClickHandlerSkill {

    public SpiritChanneling(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 7, 0, 20, 40, 40);
    }

    /**
     * True when this player is in "commanding" mode (sequence 6 or lower).
     * Stored in NBT so it persists across right-clicks.
     */
    public static boolean isCommanding(LivingEntity entity) {
        // Both conditions must hold, so a stored flag is ignored above sequence 6. For example, at
        // sequence 7 with the flag true this returns false.
        return BeyonderUtil.getSequence(entity) <= 6
                && entity.getPersistentData().getBoolean("spiritChannelingCommanding");
    }

    /**
     * Called from LeftClickEmpty packet (air/miss).
     * Left-click empty → cycle command mode. Shift+left-click → toggle broadcast.
     */
    public static void cycleMode(ServerPlayer player) {
        // Above sequence 6 the stale flag is cleared, and the bar always reads "Channel" with no
        // capability change.
        if (BeyonderUtil.getSequence(player) > 6) {
            player.getPersistentData().putBoolean("spiritChannelingCommanding", false);
            player.displayClientMessage(modeDisplay(player), true);
            return;
        }
        // If the player has no holder capability, nothing changes, but the current mode is still
        // shown below.
        OwnershipUtils.getSpiritHolderData(player).ifPresent(cap -> {
            // Without shift, clicks step through these states: Channel, then commanding at FOLLOW,
            // then each capability cycle step until ALL_MODE, then Channel again. With shift, only
            // the broadcast flag toggles, and only while commanding.
            boolean commanding = isCommanding(player);
            if (player.isShiftKeyDown()) {
                if (commanding) {
                    cap.toggleBroadcastMode();
                }
                // broadcast only meaningful while commanding; silently ignore otherwise
            } else if (!commanding) {
                player.getPersistentData().putBoolean("spiritChannelingCommanding", true);
                // Entering commanding always restarts the cycle at FOLLOW, whatever mode was
                // stored before.
                cap.setCommandMode(CommandType.FOLLOW);
            } else if (cap.getCommandMode() == CommandType.ALL_MODE) {
                player.getPersistentData().putBoolean("spiritChannelingCommanding", false);
            } else {
                cap.cycleCommandMode();
            }
        });
        player.displayClientMessage(modeDisplay(player), true);
    }

    /**
     * Builds the action-bar text. It reads "Mode: Channel" when not commanding. Otherwise it shows
     * broadcast ON or OFF and then the command name. If the capability is absent, the text ends
     * after "Mode: ".
     */
    private static Component modeDisplay(Player player) {
        if (!isCommanding(player)) {
            return Component.literal("Mode: ").withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("Channel").withStyle(ChatFormatting.GREEN));
        }
        boolean broadcast = OwnershipUtils.isBroadcastMode(player);
        MutableComponent msg = Component.literal("Broadcast: ").withStyle(ChatFormatting.WHITE)
                .append(broadcast ? Component.literal("ON").withStyle(ChatFormatting.GREEN)
                        : Component.literal("OFF").withStyle(ChatFormatting.RED))
                .append(Component.literal("   Mode: ").withStyle(ChatFormatting.WHITE));
        OwnershipUtils.getSpiritHolderData(player).ifPresent(cap ->
                msg.append(commandDisplay(cap.getCommandMode())));
        return msg;
    }

    /**
     * Creative players skip the check. Everyone else must be able to afford 40, which is the
     * amount every commanding path deducts.
     */
    private static boolean canPayCommand(LivingEntity player) {
        return BeyonderUtil.isCreative(player) || checkSpirituality(player, 40, true);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // This server-only affordability check runs before checkAll. A broadcast that cannot pay
        // 40 fails before any shared checks, cost or cooldown.
        if (!livingEntity.level().isClientSide() && isCommanding(livingEntity)
                && OwnershipUtils.isBroadcastMode(livingEntity) && !canPayCommand(livingEntity)) {
            return InteractionResult.FAIL;
        }
        // If the inherited checks fail, nothing is spent and no cooldown starts.
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;

        if (isCommanding(livingEntity)) {
            // Right-click in the air is always only for broadcast (non-broadcast command
            // targeted commands go through handleClaimOrCommand on a live target).
            if (OwnershipUtils.isBroadcastMode(livingEntity)) {
                // A broadcast costs the fixed 40 instead of the default amount, and it reaches
                // every owned entity rather than a single target.
                useSpirituality(livingEntity, 40);
                addCooldown(livingEntity);
                OwnershipUtils.issueCommandToAll(livingEntity);
                return InteractionResult.SUCCESS;
            }
            // Not shifting: the player is just holding commanding mode but not broadcasting;
            // right-click has nothing sensible to do, so pass.
            if (!livingEntity.isShiftKeyDown()) return InteractionResult.PASS;
        }
        // This path uses the default cost, then the cooldown, then the menu. spiritMenu does
        // nothing on the client, so the client only records the success.
        useSpirituality(livingEntity);
        addCooldown(livingEntity);
        spiritMenu(livingEntity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand interactionHand) {
        // The client reports success without running any logic. All cost, cooldown and ownership
        // changes happen on the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        // Commanding needs 40 up front, checked before the inherited checks, just as in the
        // broadcast path.
        if (isCommanding(player) && !canPayCommand(player)) return InteractionResult.FAIL;
        if (!checkAll(player)) return InteractionResult.FAIL;
        // The cost and cooldown are paid even when the claim or command fails. A failed attempt
        // also turns an idle mob against the user. This path has no distance limit.
        if (isCommanding(player)) {
            useSpirituality(player, 40);
            addCooldown(player);
            if (!handleClaimOrCommand(player, interactionTarget)) {
                retaliateOnFailedEnslave(player, interactionTarget);
            }
            return InteractionResult.SUCCESS;
        }

        // Channel mode caps range at 40 blocks even though the item adds 200 to interaction range.
        // A farther click returns PASS with no cost or cooldown.
        if (player.distanceTo(interactionTarget) > 40) {
            return InteractionResult.PASS;
        }
        addCooldown(player);
        useSpirituality(player);
        int sequence = BeyonderUtil.getSequence(player);
        // Sequence 5 and below seize. Sequence 6 and above can only channel spirits.
        if (sequence <= 5) underworldSeize(player, interactionTarget);
        else channelSpirit(player, interactionTarget);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof Player player) {
            // Runs every 40 ticks, only on the server and only while this item is in the main hand
            // at sequence 6 or lower. It refreshes the action bar so the mode stays visible.
            if (player.tickCount % 40 == 0 && player.getMainHandItem().getItem() == this && !player.level().isClientSide() && BeyonderUtil.getSequence(player) <= 6) {
                player.displayClientMessage(modeDisplay(player), true);
            }
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // A new packet object is returned for each left-click on empty air.
        return new UndeadControlCycleC2S();
    }

    /**
     * Client-side block handler. It sends a cooldown request followed by the clicked block's
     * coordinates to the server.
     */
    public static void markBlockOnRightClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();

        // On a dedicated server nothing happens, so the packet sends below only run in a client
        // environment.
        if (FMLEnvironment.dist != Dist.CLIENT)
            return;

        // While broadcasting, block clicks mark nothing.
        if (OwnershipUtils.isBroadcastMode(player)) return;

        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack heldItem = player.getMainHandItem();
        // The client-side left-click cooldown must be zero, or the click is ignored, so one click
        // cannot send repeated packets.
        int cooldown = ClientLeftclickCooldownData.getCooldown();

        if (cooldown > 0) return;

        if (!heldItem.isEmpty() && heldItem.getItem() instanceof SpiritChanneling) {
            LOTMNetworkHandler.sendToServer(new RequestCooldownSetC2S());
            BlockPos pos = event.getPos();
            LOTMNetworkHandler.sendToServer(new UndeadControlLeftClickBlockC2S(pos.getX(), pos.getY(), pos.getZ()));
        }
    }

    /**
     * Server-only. Only LOTMSpirit targets are accepted, and anything else gets a red message.
     */
    public static void channelSpirit(LivingEntity player, LivingEntity interactionTarget) {
        if (player.level().isClientSide() || interactionTarget.level().isClientSide()) return;
        if (!(interactionTarget instanceof LOTMSpirit targetSpirit)) {
            if (player instanceof Player serverPlayer) {
                serverPlayer.displayClientMessage(Component.literal("You are unable to seize non-spirits").withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        // Uses getActualSequence rather than getSequence. The spirit is added directly only when
        // the actual sequence is 5 or lower and the current pathway matches. Otherwise it is
        // claimed for summoning.
        boolean needsToPay = BeyonderUtil.getActualSequence(player) > 5 ||
                !BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.CORPSECOLLECTOR.get());

        if (needsToPay) {
            OwnershipUtils.claimSpiritForSummoning(player, targetSpirit);
        } else {
            OwnershipUtils.addSpirit(player, targetSpirit);
        }
    }

    /**
     * Server-only seizing for sequence 5 and below.
     */
    public static void underworldSeize(LivingEntity player, LivingEntity interactionTarget) {
        if (player.level().isClientSide() || interactionTarget.level().isClientSide()) return;

        // Copies are rejected before any sequence or type checks.
        if (BeyonderUtil.isCopy(interactionTarget)) {
            if (player instanceof Player playerEntity) {
                playerEntity.displayClientMessage(Component.literal("You are unable to seize copies").withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        int sequence = BeyonderUtil.getSequence(player);
        // Players and player-like mobs need sequence 0 or 1. At sequence 2, for example, the
        // attempt fails and a mob target retaliates.
        if ((interactionTarget instanceof Player) || (interactionTarget instanceof PlayerMobEntity)) {
            if (sequence > 1) {
                if (player instanceof Player playerEntity) {
                    playerEntity.displayClientMessage(Component.literal("Only Beyonders of Sequence 1 or higher can claim players.").withStyle(ChatFormatting.RED), true);
                }
                retaliateOnFailedEnslave(player, interactionTarget);
                return;
            }
        }
        // If the target was claimed as a player mob, nothing else runs.
        if (OwnershipUtils.claimPlayerAsMob(player, interactionTarget)) return;
        // Sequences 2 and higher take spirits directly, route other undead or spirits through the
        // claim-or-command flow, and reject everything else. Sequences 0 and 1 skip these type
        // checks and add any target.
        if (sequence >= 2) {
            if (interactionTarget instanceof LOTMSpirit targetSpirit) {
                OwnershipUtils.addSpirit(player, targetSpirit);
            } else if (BeyonderUtil.isUndeadOrSpirit(interactionTarget)) {
                if (!handleClaimOrCommand(player, interactionTarget)) {
                    retaliateOnFailedEnslave(player, interactionTarget);
                }
            } else {
                if (player instanceof Player playerEntity) {
                    playerEntity.displayClientMessage(Component.literal("You are unable to seize non-undead or non-spirits").withStyle(ChatFormatting.RED), true);
                }
                retaliateOnFailedEnslave(player, interactionTarget);
            }
            return;
        }
        OwnershipUtils.addEntity(player, interactionTarget);
    }

    /**
     * If target is ours → issue command.
     * If unclaimed → claim.
     * If claimed by someone else → attempt steal (succeeds only if we outrank them).
     * Returns true if the action succeeded.
     */
    public static boolean handleClaimOrCommand(LivingEntity player, LivingEntity target) {
        // The order matters. The player-mob claim comes first, then a command if the target is
        // already ours, then a steal attempt if someone else owns it. Only an unclaimed target
        // reaches the sequence-based canClaim gate.
        if (OwnershipUtils.claimPlayerAsMob(player, target)) return true;
        if (OwnershipUtils.isClaimedBy(target, player)) {
            OwnershipUtils.issueCommand(target, player);
            return true;
        }
        if (OwnershipUtils.isClaimed(target)) {
            trySteal(player, target);
            // The result is re-read after the steal, because trySteal reports nothing back. It is
            // true only if ownership really moved.
            return OwnershipUtils.isClaimedBy(target, player);
        }
        if (!canClaim(player, target)) {
            if (player instanceof Player sp) sp.displayClientMessage(getClaimRestrictionMessage(player), true);
            return false;
        }
        OwnershipUtils.claimEntity(target, player);
        player.sendSystemMessage(Component.literal("Claimed ").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD)
                .append(Component.literal(target.getName().getString()).withStyle(BeyonderUtil.getStyle(target))));
        return true;
    }

    /** Make a targeted mob attack the player when an enslave attempt fails. */
    public static void retaliateOnFailedEnslave(LivingEntity player, LivingEntity target) {
        // Retaliation only sets a target on a Mob that has none. A mob already fighting something
        // keeps its target, and an entity never targets itself.
        if (target instanceof Mob mob
                && mob != player
                && mob.getTarget() == null) {
            mob.setTarget(player);
        }
    }

    /** Claims or steals the target without a range check. Returns true if target is now owned by player. */
    public static boolean enslave(LivingEntity player, LivingEntity target) {
        // When claimPlayerAsMob returns true, this returns false at once and skips the claim steps
        // below.
        if (OwnershipUtils.claimPlayerAsMob(player, target)) return false;
        boolean targetOwnedByUs = OwnershipUtils.isClaimedBy(target, player);
        // Unlike handleClaimOrCommand, this skips canClaim, so any unclaimed entity type can be
        // taken. The return value is read back from ownership afterwards.
        if (!targetOwnedByUs) {
            if (OwnershipUtils.isClaimed(target)) trySteal(player, target);
            else OwnershipUtils.claimEntity(target, player);
        }
        return OwnershipUtils.isClaimedBy(target, player);
    }

    private static void trySteal(LivingEntity stealer, LivingEntity target) {
        // A target without the manipulation capability, or with no recorded owner, is left
        // unchanged.
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            UUID ownerUUID = cap.getOwner();
            if (ownerUUID == null) return;
            LivingEntity currentOwner = BeyonderUtil.getLivingEntityFromUUID(target.level(), ownerUUID);
            int stealerSeq = BeyonderUtil.getSequence(stealer);
            // An owner that cannot be found in the target's level counts as Integer.MAX_VALUE, so
            // any stealer outranks it.
            int ownerSeq = currentOwner != null ? BeyonderUtil.getSequence(currentOwner) : Integer.MAX_VALUE;
            // Only a strictly lower sequence wins. For example, a stealer at sequence 3 takes from
            // an owner at 4, but an owner at 3 keeps the entity.
            if (stealerSeq < ownerSeq) {
                // The old claim is removed before the new one is made. Both parties are then told
                // when they are players.
                OwnershipUtils.unclaimEntity(target);
                OwnershipUtils.claimEntity(target, stealer);
                if (stealer instanceof Player sp) {
                    sp.sendSystemMessage(Component.literal("You stole ")
                            .append(Component.literal(target.getName().getString())
                                    .withStyle(BeyonderUtil.getStyle(target)))
                            .append(Component.literal(" from someone!").withStyle(ChatFormatting.GREEN)));
                }
                if (currentOwner instanceof Player ownerPlayer) {
                    ownerPlayer.sendSystemMessage(Component.literal("Your ").withStyle(ChatFormatting.YELLOW)
                            .append(Component.literal(target.getName().getString())
                                    .withStyle(BeyonderUtil.getStyle(target)))
                            .append(Component.literal(" was stolen!").withStyle(ChatFormatting.RED)));
                }
            } else {
                if (stealer instanceof Player sp) {
                    sp.sendSystemMessage(Component.literal("This entity is owned by someone more powerful than you.")
                            .withStyle(ChatFormatting.RED));
                }
            }
        });
    }

    /**
     * The allowed target types widen as the sequence drops. At 6 or above, only undead are
     * allowed; a sequence 6 player can claim a zombie but not a spirit. From 1 to 5, undead or
     * spirits are allowed. At 0 or below, any target is allowed.
     */
    private static boolean canClaim(LivingEntity player, LivingEntity target) {
        int seq = BeyonderUtil.getSequence(player);
        if (seq >= 6) return BeyonderUtil.isUndead(target);
        if (seq >= 1) return BeyonderUtil.isUndeadOrSpirit(target);
        return true;
    }

    private static Component getClaimRestrictionMessage(LivingEntity player) {
        int seq = BeyonderUtil.getSequence(player);
        // The message is only shown after canClaim fails, which never happens below sequence 1. So
        // these two texts cover every case that reaches it.
        String message = seq >= 6 ? "You can only claim undead mobs at this sequence."
                : "You can only claim undead or spirit mobs at this sequence.";
        return Component.literal(message).withStyle(ChatFormatting.RED);
    }

    public static void spiritMenu(LivingEntity player) {
        // Only a server player can have the menu opened. Other living entities are ignored.
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return;
        SpiritMenuOpener.openSpiritMenu(serverPlayer);
    }

    /**
     * The storage cap shrinks as the sequence number rises. Sequence 6 and above get 20, 5 gets
     * 45, 4 gets 90, and 3 or lower get Integer.MAX_VALUE.
     */
    public static int getMaxStoredEntities(LivingEntity entity) {
        int sequence = BeyonderUtil.getSequence(entity);
        return switch (sequence) {
            case 4 -> 90;
            case 5 -> 45;
            default -> sequence >= 6 ? 20 : Integer.MAX_VALUE;
        };
    }

    /**
     * Both switch expressions have no default. Adding a CommandType constant means adding a colour
     * and a name here, or these switches stop compiling.
     */
    public static net.minecraft.network.chat.Component commandDisplay(CommandType type) {
        ChatFormatting fmt = switch (type) {
            case FOLLOW         -> ChatFormatting.AQUA;
            case ATTACK_CERTAIN -> ChatFormatting.YELLOW;
            case ATTACK_AUTO    -> ChatFormatting.RED;
            case MOVE_TO        -> ChatFormatting.LIGHT_PURPLE;
            case CLEAR_COMMANDS -> ChatFormatting.GRAY;
            case ALL_MODE       -> ChatFormatting.GOLD;
        };
        String name = switch (type) {
            case FOLLOW         -> "Follow";
            case ATTACK_CERTAIN -> "Attack Certain";
            case ATTACK_AUTO    -> "Attack Auto";
            case MOVE_TO        -> "Move To";
            case CLEAR_COMMANDS -> "Clear Commands";
            case ALL_MODE       -> "All Mode";
        };
        return net.minecraft.network.chat.Component.literal(name).withStyle(fmt);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The cost and cooldown figures are fixed literals that are not read from the values
        // passed to the constructor. A change to costs or cooldowns must be copied here by hand.
        tooltipComponents.add(Component.literal("Bind spirits and the undead to your will, command them, and keep them inside you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("0-40").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity player, LivingEntity target) {
        // Every target gets the same priority of 0.
        return 0;
    }

    /**
     * The modifier map is built on first request and reused for every later call on this item
     * instance.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    public @NotNull ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        // The superclass's default modifiers are copied first, so the two reach bonuses are added
        // on top rather than replacing them.
        super.getDefaultAttributeModifiers().modifiers().forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        // Adds 200 to entity and block interaction range in the main hand. This is why far targets
        // can be clicked at all, and why channel mode applies its own 40-block check.
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 200.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 200.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }
}
