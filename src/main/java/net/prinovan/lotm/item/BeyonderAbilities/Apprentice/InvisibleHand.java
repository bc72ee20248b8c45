/*
 * Lets one living entity hold another in place in front of its eyes for a fixed number of ticks,
 * then throw it. The hold state lives in the held entity's persistent data as a tick counter and
 * the holder's UUID. grabEntity writes both and adds the shared HOLD function to the held entity's
 * loop. Each run of holdTick pins the target ahead of the holder and counts down. A second use on
 * the user's own held target skips checkAll and charges nothing: seize releases it through
 * releaseEntity and sets its motion along the user's look.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * An unseen hand seizes a target and holds it in the air a few blocks in front of the holder. A
 * second use on the held target lets go and flings it where the holder looks.
 */
public class InvisibleHand extends SimpleAbilityItem {

    /** Ticks the target is still held; kept on the held entity. */
    private static final String COUNTER = "invisibleHandCounter";
    /**
     * UUID of the holding entity, stored on the held one; isHeldBy compares it with the user's.
     */
    private static final String HOLDER = "invisibleHandHolder";
    /**
     * Distance in blocks from the holder's eyes, along its look, to the held entity's centre.
     */
    private static final double HOLD_DISTANCE = 3.0;
    /**
     * 60 ticks, the 3 seconds in the tooltip.
     */
    private static final int GRAB_TICKS = 60;

    /** Runs on the held entity: keeps it at the holder's hand until the counter runs out. */
    private static final IFunction HOLD = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            // Every tick of the held entity's loop goes to holdTick, which also decides when the
            // hold ends. The same HOLD instance is passed to both addToRegularLoop and
            // removeFromRegularLoop.
            holdTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "InvisibleHandHoldEventID";
        }
    };

    public InvisibleHand(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 7, 80, 100);
    }

    @Override
    public double getEntityReach() {
        return 15;
    }

    /** Letting go of a held target is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Searches living entities within the 15-block reach for one this entity holds. If any is
        // found the result is null, otherwise it is the item itself. A target held farther than 15
        // blocks away is not found here.
        return BeyonderUtil.getEntitiesNearby(livingEntity, LivingEntity.class, getEntityReach(), target -> isHeldBy(target, livingEntity)).isEmpty() ? this : null;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        LivingEntity target = lookTarget(entity, getEntityReach());
        // checkAll is skipped only when the looked-at entity is already held by this user. With no
        // target, checkAll still has to pass before the missing-target message.
        if ((target == null || !isHeldBy(target, entity)) && !checkAll(entity)) return InteractionResult.FAIL;
        // The client stops here; only the server reads or writes the hold.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing for your hand to seize.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        return seize(entity, target);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        // Same rule as useAbility: releasing the user's own held target needs no checkAll.
        if (!isHeldBy(target, user) && !checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        return seize(user, target);
    }

    private InteractionResult seize(LivingEntity user, LivingEntity target) {
        // Releasing first clears the keys and restores gravity, then the look direction times 2
        // becomes the throw's motion. No cooldown or spirituality is spent.
        if (isHeldBy(target, user)) {
            releaseEntity(target);
            BeyonderUtil.setScaledDeltaMovement(target, user.getLookAngle().scale(2.0));
            return InteractionResult.SUCCESS;
        }
        // A target held by someone else is taken over, because grabEntity overwrites its counter
        // and holder.
        grabEntity(user, target, GRAB_TICKS);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** The holder holds the target for the given ticks. */
    public static void grabEntity(LivingEntity holder, LivingEntity target, int ticks) {
        // Nothing happens on the client or for a zero or negative tick count.
        if (target.level().isClientSide() || ticks <= 0) return;
        CompoundTag tag = target.getPersistentData();
        tag.putInt(COUNTER, ticks);
        tag.putUUID(HOLDER, holder.getUUID());
        EventManager.addToRegularLoop(target, HOLD);
    }

    /** Lets go of the target, wherever it is held from. */
    public static void releaseEntity(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        // Removing the counter makes isHeldBy false at once, before the loop entry is gone.
        tag.remove(COUNTER);
        tag.remove(HOLDER);
        // holdTick turns gravity off on every tick, so it has to be turned back on here or the
        // entity would keep floating.
        target.setNoGravity(false);
        EventManager.removeFromRegularLoop(target, HOLD);
    }

    private static boolean isHeldBy(LivingEntity target, LivingEntity holder) {
        CompoundTag tag = target.getPersistentData();
        // All three must hold: a positive counter, a stored UUID, and that UUID equal to the
        // holder's. A spent counter means not held even if the UUID is still there.
        return tag.getInt(COUNTER) > 0 && tag.hasUUID(HOLDER) && tag.getUUID(HOLDER).equals(holder.getUUID());
    }

    private static void holdTick(LivingEntity target) {
        if (target.level().isClientSide()) return;
        CompoundTag tag = target.getPersistentData();
        int counter = tag.getInt(COUNTER);
        UUID holderId = tag.hasUUID(HOLDER) ? tag.getUUID(HOLDER) : null;
        LivingEntity holder = holderId == null ? null : BeyonderUtil.getLivingEntityFromUUID(target.level(), holderId);
        // Released when the count is spent, when the stored UUID finds no living entity, or when
        // either side has died.
        if (counter <= 0 || holder == null || !holder.isAlive() || !target.isAlive()) {
            releaseEntity(target);
            return;
        }
        // From 60 the counter runs down to 0 over 60 holding ticks, and the next run finds 0 and
        // releases.
        tag.putInt(COUNTER, counter - 1);
        // Eye position plus 3 blocks along the look, lowered by half the target's height so its
        // middle sits on that point. Eyes at y 65.62 looking level north from z 0, with a target
        // 1.8 tall, put its feet at y 64.72, z -3.
        Vec3 spot = holder.getEyePosition().add(holder.getLookAngle().scale(HOLD_DISTANCE)).subtract(0, target.getBbHeight() / 2, 0);
        target.setNoGravity(true);
        // Teleported every tick, so the target follows as the holder turns or moves.
        target.teleportTo(spot.x, spot.y, spot.z);
        BeyonderUtil.setScaledDeltaMovement(target, Vec3.ZERO);
        // Motion and fall distance are cleared each tick, so no speed carries over and no fall
        // damage builds while the target hangs.
        target.fallDistance = 0;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, an invisible hand seizes it and holds it in front of you for 3 seconds. Use again on it to fling it where you look."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("80").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Weighted 40 whenever the target is within the 15-block reach.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 40 : 0;
    }
}
