/*
 * Toggles the caster between its own form and possession of a block. Using it on a block whose
 * state BlockPossessionUtil accepts starts possession, spends spirituality and starts the
 * cooldown. Using it again while possessing, on a block or in the air, releases the possession and
 * starts the cooldown without any charge. cooldownItem and possessInteractiveBlock let the release
 * and the click on a block get through even when a cooldown or the block's own handling would
 * otherwise stop them.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.Possession.BlockPossessionUtil;

import org.jetbrains.annotations.NotNull;

public class BlockPossession extends SimpleAbilityItem {
    public BlockPossession(Properties properties) {
        // The tooltip's 120 spirituality and 10 second cooldown match these arguments; 200 ticks
        // is 10 s.
        super(properties, BeyonderClassInit.PRISONER, 3, 120, 200);
    }

    /** Reverting is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return BlockPossessionUtil.isPossessing(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        Player player = context.getPlayer();
        // A block use without a player does nothing.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The ability checks are skipped while possessing, so reverting never fails on them.
        if (!BlockPossessionUtil.isPossessing(player) && !checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (context.getLevel().isClientSide()) {
            return InteractionResult.PASS;
        }
        // Release is handled before the clicked block is looked at, so clicking another block
        // reverts rather than switching forms.
        if (BlockPossessionUtil.isPossessing(player)) {
            BlockPossessionUtil.release(player);
            this.addCooldown(player);
            return InteractionResult.SUCCESS;
        }
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // A rejected state fails with a message and costs nothing.
        if (!BlockPossessionUtil.canPossess(state)) {
            player.displayClientMessage(Component.literal("There is nothing in that worth pouring yourself into.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Possession starts first, and spirituality and cooldown are charged only afterward.
        BlockPossessionUtil.possess(player, state);
        this.useSpirituality(player);
        this.addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!BlockPossessionUtil.isPossessing(livingEntity) && !checkAll(livingEntity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        // The same release path as the block use, for clicks in the air.
        if (BlockPossessionUtil.isPossessing(livingEntity)) {
            BlockPossessionUtil.release(livingEntity);
            this.addCooldown(livingEntity);
            return InteractionResult.SUCCESS;
        }
        // When not possessing, an air use only shows a hint; it neither charges nor starts a
        // cooldown.
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("You need something to pour yourself into. Use this on a block.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
        return InteractionResult.PASS;
    }

    //Keeps interactive blocks from handling the click so the ability can be used on them
    public static void possessInteractiveBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getItemStack().getItem() != ItemInit.BLOCK_POSSESSION.get()) {
            return;
        }
        // The check goes through cooldownItem, the same lookup the ability uses, so while on
        // cooldown the block handles the click as usual.
        if (SimpleAbilityItem.isOnCooldown(event.getEntity(), ((SimpleAbilityItem) event.getItemStack().getItem()).cooldownItem(event.getEntity()))) {
            return;
        }
        // Only the block's own use handling is denied, so the item's useAbilityOnBlock still
        // receives the click.
        event.setUseBlock(TriState.FALSE);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use on a block to transform into it, keeping your hands, abilities and footing while the block stays where it is. Anything you run into at speed is struck like a dropped anvil, and each of the twenty shapes does something of its own. Use again, or on another block, to revert."));
        // The per-second drain described here is not charged in this class.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("120, then 8 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
