package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.MisdirectionStateS2C;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Sequence 8 Marauder ability — Thought Misdirection.
 *
 * Use: right-click — finds a target in front of the user and assigns them "thoughtMisdirectionTimer"
 *      for {@link #getDuration} ticks (100 ticks base, scaled by beyonder damage multiplier).
 *
 * Effect: every tick {@link net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtMisdirectionLayer}
 *         makes a misdirected mob move away from its current target and drop that target.
 *
 * A misdirected player is sent a {@link net.prinovan.lotm.networking.packet.MisdirectionStateS2C}
 * packet informing their client of the misdirected state.
 */
public class ThoughtMisdirectionAbility extends SimpleAbilityItem {

    public ThoughtMisdirectionAbility(Properties properties) {
        // Positional arguments after the class supplier are passed to the superclass unchanged;
        // this class itself gives them no meaning.
        super(properties, () -> BeyonderClassInit.MARAUDER.get(), 8, 80, 300);
    }

    /** Maximum range (blocks) at which a target can be found, scaled by beyonder damage. */
    private static int getRange(LivingEntity player) {
        // Truncates toward zero, so a multiplier of 1.07 gives 21 blocks and a multiplier below
        // 0.05 gives a range of 0.
        return (int) (20 * BeyonderUtil.getDamage(player, ItemInit.THOUGHT_MISDIRECTION.get()));
    }

    /** Duration in ticks the target is forced to misdirect (100 ticks = 5 s base). */
    private static int getDuration(LivingEntity player) {
        // Truncates, so a multiplier of 1.25 gives 125 ticks; a multiplier below 0.01 gives 0 and
        // the use fails.
        return (int) (100 * BeyonderUtil.getDamage(player, ItemInit.THOUGHT_MISDIRECTION.get()));
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        // Non-player casters fall through with PASS rather than FAIL.
        if (!(livingEntity instanceof Player user)) {
            return InteractionResult.PASS;
        }
        // Timer data and loop registration live on the server, so the client side never applies
        // the effect.
        if (level.isClientSide()) {
            return InteractionResult.FAIL;
        }
        if (!checkAll(user)) {
            return InteractionResult.FAIL;
        }
        // Range is recomputed for the failure message, so both values come from the same
        // multiplier only while it stays constant between the two calls.
        LivingEntity target = findTarget(user, getRange(user));
        if (target == null) {
            user.displayClientMessage(Component.translatable("message.lotm.marauder.no_target_in_range", getRange(user))
                    .withStyle(ChatFormatting.RED), false);
            return InteractionResult.FAIL;
        }
        int duration = getDuration(user);
        // Checked before cooldown and spirituality are charged, so a zero duration costs nothing.
        if (duration <= 0) {
            return InteractionResult.FAIL;
        }
        misdirect(target, duration);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns true if {@code target} currently has an active thought-misdirection timer.
     * The timer is stored in {@code persistentData}.
     */
    public static boolean isMisdirected(LivingEntity target) {
        // A missing key reads as 0, so an entity never misdirected counts as not misdirected.
        return target.getPersistentData().getInt("thoughtMisdirectionTimer") > 0;
    }

    /**
     * Applies thought misdirection to {@code target} for {@code duration} ticks.
     * Silently ignores calls with zero/negative duration or on the client side.
     * Also subscribes the target to {@link ThoughtMisdirectionLayer} in the EventManager
     * so the per-tick flee behavior fires automatically.
     * If the target is a player, sends them a packet marking them as misdirected.
     */
    public static void misdirect(LivingEntity target, int duration) {
        if (target.level().isClientSide()) {
            return;
        }
        if (duration <= 0) {
            return;
        }
        CompoundTag tag = target.getPersistentData();
        // Use max() so re-applications don't shorten an already-longer timer.
        tag.putInt("thoughtMisdirectionTimer", Math.max(tag.getInt("thoughtMisdirectionTimer"), duration));
        // The guard keeps a reapplication from registering the layer twice for the same entity.
        if (!EventManager.isInRegularLoop(target, ThoughtMisdirectionLayer.INSTANCE)) {
            EventManager.addToRegularLoop(target, ThoughtMisdirectionLayer.INSTANCE);
        }
        if (target instanceof ServerPlayer victim) {
            // Sent on every application, including reapplications that only extend the timer.
            LOTMNetworkHandler.INSTANCE.sendToPlayer(victim, new MisdirectionStateS2C(true));
        }
    }

    /**
     * Finds the best misdirection target in range: first tries a ray-trace along the player's
     * look direction, then falls back to the closest entity within about 18 degrees of the crosshair.
     * The player is excluded from consideration.
     */
    private LivingEntity findTarget(Player player, double range) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // Endpoint of the ray: eye position plus look direction times range, e.g. 20 blocks ahead
        // at base range.
        Vec3 reachVec = eyePos.add(lookVec.scale(range));
        AABB searchBox = player.getBoundingBox().inflate(range);
        Predicate<Entity> filter = e -> e != player && e.isAlive();
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player.level(), player, eyePos, reachVec, searchBox, filter, 1.0f);
        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        // Fallback: find the closest entity within a narrow cone in front of the player.
        LivingEntity closest = null;
        // Starting one block beyond range means any entity inside the search box can win on
        // distance.
        double closestDist = range + 1.0;
        for (LivingEntity e : BeyonderUtil.getEntitiesInArea(player, LivingEntity.class, searchBox, filter)) {
            // Distance is measured between entity positions, while the cone test uses eye
            // positions.
            double dist = player.distanceTo(e);
            if (dist < closestDist) {
                Vec3 toTarget = e.getEyePosition().subtract(eyePos).normalize();
                double dot = toTarget.dot(lookVec);
                // A cosine of 0.95 corresponds to roughly 18 degrees away from the look direction.
                if (dot > 0.95) { // ~18 degrees half-angle
                    closest = e;
                    closestDist = dist;
                }
            }
        }
        return closest;
    }

    @Override
    public void appendHoverText(ItemStack itemStack, TooltipContext tooltipContext, List<Component> toolTips, TooltipFlag tooltipFlag) {
        super.appendHoverText(itemStack, tooltipContext, toolTips, tooltipFlag);
        toolTips.add(Component.translatable("tooltip.lotm.marauder.thought_misdirection.desc").withStyle(ChatFormatting.GRAY));
        // Shows the fixed base of 20, not the scaled value returned by getRange.
        toolTips.add(Component.translatable("tooltip.lotm.marauder.thought_misdirection.range", 20).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Priority 60 when a player has a valid target that is not already misdirected, otherwise 0.
     */
    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Reads the same key as isMisdirected, so a target that is already misdirected gets no
        // priority.
        if (entity instanceof Player && target != null && target.getPersistentData().getInt("thoughtMisdirectionTimer") <= 0) {
            return 60;
        }
        return 0;
    }
}
