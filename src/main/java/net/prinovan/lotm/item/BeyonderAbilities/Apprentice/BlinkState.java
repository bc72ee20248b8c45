/*
 * Toggles a repeating blink, kept as a boolean in the entity's persistent data and driven by a
 * layer in the EventManager regular loop. useAbility sets the flag and adds the layer. On every
 * tick the layer calls blinkAround, which first checks whether to stop. Otherwise, on every tenth
 * tick, it moves the entity with Blink.landAt onto a random point of a 4-block circle and charges
 * for it. Turning off only clears the flag; the layer sees this on its next run and removes
 * itself, so clearing the flag is enough to end both.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
 * The blink state: while "doorBlinkState" is set the user never stays put, blinking every half
 * second to a spot four blocks from where they stood (a mob: from its target), for 10
 * spirituality a blink. Using it again, or running out of spirituality, ends it.
 */
public class BlinkState extends SimpleAbilityItem {

    /**
     * Key read by the toggle, the tick layer, cooldownItem and getPriority.
     */
    private static final String FLAG = "doorBlinkState";
    /**
     * Charged for each blink; with less left, the state ends on the layer's next run.
     */
    private static final int BLINK_COST = 10;

    /** Loop layer of the state: blinks the entity while the state holds and leaves once it ends. */
    private static final IFunction LAYER = new IFunction() {
        // The same instance, with a fixed ID, is used both to join and to leave the loop.
        @Override
        public void use(LivingTickEvent event) {
            blinkAround(event.getEntity());
        }

        @Override
        public String getID() {
            return "BlinkStateEventID";
        }
    };

    public BlinkState(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 4, 200, 200);
    }

    /** Ending the blink state is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getBoolean(FLAG) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        CompoundTag tag = entity.getPersistentData();
        // Turning off skips the checks, the cost and the cooldown, and does not remove the layer
        // here; blinkAround drops it on its next run.
        if (tag.getBoolean(FLAG)) {
            tag.putBoolean(FLAG, false);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        tag.putBoolean(FLAG, true);
        // The layer is joined only on the server and after the flag is set, so its first run
        // already sees the state as active.
        EventManager.addToRegularLoop(entity, LAYER);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You enter the blink state.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private static void blinkAround(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        // The stop check runs on every tick, before the ten-tick gate, so leaving or running dry
        // takes effect at once instead of at the next blink.
        if (!tag.getBoolean(FLAG) || BeyonderUtil.getSpirituality(entity) < BLINK_COST) {
            tag.putBoolean(FLAG, false);
            EventManager.removeFromRegularLoop(entity, LAYER);
            return;
        }
        // The gate uses the entity's own age counter, so blinks come every 10 ticks (half a
        // second), but the first one can come anywhere from 0 to 9 ticks after entering the state.
        if (entity.tickCount % 10 != 0) return;
        // A mob with a target circles that target, which keeps it within about 4 blocks of it.
        // Anything else, players included, circles its own current position.
        LivingEntity center = entity instanceof Mob mob && mob.getTarget() != null ? mob.getTarget() : entity;
        double angle = entity.getRandom().nextDouble() * Math.PI * 2;
        // The point lies on a 4-block circle: angle 0 gives +4 on x, and angle π/2 gives +4 on z.
        // landAt then sets the height.
        Blink.landAt(entity, center.getX() + Math.cos(angle) * 4, center.getZ() + Math.sin(angle) * 4);
        useSpirituality(entity, BLINK_COST);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enter the blink state: you blink a few blocks every half second, at 10 spirituality each. Use again to leave it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // 20 with a target while inactive; 0 while active, because a use would end the state.
        return target != null && !livingEntity.getPersistentData().getBoolean(FLAG) ? 20 : 0;
    }
}
