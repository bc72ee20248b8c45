/*
 * Keeps one manifested sun per owner, stored in the owner's persistent data as a centre, a tick
 * timer and a power count. useAbility writes a 1200-tick timer, power 0 and a centre 20 blocks
 * above the caster, then registers the SUN loop function for the owner. sunTick counts the timer
 * down each tick, burns non-allies under the sun every 20 ticks, and once the timer is gone
 * removes the timer and power and unregisters itself. feedNearbyManifestation, called with a
 * strike point, raises power and time while the sun is live. A timer above 0 is what marks a live
 * sun.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Bard manifests a sun high above where they stand. Once a second it burns every non-ally
 * beneath it; Spears of Light striking near it feed it, widening its reach and making it last.
 * The sun is kept on its maker: centre, time left and power.
 */
public class SunManifestation extends SimpleAbilityItem {

    /**
     * Persistent-data keys on the owner; all of them live on the owner, not on any sun entity.
     */
    private static final String TIMER = "sunManifestationTimer";
    private static final String POWER = "sunManifestationPower";
    private static final String X = "sunManifestationX";
    private static final String Y = "sunManifestationY";
    private static final String Z = "sunManifestationZ";
    /**
     * 1200 ticks is the minute given in the tooltip.
     */
    private static final int DURATION = 1200;
    /**
     * Horizontal half-width of the burn box, widened by 5 for each power: power 2 gives 30.
     */
    private static final double BASE_RADIUS = 20.0;
    /**
     * Distance from the centre, measured in three dimensions; the centre is 20 blocks above the
     * cast point, so a strike on the ground right below is 20 blocks away and still counts.
     */
    private static final double FEED_RANGE = 30.0;

    /**
     * Registered on the owner, so the ticking entity passed to sunTick is always the sun's owner.
     */
    private static final IFunction SUN = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            sunTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "SunManifestationEventID";
        }
    };

    public SunManifestation(Properties properties) {
        // Bard sequence 0, 3000 spirituality and a 2400-tick cooldown, which is the 120 seconds
        // shown in the tooltip.
        super(properties, BeyonderClassInit.BARD, 0, 3000, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        // Casting again while a sun burns restarts it: the timer goes back to 1200, power to 0,
        // and the centre moves to the new position.
        tag.putInt(TIMER, DURATION);
        tag.putInt(POWER, 0);
        tag.putDouble(X, entity.getX());
        tag.putDouble(Y, entity.getY() + 20);
        tag.putDouble(Z, entity.getZ());
        EventManager.addToRegularLoop(entity, SUN);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("A sun rises above you.").withStyle(ChatFormatting.GOLD), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * A spear of light struck at the point: if the owner's sun burns within 30 blocks of it, the
     * sun grows stronger and lasts longer, and true is returned.
     */
    public static boolean feedNearbyManifestation(Level level, Vec3 point, LivingEntity owner) {
        if (owner == null || level.isClientSide()) return false;
        CompoundTag tag = owner.getPersistentData();
        // A spent sun feeds nothing, and neither does a strike in another level, because the
        // stored centre carries no level.
        if (tag.getInt(TIMER) <= 0 || owner.level() != level) return false;
        Vec3 center = new Vec3(tag.getDouble(X), tag.getDouble(Y), tag.getDouble(Z));
        if (center.distanceTo(point) > FEED_RANGE) return false;
        // Each feed adds 1 power and 200 ticks (10 seconds): a sun with 300 ticks left that is fed
        // twice has power 2 and 700 ticks.
        tag.putInt(POWER, tag.getInt(POWER) + 1);
        tag.putInt(TIMER, tag.getInt(TIMER) + 200);
        return true;
    }

    private static void sunTick(LivingEntity owner) {
        if (owner.level().isClientSide()) return;
        CompoundTag tag = owner.getPersistentData();
        int timer = tag.getInt(TIMER);
        // Checked before decrementing, so a sun at 1 tick drops to 0 on this tick and is cleaned
        // up on the next.
        if (timer <= 0) {
            tag.remove(TIMER);
            tag.remove(POWER);
            EventManager.removeFromRegularLoop(owner, SUN);
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Tests the value before the decrement, so the first tick at 1200 burns at once and then
        // again every 20 ticks; feeds add 200, a multiple of 20, so that rhythm is kept.
        if (timer % 20 != 0) return;
        int power = tag.getInt(POWER);
        // Only the horizontal reach grows with power; the vertical band stays fixed.
        double radius = BASE_RADIUS + power * 5;
        Vec3 center = new Vec3(tag.getDouble(X), tag.getDouble(Y), tag.getDouble(Z));
        // The sun burns what stands beneath it, down to 40 blocks below.
        AABB area = new AABB(center.x - radius, center.y - 40, center.z - radius, center.x + radius, center.y + 5, center.z + radius);
        // A tenth of the ability damage, scaled up by a quarter for each power: a getDamage of 100
        // at power 2 gives 10 × 1.5 = 15.
        float damage = BeyonderUtil.getDamage(owner, ItemInit.SUN_MANIFESTATION.get()) / 10 * (1 + power * 0.25f);
        for (LivingEntity target : owner.level().getEntitiesOfClass(LivingEntity.class, area)) {
            // The owner and allies are spared, and the box may contain them.
            if (target == owner || BeyonderUtil.areAllies(owner, target)) continue;
            BeyonderUtil.applyPurificationDamage(owner, target, damage, 1.0f);
            // The 3-second fire is set again on each one-second pulse, so targets that stay under
            // the sun keep burning.
            target.igniteForSeconds(3);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, manifest a sun above you for one minute that burns and purifies every enemy beneath it each second. Spears of Light striking near it feed it, making it stronger and last longer."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("3000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Rated 50 only when there is a target and no sun is already live, so a second cast does
        // not reset a running sun.
        return target != null && livingEntity.getPersistentData().getInt(TIMER) <= 0 ? 50 : 0;
    }
}
