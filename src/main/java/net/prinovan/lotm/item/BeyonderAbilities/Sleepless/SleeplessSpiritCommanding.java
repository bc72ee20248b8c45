/*
 * Implements a Sleepless ability item for commanding claimed entities. On the server, a right
 * click on an entity goes through SleeplessSpiritSeizing.handleClaimOrCommand. A right click on
 * air issues a command to every owned entity, but only while broadcast mode is on. Both paths
 * spend spirituality and add a cooldown once checkAll passes. While the item is in the main hand,
 * it shows the broadcast state and command mode on the action bar every 40 ticks, and it adds 200
 * to entity and block reach. A static client-side handler for block right clicks sends the clicked
 * block to the server as the marked block.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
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
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.Lazy;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.RequestCooldownSetC2S;
import net.prinovan.lotm.networking.packet.UndeadControlCycleC2S;
import net.prinovan.lotm.networking.packet.UndeadControlLeftClickBlockC2S;
import net.prinovan.lotm.util.ClientData.ClientLeftclickCooldownData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class SleeplessSpiritCommanding extends LeftClickHandlerSkill {

    public SleeplessSpiritCommanding(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 6, 40, 20, 40.0, 40.0);
    }

    // ---- Right-click on entity: claim, steal or command that entity ----

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user,
                                                LivingEntity target, InteractionHand hand) {
        // The client returns SUCCESS without charging anything; the cost and the claim or command
        // happen only on the server.
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(user)) { return InteractionResult.FAIL; }
        // Spirituality and cooldown are charged before handleClaimOrCommand runs, so they are
        // spent even when that call only sends a refusal message.
        useSpirituality(user);
        addCooldown(user);
        SleeplessSpiritSeizing.handleClaimOrCommand(user, target);
        return InteractionResult.SUCCESS;
    }

    // ---- Right-click on air: in broadcast mode, issue command to all owned entities ----

    @Override
    public InteractionResult useAbility(Level level, LivingEntity user, InteractionHand hand) {
        if (user.level().isClientSide()) { return InteractionResult.SUCCESS; }
        if (!checkAll(user)) { return InteractionResult.FAIL; }
        // Outside broadcast mode, a right click on air returns SUCCESS without spending
        // spirituality or adding a cooldown, although checkAll has already run.
        if (!OwnershipUtils.isBroadcastMode(user)) return InteractionResult.SUCCESS;
        useSpirituality(user);
        addCooldown(user);
        OwnershipUtils.issueCommandToAll(user);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof Player player) {
            // tickCount % 40 limits the status to once every 40 ticks (for example ticks 40, 80
            // and 120), and the main-hand test means it shows only while this item is actually
            // held there, not merely carried.
            if (player.tickCount % 40 == 0 && player.getMainHandItem().getItem() == ItemInit.SPIRIT_COMMANDING.get()) {
                if (!player.level().isClientSide()) {
                    // The status is built from the server's spirit-holder data;
                    // displayClientMessage with true puts it on the action bar, giving for example
                    // "Broadcast: ON   Mode: Follow" with ON in green.
                    OwnershipUtils.getSpiritHolderData(player).ifPresent(cap -> {
                        boolean broadcast = cap.isBroadcastMode();
                        var mode = cap.getCommandMode();
                        MutableComponent msg = Component.literal("Broadcast: ").withStyle(ChatFormatting.WHITE)
                                .append(broadcast
                                        ? Component.literal("ON").withStyle(ChatFormatting.GREEN)
                                        : Component.literal("OFF").withStyle(ChatFormatting.RED))
                                .append(Component.literal("   Mode: ").withStyle(ChatFormatting.WHITE))
                                .append(SleeplessSpiritCommanding.commandDisplay(mode));
                        player.displayClientMessage(msg, true);
                    });
                }
            }
        }
        // super.inventoryTick runs on every tick and on both sides, whether or not the status was
        // shown.
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    // ---- Right-click block: mark block for Move To ----

    public static void undeadControlLeftClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Although its name says left click, this handles a block right-click event and acts only
        // on the client distribution. It returns early in broadcast mode, for off-hand events, and
        // while the client left-click cooldown is above zero.
        if (!FMLEnvironment.dist.isClient()) return;
        if (OwnershipUtils.isBroadcastMode(player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        ItemStack heldItem = player.getMainHandItem();
        if (ClientLeftclickCooldownData.getCooldown() > 0) return;
        if (!heldItem.isEmpty() && heldItem.getItem() instanceof SleeplessSpiritCommanding) {
            // Both packets are sent only when the main-hand item is this ability: first the
            // cooldown request, then the block position as three separate integer coordinates.
            LOTMNetworkHandler.sendToServer(new RequestCooldownSetC2S());
            BlockPos pos = event.getPos();
            LOTMNetworkHandler.sendToServer(new UndeadControlLeftClickBlockC2S(pos.getX(), pos.getY(), pos.getZ()));
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level,
                                List<Component> tooltip, TooltipFlag flag) {
        // The spirituality figure of 40 and the cooldown of 1 second shown below are fixed text,
        // not read from the values passed to the constructor.
        tooltip.add(Component.literal(
                "Right Click on claimed entity: issue command."));
        tooltip.add(Component.literal(
                "Right Click on air: issue command to all claimed entities."));
        tooltip.add(Component.literal(
                "Left Click: Cycle command mode.  Shift + Left Click: Toggle broadcast mode."));
        tooltip.add(Component.literal(
                "Right Click a block to make that the marked block for the Move To command."));
        tooltip.add(Component.literal(
                "Left Click a entity to make that the marked entity for the Attack Certain command."));
        tooltip.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("40").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.persecond"))));
        tooltip.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.second"))
                        .withStyle(ChatFormatting.YELLOW)));
        tooltip.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltip.add(SimpleAbilityItem.getClassText(requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltip, flag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // Each call creates a new UndeadControlCycleC2S packet, which serves as this item's
        // left-click-on-empty action.
        return new UndeadControlCycleC2S();
    }

    /**
     * The modifiers are built on first request and then reused for every stack of this item, so
     * they are computed once per item instance.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributes = Lazy.of(this::buildAttributes);

    private ItemAttributeModifiers buildAttributes() {
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        // The parent's default modifiers are copied first, so the reach bonuses are added
        // alongside them rather than replacing them.
        super.getDefaultAttributeModifiers().modifiers()
                .forEach(entry -> b.add(entry.attribute(), entry.modifier(), entry.slot()));
        // ADD_VALUE adds a flat 200 while the item is in the main hand; with the vanilla player
        // bases of 3 entity reach and 4.5 block reach, this gives 203 and 204.5.
        b.add(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(
                        ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH),
                        200.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        b.add(Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(
                        ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH),
                        200.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        return b.build();
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributes.get();
    }

    public static Component commandDisplay(CommandType type) {
        // Both switches are exhaustive over the six command types, and a null type throws
        // NullPointerException. For example, ATTACK_AUTO becomes a red "Attack Auto".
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
        return Component.literal(name).withStyle(fmt);
    }
}
