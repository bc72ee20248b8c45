/*
 * Runs a timed area pulse in two steps. useAbility, on the server only, stores a 100-tick
 * countdown under TIMER in the caster's persistent data and registers the caster's layer.
 * matterAccelerationEntityTick then counts down every tick and acts on every tenth. The countdown
 * is the only state the two share, so a recast just refills it, and the tick that finds it at zero
 * removes the key and the layer.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MatterAccelerationEntitiesLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * For five seconds the Sailor accelerates the matter of the enemies around them: twice a second
 * each non-ally within range is hurled along the Sailor's gaze and hurt by the violence of it.
 */
public class MatterAccelerationEntities extends SimpleAbilityItem {

    private static final String TIMER = "matterAccelerationEntitiesTimer";
    private static final int DURATION = 100;
    private static final double RADIUS = 15.0;

    public MatterAccelerationEntities(Properties properties) {
        // The tooltip's 1000 and 45 seconds mirror the last two arguments, since 900 ticks is 45
        // seconds; change them together.
        super(properties, BeyonderClassInit.SAILOR, 3, 1000, 900);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // Everything below runs only on the server, so the timer, layer, cooldown and cost are
        // never set on the client.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new MatterAccelerationEntitiesLayer());
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void matterAccelerationEntityTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        // getInt reads a missing key as 0, so a caster whose key was never set also goes to the
        // cleanup branch.
        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(caster, new MatterAccelerationEntitiesLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // The test uses the value before the decrement, so pulses land at 100, 90, ... 10: ten
        // pulses in five seconds, the first on the very first tick.
        if (timer % 10 != 0) return;
        // The gaze is read once per pulse, so every target is thrown the same way, whether it
        // stands in front of the caster or behind.
        Vec3 direction = caster.getLookAngle();
        // Each pulse deals a fifth of the ability's damage, so ten pulses add up to twice it: a
        // damage of 50 gives 10 per hit and 100 in all to a target that stays in range.
        float damage = BeyonderUtil.getDamage(caster, ItemInit.MATTER_ACCELERATION_ENTITIES.get()) / 5;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, RADIUS)) {
            // With the caster looking straight along +Z, the push is (0, 0.2, 2.5), which is 2.5
            // along the gaze plus a small lift.
            BeyonderUtil.setScaledDeltaMovement(target, direction.scale(2.5).add(0, 0.2, 0));
            target.hurt(BeyonderUtil.genericSource(caster, target), damage);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, accelerate the enemies around you for 5 seconds, hurling them where you look and hurting them each time."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // 40 for a target within the 15-block radius, and 0 otherwise or with no target.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 40 : 0;
    }
}
