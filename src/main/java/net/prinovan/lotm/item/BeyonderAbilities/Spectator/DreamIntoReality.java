/*
 * Runs a minute-long dream state kept in the entity's persistent data as a boolean flag and a tick
 * counter. On the server, useAbility wakes an entity whose flag is set. Otherwise, after checkAll,
 * it sets both values, starts flight, registers DREAM in the event manager's regular loop, and
 * charges cooldown and spirituality. While registered, dreamTick counts down and renews strength
 * and resistance effects each tick. It calls stopFlying once the counter runs out or the flag has
 * been cleared, and stopFlying removes both keys, ends flight and drops the loop registration
 * together.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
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
 * The Spectator brings their dream into the waking world: for a minute they fly as in a dream
 * ("CanFly") and are stronger and harder to hurt. Using it again wakes them.
 */
public class DreamIntoReality extends SimpleAbilityItem {

    /**
     * The dream's tick counter: dreamTick reads and lowers it, and stopFlying removes it.
     */
    private static final String FLAG = "dreamIntoReality";
    /**
     * The flag that cooldownItem, useAbility and getPriority test to decide whether a dream is
     * under way.
     */
    private static final String CAN_FLY = "CanFly";
    /**
     * 1200 ticks is one minute at 20 ticks per second. The counter falls from 1200 to 1 over 1199
     * ticks, and the dream ends on the 1200th.
     */
    private static final int DURATION = 1200;

    private static final IFunction DREAM = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            dreamTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "DreamIntoRealityEventID";
        }
    };

    public DreamIntoReality(Properties properties) {
        super(properties, BeyonderClassInit.SPECTATOR, 1, 1500, 1200);
    }

    /** Waking is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getBoolean(CAN_FLY) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        CompoundTag tag = entity.getPersistentData();
        // Checked before checkAll, so waking needs none of the checks a fresh cast passes. On the
        // client this branch is skipped and the call falls through to checkAll.
        if (!level.isClientSide() && tag.getBoolean(CAN_FLY)) {
            stopFlying(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Both keys are set before DREAM is registered, so its first tick finds a live counter. A
        // missing key would read as 0 and end the dream at once.
        tag.putBoolean(CAN_FLY, true);
        tag.putInt(FLAG, DURATION);
        BeyonderUtil.startFlying(entity, 0.1f, DURATION);
        EventManager.addToRegularLoop(entity, DREAM);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Your dream becomes reality.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Wakes the dreamer: the flight and the dream's strength end. */
    public static void stopFlying(LivingEntity entity) {
        // Public and static, so other code can wake the entity by the same steps the ability uses.
        CompoundTag tag = entity.getPersistentData();
        tag.remove(CAN_FLY);
        tag.remove(FLAG);
        BeyonderUtil.stopFlying(entity);
        EventManager.removeFromRegularLoop(entity, DREAM);
    }

    private static void dreamTick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(FLAG);
        // Ends the dream when the counter is down to 1, or reads 0 because the key is gone, or
        // when CAN_FLY has been cleared elsewhere. Starting from 1200, the 1200th tick sees 1 and
        // stops.
        if (timer <= 1 || !tag.getBoolean(CAN_FLY)) {
            stopFlying(entity);
            return;
        }
        tag.putInt(FLAG, timer - 1);
        // Renewed on every tick of the dream, so the boosts stop being refreshed as soon as
        // dreamTick ends it.
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_BOOST, 5, 1, false, false);
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_RESISTANCE, 5, 1, false, false);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, bring your dream into reality for one minute: you fly as in a dream and grow stronger and harder to hurt. Use again to wake."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // The score is 40 only when a target exists and no dream is running. A use during a dream
        // would wake the entity on the server instead.
        return target != null && !livingEntity.getPersistentData().getBoolean(CAN_FLY) ? 40 : 0;
    }
}
