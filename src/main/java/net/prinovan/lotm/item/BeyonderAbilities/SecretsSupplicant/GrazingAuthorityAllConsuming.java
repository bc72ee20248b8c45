/*
 * Runs a ten-second rooted channel for the caster. While it runs, the caster drags nearby entities
 * inward, bites and silences hostile living things, and swallows hostile projectiles and owned
 * objects. useAbility calls begin, which seeds the caster's persistent data, locks client
 * movement, spawns a ring and adds the caster to the event manager's regular loop. Each
 * consumeTick reads and rewrites that data and counts the timer down, then calls stop, which pays
 * the stored feast out as Health Boost and clears every key. hurtEvent reads the same timer to cut
 * the damage the caster takes while channelling.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.AreaRingEntity;
import net.prinovan.lotm.entity.ConceptualizationEntity;
import net.prinovan.lotm.entity.LOTMInteractable;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientShouldntMovePacketS2C;
import net.prinovan.lotm.util.AbilityTags;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class GrazingAuthorityAllConsuming extends SimpleAbilityItem {

    public GrazingAuthorityAllConsuming(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, AllConsuming.SEQUENCE, AllConsuming.SPIRITUALITY_COST, AllConsuming.COOLDOWN);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        // The channel's state lives in server-side entity data, so the client only reports
        // success.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;

        // begin runs before the cooldown and cost are charged, and those two are charged only once
        // checkAll has passed.
        AllConsuming.begin(livingEntity);
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, root yourself to the spot and drag everything around you in towards yourself, keeping what you swallowed as extra health"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("2000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(itemStack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack itemStack) {
        return super.getName(itemStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity player, LivingEntity target) {
        // Any non-null target gets priority 50; with no target the ability is never preferred.
        return target != null ? AllConsuming.PRIORITY : 0;
    }

    @Override
    public int getUsesGranted() {
        return AllConsuming.USES_GRANTED;
    }

    public static final class AllConsuming {
        private AllConsuming() {}

        private static final int SEQUENCE = 0;
        private static final int SPIRITUALITY_COST = 5000;
        private static final int COOLDOWN = 600;
        private static final int PRIORITY = 50;
        private static final int USES_GRANTED = 1;

        /** 10 seconds of rooted devouring. */
        private static final int CHANNEL_TICKS = 200;
        /** Anchor-drift allowance before the caster counts as having moved. */
        private static final double MOVE_TOLERANCE = 0.05;
        /** How often the client-move lock is re-sent. */
        private static final int RELOCK_INTERVAL = 20;
        /** Bite damage = casterRange / DAMAGE_DIVISOR. */
        private static final float DAMAGE_DIVISOR = 1.6f;
        /** The bite bites every N ticks. */
        private static final int DAMAGE_INTERVAL = 8;
        /** A living thing must be within this of the mouth to be bitten. */
        private static final double BITE_RADIUS = 10.0;
        /** Pull speed = casterRange / PULL_DIVISOR (blocks/tick). */
        private static final float PULL_DIVISOR = 150f;
        /** Victims within this of the caster are silenced. */
        private static final double SILENCE_RADIUS = 20.0;
        /** The silence strips ability tags every N ticks. */
        private static final int SILENCE_INTERVAL = 4;
        /** Inside this, drag slows to at most 0.1 blocks per tick. */
        private static final double HOLD_DISTANCE = 1.5;
        /** Farthest a mote can spawn from the mouth. */
        private static final double STORM_REACH = 200.0;
        /** Nearest a mote can spawn to the mouth. */
        private static final double STORM_NEAR = 10.0;
        /** Motes spawned per tick. */
        private static final int STORM_MOTES = 8;
        /** How far short of the mouth a mote is aimed to stop. */
        private static final double STORM_STOP_SHORT = 2.0;
        /** Per-tick speed gain of the incoming motes. */
        private static final double STORM_GAIN = 1.16;
        /** Cap on a mote's final speed. */
        private static final double STORM_SPEED = 10.0;
        /** Nearly black. */
        private static final int MOTE_BLACK = 0x050308;
        /** Dark red. */
        private static final int MOTE_RED = 0x4C0406;
        /**
         * Base mote size; each mote is scaled by a random factor from 1 to 2, so sizes run from
         * 0.28 to 0.56.
         */
        private static final float MOTE_SIZE = 0.28f;
        private static final float RING_ALPHA = 0.16f;
        /**
         * Multiplier on damage the caster takes while the timer is positive, so a 20-point hit
         * becomes 7.
         */
        private static final float DAMAGE_TAKEN = 0.35f;

        /** Feast worth added per living victim. */
        private static final double WORTH_PER_VICTIM = 1.0;
        /** Health Boost duration. */
        private static final int BOOST_TICKS = 600;
        /** Highest Health Boost level granted. */
        private static final int MAX_BOOST_LEVEL = 127;
        /** Health healed per boost level. */
        private static final float HEALTH_PER_LEVEL = 4.0f;

        /**
         * Persistent-data keys written by begin, rewritten by consumeTick and all removed by stop.
         */
        public static final String TIMER = "allConsumingTimer";
        public static final String ANCHOR_X = "allConsumingX";
        public static final String ANCHOR_Y = "allConsumingY";
        public static final String ANCHOR_Z = "allConsumingZ";
        public static final String RING = "allConsumingRing";
        public static final String FEAST = "allConsumingFeast";
        /** Entity ids already counted toward the feast, so each victim counts once. */
        public static final String COUNTED = "allConsumingCounted";

        /** Reach of the devouring, taken from the ability's damage value. */
        public static float range(LivingEntity caster) {
            // Growing the ability's damage widens the pull radius and raises the bite damage and
            // pull speed, since consumeTick derives all three from this value.
            return BeyonderUtil.getDamage(caster, ItemInit.GRAZING_AUTHORITY_ALL_CONSUMING.get());
        }

        public static void begin(LivingEntity caster) {
            // Also guards the public entry point, because the persistent data and the ring must
            // exist only on the server.
            if (caster.level().isClientSide()) return;

            CompoundTag data = caster.getPersistentData();
            data.putInt(TIMER, CHANNEL_TICKS);
            data.putDouble(FEAST, 0);
            // An empty array makes each earlier victim count again in the new channel.
            data.putIntArray(COUNTED, new int[0]);
            data.putDouble(ANCHOR_X, caster.getX());
            data.putDouble(ANCHOR_Y, caster.getY());
            data.putDouble(ANCHOR_Z, caster.getZ());

            // The client lock covers the whole channel, and root snaps back any movement that gets
            // past it.
            lock(caster, CHANNEL_TICKS);
            ring(caster, data);
            EventManager.addToRegularLoop(caster, EFunctions.ALL_CONSUMING.get());
        }

        public static void consumeTick(LivingEntity caster) {
            if (!(caster.level() instanceof ServerLevel level)) return;

            CompoundTag data = caster.getPersistentData();
            int remaining = data.getInt(TIMER);

            // A finished timer, death or losing the right to use the ability all end the channel
            // through the same stop path, so the feast is still paid out.
            if (remaining <= 0 || !caster.isAlive() || !BeyonderUtil.canUseAbility(caster, ItemInit.GRAZING_AUTHORITY_ALL_CONSUMING.get())) {
                stop(caster);
                return;
            }

            data.putInt(TIMER, remaining - 1);
            root(caster, data);

            // Taken from the value before the decrement, so the first tick is elapsed 0 and it
            // bites, silences and relocks at once; at elapsed 20 the lock is re-sent for the 180
            // ticks left.
            int elapsedTicks = CHANNEL_TICKS - remaining;
            if (elapsedTicks % RELOCK_INTERVAL == 0) lock(caster, remaining);

            float radius = range(caster);
            float damage = radius / DAMAGE_DIVISOR;
            double pull = radius / PULL_DIVISOR;
            boolean bited = (elapsedTicks % DAMAGE_INTERVAL) == 0;
            boolean silenced = (elapsedTicks % SILENCE_INTERVAL) == 0;
            Vec3 mouth = centre(caster);

            Set<Integer> counted = counted(data);
            int countedBefore = counted.size();
            double worth = data.getDouble(FEAST);

            // The entity search uses the full range, and the centre-to-centre check below trims it
            // to a sphere around the mouth.
            for (Entity entity : BeyonderUtil.getEntitiesNearby(caster, Entity.class, radius)) {
                // Motes and the ring are spawned by this ability, so skipping them keeps it from
                // dragging or swallowing its own effects.
                if (entity == caster
                        || entity instanceof ItemEntity
                        || entity instanceof ExperienceOrb
                        || entity instanceof ConceptualizationEntity
                        || entity instanceof AreaRingEntity) continue;

                double surface = centre(entity).distanceTo(mouth);
                if (surface > radius) continue;

                if (entity instanceof Projectile projectile) {
                    // A projectile with no owner, or one owned by a non-living entity, is not
                    // treated as owned and is swallowed.
                    if (ownedByCasterOrAlly(caster, projectile.getOwner())) continue;
                    worth += worthOf(projectile);
                    devour(level, caster, projectile);
                } else if (entity instanceof LivingEntity living) {
                    if (BeyonderUtil.areAllies(caster, living) || BeyonderUtil.isCreative(living) || !living.isAlive()) continue;
                    // The id set makes a victim add its 1.0 worth only on the first tick it is
                    // caught, however long it stays in range.
                    if (counted.add(living.getId())) worth += WORTH_PER_VICTIM;
                    drag(caster, living, surface, pull);
                    if (silenced && surface <= SILENCE_RADIUS) silence(living);
                    if (bited && reach(mouth, living) <= BITE_RADIUS) {
                        living.hurt(BeyonderUtil.genericSource(caster, living), damage);
                    }
                } else if (entity instanceof LOTMInteractable interactable) {
                    // An owned interactable, or one outside the bite radius, is dragged rather
                    // than swallowed.
                    if (reach(mouth, entity) <= BITE_RADIUS && !ownedByCasterOrAlly(caster, interactable.lotmOwner())) {
                        worth += worthOf(entity);
                        devour(level, caster, entity);
                    } else {
                        drag(caster, entity, surface, pull);
                    }
                } else {
                    drag(caster, entity, surface, pull);
                }
            }

            // The feast is stored, not paid out — it becomes health when the channel ends.
            data.putDouble(FEAST, worth);
            // The id array is rewritten only when a new victim was added this tick.
            if (counted.size() != countedBefore) store(data, counted);

            // Spawn the incoming motes around the caster.
            maw(level, caster);
        }

        private static void stop(LivingEntity caster) {
            CompoundTag data = caster.getPersistentData();
            // The order matters: unring and feed read RING and FEAST before the removals below
            // delete them.
            unlock(caster);
            unring(caster, data);
            feed(caster, data);
            data.remove(TIMER);
            data.remove(RING);
            data.remove(FEAST);
            data.remove(COUNTED);
            data.remove(ANCHOR_X);
            data.remove(ANCHOR_Y);
            data.remove(ANCHOR_Z);
            // Taking the caster out of the loop stops any further consumeTick calls until begin
            // runs again.
            EventManager.removeFromRegularLoop(caster, EFunctions.ALL_CONSUMING.get());
        }

        /**
         * What was eaten becomes health: one Health Boost level per whole point of feast,
         * plus a heal that fills the granted health.
         */
        private static void feed(LivingEntity caster, CompoundTag data) {
            // Fractional worth is dropped, so a feast of 3.6 gives 3 tiers: amplifier 2 (Health
            // Boost III) and a heal of 12.
            int tiers = (int) Math.floor(data.getDouble(FEAST));
            if (tiers < 1) return;
            // Capped at 127 so the amplifier tiers − 1 stays in the effect's range.
            tiers = Math.min(tiers, MAX_BOOST_LEVEL);
            BeyonderUtil.applyMobEffect(caster, MobEffects.HEALTH_BOOST, BOOST_TICKS, tiers - 1, false, true);
            // Heal the granted health outright.
            caster.heal(tiers * HEALTH_PER_LEVEL);
        }

        /**
         * Feast worth of a swallowed entity, weighed by its sequence; anything without one
         * is worth 0.1.
         */
        private static double worthOf(Entity eaten) {
            // A non-interactable maps to sequence -1 and falls to the default 0.1; an interactable
            // projectile is weighed by its own sequence.
            return switch (eaten instanceof LOTMInteractable boon ? boon.lotmSequence() : -1) {
                case 0 -> 5.0;
                case 1 -> 2.0;
                case 2 -> 1.0;
                case 3 -> 0.5;
                case 4 -> 0.25;
                default -> 0.1;
            };
        }

        private static Set<Integer> counted(CompoundTag data) {
            Set<Integer> ids = new HashSet<>();
            // A missing key gives an empty array, so the set starts empty.
            for (int id : data.getIntArray(COUNTED)) ids.add(id);
            return ids;
        }

        private static void store(CompoundTag data, Set<Integer> ids) {
            // The array is written in set order, which is fine because only membership is ever
            // read back.
            int[] array = new int[ids.size()];
            int i = 0;
            for (int id : ids) array[i++] = id;
            data.putIntArray(COUNTED, array);
        }

        /** Pinned to the spot where it began; anything that drifts snaps back. */
        private static void root(LivingEntity caster, CompoundTag data) {
            double x = data.getDouble(ANCHOR_X);
            double y = data.getDouble(ANCHOR_Y);
            double z = data.getDouble(ANCHOR_Z);
            double slip = (caster.getX() - x) * (caster.getX() - x)
                    + (caster.getY() - y) * (caster.getY() - y)
                    + (caster.getZ() - z) * (caster.getZ() - z);

            // Fall distance is reset every tick, so the caster takes no fall damage from being
            // held in the air.
            caster.fallDistance = 0;
            boolean moved = slip > MOVE_TOLERANCE * MOVE_TOLERANCE;
            if (moved) caster.teleportTo(x, y, z);
            // Motion is wiped whether or not the caster was moved back.
            if (moved || caster.getDeltaMovement().lengthSqr() > 1.0e-6) {
                caster.setDeltaMovement(Vec3.ZERO);
                // Setting hurtMarked on the server makes the new velocity get sent to the entity's
                // client.
                caster.hurtMarked = true;
            }
        }

        private static void lock(LivingEntity caster, int ticks) {
            // Only players are sent the lock; other casters are held in place by root alone.
            if (caster instanceof ServerPlayer player) {
                LOTMNetworkHandler.sendToPlayer(new ClientShouldntMovePacketS2C(ticks), player);
            }
        }

        private static void unlock(LivingEntity caster) {
            if (caster instanceof ServerPlayer player) {
                LOTMNetworkHandler.sendToPlayer(ClientShouldntMovePacketS2C.clear(), player);
            }
        }

        private static void ring(LivingEntity caster, CompoundTag data) {
            if (!(caster.level() instanceof ServerLevel level)) return;
            AreaRingEntity ring = new AreaRingEntity(net.prinovan.lotm.init.EntityInit.AREA_RING_ENTITY.get(), level);
            ring.setPos(caster.getX(), caster.getY(), caster.getZ());
            // The ring marks the fixed 10-block bite radius, not the variable pull range.
            ring.setRadius((float) BITE_RADIUS);
            ring.setColor(MOTE_RED);
            ring.setAlpha(RING_ALPHA);
            ring.setMaxLife(CHANNEL_TICKS);
            level.addFreshEntity(ring);
            // Only the entity id is kept, and unring uses it to find the ring again.
            data.putInt(RING, ring.getId());
        }

        private static void unring(LivingEntity caster, CompoundTag data) {
            if (!data.contains(RING) || !(caster.level() instanceof ServerLevel level)) return;
            // If the ring has already expired, or the id now names a different kind of entity,
            // nothing is discarded.
            if (level.getEntity(data.getInt(RING)) instanceof AreaRingEntity ring) ring.discard();
        }

        private static Vec3 centre(Entity entity) {
            // Used as the mouth for the caster and as each entity's point for distance and drag
            // direction.
            return entity.position().add(0, entity.getBbHeight() / 2.0, 0);
        }

        /** Distance from the mouth to the nearest point of the entity's bounding box. */
        private static double reach(Vec3 mouth, Entity entity) {
            AABB box = entity.getBoundingBox();
            // Each axis gap is zero when the mouth lies within the box's span on that axis; with
            // the mouth at x 0 and a box spanning x 3 to 4, dx is 3.
            double dx = Math.max(Math.max(box.minX - mouth.x, 0), mouth.x - box.maxX);
            double dy = Math.max(Math.max(box.minY - mouth.y, 0), mouth.y - box.maxY);
            double dz = Math.max(Math.max(box.minZ - mouth.z, 0), mouth.z - box.maxZ);
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        /**
         * Sets the entity's motion towards the caster at the pull speed; within HOLD_DISTANCE
         * it slows to at most 0.1 blocks per tick.
         */
        private static void drag(LivingEntity caster, Entity entity, double surface, double pull) {
            Vec3 towards = centre(caster).subtract(centre(entity));
            // A near-zero vector can't be normalised, so an entity sitting on the mouth is left
            // alone.
            if (towards.lengthSqr() < 1.0e-6) return;
            // Capping the speed at the remaining distance keeps a fast pull from carrying the
            // entity past the caster.
            double speed = surface <= HOLD_DISTANCE ? Math.min(surface, 0.1) : Math.min(pull, surface);
            // The drag replaces the entity's motion outright rather than adding to it, so it
            // overrides the entity's own movement that tick.
            entity.setDeltaMovement(towards.normalize().scale(speed));
            entity.hurtMarked = true;
        }

        private static boolean ownedByCasterOrAlly(LivingEntity caster, @Nullable Entity owner) {
            // A null owner fails the instanceof test and so counts as unowned.
            return owner instanceof LivingEntity living && (living == caster || BeyonderUtil.areAllies(caster, living));
        }

        /** Discards the swallowed entity, leaving a mote drifting towards the caster. */
        private static void devour(ServerLevel level, LivingEntity caster, Entity eaten) {
            Vec3 mouth = centre(eaten);
            Vec3 drift = centre(caster).subtract(mouth);
            // The mote moves at a fixed 0.8 blocks per tick with gain 1.0, and gets no direction
            // if the eaten entity sits on the caster.
            Vec3 inward = drift.lengthSqr() > 1.0e-6 ? drift.normalize().scale(0.8) : Vec3.ZERO;
            mote(level, mouth, inward, 1.0, false);
            // The position is read before the discard, because the mote needs it.
            eaten.discard();
        }

        public static void hurtEvent(LivingHurtEvent event) {
            if (event.getEntity().getPersistentData().getInt(TIMER) > 0) {
                // Once stop removes TIMER, getInt returns 0 and damage is no longer reduced.
                event.setAmount(event.getAmount() * DAMAGE_TAKEN);
            }
        }

        /** Switches off every active ability tag of the victim that is not exempt. */
        private static void silence(LivingEntity victim) {
            CompoundTag data = victim.getPersistentData();
            for (String key : AbilityTags.ABILITY_TAGS) {
                if (BeyonderUtil.WITHER_ABILITY_TAGS_EXEMPT.contains(key)) continue;
                // Only byte tags, which hold booleans, are touched; absent keys and tags of other
                // types are skipped.
                if (data.getTagType(key) != Tag.TAG_BYTE) continue;
                if (data.getBoolean(key)) data.putBoolean(key, false);
            }
        }

        /**
         * Spawns STORM_MOTES motes, alternating black and red, at random points between
         * STORM_NEAR and STORM_REACH around the mouth, each thrown inwards so it stops short
         * of the caster.
         */
        private static void maw(ServerLevel level, LivingEntity caster) {
            Vec3 mouth = centre(caster);
            // The geometric sum 1 + 1.16 + … + 1.16^19, about 115.4: with speed multiplied by
            // STORM_GAIN each tick, this is the distance covered in 20 ticks per unit of launch
            // speed.
            double carry = (Math.pow(STORM_GAIN, 20) - 1.0) / (STORM_GAIN - 1.0);
            // About 0.596: a mote launched at this speed reaches the cap of 10 on its twentieth
            // tick.
            double fastestStart = STORM_SPEED / Math.pow(STORM_GAIN, 19);
            for (int i = 0; i < STORM_MOTES; i++) {
                double azimuth = level.random.nextDouble() * Math.PI * 2.0;
                // A uniform height in [-1, 1] combined with a ring radius of sqrt(1 − sky²)
                // spreads directions evenly over the sphere.
                double sky = level.random.nextDouble() * 2.0 - 1.0;
                double ring = Math.sqrt(1.0 - sky * sky);
                double roll = level.random.nextDouble();
                double spread = STORM_NEAR + roll * roll * (STORM_REACH - STORM_NEAR);
                Vec3 escape = new Vec3(Math.cos(azimuth) * ring, sky, Math.sin(azimuth) * ring).scale(spread);
                // Launch speed so the mote stops STORM_STOP_SHORT from the mouth, capped for far ones.
                double launch = Math.min((spread - STORM_STOP_SHORT) / carry, fastestStart);
                // Odd indices are red, so each tick spawns four red and four black motes.
                mote(level, mouth.add(escape), escape.normalize().scale(-launch), STORM_GAIN, i % 2 != 0);
            }
        }

        private static void mote(ServerLevel level, Vec3 at, Vec3 velocity, double gain, boolean red) {
            ConceptualizationEntity point = new ConceptualizationEntity(EntityInit.CONCEPTUALIZATION_ENTITY.get(), level);
            point.setPos(at.x, at.y, at.z);
            point.setColor(red ? MOTE_RED : MOTE_BLACK);
            point.setSize(MOTE_SIZE * (1.0f + level.random.nextFloat()));
            point.setDeltaMovement(velocity);
            point.setGain((float) gain);
            level.addFreshEntity(point);
        }
    }
}
