/*
 * Three-mode wind ability, with the mode clamped from the caster's persistent data. Mode 1 writes
 * a blade's timer, position and direction into the caster's persistent data and then registers
 * WindBladeLayer. windBladeTick advances that blade each tick, hurts the first non-ally it
 * reaches, and unregisters the layer once the timer is spent. Mode 2 flings nearby non-allies
 * away, and mode 3 launches the caster along the look direction with slow falling. Each successful
 * cast costs 80 spirituality and 120 ticks of cooldown.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WindBladeLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.WindManipulationLeftClickC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

/**
 * The Sailor commands the wind in the shape chosen by left click ("windManipulationItem"): a Wind
 * Blade that flies where they look and cuts whatever it passes, a Gale that blows every enemy
 * away, and from Sequence 5 a Tailwind that carries the Sailor up and forward.
 */
public class WindManipulation extends LeftClickHandlerSkill {

    /** The weakest sequence (highest number) that can use each mode. */
    public static final int[] MODE_MAX_SEQUENCE = {6, 6, 5};
    /**
     * One set of keys per caster, so a new blade overwrites one still in flight.
     */
    private static final String BLADE_TIMER = "windBladeTimer";
    private static final String BLADE_X = "windBladeX";
    private static final String BLADE_Y = "windBladeY";
    private static final String BLADE_Z = "windBladeZ";
    private static final String BLADE_DX = "windBladeDirX";
    private static final String BLADE_DY = "windBladeDirY";
    private static final String BLADE_DZ = "windBladeDirZ";
    /**
     * 20 steps of 1.5 blocks give a blade range of up to 30 blocks.
     */
    private static final int BLADE_TICKS = 20;
    private static final double BLADE_SPEED = 1.5;

    public WindManipulation(Properties properties) {
        // Sequence 6, 80 spirituality and a 120-tick cooldown, which is the 6 seconds the tooltip
        // shows.
        super(properties, BeyonderClassInit.SAILOR, 6, 80, 120);
    }

    /** The chosen mode, 1 to 3; 1 when none was chosen. */
    public static int currentMode(LivingEntity entity) {
        int mode = entity.getPersistentData().getInt("windManipulationItem");
        // Values outside 1..3, including the 0 from an absent key, fall back to mode 1.
        return mode >= 1 && mode <= MODE_MAX_SEQUENCE.length ? mode : 1;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new WindManipulationLeftClickC2S();
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        int mode = currentMode(entity);
        // A Sequence 6 caster in mode 3 (limit 5) is refused because 6 > 5. Creative skips the
        // check.
        if (BeyonderUtil.getSequence(entity) > MODE_MAX_SEQUENCE[mode - 1] && !BeyonderUtil.isCreative(entity)) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("The wind does not answer you that way yet.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        switch (mode) {
            case 2 -> {
                // Gale affects non-allies within 12 blocks.
                for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(entity, 12)) {
                    Vec3 away = target.position().subtract(entity.position()).multiply(1, 0, 1);
                    // A target at nearly the same horizontal spot has no direction to push along
                    // and is skipped.
                    if (away.lengthSqr() < 1.0E-4) continue;
                    // Motion is replaced with 2 blocks per tick horizontally and 0.5 up.
                    BeyonderUtil.setScaledDeltaMovement(target, away.normalize().scale(2.0).add(0, 0.5, 0));
                }
            }
            case 3 -> {
                // Looking level gives 1.5 forward and 1.0 up. Looking straight down gives (0,
                // -1.5, 0) + (0, 1, 0) = (0, -0.5, 0), a drop.
                BeyonderUtil.setScaledDeltaMovement(entity, entity.getLookAngle().scale(1.5).add(0, 1.0, 0));
                // Slow falling lasts 100 ticks (5 seconds), covering the descent after the launch.
                BeyonderUtil.applyMobEffect(entity, MobEffects.SLOW_FALLING, 100, 0, false, false);
            }
            default -> launchBlade(entity);
        }
        // Reached even when Gale found no target, so it still costs.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private static void launchBlade(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        Vec3 start = caster.getEyePosition();
        Vec3 direction = caster.getLookAngle();
        // The timer is written before the layer is added, so the first tick sees a live blade.
        tag.putInt(BLADE_TIMER, BLADE_TICKS);
        tag.putDouble(BLADE_X, start.x);
        tag.putDouble(BLADE_Y, start.y);
        tag.putDouble(BLADE_Z, start.z);
        tag.putDouble(BLADE_DX, direction.x);
        tag.putDouble(BLADE_DY, direction.y);
        tag.putDouble(BLADE_DZ, direction.z);
        EventManager.addToRegularLoop(caster, new WindBladeLayer());
    }

    /** Moves the caster's wind blade one step and cuts every non-ally it reaches. */
    public static void windBladeTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt(BLADE_TIMER);
        // A timer of 0, whether spent, cut or absent, removes the timer key and ends the layer.
        if (timer <= 0) {
            tag.remove(BLADE_TIMER);
            EventManager.removeFromRegularLoop(caster, new WindBladeLayer());
            return;
        }
        // The timer is decremented before moving. A fresh blade moves on timers 20 through 1 and
        // is cleaned up on the tick after that.
        tag.putInt(BLADE_TIMER, timer - 1);
        Vec3 direction = new Vec3(tag.getDouble(BLADE_DX), tag.getDouble(BLADE_DY), tag.getDouble(BLADE_DZ));
        // The direction is a unit look vector, so the blade moves 1.5 blocks per tick. From x = 0
        // looking along +x, it is at x = 4.5 after three ticks.
        Vec3 position = new Vec3(tag.getDouble(BLADE_X), tag.getDouble(BLADE_Y), tag.getDouble(BLADE_Z)).add(direction.scale(BLADE_SPEED));
        tag.putDouble(BLADE_X, position.x);
        tag.putDouble(BLADE_Y, position.y);
        tag.putDouble(BLADE_Z, position.z);
        float damage = BeyonderUtil.getDamage(caster, ItemInit.WIND_MANIPULATION.get());
        // A zero-size box inflated by 1.5 on each side searches a 3×3×3 cube centred on the blade.
        for (LivingEntity target : caster.level().getEntitiesOfClass(LivingEntity.class, new AABB(position, position).inflate(1.5))) {
            if (target == caster || BeyonderUtil.areAllies(caster, target)) continue;
            target.hurt(BeyonderUtil.genericSource(caster, target), damage);
            // A blade cuts once and is spent.
            tag.putInt(BLADE_TIMER, 0);
            // Only the first non-ally in list order is hurt, not necessarily the nearest.
            break;
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, command the wind: Wind Blade flies where you look and cuts the first enemy it meets, Gale blows every enemy around you away, and Tailwind (Sequence 5) carries you up and forward."));
        tooltipComponents.add(Component.literal("Left click to change shape.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("80").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("6").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority uses the same look test as lookTarget but with 10 instead of 15, and it has no
        // distance limit.
        return target != null && BeyonderUtil.isLookingAt(livingEntity, target, 10) ? 30 : 0;
    }
}
