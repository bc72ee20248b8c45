/*
 * Holds a woven set of curses whose stored life counts down once per server inventory tick, and
 * one item is removed when the life runs out. Air use picks a target by ray trace within a reach
 * that depends on the player's sequence, while clicking an entity supplies the target directly.
 * Both paths then go through give. At sequence 0 give applies the curse at once through strike;
 * otherwise it launches a seeking entity. Sneak-using on a block plants a mark, and right-clicking
 * the stack onto a slot attaches it to a straw doll or works it into another item. Curse data is
 * read and written through WovenCurseTag, and the client side mostly just reports success while
 * the server does the work.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.CurseMarkEntity;
import net.prinovan.lotm.entity.WovenCurseEntity;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseReaction;
import net.prinovan.lotm.util.Curses.CurseWeaver;
import net.prinovan.lotm.util.Curses.CursedItemTag;
import net.prinovan.lotm.util.Curses.WovenCurseTag;

import org.jetbrains.annotations.NotNull;

/**
 * A woven curse that falls apart over time. It can be given to a target,
 * planted as a mark on a block, or worked into another item.
 */
public class WovenCurse extends Item {

    public WovenCurse(Properties properties) {
        super(properties);
    }

    /**
     * Runs only on the server and only for woven stacks, spending one tick of life per call.
     */
    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slot, boolean selected) {
        if (level.isClientSide() || !WovenCurseTag.isWoven(stack)) {
            return;
        }
        // The reduced life is written back before the check, so the tooltip sees the countdown. At
        // 20 ticks a second, a life of 40 lasts about two seconds.
        int life = WovenCurseTag.life(stack) - 1;
        WovenCurseTag.setLife(stack, life);
        // Once life reaches 0 or below, for example 1 becoming 0, one item is taken from the
        // stack.
        if (life > 0) {
            return;
        }
        stack.shrink(1);
        if (entity instanceof Player weaver) {
            weaver.displayClientMessage(Component.literal("The curse comes apart in your hands.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Only a change of slot or of item type replays the equip animation. The life tag changes
     * every tick, and that alone never counts as a new item.
     */
    @Override
    public boolean shouldCauseReequipAnimation(@NotNull ItemStack oldStack, @NotNull ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    @Override
    public @NotNull InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Planting needs sneaking, so a plain use on a block passes on to other handling.
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // The client reports success so the hand swings, and the server makes the real decision.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        if (!WovenCurseTag.isWoven(stack)) {
            player.displayClientMessage(Component.literal("There is nothing woven into this.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Only sequence 0 can plant a mark; everyone else is told to give it to a target instead.
        if (BeyonderUtil.getSequence(player) != 0) {
            player.displayClientMessage(Component.literal("You can only give this to someone. It will not stay where you put it.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }

        // The cap counts marks this player still has standing. At 3 a fourth may be planted; at 4
        // the use is refused.
        int standing = CurseMarkEntity
                .marksStanding(level, player);
        if (standing >= 4) {
            player.displayClientMessage(Component.literal(
                    "You have as many marks standing as you can hold - 4. Let one be found or let one run out.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // The mark gets the clicked block and face together with the stack's curses and power. One
        // item is spent only after planting succeeds.
        CurseMarkEntity.plant(level, player,
                context.getClickedPos(), context.getClickedFace(),
                WovenCurseTag.curses(stack), WovenCurseTag.power(stack));
        stack.shrink(1);
        player.displayClientMessage(Component.literal("You leave it there. It will wait as long as it has to.").withStyle(ChatFormatting.DARK_PURPLE), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * The clicked entity is the target here, so the ray trace used by use is skipped.
     */
    @Override
    public @NotNull InteractionResult interactLivingEntity(@NotNull ItemStack stack, @NotNull Player player, @NotNull LivingEntity target, @NotNull InteractionHand hand) {
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        return give(stack, player, target);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }
        // These checks repeat those in give, but running them here means a blank or unusable stack
        // fails before any ray trace.
        if (!WovenCurseTag.isWoven(stack)) {
            player.displayClientMessage(Component.literal("There is nothing woven into this.").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        if (!CurseWeaver.canHandleBrew(player)) {
            player.displayClientMessage(Component.literal("You do not know how to let this go.").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Reach comes from the player's sequence, and lookedAt stops the search at the first block
        // in the way.
        LivingEntity target = lookedAt(level, player, CurseWeaver.reachFor(BeyonderUtil.getSequence(player)));
        if (target == null) {
            player.displayClientMessage(Component.literal("There is nobody in front of you to give it to.").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        InteractionResult result = give(stack, player, target);
        // A SUCCESS or CONSUME result from give becomes success; anything else becomes fail.
        return result.consumesAction()
                ? InteractionResultHolder.success(stack)
                : InteractionResultHolder.fail(stack);
    }

    /**
     * Sequence 0 applies the curse at once; everyone else launches it as an
     * entity that seeks the target.
     */
    private InteractionResult give(ItemStack stack, Player player, LivingEntity target) {
        // These checks also run here because interactLivingEntity reaches give without them.
        if (!WovenCurseTag.isWoven(stack)) {
            player.displayClientMessage(Component.literal("There is nothing woven into this.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        if (!CurseWeaver.canHandleBrew(player)) {
            player.displayClientMessage(Component.literal("You do not know how to let this go.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Targeting oneself fails without a message.
        if (target == player) {
            return InteractionResult.FAIL;
        }
        if (BeyonderUtil.areAllies(player, target)) {
            player.displayClientMessage(Component.literal("You will not put this on an ally.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // An immune target can only be cursed by a weaver who is immune as well.
        if (CurseWeaver.isCurseImmune(target) && !CurseWeaver.isCurseImmune(player)) {
            player.displayClientMessage(Component.literal("Nothing you weave will hold on them.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        if (BeyonderUtil.getSequence(player) == 0) {
            strike(stack, player, target);
            return InteractionResult.SUCCESS;
        }

        // Non-zero sequences send the curse ids and power off in a seeking entity. One item is
        // spent at launch, before anything lands.
        WovenCurseEntity.launch(player.level(), player, target,
                WovenCurseTag.curseIds(stack), WovenCurseTag.power(stack));
        stack.shrink(1);
        player.displayClientMessage(Component.literal("You let it go, and it knows where to look.").withStyle(ChatFormatting.DARK_PURPLE), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Applies the curses with the duration for sequence 0, then spends one item.
     */
    private static void strike(ItemStack stack, Player player, LivingEntity target) {
        CurseWeaver.applyTo(target, player, WovenCurseTag.curses(stack),
                WovenCurseTag.power(stack),
                CurseWeaver.durationFor(0));
        stack.shrink(1);

        if (player.level() instanceof ServerLevel level) {
            // Particles appear at mid-height of the target, so a target 1.8 tall gets them 0.9
            // above its feet. There are 40 of them, spread 0.4, 0.6 and 0.4 with speed 0.08.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    40, 0.4, 0.6, 0.4, 0.08);
            // A null player means the sound is sent to every nearby player, the weaver included.
            level.playSound(null, target.blockPosition(),
                    SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1f, 0.4f);
        }
        player.displayClientMessage(Component.literal(
                "You do not let it go. You decide, and it is already on them.").withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * Fires when the carried stack is right-clicked onto a slot. Returning true takes over the
     * click so the normal swap does not happen. Both sides return the same value, but only the
     * server changes the stacks.
     */
    @Override
    public boolean overrideStackedOnOther(@NotNull ItemStack stack, @NotNull Slot slot, @NotNull ClickAction action, @NotNull Player player) {
        ItemStack other = slot.getItem();
        if (action == ClickAction.SECONDARY && WovenCurseTag.isWoven(stack)) {
            // A straw doll takes the curse at any sequence.
            if (other.getItem() instanceof StrawDoll) {
                if (!player.level().isClientSide()) {
                    StrawDoll.attach(other, stack, player);
                }
                return true;
            }
            // Empty slots and other woven curses return false, so ordinary placing or stacking
            // goes ahead.
            if (other.isEmpty() || other.getItem() instanceof WovenCurse) {
                return false;
            }
            // Working a curse into an ordinary item needs sequence 0.
            if (BeyonderUtil.getSequence(player) != 0) {
                return false;
            }
            if (!player.level().isClientSide()) {
                blight(stack, other, player);
            }
            return true;
        }
        return false;
    }

    /**
     * Works the woven curse into another item, unless that item already
     * carries one.
     */
    private static void blight(ItemStack stack, ItemStack target, Player player) {
        // An item that already carries a curse is left alone, and the woven stack is kept.
        if (CursedItemTag.isCursed(target)) {
            player.displayClientMessage(Component.literal("There is already something waiting in that.").withStyle(ChatFormatting.RED), true);
            return;
        }
        // The weaver's UUID is stored with the curses and power. One item is spent only after the
        // write.
        CursedItemTag.write(target, WovenCurseTag.curses(stack),
                WovenCurseTag.power(stack), player.getUUID());
        stack.shrink(1);
        player.displayClientMessage(Component.literal("You work it into " + target.getHoverName().getString()
                + ". It will wait there for whoever picks it up.").withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * The living entity the player looks at within reach, stopped by whatever
     * block is in the way first.
     */
    private static @Nullable LivingEntity lookedAt(Level level, Player player, double reach) {
        // The ray runs from the eye along the look vector for reach blocks, so a reach of 10 ends
        // 10 blocks ahead.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(reach));

        // Block outlines stop the ray and fluids do not. On a hit the end point moves back to the
        // hit, so an entity behind a wall is not found.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }

        // The search box is the player's box swept along the look and grown by 1, which catches
        // entities whose boxes cross the ray near its edges.
        AABB area = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, player, eye, end, area,
                entity -> !entity.isSpectator() && entity.isPickable(), 0f);
        // A hit on something that is not a living entity counts as nobody.
        return entityHit != null && entityHit.getEntity() instanceof LivingEntity living ? living : null;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        if (!WovenCurseTag.isWoven(stack)) {
            tooltipComponents.add(Component.literal("Empty. A Disciple of Silence has to weave something into it.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Tooltips are built on the client, so the sequence comes from client-side data rather
        // than the server.
        int sequence = ClientSequenceData.getCurrentSequence();
        int reach = CurseWeaver.reachFor(sequence);
        // Sequence 0 also learns about marks and item cursing, which only that sequence can use.
        if (sequence == 0) {
            tooltipComponents.add(Component.literal("Right click someone up to " + reach + " blocks away to curse them instantly. It will not reach through a wall.")
                    .withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.literal("Sneak and use on a block to leave a mark, cursing whoever walks over it or looks at it.")
                    .withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.literal("Right click onto an item in your inventory to curse that item, cursing whoever holds it.")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltipComponents.add(Component.literal("Right click someone up to " + reach + " blocks away to send it after them. It will not reach through a wall.")
                    .withStyle(ChatFormatting.GRAY));
        }

        tooltipComponents.add(Component.literal("Woven into it:")
                .withStyle(ChatFormatting.DARK_PURPLE));
        for (CurseEffect effect : WovenCurseTag.curses(stack)) {
            tooltipComponents.add(Component.literal(" - ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(effect.label()));
        }
        List<CurseReaction> reactions = List.copyOf(WovenCurseTag.reactions(stack));
        if (!reactions.isEmpty()) {
            tooltipComponents.add(Component.literal("They have turned into:")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            for (CurseReaction reaction : reactions) {
                tooltipComponents.add(Component.literal(" - ")
                        .withStyle(ChatFormatting.DARK_GRAY)
                        .append(reaction.label()));
            }
        }
        // Life in ticks becomes whole seconds by integer division, so 59 ticks shows 2. Negative
        // life is clamped to 0.
        int seconds = Math.max(0, WovenCurseTag.life(stack) / 20);
        tooltipComponents.add(Component.literal("It holds together for " + seconds + " more seconds.")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(@NotNull ItemStack stack) {
        // Only woven stacks glint, so a blank one looks plain.
        return WovenCurseTag.isWoven(stack);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // copy() yields a mutable component, so it can be restyled without touching the base name.
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
