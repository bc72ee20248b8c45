/*
 * Lets a caster raise an "ocean" of darkness fluid: the server builds it column by column, and it
 * drives those caught in it toward madness and corruption. Using the item scales a radius, a surge
 * height and a power by how dark the sky is. It then registers a DarknessOcean in a static
 * per-dimension registry, and tick(ServerLevel) must advance that registry every server tick. Each
 * ocean grows outward and queues lattice columns by distance. Under a per-tick budget it places or
 * removes source blocks, recording each one it owns so it can take them back when its 800-tick
 * life ends. Living entities touching the fluid are judged about once a second, and any projectile
 * in it below sequence 4 is discarded.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.beyonder.SpectatorClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.fluid.DarknessBroadcast;
import net.prinovan.lotm.fluid.DarknessFluid;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientDarknessSlowS2C;
import net.prinovan.lotm.networking.packet.DarknessChunkThreadsS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientDarknessData;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class Darkness extends SimpleAbilityItem {
    public Darkness(Properties properties) {
        // The 4000 and 2400 match the tooltip's spirituality cost and its 120-second cooldown at
        // 20 ticks per second.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 1, 4000, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The client only reports success; the ocean exists only on the server, and
        // DarknessOcean.start also rejects non-server levels.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        // Only one ocean per caster may stand at a time, across all dimensions, until the old one
        // has fully drained and been removed by tick.
        if (DarknessOcean.hasOcean(player)) {
            if (player instanceof Player caster) {
                caster.displayClientMessage(Component.literal("Your darkness has not yet drained away.")
                        .withStyle(ChatFormatting.DARK_GRAY), true);
            }
            return InteractionResult.FAIL;
        }
        if (ShadowWorld.refusesPlacement(player)) return InteractionResult.FAIL;
        // Night strength runs from 0.75 at full day to 1.5 at full night, and scales both the
        // radius and the surge.
        float night = nightStrength(level);
        float value = BeyonderUtil.getDamage(player, ItemInit.DARKNESS.get()) * night;
        // Sequence 0 or lower gets a taller surge. Example at full night (1.5) with damage 100:
        // value 150, so radius 150, power 0.75, surge 45 (or 75 at sequence 0).
        int surgeHeight = Math.round((BeyonderUtil.getSequence(player) <= 0 ? 50 : 30) * night);
        if (!DarknessOcean.start(player, Math.round(value), surgeHeight, value / 200f)) return InteractionResult.FAIL;
        // Cooldown and spirituality are spent only after start succeeds, so a refused ocean costs
        // nothing.
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns 0 at full day and 1 at full night, or 1 in dimensions without sky light.
     * getTimeOfDay gives a fraction t, and cos(2πt) is clamped to ±0.25 and doubled, so lit spans
     * 0 to 1. Example: t = 0 gives cos 1, lit 1 and darkness 0; t = 0.5 gives cos -1, lit 0 and
     * darkness 1. Near dawn and dusk, darkness moves between 0 and 1.
     */
    public static float darknessOfDay(Level level) {
        if (!level.dimensionType().hasSkyLight()) return 1;
        double lit = 0.5 + 2.0 * Mth.clamp(Mth.cos(level.getTimeOfDay(1f) * ((float) Math.PI * 2f)), -0.25, 0.25);
        return (float) Mth.clamp(1.0 - lit, 0, 1);
    }

    public static float nightStrength(Level level) {
        return Mth.lerp(darknessOfDay(level), 0.75f, 1.5f);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, conjure an ocean of darkness that drives those caught in it mad and corrupts them. It is stronger at night."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("4000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("120").withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // The AI priority is 40 only when there is a target and no ocean already standing for this
        // entity, so a second cast is never preferred while the first is draining.
        if (target == null) {
            return 0;
        }
        if (DarknessOcean.hasOcean(livingEntity)) {
            return 0;
        }
        return 40;
    }

    /**
     * One standing ocean. The static methods manage every ocean through OCEANS; the instance
     * fields hold the ocean's own progress. All timings are in ticks: the initial surge rises for
     * 40, holds for 20 and falls for 40, so it is over at age 100; the whole ocean lives 800.
     */
    public static final class DarknessOcean {

        public static final int DURATION = 40 * 20;
        private static final int SURGE_RISE = 2 * 20;
        private static final int SURGE_HOLD = 1 * 20;
        private static final int SURGE_FALL = 2 * 20;
        public static final int SURGE_RADIUS = 10;
        private static final int BASE_HEIGHT = 1;
        private static final int MAX_DEPTH = 80;
        private static final int SPACING = 8;
        private static final int EFFICIENCY = 49;
        private static final int DEMIGOD_SEQUENCE = 4;
        private static final int CHUNK_THREADS = 4;
        /**
         * Compared against squared horizontal distance in nearbyPlayers, so this is a 400-block
         * radius.
         */
        private static final double CHUNK_THREAD_RANGE = 20 * 20;
        /**
         * Persistent-data key holding the game time until which an entity's thoughts count as
         * slowed; see hasSlowedThoughts.
         */
        public static final String SLOWED_THOUGHTS_TAG = "darknessSlowedThoughtsUntil";
        public static final float SLOWED_THOUGHTS_COOLDOWN = 1.5f;
        /**
         * Shared by every ocean in every dimension; tick, clearAll, erase, oceanAt and touch all
         * read it by dimension key.
         */
        private static final Map<ResourceKey<Level>, List<DarknessOcean>> OCEANS = new HashMap<>();

        /**
         * Cached offset buckets built by rings(int); ringsRadius is the radius they cover, -1
         * until first built.
         */
        private static int[][] rings;
        private static int ringsRadius = -1;
        private final UUID caster;
        private final double centreX;
        private final double centreZ;
        private final int centreY;
        private final int maxRadius;
        private final int surgeHeight;
        private final float power;

        private int age;
        private int expandedRadius = SURGE_RADIUS;
        /**
         * Per column key: how many blocks this ocean has stacked upward from centreY (y = centreY
         * to centreY + height - 1). A missing key reads as 0.
         */
        private final Long2IntOpenHashMap height = new Long2IntOpenHashMap();
        /**
         * Per column key: how many blocks were walked downward from centreY - 1. floored marks
         * columns whose walk hit a solid block or the bottom of the world.
         */
        private final Long2IntOpenHashMap depth = new Long2IntOpenHashMap();
        private final LongOpenHashSet floored = new LongOpenHashSet();
        /**
         * Packed positions of every source block this ocean has placed or claimed; the only blocks
         * remove, erase and clearAll will turn back to air.
         */
        private final LongOpenHashSet placed = new LongOpenHashSet();
        /**
         * Pending column keys in insertion order. urgent is drained first each tick and holds the
         * inner surge; retry holds columns whose chunk was not loaded, and it is merged back into
         * queue every 20 ticks.
         */
        private final LongLinkedOpenHashSet queue = new LongLinkedOpenHashSet();
        private final LongLinkedOpenHashSet urgent = new LongLinkedOpenHashSet();
        private final LongOpenHashSet retry = new LongOpenHashSet();
        /**
         * Per-entity cache of the last judgment tick and whether the entity was spared, so touch
         * evaluates allegiance about once a second rather than every tick.
         */
        private final Map<UUID, Long> lastJudged = new HashMap<>();
        private final Map<UUID, Boolean> spared = new HashMap<>();
        /**
         * Random phases per ocean, so each ocean's swell pattern differs even at the same place.
         */
        private final double[] swellPhases = new double[6];

        private DarknessOcean(LivingEntity caster, int radius, int surgeHeight, float power) {
            this.caster = caster.getUUID();
            this.centreX = caster.getX();
            this.centreZ = caster.getZ();
            this.centreY = Mth.floor(caster.getY());
            // The radius is at least SURGE_RADIUS + 1, so the expansion in tickOcean always has at
            // least one ring beyond the surge.
            this.maxRadius = Math.max(SURGE_RADIUS + 1, radius);
            this.surgeHeight = surgeHeight;
            this.power = power;
            height.defaultReturnValue(0);
            depth.defaultReturnValue(0);
            for (int i = 0; i < swellPhases.length; i++) swellPhases[i] = caster.getRandom().nextDouble() * Math.PI * 2;
        }

        public static boolean start(LivingEntity caster, int radius, int surgeHeight, float power) {
            if (!(caster.level() instanceof ServerLevel level) || hasOcean(caster)) return false;
            DarknessOcean ocean = new DarknessOcean(caster, radius, surgeHeight, power);
            OCEANS.computeIfAbsent(level.dimension(), key -> new ArrayList<>()).add(ocean);
            // The surge rings 0 to 10 go into urgent so they are built before any expansion
            // columns queued later.
            ocean.enqueueRings(0, SURGE_RADIUS, ocean.urgent);
            ocean.lendChunkThreads(level);
            level.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 3.0f, 0.3f);
            return true;
        }

        public static boolean hasOcean(LivingEntity caster) {
            for (List<DarknessOcean> oceans : OCEANS.values()) {
                // Matches by UUID, so an ocean still counts after its caster dies, reloads or
                // changes dimension.
                for (DarknessOcean ocean : oceans) if (ocean.caster.equals(caster.getUUID())) return true;
            }
            return false;
        }

        public static void tick(ServerLevel level) {
            List<DarknessOcean> oceans = OCEANS.get(level.dimension());
            if (oceans == null || oceans.isEmpty()) return;
            Iterator<DarknessOcean> iterator = oceans.iterator();
            while (iterator.hasNext()) {
                DarknessOcean ocean = iterator.next();
                // tickOcean returns true once the ocean is finished; the iterator removes it in
                // place, and the nearby players are told to drop the extra chunk threads.
                if (ocean.tickOcean(level)) {
                    ocean.releaseChunkThreads(level);
                    iterator.remove();
                }
            }
        }

        /**
         * Drops every ocean of this dimension at once and turns any of their tracked positions
         * that still hold a darkness source into air. Blocks no longer holding a source are left
         * as they are.
         */
        public static void clearAll(ServerLevel level) {
            List<DarknessOcean> oceans = OCEANS.remove(level.dimension());
            if (oceans == null) return;
            for (DarknessOcean ocean : oceans) {
                for (LongIterator iterator = ocean.placed.iterator(); iterator.hasNext(); ) {
                    long packed = iterator.next();
                    BlockPos pos = BlockPos.of(packed);
                    if (isOurSource(level.getBlockState(pos))) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        DarknessFluid.wakeAround(level, pos);
                    }
                }
            }
        }

        private void lendChunkThreads(ServerLevel level) {
            // Sent on start and again every 100 ticks while the ocean is young;
            // releaseChunkThreads sends zeros when the ocean ends.
            DarknessChunkThreadsS2C packet = new DarknessChunkThreadsS2C(CHUNK_THREADS, 20 * 50);
            for (ServerPlayer player : nearbyPlayers(level)) LOTMNetworkHandler.sendToPlayer(packet, player);
        }

        private void releaseChunkThreads(ServerLevel level) {
            DarknessChunkThreadsS2C packet = new DarknessChunkThreadsS2C(0, 0);
            for (ServerPlayer player : nearbyPlayers(level)) LOTMNetworkHandler.sendToPlayer(packet, player);
        }

        private List<ServerPlayer> nearbyPlayers(ServerLevel level) {
            List<ServerPlayer> nearby = new ArrayList<>();
            for (ServerPlayer player : level.players()) {
                double dx = player.getX() - centreX;
                double dz = player.getZ() - centreZ;
                if (dx * dx + dz * dz <= CHUNK_THREAD_RANGE * CHUNK_THREAD_RANGE) nearby.add(player);
            }
            return nearby;
        }

        public static boolean hasSlowedThoughts(LivingEntity living) {
            // The tag holds an absolute game time, so the check expires on its own; an entity
            // without the tag reads 0 and is not slowed.
            return living.getPersistentData().getLong(SLOWED_THOUGHTS_TAG) > living.level().getGameTime();
        }

        private boolean tickOcean(ServerLevel level) {
            // Expansion starts once the surge has risen (age over 40) and grows the radius 3
            // blocks per tick. Example: at age 41 the radius goes from 10 to 13 and rings 11 to 13
            // are queued; a radius of 150 is reached at age 87.
            age++;
            if (age > SURGE_RISE && expandedRadius < maxRadius && age < DURATION) {
                int previous = expandedRadius;
                expandedRadius = Math.min(maxRadius, SURGE_RADIUS + Mth.floor((age - SURGE_RISE) * 3.0));
                enqueueRings(previous + 1, expandedRadius, queue);
            }
            if (age % 20 == 0 && !retry.isEmpty()) {
                queue.addAll(retry);
                retry.clear();
            }
            // From age 800 on, inOcean is false everywhere, so re-queuing every known column makes
            // applyColumn drain them to height 0.
            if (age == DURATION) enqueueEverySource();
            processQueue(level);
            if (age % 100 == 0 && age < DURATION) lendChunkThreads(level);
            if (age % 5 == 0) destroyProjectiles(level);
            // Every 100 ticks, judgments older than 100 ticks are dropped together with their
            // spared flag, so an entity that comes back is judged again on first contact.
            if (age % 100 == 0) {
                long now = level.getGameTime();
                lastJudged.values().removeIf(at -> now - at > 100);
                spared.keySet().retainAll(lastJudged.keySet());
            }
            if (age >= DURATION) {
                // The ocean finishes only when it owns no blocks and both queues are empty. If
                // blocks remain but nothing is queued, every column is queued again. Past age 2000
                // it ends regardless.
                if (placed.isEmpty() && queue.isEmpty() && urgent.isEmpty()) return true;
                if (queue.isEmpty() && urgent.isEmpty()) enqueueEverySource();
                if (age > 2000) return true;
            }
            return false;
        }

        /**
         * Horizontal distance from the floored centre, truncated to an int; long maths keeps the
         * squares from overflowing. Example: dx 3, dz 4 gives 5; dx 1, dz 1 gives 1.
         */
        private int ringDistance(int x, int z) {
            long dx = x - Mth.floor(centreX);
            long dz = z - Mth.floor(centreZ);
            return (int) Math.sqrt(dx * dx + dz * dz);
        }

        /**
         * True on two interleaved 8-block grids relative to the centre: offsets (0,0) and (4,4)
         * modulo 8. Example with centre (0,0): (8,0), (4,4) and (12,4) qualify, while (4,0) does
         * not. Only these columns are ever enqueued.
         */
        private boolean isLattice(int x, int z) {
            int dx = Math.floorMod(x - Mth.floor(centreX), SPACING);
            int dz = Math.floorMod(z - Mth.floor(centreZ), SPACING);
            int half = SPACING / 2;
            return (dx == 0 && dz == 0) || (dx == half && dz == half);
        }

        private boolean inOcean(int distance) {
            // Past the duration nothing is in the ocean. Before that, a column counts if it lies
            // within the expanded radius or the surge radius. During the first 100 ticks it also
            // counts within 4 blocks ahead of the surge crest, because the && binds tighter than
            // the ||.
            if (age >= DURATION) return false;
            return distance <= expandedRadius || distance <= SURGE_RADIUS || age <= SURGE_RISE + SURGE_HOLD + SURGE_FALL
                    && distance <= surgeCrest() + SPACING / 2.0;
        }

        private int desiredHeight(int x, int z) {
            int distance = ringDistance(x, z);
            if (!inOcean(distance)) return 0;
            int want = swellHeight(x, z);
            if (age <= SURGE_RISE + SURGE_HOLD + SURGE_FALL) {
                // During the surge, columns within 2 blocks of the centre are kept empty.
                if (distance <= 2) return 0;
                want = Math.max(want, surgeHeightAt(distance));
            }
            return want;
        }

        private int swellHeight(int x, int z) {
            // wild is 0 to 1, so the amplitude is 2 to 15. swell is -1.5 to 1.5, and the factor
            // applied to the amplitude is 0 to 1. Results range from 1 to 15. Example: wild 1 with
            // swell 1.5 gives 15; swell -1.5 gives 0, lifted to BASE_HEIGHT 1.
            double wild = 0.5 + 0.5 * Math.sin(x * 0.011 + swellPhases[0]) * Math.cos(z * 0.013 + swellPhases[1]);
            double amplitude = 2.0 + 13.0 * wild * wild;
            double swell = Math.sin(x * 0.16 + swellPhases[2]) * Math.cos(z * 0.15 + swellPhases[3])
                    + 0.5 * Math.sin(x * 0.37 + swellPhases[4]) * Math.cos(z * 0.41 + swellPhases[5]);
            return Math.max(BASE_HEIGHT, (int) Math.round(amplitude * (0.5 + 0.5 * swell / 1.5)));
        }

        private float surgePeak() {
            // Linear rise over 40 ticks, hold for 20, linear fall over 40 to 0. Example with surge
            // height 45: age 20 gives 22.5, ages 41 to 60 give 45, age 80 gives 22.5, and age 100
            // gives 0.
            if (age <= SURGE_RISE) return surgeHeight * (age / (float) SURGE_RISE);
            if (age <= SURGE_RISE + SURGE_HOLD) return surgeHeight;
            return surgeHeight * Math.max(0, 1 - (age - SURGE_RISE - SURGE_HOLD) / (float) SURGE_FALL);
        }

        private double surgeCrest() {
            // The crest moves 0.37 blocks per tick from 3, reaching 40 at age 100.
            return 3.0 + 37.0 * age / 100.0;
        }

        private int surgeHeightAt(int distance) {
            double ahead = distance - surgeCrest();
            // Height tapers to 0 at 4 blocks ahead of the crest and 12 blocks behind it. Example
            // at age 50 (crest 21.5, peak 45): distance 23 gives lean 0.625 and height 28;
            // distance 15 gives lean about 0.458 and height 21.
            double lean = ahead > 0 ? 1 - ahead / (SPACING / 2.0) : 1 + ahead / (SPACING * 1.5);
            return lean <= 0 ? 0 : (int) Math.round(surgePeak() * lean);
        }

        private static long columnKey(int x, int z) {
            // x goes in the high 32 bits, and z is masked to its low 32 bits so a negative z does
            // not smear into x. Example: x -1, z 5 packs to 0xFFFFFFFF00000005; the arithmetic
            // shift in columnX gives back -1, and the int cast in columnZ gives back 5.
            return ((long) x << 32) | (z & 0xFFFFFFFFL);
        }

        private static int columnX(long key) {
            return (int) (key >> 32);
        }

        private static int columnZ(long key) {
            return (int) key;
        }

        private static int[][] rings(int radius) {
            // The cache is shared by all oceans and reused whenever it covers the requested
            // radius. Otherwise it is rebuilt for the radius rounded up to a multiple of 50
            // (radius 11 builds 50, 150 builds 150). Building takes two passes, one to count each
            // distance bucket and one to fill it with interleaved dx, dz pairs.
            if (ringsRadius >= radius) return rings;
            int r = Mth.ceil(radius / 50.0) * 50;
            int[] counts = new int[r + 1];
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    int d = (int) Math.sqrt(dx * dx + dz * dz);
                    if (d <= r) counts[d]++;
                }
            }
            int[][] buckets = new int[r + 1][];
            int[] filled = new int[r + 1];
            for (int d = 0; d <= r; d++) buckets[d] = new int[counts[d] * 2];
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    int d = (int) Math.sqrt(dx * dx + dz * dz);
                    if (d <= r) {
                        buckets[d][filled[d]++] = dx;
                        buckets[d][filled[d]++] = dz;
                    }
                }
            }
            rings = buckets;
            ringsRadius = r;
            return buckets;
        }

        private void enqueueRings(int from, int to, LongLinkedOpenHashSet target) {
            // rings(maxRadius) guarantees a bucket for every distance up to maxRadius. The loop
            // bounds clamp the requested range to that.
            int[][] buckets = rings(maxRadius);
            int cx = Mth.floor(centreX);
            int cz = Mth.floor(centreZ);
            for (int d = Math.max(0, from); d <= Math.min(to, maxRadius); d++) {
                int[] ring = buckets[d];
                for (int i = 0; i < ring.length; i += 2) {
                    int x = cx + ring[i];
                    int z = cz + ring[i + 1];
                    // Both target sets ignore duplicate keys, so overlapping ranges enqueue a
                    // column once.
                    if (isLattice(x, z)) target.add(columnKey(x, z));
                }
            }
        }

        private void enqueueEverySource() {
            for (LongIterator iterator = height.keySet().iterator(); iterator.hasNext(); ) queue.add(iterator.nextLong());
            for (LongIterator iterator = depth.keySet().iterator(); iterator.hasNext(); ) queue.add(iterator.nextLong());
        }

        private void processQueue(ServerLevel level) {
            // Each tick allows 500 block changes and 20,000 column evaluations. urgent gets 350
            // changes first; whatever it leaves, plus the other 150, goes to queue, and so do the
            // unused evaluations. Example: if urgent spends 100 changes in 30 evaluations, queue
            // gets 400 changes and 19,970 evaluations.
            int sourceChanges = 500;
            int columnChecks = 20_000;
            int urgentBudget = Math.round(sourceChanges * 0.7f);
            int[] budget = {urgentBudget};
            int evaluations = drain(level, urgent, budget, columnChecks);
            budget[0] += sourceChanges - urgentBudget;
            drain(level, queue, budget, columnChecks - evaluations);
        }

        /**
         * The budget is a one-element array so applyColumn, place and remove can all decrement the
         * same count. A column that runs out of budget part-way is moved to the back and resumed
         * later; the loop then stops because the budget is 0.
         */
        private int drain(ServerLevel level, LongLinkedOpenHashSet columns, int[] budget, int maxEvaluations) {
            int evaluations = 0;
            while (budget[0] > 0 && evaluations < maxEvaluations && !columns.isEmpty()) {
                long column = columns.removeFirstLong();
                evaluations++;
                if (!applyColumn(level, column, budget)) columns.addAndMoveToLast(column);
            }
            return evaluations;
        }

        private boolean hasSources(long column) {
            return height.get(column) > 0 || depth.get(column) > 0;
        }

        private boolean applyColumn(ServerLevel level, long column, int[] budget) {
            int x = columnX(column);
            int z = columnZ(column);
            // getChunkNow never loads a chunk. An unloaded column goes to retry and counts as
            // handled so drain does not spin on it.
            LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
            if (chunk == null) {
                retry.add(column);
                return true;
            }
            // A barred column is drained to height 0 and treated as outside the ocean, so its
            // downward blocks are removed too.
            boolean barred = DarknessFluid.barred(level, x, z);
            boolean inOcean = !barred && inOcean(ringDistance(x, z));
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int current = height.get(column);
            int want = barred ? 0 : desiredHeight(x, z);
            // Grows upward from the stored height. Example: stored 3, wanted 7 places y = centreY
            // + 3 to centreY + 6. A blocked spot still advances the count, and the build height
            // stops the climb early. Partial progress is saved before returning when the budget
            // runs out.
            while (current < want) {
                if (budget[0] <= 0) {
                    height.put(column, current);
                    return false;
                }
                pos.set(x, centreY + current, z);
                if (pos.getY() >= level.getMaxBuildHeight()) break;
                place(level, chunk, pos, budget);
                current++;
            }
            // Shrinks from the top down. Example: stored 3, wanted 2 removes only y = centreY + 2.
            while (current > want) {
                if (budget[0] <= 0) {
                    height.put(column, current);
                    return false;
                }
                current--;
                pos.set(x, centreY + current, z);
                remove(level, chunk, pos, budget);
            }
            if (current <= 0) height.remove(column);
            else height.put(column, current);
            int walked = depth.get(column);
            if (inOcean) {
                // The downward walk fills from centreY - 1 until 80 blocks, the bottom of the
                // world, or a spot place refuses (solid ground). That spot marks the column
                // floored so the walk never repeats.
                while (walked < MAX_DEPTH && !floored.contains(column)) {
                    if (budget[0] <= 0) {
                        depth.put(column, walked);
                        return false;
                    }
                    pos.set(x, centreY - 1 - walked, z);
                    if (pos.getY() < level.getMinBuildHeight() || !place(level, chunk, pos, budget)) {
                        floored.add(column);
                        break;
                    }
                    walked++;
                }
                if (walked > 0) depth.put(column, walked);
                return true;
            }
            if (walked > 0) {
                // Outside the ocean the walked blocks are removed from the top down. If the budget
                // runs out, depth is kept unchanged and the walk restarts from the top next time;
                // positions already removed are no longer in placed, so remove skips them without
                // spending budget.
                for (int i = 0; i < walked; i++) {
                    if (budget[0] <= 0) return false;
                    pos.set(x, centreY - 1 - i, z);
                    remove(level, chunk, pos, budget);
                }
                depth.remove(column);
                floored.remove(column);
            }
            return true;
        }

        private static boolean isOurSource(BlockState state) {
            return state.is(BlockInit.DARKNESS_LIQUID.get()) && state.getFluidState().isSource();
        }

        /**
         * Returns false only for a solid spot. Air and flowing darkness become a source, at a cost
         * of one budget unit. An existing darkness source is claimed for free, and a position this
         * ocean already owns returns true at once.
         */
        private boolean place(ServerLevel level, LevelChunk chunk, BlockPos pos, int[] budget) {
            long packed = pos.asLong();
            if (placed.contains(packed)) return true;
            BlockState state = chunk.getBlockState(pos);
            boolean flowingDarkness = state.is(BlockInit.DARKNESS_LIQUID.get());
            if (!state.isAir() && !flowingDarkness) return false;
            if (!isOurSource(state)) {
                level.setBlock(pos, BlockInit.DARKNESS_LIQUID.get().defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
                DarknessBroadcast.changed(level, pos);
                DarknessFluid.schedule(level, pos);
                budget[0]--;
            }
            placed.add(packed);
            return true;
        }

        private void remove(ServerLevel level, LevelChunk chunk, BlockPos pos, int[] budget) {
            long packed = pos.asLong();
            // Only positions this ocean owns are touched. A block that is no longer a darkness
            // source is just forgotten, and only an actual change to air costs budget.
            if (!placed.remove(packed)) return;
            if (isOurSource(chunk.getBlockState(pos))) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
                DarknessBroadcast.changed(level, pos);
                DarknessFluid.wakeAround(level, pos);
                budget[0]--;
            }
        }

        private @Nullable
        LivingEntity owner(ServerLevel level) {
            // Null when the caster is not loaded in this level or is not living; callers must
            // handle that.
            return level.getEntity(caster) instanceof LivingEntity living ? living : null;
        }

        private static @Nullable
        DarknessOcean oceanAt(ServerLevel level, BlockPos pos) {
            List<DarknessOcean> oceans = OCEANS.get(level.dimension());
            if (oceans == null) return null;
            // Searched newest first, so where oceans overlap, the most recent one claims the
            // block. Each ocean covers a cylinder of radius maxRadius + 8 from 88 blocks below its
            // centre up to max(64, surge + 32) above; surge 45 gives 77.
            for (int i = oceans.size() - 1; i >= 0; i--) {
                DarknessOcean ocean = oceans.get(i);
                double dx = pos.getX() + 0.5 - ocean.centreX;
                double dz = pos.getZ() + 0.5 - ocean.centreZ;
                double reach = ocean.maxRadius + SPACING;
                int above = Math.max(64, ocean.surgeHeight + 32);
                if (dx * dx + dz * dz <= reach * reach
                        && pos.getY() >= ocean.centreY - MAX_DEPTH - SPACING
                        && pos.getY() <= ocean.centreY + above) return ocean;
            }
            return null;
        }

        public static boolean stillStanding(ServerLevel level, BlockPos pos) {
            return oceanAt(level, pos) != null;
        }

        /**
         * Removes this ocean's sources inside a sphere around centre. It skips oceans whose
         * horizontal reach cannot overlap the sphere, and skips unloaded positions, which stay
         * tracked. Every other position in range is dropped from placed whether or not it still
         * held a source. The height and depth counts are not changed here.
         */
        public static void erase(ServerLevel level, Vec3 centre, double radius) {
            List<DarknessOcean> oceans = OCEANS.get(level.dimension());
            if (oceans == null || oceans.isEmpty()) return;
            double radiusSqr = radius * radius;
            for (DarknessOcean ocean : oceans) {
                double dx = ocean.centreX - centre.x;
                double dz = ocean.centreZ - centre.z;
                double reach = ocean.maxRadius + SPACING + radius;
                if (dx * dx + dz * dz > reach * reach) continue;
                for (LongIterator iterator = ocean.placed.iterator(); iterator.hasNext(); ) {
                    BlockPos pos = BlockPos.of(iterator.nextLong());
                    if (centre.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > radiusSqr) continue;
                    if (!level.isLoaded(pos)) continue;
                    if (isOurSource(level.getBlockState(pos))) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
                        DarknessBroadcast.changed(level, pos);
                        DarknessFluid.wakeAround(level, pos);
                    }
                    iterator.remove();
                }
            }
        }

        public static boolean anyStanding(ServerLevel level) {
            List<DarknessOcean> oceans = OCEANS.get(level.dimension());
            return oceans != null && !oceans.isEmpty();
        }

        public static void touch(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Dead entities, spectators and creative players are never affected.
            if (!(entity instanceof LivingEntity living)) return;
            if (!living.isAlive() || living.isSpectator()) return;
            if (living instanceof Player creative && creative.isCreative()) return;
            Vec3 stuck = new Vec3(0.3, 0.25, 0.3);
            // On the client only the local player is slowed, and only while the server has flagged
            // it through ClientDarknessSlowS2C, so movement matches the server's choice.
            if (level.isClientSide()) {
                if (living instanceof Player player && player.isLocalPlayer() && ClientDarknessData.isSlowed())
                    living.makeStuckInBlock(state, stuck);
                return;
            }
            if (!(level instanceof ServerLevel serverLevel)) return;
            DarknessOcean ocean = oceanAt(serverLevel, pos);
            if (ocean != null && ShadowWorld.separated(ocean.owner(serverLevel), living)) return;
            // Darkness with no ocean covering it still slows everyone except Sleepless holders,
            // but applies no corruption or sanity effects.
            if (ocean == null) {
                if (untouchedByDarkness(living)) return;
                if (living instanceof ServerPlayer serverPlayer && living.tickCount % 20 == 0)
                    LOTMNetworkHandler.sendToPlayer(new ClientDarknessSlowS2C(true), serverPlayer);
                living.makeStuckInBlock(state, stuck);
                return;
            }
            long now = serverLevel.getGameTime();
            // Judges on the first contact with this ocean, or whenever tickCount is a multiple of
            // 20. Between judgments the cached spared flag is reused.
            boolean judge = living.tickCount % 20 == 0 || !ocean.spared.containsKey(living.getUUID());
            if (judge) {
                // Spared are the caster, Sleepless holders, and allies of a loaded owner. If the
                // owner is not loaded, only the first two are spared.
                boolean isSpared = living.getUUID().equals(ocean.caster) || untouchedByDarkness(living);
                if (!isSpared) {
                    LivingEntity owner = ocean.owner(serverLevel);
                    isSpared = owner != null && BeyonderUtil.areAllies(owner, living);
                }
                ocean.spared.put(living.getUUID(), isSpared);
                ocean.lastJudged.put(living.getUUID(), now);
            }
            boolean spared = ocean.spared.getOrDefault(living.getUUID(), false);
            // Players are told their slowed state on every judgment and once a second, so the
            // client-side slowing follows the server.
            if (living instanceof ServerPlayer serverPlayer && (judge || living.tickCount % 20 == 0))
                LOTMNetworkHandler.sendToPlayer(new ClientDarknessSlowS2C(!spared), serverPlayer);
            if (spared) return;
            living.makeStuckInBlock(state, stuck);
            // Corruption and sanity effects apply only on judgment ticks, so an entity standing in
            // the fluid is hit about once a second, not every tick.
            if (!judge) return;
            SecretsSupplicantClass.depraveDirectly(ocean.owner(serverLevel), living, 2);
            int sequence = BeyonderUtil.getSequence(living);
            // Sequences 0 to 4 resist. Any other value, including negative ones, is overwhelmed.
            if (sequence >= 0 && sequence <= DEMIGOD_SEQUENCE) {
                ocean.resist(serverLevel, living, sequence);
            } else {
                overwhelm(living);
            }
        }

        private static boolean untouchedByDarkness(LivingEntity living) {
            return BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.SLEEPLESS.get(), 1);
        }

        private static int scaled(float amount) {
            // 49% of the amount, rounded, but never below 1. Example: 200 gives 98; 1 gives 0.49,
            // which rounds to 0 and is lifted to 1.
            return Math.max(1, Math.round(amount * EFFICIENCY / 100f));
        }

        private static void overwhelm(LivingEntity living) {
            // Overwhelming alternates by second. Even seconds raise corruption to 49% of its maximum,
            // and odd seconds cap sanity at 51% of its maximum.
            if ((living.tickCount / 20) % 2 == 0) {
                int target = scaled(BeyonderUtil.getMaxCorruption(living));
                // Corruption is only ever raised to the target and sanity only ever lowered to the
                // floor, so repeated touches hold them there. Example: max sanity 100 gives a
                // floor of 100 - 49 = 51.
                if (BeyonderUtil.getCorruption(living, BeyonderClassInit.SECRETSSUPPLICANT.get()) < target) {
                    BeyonderUtil.setCorruption(living, BeyonderClassInit.SECRETSSUPPLICANT.get(), target);
                }
            } else {
                int maxSanity = SanityUtil.getMaxSanity(living);
                int floor = maxSanity - scaled(maxSanity);
                if (SanityUtil.getSanity(living) > floor) SanityUtil.setSanity(living, floor);
            }
        }

        private void resist(ServerLevel level, LivingEntity living, int sequence) {
            resist(living, sequence, power);
        }

        /**
         * Applies the same effects as touching the ocean without needing one, using the caller's
         * power; Sleepless holders are exempt.
         */
        public static void afflict(LivingEntity living, float power) {
            if (untouchedByDarkness(living)) return;
            int sequence = BeyonderUtil.getSequence(living);
            if (sequence >= 0 && sequence <= DEMIGOD_SEQUENCE) {
                resist(living, sequence, power);
            } else {
                overwhelm(living);
            }
        }

        private static void resist(LivingEntity living, int sequence, float power) {
            CompoundTag tag = living.getPersistentData();
            // Thoughts are slowed and movement slowed (amplifier 2) for 30 ticks, so a judgment
            // each second keeps them active while the entity stays in the fluid.
            tag.putLong(SLOWED_THOUGHTS_TAG, living.level().getGameTime() + 30);
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, false);
            BeyonderUtil.setSensitivity(living, 30, 0.5f);
            float reference = ((SpectatorClass) BeyonderClassInit.SPECTATOR.get()).mentalStrength().get(1);
            // Mental strength is floored at 1 to avoid dividing by zero. Sanity loss shrinks as
            // mental strength rises above the reference. Example: equal strengths with power 0.75
            // give 10 × 0.75 × 0.49 = 3.675, rounded to 4.
            float mentalStrength = Math.max(1, BeyonderUtil.getMentalStrength(living));
            int sanityLoss = scaled(10f * (reference / mentalStrength) * power);
            SanityUtil.decreaseSanityUnresisted(living, sanityLoss);

            // The corruption percent runs from 3 at sequence 0 to 25 at sequence 4. Example:
            // sequence 2 gives 14%; with max corruption 1000 and power 0.75 that is 105, and
            // scaled to 51.
            float percent = 3f + 22f * (Mth.clamp(sequence, 0, DEMIGOD_SEQUENCE) / (float) DEMIGOD_SEQUENCE);
            int corruption = scaled(BeyonderUtil.getMaxCorruption(living) * percent / 100f * power);
            BeyonderUtil.addCorruption(living, BeyonderClassInit.SECRETSSUPPLICANT.get(), corruption);
        }

        private void destroyProjectiles(ServerLevel level) {
            // Searches the area the ocean can occupy, but only projectiles whose own block is
            // darkness fluid are considered.
            int radius = Math.max(expandedRadius, SURGE_RADIUS) + SPACING;
            AABB area = new AABB(centreX - radius, centreY - MAX_DEPTH - SPACING, centreZ - radius,
                    centreX + radius, centreY + 64, centreZ + radius);
            LivingEntity owner = owner(level);
            for (Projectile projectile : BeyonderUtil.getEntitiesInArea(owner, Projectile.class, level, area)) {
                if (!level.isLoaded(projectile.blockPosition())) continue;
                if (!level.getBlockState(projectile.blockPosition()).is(BlockInit.DARKNESS_LIQUID.get())) continue;
                Entity shooter = projectile.getOwner();
                // Projectiles from the caster or from the owner's allies are never destroyed.
                if (shooter != null && (shooter.getUUID().equals(caster)
                        || owner != null && shooter instanceof LivingEntity livingShooter
                        && BeyonderUtil.areAllies(owner, livingShooter))) continue;
                int sequence;
                // The sequence comes from a projectile that carries one, else from its living
                // shooter, else it defaults to 9. Only sequences 0 to 4 survive.
                if (projectile instanceof LOTMProjectile lotmProjectile
                        && lotmProjectile.getSequence() >= 0) {
                    sequence = lotmProjectile.getSequence();
                } else if (shooter instanceof LivingEntity livingShooter) {
                    sequence = BeyonderUtil.getSequence(livingShooter);
                } else {
                    sequence = 9;
                }
                if (sequence >= 0 && sequence <= DEMIGOD_SEQUENCE) continue;
                projectile.discard();
            }
        }
    }
}
