package net.prinovan.lotm.armor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

/**
 * Angel Wings item. Decides which wing animation plays from the wearer's movement state
 * on the "wings" controller.
 *
 * Decision order (first match wins):
 *   1. on the ground        — wingsClose right after landing, then idleClosed
 *   2. just took off        — wingsOpen, then idleOpen
 *   3. idleOpen             — stationary / barely moving
 *   4. idleSoaring          — slow horizontal flight while clearly descending
 *      idleOpenMoving       — other slow flight
 *   5. idleFlapping         — fast flight (> SLOW_MAX horizontal)
 */
public class AngelWingsArmorItem extends Item implements GeoItem {
    /** Animation names, must match the animation json. */
    // Open/close play once and then loop the matching idle pose.
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("wingsOpen").thenLoop("idleOpen");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("wingsClose").thenLoop("idleClosed");
    private static final RawAnimation IDLE_CLOSED = RawAnimation.begin().thenLoop("idleClosed");
    private static final RawAnimation IDLE_OPEN = RawAnimation.begin().thenLoop("idleOpen");
    private static final RawAnimation IDLE_OPEN_MOVING = RawAnimation.begin().thenLoop("idleOpenMoving");
    private static final RawAnimation IDLE_FLAPPING = RawAnimation.begin().thenLoop("idleFlapping");
    private static final RawAnimation IDLE_SOARING = RawAnimation.begin().thenLoop("idleSoaring");

    /** Horizontal and vertical speed (blocks/tick) below which the wearer counts as stationary. */
    private static final double IDLE_EPSILON = 0.02;
    /** Horizontal-speed ceiling for the slow flight loops; above this it's fast flight (idleFlapping). */
    private static final double SLOW_MAX = 0.18;
    /** Vertical-speed threshold: below -this (clearly descending) slow flight soars; otherwise it
     *  uses the slow moving loop. */
    private static final double DESCEND_EPSILON = 0.05;

    /** Durations of the open/close transitions, in ticks. */
    private static final long OPEN_TRANSITION_TICKS = 20;
    private static final long CLOSE_TRANSITION_TICKS = 20;
    /** Ticks after leaving the ground during which the wearer still counts as grounded (absorbs onGround flicker). */
    private static final long GROUND_GRACE_TICKS = 3;

    /** Per-entity transition bookkeeping, keyed by UUID (one shared item, many wearers). */
    private static final Map<UUID, WingState> STATES = new ConcurrentHashMap<>();
    private static final class WingState {
        private boolean initialized;
        private boolean airborne;
        private long transitionStart;
        /** Last tick the wearer was physically on the ground. */
        private long lastOnGroundTime = Long.MIN_VALUE;
    }

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public AngelWingsArmorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // The transition length of 4 ticks blends between animations when the decided animation
        // changes.
        controllerRegistrar.add(new AnimationController<>(this, "wings", 4, this::predicate));
    }

    private PlayState predicate(AnimationState<AngelWingsArmorItem> state) {
        Entity entity = state.getData(DataTickets.ENTITY);
        if (entity instanceof LivingEntity living) {
            state.getController().setAnimation(decideAnimation(living));
            return PlayState.CONTINUE;
        }
        // Without a living entity, such as an item rendered in a GUI, there is no movement state,
        // so the controller stops.
        return PlayState.STOP;
    }

    private RawAnimation decideAnimation(LivingEntity living) {
        // Entries are created per wearer UUID and never removed here, so the map grows with every
        // entity that has worn the wings.
        WingState wing = STATES.computeIfAbsent(living.getUUID(), key -> new WingState());
        long now = living.level().getGameTime();
        // The onGround flag can flicker per tick near surfaces, so a short grace period
        // keeps the wearer counted as grounded for transitions.
        boolean physicallyGrounded = living.onGround();
        if (physicallyGrounded) {
            wing.lastOnGroundTime = now;
        }
        boolean grounded = physicallyGrounded
                || (wing.lastOnGroundTime != Long.MIN_VALUE && now - wing.lastOnGroundTime <= GROUND_GRACE_TICKS);

        // Speeds are the per-tick displacement from the previous position (xo/yo/zo), in blocks
        // per tick.
        double dx = living.getX() - living.xo;
        double dz = living.getZ() - living.zo;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double vertical = living.getY() - living.yo;

        if (!wing.initialized) {
            wing.initialized = true;
            wing.airborne = !grounded;
            // Backdating the start by one tick more than the longest transition makes the first
            // evaluation skip wingsOpen/wingsClose. A wearer first seen mid-air or on the ground
            // shows the idle pose at once. For example, at now = 100 the start becomes 79, so the
            // elapsed 21 is not below 20.
            wing.transitionStart = now - Math.max(OPEN_TRANSITION_TICKS, CLOSE_TRANSITION_TICKS) - 1;
        }

        if (grounded) {
            if (wing.airborne) {
                wing.airborne = false;
                // Landing restarts the transition clock, so the close animation runs for
                // CLOSE_TRANSITION_TICKS from this tick.
                wing.transitionStart = now;
            }
            // Play close briefly after landing, then rest in the closed idle.
            return now - wing.transitionStart < CLOSE_TRANSITION_TICKS ? CLOSE : IDLE_CLOSED;
        }

        if (!wing.airborne) {
            wing.airborne = true;
            // Takeoff restarts the clock, and OPEN wins over every movement loop until 20 ticks
            // have passed.
            wing.transitionStart = now;
        }
        if (now - wing.transitionStart < OPEN_TRANSITION_TICKS) {
            return OPEN;
        }
        // Both axes must be near zero. Hovering while rising or sinking faster than 0.02 falls
        // through to the slow or fast loops.
        if (horizontal < IDLE_EPSILON && Math.abs(vertical) < IDLE_EPSILON) {
            return IDLE_OPEN;
        }
        if (horizontal <= SLOW_MAX) {
            // slow flight — or, if clearly descending, a slow soar loop
            return vertical < -DESCEND_EPSILON ? IDLE_SOARING : IDLE_OPEN_MOVING;
        }
        // fast flight — flapping
        return IDLE_FLAPPING;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
