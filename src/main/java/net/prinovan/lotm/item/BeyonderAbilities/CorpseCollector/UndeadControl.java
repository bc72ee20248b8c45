/*
 * Implements a held ability item that lets a player claim entities or command them, with the real
 * work done on the server. A right-click on an entity passes the checks, spends spirituality, adds
 * a cooldown and then hands the target to InternalUnderworld.handleClaimOrCommand. A right-click
 * on air acts only in broadcast mode, where OwnershipUtils issues the current command to every
 * owned entity. On the client, a right-click-block handler sends a cooldown request and the block
 * position to the server, and a left click on empty space supplies a cycle packet. While the item
 * is in the main hand, the server shows a status line every 40 ticks, and the item carries extra
 * main-hand reach modifiers that are built once.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.Lazy;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.RequestCooldownSetC2S;
import net.prinovan.lotm.networking.packet.UndeadControlCycleC2S;
import net.prinovan.lotm.networking.packet.UndeadControlLeftClickBlockC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientLeftclickCooldownData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UndeadControl extends LeftClickHandlerSkill {

    public UndeadControl(Properties pProperties) {
        super(pProperties, BeyonderClassInit.CORPSECOLLECTOR, 6, 40, 20,40.0f,40.0f);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack pStack, LivingEntity player, LivingEntity target, InteractionHand pUsedHand) {
        // On the client this returns SUCCESS before any check, so the checks, the spirituality
        // cost and the cooldown are applied only once, on the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        // Cost and cooldown are applied before the hand-off, whatever handleClaimOrCommand then
        // does with the target.
        useSpirituality(player);
        addCooldown(player);
        InternalUnderworld.handleClaimOrCommand(player, target);
        return InteractionResult.SUCCESS;
    }

    /** Right click on air: in broadcast mode, issues the current command to all owned entities. */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Unlike useAbilityOnEntity, there is no client-side early return here, so checkAll runs
        // on both sides; with broadcast mode off the method returns SUCCESS and spends nothing.
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (OwnershipUtils.isBroadcastMode(player)) {
            useSpirituality(player);
            addCooldown(player);
            OwnershipUtils.issueCommandToAll(player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack pStack, Level pLevel, Entity pEntity, int pSlotId, boolean pIsSelected) {
        if (pEntity instanceof Player player) {
            // The status line is refreshed every 40 ticks of the player's own tickCount, and only
            // when the main hand holds this item and the code runs on the server.
            if (player.tickCount % 40 == 0) {
                if (player.getMainHandItem().getItem() == ItemInit.UNDEAD_CONTROL.get() &&
                        !player.level().isClientSide()) {

                    OwnershipUtils.getSpiritHolderData(player).ifPresent(cap -> {
                        boolean broadcast = cap.isBroadcastMode();
                        CommandType mode = cap.getCommandMode();
                        MutableComponent msg = Component.literal("Broadcast: ")
                                .withStyle(ChatFormatting.WHITE)
                                .append(broadcast
                                        ? Component.literal("ON").withStyle(ChatFormatting.GREEN)
                                        : Component.literal("OFF").withStyle(ChatFormatting.RED))
                                .append(Component.literal("   Mode: ").withStyle(ChatFormatting.WHITE))
                                .append(commandDisplay(mode));
                        // Passing true sends the text to the action bar rather than to chat, for
                        // example "Broadcast: ON   Mode: Follow".
                        player.displayClientMessage(msg, true);
                    });

                }
            }
        }
        // The parent tick runs on every call, whichever branch was taken above.
        super.inventoryTick(pStack, pLevel, pEntity, pSlotId, pIsSelected);
    }

    /**
     * A higher sequence number means a tighter limit: sequence 3 or above may capture only
     * LOTMSpirit, sequence 2 may capture undead or spirits, and sequences below 2 may capture
     * anything. For example, a sequence 5 user targeting a non-LOTMSpirit gets false.
     */
    private static boolean canCapture(LivingEntity user, LivingEntity target) {
        int seq = BeyonderUtil.getSequence(user);
        if (seq > 2)  return target instanceof LOTMSpirit;
        if (seq == 2) return BeyonderUtil.isUndeadOrSpirit(target);
        return true;
    }

    private static Component getCaptureRestrictionMessage(LivingEntity user) {
        // Matches the two restricted branches of canCapture; for sequences below 2 it returns the
        // undead-or-spirit text, although canCapture never refuses there.
        int seq = BeyonderUtil.getSequence(user);
        return Component.literal(seq > 2 ? "You can only capture spirits at this sequence." : "You can only capture spirits or undead at this sequence.")
                .withStyle(ChatFormatting.RED);
    }

    public static void undeadControlLeftClickBlock (PlayerInteractEvent.RightClickBlock event) {
        Player pPlayer = event.getEntity();
        // The handler does nothing off the client distribution, in broadcast mode, for the off
        // hand, while the client-side left-click cooldown is running, or when the main hand does
        // not hold an UndeadControl.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        if (OwnershipUtils.isBroadcastMode(pPlayer)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        ItemStack heldItem = pPlayer.getMainHandItem();
        if (ClientLeftclickCooldownData.getCooldown() > 0) return;

        if (heldItem.isEmpty() || !(heldItem.getItem() instanceof UndeadControl)) {
            return;
        }
        // The cooldown request is sent first, then the block coordinates as three separate
        // integers.
        LOTMNetworkHandler.sendToServer(new RequestCooldownSetC2S());
        BlockPos pos = event.getPos();
        LOTMNetworkHandler.sendToServer(new UndeadControlLeftClickBlockC2S(pos.getX(), pos.getY(), pos.getZ()));
    }


    @Override
    public void appendHoverText(@NotNull ItemStack pStack, @Nullable TooltipContext pLevel, List<Component> pTooltipComponents, @NotNull TooltipFlag pIsAdvanced) {
        // The tooltip reads the client-cached sequence and picks a line from it: for example, 7
        // gives the first line, 4 the second and 1 the third.
        int seq = ClientSequenceData.getCurrentSequence();
        pTooltipComponents.add(Component.literal("Right Click on entity: Claim it / issue command if already claimed.").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.literal("Right Click on air: Open the Internal Underworld menu (stored + claimed entities).").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.literal("Left Click: Cycle command mode.  Shift + Left Click: Toggle broadcast mode.").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.literal("Right Click a block to make that the marked block for the Move To command.  ").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.literal("Left Click a entity to make that the marked entity for the Attack Certain command.  ").withStyle(ChatFormatting.GRAY));
        if (seq >= 6) {
            pTooltipComponents.add(Component.literal("Can claim undead. Can capture spirits only.").withStyle(ChatFormatting.GREEN));
        } else if (seq >= 2) {
            pTooltipComponents.add(Component.literal("Can claim undead/spirits. Can capture spirits or undead.").withStyle(ChatFormatting.GREEN));
        } else {
            pTooltipComponents.add(Component.literal("Can claim and capture anything.").withStyle(ChatFormatting.GREEN));
        }
        // The spirituality and cooldown figures shown here are fixed text and are not read from
        // the constructor arguments.
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("40").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.persecond"))));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.second"))
                .withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(getPathwayText(requiredClass.get()));
        pTooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }


    @Override
    @NotNull
    public Component getName(ItemStack pStack) {
        // The copy makes the name mutable, so the green style is applied to the copy and the
        // parent's component is left unchanged.
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Every target gets the same priority, 0.
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }


    @Override
    public LeftClickType getleftClickEmpty() {
        // Each call returns a new UndeadControlCycleC2S as the action for a left click on empty
        // space.
        return new UndeadControlCycleC2S();
    }

    /**
     * Built lazily on first request, so the reach attributes are resolved after registration,
     * and the map is built only once per item.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributes = Lazy.of(this::buildAttributes);

    /**
     * All of the parent's default modifiers are copied first, then +200 entity reach and +200
     * block reach are added for the main hand. With ADD_VALUE, the vanilla base reaches of 3 and
     * 4.5 become 203 and 204.5.
     */
    private ItemAttributeModifiers buildAttributes() {
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        super.getDefaultAttributeModifiers().modifiers()
                .forEach(entry -> b.add(entry.attribute(), entry.modifier(), entry.slot()));
        b.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 200, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        b.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 200, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return b.build();
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // Every stack gets the same lazily built instance, and the stack argument is ignored.
        return lazyAttributes.get();
    }

    public static Component commandDisplay(CommandType type) {
        // Neither switch has a default branch, so the switch expressions must name every
        // CommandType constant to compile, and adding a constant means adding a case to all three.
        // The outer switch only hands its value on to the inner one, and a null type throws
        // NullPointerException.
        ChatFormatting fmt = switch (type) {
            case FOLLOW, ATTACK_CERTAIN, ATTACK_AUTO,
                 MOVE_TO, CLEAR_COMMANDS, ALL_MODE -> switch (type) {
                case FOLLOW -> ChatFormatting.AQUA;
                case ATTACK_CERTAIN -> ChatFormatting.YELLOW;
                case ATTACK_AUTO -> ChatFormatting.RED;
                case MOVE_TO -> ChatFormatting.LIGHT_PURPLE;
                case CLEAR_COMMANDS -> ChatFormatting.GRAY;
                case ALL_MODE -> ChatFormatting.GOLD;
            };
        };
        String name = switch (type) {
            case FOLLOW -> "Follow";
            case ATTACK_CERTAIN -> "Attack Certain";
            case ATTACK_AUTO -> "Attack Auto";
            case MOVE_TO -> "Move To";
            case CLEAR_COMMANDS -> "Clear Commands";
            case ALL_MODE -> "All Mode";
        };
        // For example, ATTACK_AUTO yields the text "Attack Auto" in red, and FOLLOW yields
        // "Follow" in aqua.
        return Component.literal(name).withStyle(fmt);
    }
}
