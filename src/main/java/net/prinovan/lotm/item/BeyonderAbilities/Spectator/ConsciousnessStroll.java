/*
 * Runs a timed out-of-body stroll whose whole state lives in the entity's persistent data. On the
 * server, useAbility either cuts a running stroll short by dropping the counter to 1, or, after
 * checkAll, stores the counter and starting coordinates. It then starts flight, registers STROLL
 * in the event manager's regular loop, and charges cooldown and spirituality. Each registered
 * tick, strollTick counts down while renewing invisibility. Once the counter is 1 or less it
 * teleports the entity back, clears the keys, ends flight and invisibility and unregisters itself.
 * isStrolling and cooldownItem read the same counter.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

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
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Spectator's consciousness leaves the body and strolls: unseen and flying for fifteen
 * seconds, then it returns, and the Spectator is back where the stroll began.
 *
 * <p>"consciousnessStrollActivated" counts the stroll down: above 1 it is under way, and at 1 it
 * ends on the next tick (which is how a cancelled stroll is sent home). The starting point is kept
 * under the same name with X, Y and Z.
 */
public class ConsciousnessStroll extends SimpleAbilityItem {

    /**
     * Base key: the counter is stored under it, and the start coordinates under it with "X", "Y"
     * and "Z" appended.
     */
    private static final String TIMER = "consciousnessStrollActivated";
    /**
     * 300 ticks is fifteen seconds at 20 ticks per second. strollTick lowers the counter from 300
     * to 1 over 299 ticks and ends the stroll on the 300th.
     */
    private static final int DURATION = 300;

    /**
     * One shared tick handler: the same instance is passed both when registering and when
     * unregistering.
     */
    private static final IFunction STROLL = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            strollTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "ConsciousnessStrollEventID";
        }
    };

    public ConsciousnessStroll(Properties properties) {
        super(properties, BeyonderClassInit.SPECTATOR, 5, 300, 600);
    }

    /** Calling the consciousness home is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Depends on isStrolling, so once a recall drops the counter to 1 this returns the item
        // again, even though the return has not happened yet.
        return isStrolling(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        CompoundTag tag = entity.getPersistentData();
        // Checked before checkAll, so recalling needs none of the checks a fresh cast must pass.
        // Setting 1 instead of removing the key leaves the coordinates in place for strollTick to
        // use on its next run. Only values above 1 count, so a use while the counter sits at 1
        // falls through to a fresh cast.
        if (!level.isClientSide() && tag.getInt(TIMER) > 1) {
            // Using it again calls the consciousness home.
            tag.putInt(TIMER, 1);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        tag.putInt(TIMER, DURATION);
        // Saved before flight starts, so the return point is where the body stood at the moment of
        // casting.
        tag.putDouble(TIMER + "X", entity.getX());
        tag.putDouble(TIMER + "Y", entity.getY());
        tag.putDouble(TIMER + "Z", entity.getZ());
        BeyonderUtil.startFlying(entity, 0.1f, DURATION);
        // Registered after the tag is written, so the first strollTick already sees the full
        // counter.
        EventManager.addToRegularLoop(entity, STROLL);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Your consciousness leaves your body.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isStrolling(LivingEntity entity) {
        // Strictly above 1, so a stroll that has been recalled or is on its final tick no longer
        // counts. A missing key reads as 0, so an entity that never strolled gives false.
        return entity.getPersistentData().getInt(TIMER) > 1;
    }

    private static void strollTick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        // Each tick above 1 lowers the counter by one and renews invisibility, then returns before
        // any of the ending steps.
        if (timer > 1) {
            tag.putInt(TIMER, timer - 1);
            BeyonderUtil.setInvisible(entity, true, 2);
            return;
        }
        // The stroll is over: the consciousness returns to the body where it was left.
        if (tag.contains(TIMER + "X")) {
            BeyonderUtil.trueTeleportEntity(entity, entity.level(), tag.getDouble(TIMER + "X"), tag.getDouble(TIMER + "Y"), tag.getDouble(TIMER + "Z"));
        }
        // The keys are removed so isStrolling reads false and a later cast starts from a clean
        // tag. The loop entry goes last, after which strollTick stops running for this entity.
        tag.remove(TIMER);
        tag.remove(TIMER + "X");
        tag.remove(TIMER + "Y");
        tag.remove(TIMER + "Z");
        BeyonderUtil.stopFlying(entity);
        BeyonderUtil.setInvisible(entity, false, 0);
        EventManager.removeFromRegularLoop(entity, STROLL);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, let your consciousness stroll for 15 seconds, flying unseen. When it ends (or you use it again) you return to where you started."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        return 0;
    }
}
