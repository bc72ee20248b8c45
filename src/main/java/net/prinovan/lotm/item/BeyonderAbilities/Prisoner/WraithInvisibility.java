/*
 * Toggleable invisibility whose on/off state is the "wraithUnseen" flag in the entity's persistent
 * data. Turning it on sets the flag, charges 100 spirituality and registers the per-tick handler
 * with the event loop. While the flag is set, the tick handler drains spirituality, keeps
 * refreshing the invisibility effect and clears the target of nearby mobs whose sequence number is
 * not lower than the entity's. The hurt handler adds 100 per hit to a counter that the tick
 * handler decays, and reaching 400 ends the effect. deactivate is the one path that clears the
 * flag, the effect and the loop registration.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class WraithInvisibility extends SimpleAbilityItem {
    public WraithInvisibility(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 5, 100, 1);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // The requirement check is skipped while active, so switching off stays possible even when
        // checkAll would fail.
        if (!isActive(entity) && !this.checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        // The client stops here after the requirement check; all state changes happen on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        toggle(entity);
        // The cooldown is applied on every server-side use, including a refused activation,
        // because toggle does not report failure.
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isActive(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("wraithUnseen");
    }

    public static void toggle(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        if (isActive(entity)) {
            deactivate(entity);
        } else {
            // Exposure blocks only switching on. The early return skips the spirituality cost, the
            // loop registration and the closing message.
            if (SpiritInfluence.isExposed(entity)) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal("Something is holding you out in the open. You cannot thin out of sight.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            persistentData.putBoolean("wraithUnseen", true);
            // Starts the hurt counter at zero so hits from an earlier activation do not count.
            persistentData.putInt("wraithUnseenHurt", 0);
            BeyonderUtil.useSpirituality(entity, 100);
            EventManager.addToRegularLoop(entity, EFunctions.WRAITH_INVISIBILITY.get());
        }
        if (entity instanceof Player player) {
            // The message reads the flag after the change, so it names the new state.
            player.displayClientMessage(Component.literal(isActive(entity) ? "You thin out of sight." : "You return to sight.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    public static void deactivate(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        // This guard makes repeated calls harmless, since several paths can reach deactivate in
        // the same tick.
        if (!persistentData.getBoolean("wraithUnseen")) {
            return;
        }
        persistentData.putBoolean("wraithUnseen", false);
        persistentData.putInt("wraithUnseenHurt", 0);
        BeyonderUtil.setInvisible(entity, false, 0);
        entity.removeEffect(MobEffects.INVISIBILITY);
        EventManager.removeFromRegularLoop(entity, EFunctions.WRAITH_INVISIBILITY.get());
    }

    // Every 10 ticks: decay the hurt counter, drain spirituality and refresh invisibility.
    // Every 5 ticks: make nearby mobs that are not stronger drop their target on the entity.
    public static void wraithInvisibilityTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!isActive(entity)) {
            deactivate(entity);
            // deactivate returns early when the flag is already cleared, so the tick function is
            // unregistered here directly.
            EventManager.removeFromRegularLoop(entity, EFunctions.WRAITH_INVISIBILITY.get());
            return;
        }
        CompoundTag persistentData = entity.getPersistentData();
        // Hits add 100 and each 10-tick pass removes 10. Four quick hits give 400, which ends the
        // effect at the next pass. A hit every 40 ticks gains only 60 net per hit.
        if (entity.tickCount % 10 == 0) {
            int hurt = persistentData.getInt("wraithUnseenHurt");
            // The limit is checked before the decay and only on 10-tick boundaries, so hits
            // landing between checks all count.
            if (hurt >= 400) {
                deactivate(entity);
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal("Too many blows - you are dragged back into sight.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            if (hurt >= 10) {
                persistentData.putInt("wraithUnseenHurt", hurt - 10);
            }
            // 12 every 10 ticks is 24 per second at 20 ticks per second, the figure the tooltip
            // shows.
            BeyonderUtil.useSpirituality(entity, 12);

            WraithTransformation.concealFromWeaker(entity);
            // A 40-tick effect refreshed every 10 ticks never runs out while active; deactivate
            // removes it explicitly.
            BeyonderUtil.applyMobEffect(entity, MobEffects.INVISIBILITY, 40, 0, false, false);
        }
        if (entity.tickCount % 5 == 0) {
            int ownSequence = BeyonderUtil.getSequence(entity);
            for (Mob mob : BeyonderUtil.getEntitiesNearby(entity, Mob.class, 40.0)) {
                // Only mobs already targeting this entity are cleared. Mobs with a lower sequence
                // number than the entity keep their target.
                if (mob.getTarget() == entity && BeyonderUtil.getSequence(mob) >= ownSequence) {
                    mob.setTarget(null);
                }
            }
        }

        // This check runs on every tick, not only on the 5- and 10-tick boundaries.
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.WRAITH_INVISIBILITY.get())) {
            deactivate(entity);
        }
    }

    // Each hit taken while concealed adds to the hurt counter: enough blows in quick succession strip the invisibility.
    public static void wraithInvisibilityHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!isActive(entity)) return;
        CompoundTag persistentData = entity.getPersistentData();
        // Hits are counted only while active, and the counter has no cap above 400.
        persistentData.putInt("wraithUnseenHurt", persistentData.getInt("wraithUnseenHurt") + 100);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your invisibility. Only those a full sequence stronger than you can still see you, and nothing weaker can target you. Enough blows landed in quick succession drag you back into sight."));
        // These figures are fixed text and must be updated by hand if the costs at 65 and 108
        // change.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100, then 24 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        return target != null ? 20 : 0;
    }
}
