/*
 * Implements a targeted ability that attaches a timed shadow to a living entity, with the shadow
 * state kept in the victim's persistent NBT. useAbility picks a target and calls
 * DepravedShadowEntity.rise, and Shadow.attach writes the timer, owner and original scales and
 * registers the victim with the event loop. From then on, Shadow.tick runs each server tick for
 * that victim. It counts the timer down, periodically adds Depravity, reshapes the victim and
 * resyncs clients, and may start an episode. When the timer runs out it calls cure, which restores
 * the saved scales, clears every key and unregisters the victim.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.DepravedShadowEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtMisdirectionAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncDepravedShadowS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.api.ScaleTypes;

public class DepravityAuthority extends SimpleAbilityItem {

    public DepravityAuthority(Item.Properties properties) {
        // Cost and cooldown come from Shadow constants, but the tooltip repeats 1500 and 30 as
        // literals, so changing one means changing the other.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, Shadow.SEQUENCE, Shadow.SPIRITUALITY_COST, Shadow.COOLDOWN);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // On the client this reports success without acting; all the work happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (!(BeyonderUtil.canUseAbility(player, ItemInit.DEPRAVITY_AUTHORITY.get()))) return InteractionResult.FAIL;

        LivingEntity target = TrinityBody.pickTarget(player);
        // Self, allies and targets separated by ShadowWorld are rejected before anything is spent.
        if (target == null || target == player || BeyonderUtil.areAllies(player, target) || ShadowWorld.separated(player, target)) {
            return InteractionResult.FAIL;
        }

        DepravedShadowEntity.rise(level, player, target);

        // Cooldown and spirituality are charged only after the shadow has been raised, so a failed
        // cast costs nothing.
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable Item.TooltipContext level, @NotNull List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, send a shadow out of the ground after your target that clings to whoever it catches, leaving them weakened, misshapen and sinking, and almost nothing takes it off"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // The name is copied before styling so the component returned by the superclass is not
        // recoloured in place.
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(net.minecraft.world.entity.LivingEntity livingEntity, @Nullable net.minecraft.world.entity.LivingEntity target) {
        // Only worth using on a target that doesn't already carry the shadow.
        return target != null && !Shadow.isAttached(target) ? Shadow.PRIORITY : 0;
    }

    @Override
    public int getUsesGranted() {
        return Shadow.USES_GRANTED;
    }

    /**
     * Static entry point that the event loop can call without reaching into the nested class; it
     * only forwards to Shadow.tick.
     */
    public static void shadowTick(LivingEntity victim) {
        Shadow.tick(victim);
    }

    public static void cure(@Nullable LivingEntity victim) {
        Shadow.cure(victim);
    }

    /**
     * Holds the shadow's constants, its NBT keys and all state changes on the victim; it has no
     * instances and works only on the entity's persistent data.
     */
    public static final class Shadow {

        private static final int SEQUENCE = 0;
        private static final int SPIRITUALITY_COST = 1500;
        /**
         * Twenty ticks per second, so 600 ticks matches the 30 seconds shown in the tooltip.
         */
        private static final int COOLDOWN = 30 * 20;
        private static final int PRIORITY = 65;
        private static final int USES_GRANTED = 1;

        // The depravity a victim gains from merely carrying this, every three seconds.
        private static final int DEPRAVITY_INTERVAL = 60;
        /**
         * With a 60-tick interval, a 600-tick shadow adds 10 Depravity in total.
         */
        private static final int DEPRAVITY_PER_INTERVAL = 1;

        /** The mind of someone carrying this works at 35% of its strength... */
        private static final float WEAKENED_MIND = 0.35f;
        /** ...and their abilities at half. */
        private static final float WEAKENED_ABILITY = 0.5f;

        /** How often the shadow reshapes its victim; the scales are eased over the same span. */
        private static final int SHAPE_INTERVAL = 20;
        /** How long a mental episode lasts, once it has begun. */
        private static final int BOUT_TICKS = 100;
        /** How often a carrier rolls for one. */
        private static final int BOUT_ROLL_INTERVAL = 20;
        /** The chance, on each roll, that an episode begins. */
        private static final float BOUT_CHANCE = 0.012f;
        /** The input delay applied during an episode. */
        private static final int BOUT_INPUT_DELAY = 10;

        /**
         * Multipliers applied to the victim's saved base scale, not absolute sizes.
         */
        private static final float SHAPE_MIN = 0.3f;
        private static final float SHAPE_MAX = 5.0f;

        /**
         * Keys in the victim's persistent data; attach, tick, cure and copyOnDeath must all use
         * these same names.
         */
        public static final String TIMER = "depravityAuthorityTimer";
        public static final String OWNER = "depravityAuthorityOwner";
        public static final String BASE_WIDTH = "depravityAuthorityWidth";
        public static final String BASE_HEIGHT = "depravityAuthorityHeight";
        public static final String BOUT = "depravityAuthorityBout";

        private Shadow() {
        }

        /**
         * How long the shadow stays attached, in ticks, taken from the caster's ability damage; at least one.
         */
        public static int duration(LivingEntity caster) {
            return Math.max(1, Math.round(BeyonderUtil.getDamage(caster, ItemInit.DEPRAVITY_AUTHORITY.get())));
        }

        public static boolean isAttached(@Nullable LivingEntity living) {
            return living != null && living.getPersistentData().getInt(TIMER) > 0;
        }

        public static void attach(@Nullable LivingEntity owner, LivingEntity victim, int ticks) {
            // Client-side, dead and creative entities are left untouched.
            if (victim.level().isClientSide() || !victim.isAlive() || BeyonderUtil.isCreative(victim)) {
                return;
            }
            // The shadow goes to whatever stands in for the victim.
            victim = SinBearing.substitute(victim);

            CompoundTag tag = victim.getPersistentData();
            // Freshness is read before the timer is overwritten; a victim already carrying the
            // shadow keeps its first snapshot of base scales.
            boolean fresh = tag.getInt(TIMER) <= 0;
            // The timer only grows: attaching 100 ticks to a victim at 200 leaves 200, while
            // attaching 300 raises it to 300.
            tag.putInt(TIMER, Math.max(tag.getInt(TIMER), ticks));
            // A later caster replaces the stored owner, but a null owner keeps the previous one.
            if (owner != null) {
                tag.putUUID(OWNER, owner.getUUID());
            }

            if (fresh) {
                // Base scales are saved before the first misshape so that cure can put the victim
                // back to its true size.
                tag.putFloat(BASE_WIDTH, scaleOf(victim, ScaleTypes.WIDTH));
                tag.putFloat(BASE_HEIGHT, scaleOf(victim, ScaleTypes.HEIGHT));
                misshape(victim);
                broadcast(victim, true);
                // Registration happens only on a fresh attach, so refreshing the timer does not
                // add the victim to the loop twice.
                EventManager.addToRegularLoop(victim, EFunctions.DEPRAVITY_AUTHORITY.get());
            }

            // Played on every attach, fresh or refreshed.
            if (victim.level() instanceof ServerLevel serverLevel) {
                serverLevel.playSound(null, victim.blockPosition(),
                        SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 1.2f, 0.4f);
            }
        }

        public static void tick(LivingEntity victim) {
            if (victim.level().isClientSide()) {
                return;
            }
            CompoundTag tag = victim.getPersistentData();
            int timer = tag.getInt(TIMER);
            // A timer at zero or below ends the shadow; cure also removes the victim from the
            // loop, so ticking stops there.
            if (timer <= 0) {
                cure(victim);
                return;
            }
            // The checks below use the value read before this decrement. At 120, all three
            // periodic checks fire, since 120 divides by 60, 20 and 40.
            tag.putInt(TIMER, timer - 1);

            // Carrying it advances Depravity.
            if (timer % DEPRAVITY_INTERVAL == 0) {
                ProfaneDepravity.add(victim, owner(victim), DEPRAVITY_PER_INTERVAL);
            }

            if (timer % SHAPE_INTERVAL == 0) {
                misshape(victim);
            }

            bout(victim, tag, timer);

            // Periodically resync the shadow to anyone now tracking the victim.
            if (timer % (SHAPE_INTERVAL * 2) == 0) {
                broadcast(victim, true);
            }
        }

        /**
         * Counts down a running episode, or occasionally starts a new one: the carrier's thoughts
         * are misdirected or their inputs are delayed.
         */
        private static void bout(LivingEntity victim, CompoundTag tag, int timer) {
            // While an episode is running, no new roll happens; the counter simply drops by one
            // each tick.
            int running = tag.getInt(BOUT);
            if (running > 0) {
                tag.putInt(BOUT, running - 1);
                return;
            }
            // Rolls happen only every 20 ticks, and never while the victim is already misdirected
            // from any source.
            if (timer % BOUT_ROLL_INTERVAL != 0 || ThoughtMisdirectionAbility.isMisdirected(victim)) {
                return;
            }
            // Each roll has a 1.2% chance, so about 83 rolls, roughly 1,700 ticks, pass per
            // episode on average.
            if (victim.getRandom().nextFloat() >= BOUT_CHANCE) {
                return;
            }
            tag.putInt(BOUT, BOUT_TICKS);
            // Either misdirect their thoughts or delay their inputs.
            if (victim.getRandom().nextBoolean()) {
                ThoughtMisdirectionAbility.misdirect(victim, BOUT_TICKS);
            } else {
                BeyonderUtil.delayInputs(victim, BOUT_TICKS, BOUT_INPUT_DELAY);
            }
        }

        @Nullable
        private static LivingEntity owner(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            if (!tag.hasUUID(OWNER)) {
                return null;
            }
            java.util.UUID uuid = tag.getUUID(OWNER);
            // An owner equal to the victim resolves to null, so the victim is never credited as
            // the source of its own Depravity.
            if (uuid.equals(victim.getUUID())) {
                return null;
            }
            return BeyonderUtil.getLivingEntityFromUUID(victim.level(), uuid);
        }

        public static void cure(@Nullable LivingEntity victim) {
            if (victim == null || victim.level().isClientSide()) {
                return;
            }
            CompoundTag tag = victim.getPersistentData();
            // Scales are restored only if some shadow state exists; a missing base falls back to
            // 1.
            if (tag.contains(TIMER) || tag.contains(BASE_WIDTH)) {
                restore(victim, ScaleTypes.WIDTH, tag.contains(BASE_WIDTH) ? tag.getFloat(BASE_WIDTH) : 1f);
                restore(victim, ScaleTypes.HEIGHT, tag.contains(BASE_HEIGHT) ? tag.getFloat(BASE_HEIGHT) : 1f);

                tag.remove(TIMER);
                tag.remove(OWNER);
                tag.remove(BASE_WIDTH);
                tag.remove(BASE_HEIGHT);
                tag.remove(BOUT);
                broadcast(victim, false);
            }
            // Unregistering runs even when no tag was present, so a stale loop entry is still
            // cleared.
            EventManager.removeFromRegularLoop(victim, EFunctions.DEPRAVITY_AUTHORITY.get());
        }

        /**
         * Carries the attached state over to the respawned entity.
         */
        public static void copyOnDeath(LivingEntity original, LivingEntity respawned) {
            CompoundTag from = original.getPersistentData();
            if (from.getInt(TIMER) <= 0) {
                return;
            }
            CompoundTag to = respawned.getPersistentData();
            // The episode counter is not copied, so the respawned entity starts with no episode
            // running; the loop is not re-registered here either.
            to.putInt(TIMER, from.getInt(TIMER));
            if (from.hasUUID(OWNER)) {
                to.putUUID(OWNER, from.getUUID(OWNER));
            }
            to.putFloat(BASE_WIDTH, from.getFloat(BASE_WIDTH));
            to.putFloat(BASE_HEIGHT, from.getFloat(BASE_HEIGHT));
        }

        /**
         * Re-registers the tick and resyncs clients for an entity that still carries the shadow.
         */
        public static void restore(LivingEntity living) {
            // Does nothing on the client or for an entity whose timer has already run out.
            if (!living.level().isClientSide() && living.getPersistentData().getInt(TIMER) > 0) {
                EventManager.addToRegularLoop(living, EFunctions.DEPRAVITY_AUTHORITY.get());
                broadcast(living, true);
            }
        }

        /**
         * The carrier's mental strength is scaled by this while the shadow is attached.
         */
        public static float mentalStrengthMultiplier(LivingEntity living) {
            return isAttached(living) ? WEAKENED_MIND : 1f;
        }

        public static float abilityMultiplier(LivingEntity living, boolean increases) {
            if (!isAttached(living)) {
                return 1f;
            }
            // The increases flag selects the factor: true doubles the value, false halves it, and
            // an unattached entity gets 1.
            return (increases ? 2f : WEAKENED_ABILITY);
        }

        private static void misshape(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            // A missing base reads as 0, which pull treats as 1.
            pull(victim, ScaleTypes.WIDTH, tag.getFloat(BASE_WIDTH));
            pull(victim, ScaleTypes.HEIGHT, tag.getFloat(BASE_HEIGHT));
        }

        /**
         * Rolls a new target scale between SHAPE_MIN and SHAPE_MAX times the base and eases
         * toward it. Height and width are rolled separately.
         */
        private static void pull(LivingEntity victim, ScaleType type, float base) {
            // The roll is uniform over 0.3 to 5.0. A nextFloat of 0.5 gives 0.3 + 0.5 × 4.7 =
            // 2.65, so a base of 1.0 targets 2.65.
            float rolled = SHAPE_MIN + victim.getRandom().nextFloat() * (SHAPE_MAX - SHAPE_MIN);
            float wanted = (base <= 0 ? 1f : base) * rolled;
            // Non-finite or non-positive results are dropped, leaving the current scale in place.
            if (!Float.isFinite(wanted) || wanted <= 0) {
                return;
            }
            ScaleData data = type.getScaleData(victim);
            // The easing delay equals the reshape interval, so each change finishes just as the
            // next roll arrives.
            data.setScaleTickDelay(SHAPE_INTERVAL);
            data.setTargetScale(wanted);
        }

        private static float scaleOf(LivingEntity victim, ScaleType type) {
            float scale = type.getScaleData(victim).getBaseScale();
            // A non-finite or non-positive base scale is saved as 1, so later restores never write
            // a bad size.
            return Float.isFinite(scale) && scale > 0 ? scale : 1f;
        }

        private static void restore(LivingEntity victim, ScaleType type, float base) {
            float wanted = Float.isFinite(base) && base > 0 ? base : 1f;
            ScaleData data = type.getScaleData(victim);
            // A zero delay plus setting both scale and target snaps the size back at once; setting
            // only the target would leave it easing toward the misshapen value.
            data.setScaleTickDelay(0);
            data.setScale(wanted);
            data.setTargetScale(wanted);
        }

        private static void broadcast(Entity victim, boolean attached) {
            if (attached) {
                // Attach updates go only to the victim and the players tracking it.
                LOTMNetworkHandler.sendToTrackingEntityAndSelf(victim,
                        new SyncDepravedShadowS2C(victim.getUUID(), true));
            } else {
                // Clears go to every player, so clients no longer tracking the victim drop it too.
                LOTMNetworkHandler.sendToAllPlayers(new SyncDepravedShadowS2C(victim.getUUID(), false));
            }
        }
    }
}
