/*
 * Defines the Traveler sequence of the apprentice pathway, which scores acting progress from
 * movement, long-distance door links, blink use and staying near a stored home point, and tracks
 * the doors that count toward its ritual. Outside callers feed it events through the compute
 * methods, which read and write counters in the player's persistent data and then pass an action
 * id to triggerDigestion or triggerImmersion. The digestion and immersion maps turn those ids into
 * gains. Ritual doors are kept as a packed list of indexed string records, and the ritual check
 * only reads how many are stored.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public class TravelerSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SCRIBE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SECRETS_SORCERER;

    /**
     * Action ids are the keys of the two acting maps; BLINK_RELIANCE is a key in both, so the same
     * id can feed digestion and immersion.
     */
    private static final int WALKED_FAR = 0;
    private static final int FORGED_NEW_DOOR_CONNECTION = 1;
    private static final int BLINK_RELIANCE = 2;
    private static final int REPEATED_SAME_DOOR = 3;
    private static final int NEVER_LEFT_HOME = 4;

    private static final String WALK_LAST_X_TAG = "LOTMTravelerWalkLastX";
    private static final String WALK_LAST_Y_TAG = "LOTMTravelerWalkLastY";
    private static final String WALK_LAST_Z_TAG = "LOTMTravelerWalkLastZ";
    private static final String WALK_ACCUM_TAG = "LOTMTravelerWalkAccum";
    /**
     * A move longer than this between two walking checks is left out of the walked total.
     */
    private static final double WALK_CHECK_MAX_DELTA = 40.0D;
    private static final double WALK_THRESHOLD = 300.0D;

    private static final String DOOR_CONNECTION_TAG_KEY = "LOTMTravelerDoorConnection";
    private static final String LAST_DOOR_KEY_TAG = "LOTMTravelerLastDoorKey";
    private static final double MIN_DOOR_DISTANCE = 500.0D;
    /**
     * Door destinations are grouped into square cells of this many blocks on x and z, so doors
     * close together share one connection key.
     */
    private static final int DOOR_BUCKET_SIZE = 100;
    private static final int HEALTHY_BLINK_USES = 15;
    private static final int BLINK_DECAY_TICKS = 600;

    private static final String NEVER_LEFT_HOME_STREAK_TAG = "LOTMTravelerNeverLeftHomeStreak";
    private static final int HOME_STREAK_CHECKS = 10;
    private static final double HOME_RADIUS = 100.0D;

    private static final Predicate<Item> IS_BLINK = item -> Set.of(
            ItemInit.BLINK.get(),
            ItemInit.BLINKAFTERIMAGE.get()
    ).contains(item);

    private static final String RITUAL_DOOR_COUNT_TAG = "LOTMTravelerRitualDoorCount";
    private static final String RITUAL_DOOR_TAG_PREFIX = "LOTMTravelerRitualDoor";
    private static final double RITUAL_MIN_DOOR_DISTANCE = 3000.0D;
    private static final int RITUAL_DOOR_GOAL = 4;

    /**
     * The ritual test only compares the stored door count with the goal; the distance rule is
     * enforced when each door is recorded in computeDoorPlaced.
     */
    private static final RitualClass ritual = RitualClass.state(
            "Have four Iron Doors standing in the Spirit World at once, each at least 3000 blocks from every other one.",
            (player, extra) -> player.getPersistentData().getInt(RITUAL_DOOR_COUNT_TAG) >= RITUAL_DOOR_GOAL
    );

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            WALKED_FAR, ActingClass.custom("Traveled a real distance on your own two feet.", (player, extra) -> 4),
            FORGED_NEW_DOOR_CONNECTION, ActingClass.custom("Forged a new long-distance connection.", (player, extra) -> {
                // The connection key from computeDoorForged arrives as extra, and it goes to
                // onceGain under DOOR_CONNECTION_TAG_KEY; without a String key the entry gives 0.
                if (extra instanceof String key) {
                    return ActingClass.onceGain(player, DOOR_CONNECTION_TAG_KEY, key, 8);
                }
                return 0;
            }),
            BLINK_RELIANCE, ActingClass.custom("Used blink as a practical tool.", (player, extra) -> 2)
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            BLINK_RELIANCE, ActingClass.custom("Blinks everywhere instead of walking.", (player, extra) -> 4),
            REPEATED_SAME_DOOR, ActingClass.custom("Ping-ponged the same connection instead of forging new ground.", (player, extra) -> 4),
            NEVER_LEFT_HOME, ActingClass.timedState("A traveler who never actually travels.", NEVER_LEFT_HOME_STREAK_TAG, HOME_STREAK_CHECKS, 6, TravelerSequence::isNearHome)
    );

    public TravelerSequence(){
        super("travelerSequence", 5, BeyonderClassInit.APPRENTICE::get, "Traveler", sequenceBefore, sequenceAfter, digestionActing, immersionActing, ritual);
        // Ties the blink items to BLINK_RELIANCE using the healthy-use count of 15 and the
        // 600-tick decay.
        registerAbilityDigestionOverflow(BLINK_RELIANCE, IS_BLINK, HEALTHY_BLINK_USES, BLINK_DECAY_TICKS);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        ActingClass.resetOnce(player, DOOR_CONNECTION_TAG_KEY);
        CompoundTag tag = player.getPersistentData();
        tag.remove(LAST_DOOR_KEY_TAG);
        tag.remove(WALK_ACCUM_TAG);
        tag.remove(WALK_LAST_X_TAG);
        tag.remove(WALK_LAST_Y_TAG);
        tag.remove(WALK_LAST_Z_TAG);
    }

    /**
     * Measures horizontal distance only, from the point stored under "x1"/"z1", and only when the
     * player's dimension id matches "dimension1". With no "x1" tag the player never counts as
     * home. Example: 60 blocks east and 80 north gives 3600 + 6400 = 10000, which equals 100
     * squared, so the player is still near home.
     */
    private static boolean isNearHome(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains("x1")) return false;
        if (!player.level().dimension().location().toString().equals(tag.getString("dimension1"))) return false;
        double dx = player.getX() - tag.getDouble("x1");
        double dz = player.getZ() - tag.getDouble("z1");
        return dx * dx + dz * dz <= HOME_RADIUS * HOME_RADIUS;
    }

    /**
     * Adds up straight-line movement between calls and awards WALKED_FAR once per 300 blocks. The
     * first call only stores the position.
     */
    public void computeWalking(Player player) {
        CompoundTag tag = player.getPersistentData();
        boolean hasLast = tag.contains(WALK_LAST_X_TAG);
        double dx = player.getX() - tag.getDouble(WALK_LAST_X_TAG);
        double dy = player.getY() - tag.getDouble(WALK_LAST_Y_TAG);
        double dz = player.getZ() - tag.getDouble(WALK_LAST_Z_TAG);
        double delta = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The position is stored before the early return, so after an ignored jump the next check
        // measures from the new spot rather than the old one.
        tag.putDouble(WALK_LAST_X_TAG, player.getX());
        tag.putDouble(WALK_LAST_Y_TAG, player.getY());
        tag.putDouble(WALK_LAST_Z_TAG, player.getZ());

        if (!hasLast || delta > WALK_CHECK_MAX_DELTA) {
            return;
        }
        double accum = tag.getDouble(WALK_ACCUM_TAG) + delta;
        // The remainder carries over. For example, 290 stored plus a 15-block step makes 305,
        // which triggers once and keeps 5.
        if (accum >= WALK_THRESHOLD) {
            accum -= WALK_THRESHOLD;
            triggerDigestion(player, WALKED_FAR, null);
        }
        tag.putDouble(WALK_ACCUM_TAG, accum);
    }

    /**
     * Each call is one check for the NEVER_LEFT_HOME timed-state entry, which uses isNearHome and
     * the streak tag.
     */
    public void computeNeverLeftHomeCheck(Player player) {
        triggerImmersion(player, NEVER_LEFT_HOME, null);
    }

    /**
     * Scores a door linking to a point at least 500 blocks away. Re-forging the same cell as the
     * last door counts as immersion; any other cell counts as digestion.
     */
    public void computeDoorForged(Player player, double x, double y, double z, Level destination) {
        boolean crossDimension = !player.level().dimension().equals(destination.dimension());
        double distance;
        if (crossDimension) {
            // A link across dimensions is given exactly the minimum distance, so it always passes
            // the check below.
            distance = MIN_DOOR_DISTANCE;
        } else {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (distance < MIN_DOOR_DISTANCE) {
            return;
        }
        // Coordinates are cast to int, which truncates toward zero, before floorDiv. For example,
        // x = -150 and z = 250 give cells -2 and 2, so the key is "<dimension>:-2,2", while x =
        // -50.7 becomes -50 and lands in cell -1.
        String key = destination.dimension().location() + ":" + Math.floorDiv((int) x, DOOR_BUCKET_SIZE) + "," + Math.floorDiv((int) z, DOOR_BUCKET_SIZE);
        CompoundTag tag = player.getPersistentData();
        // Only the immediately previous key is compared, so alternating between two cells, as in
        // A, B, A, never counts as a repeat.
        boolean repeat = key.equals(tag.getString(LAST_DOOR_KEY_TAG));
        tag.putString(LAST_DOOR_KEY_TAG, key);
        if (repeat) {
            triggerImmersion(player, REPEATED_SAME_DOOR, null);
        } else {
            triggerDigestion(player, FORGED_NEW_DOOR_CONNECTION, key);
        }
    }

    /**
     * Records a ritual door only while the player's current sequence is SCRIBE and they are in the
     * Spirit World, up to four doors. Each record is "dimension|x|y|z" stored under the prefix
     * plus index 0..count-1.
     */
    public void computeDoorPlaced(Player player, BlockPos pos) {
        if (!ActingUtils.isCurrentSequence(player, SequenceInit.SCRIBE)) return;
        if (player.level().dimension() != DimensionInit.SPIRIT_WORLD_LEVEL_KEY) return;
        CompoundTag tag = player.getPersistentData();
        int count = tag.getInt(RITUAL_DOOR_COUNT_TAG);
        if (count >= RITUAL_DOOR_GOAL) return;
        String dimension = player.level().dimension().location().toString();
        for (int i = 0; i < count; i++) {
            String[] parts = tag.getString(RITUAL_DOOR_TAG_PREFIX + i).split("\\|");
            if (!parts[0].equals(dimension)) continue;
            double dx = pos.getX() - Double.parseDouble(parts[1]);
            double dy = pos.getY() - Double.parseDouble(parts[2]);
            double dz = pos.getZ() - Double.parseDouble(parts[3]);
            // Compares squared distances. A stored door at (0,64,0) and a new one at
            // (2000,64,2000) give 8,000,000, which is below 9,000,000, so the new door is rejected
            // (about 2828 blocks apart).
            if (dx * dx + dy * dy + dz * dz < RITUAL_MIN_DOOR_DISTANCE * RITUAL_MIN_DOOR_DISTANCE) {
                player.displayClientMessage(Component.literal("This door is too close to one you already placed.").withStyle(ChatFormatting.RED), true);
                return;
            }
        }
        tag.putString(RITUAL_DOOR_TAG_PREFIX + count, dimension + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ());
        int newCount = count + 1;
        tag.putInt(RITUAL_DOOR_COUNT_TAG, newCount);
        player.displayClientMessage(Component.literal("Recorded door " + newCount + "/" + RITUAL_DOOR_GOAL + " for your Traveler ritual.").withStyle(ChatFormatting.AQUA), true);
        if (newCount == RITUAL_DOOR_GOAL) {
            player.sendSystemMessage(Component.literal("Four doors, each far from the last - you could find your way to any of them blind now. Keep them standing.").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        }
    }

    /**
     * Finds the stored record whose integer coordinates match the broken block in the same
     * dimension, then removes it. Unmatched positions change nothing.
     */
    public void computeDoorRemoved(Player player, BlockPos pos) {
        CompoundTag tag = player.getPersistentData();
        int count = tag.getInt(RITUAL_DOOR_COUNT_TAG);
        if (count <= 0) return;
        String dimension = player.level().dimension().location().toString();
        int removedIndex = -1;
        for (int i = 0; i < count; i++) {
            String[] parts = tag.getString(RITUAL_DOOR_TAG_PREFIX + i).split("\\|");
            if (!parts[0].equals(dimension)) continue;
            if (pos.getX() == (int) Double.parseDouble(parts[1])
                    && pos.getY() == (int) Double.parseDouble(parts[2])
                    && pos.getZ() == (int) Double.parseDouble(parts[3])) {
                removedIndex = i;
                break;
            }
        }
        if (removedIndex < 0) return;
        // Shifts later records down so the indices stay contiguous for the count-based loops. For
        // example, removing index 0 of 3 copies 1 to 0 and 2 to 1, then deletes 2.
        for (int i = removedIndex; i < count - 1; i++) {
            tag.putString(RITUAL_DOOR_TAG_PREFIX + i, tag.getString(RITUAL_DOOR_TAG_PREFIX + (i + 1)));
        }
        tag.remove(RITUAL_DOOR_TAG_PREFIX + (count - 1));
        int newCount = count - 1;
        tag.putInt(RITUAL_DOOR_COUNT_TAG, newCount);
        player.displayClientMessage(Component.literal("A ritual door was broken - " + newCount + "/" + RITUAL_DOOR_GOAL + " remain standing.").withStyle(ChatFormatting.RED), true);
        // The warning only appears when the count drops from the goal or above to below it.
        if (count >= RITUAL_DOOR_GOAL && newCount < RITUAL_DOOR_GOAL) {
            player.sendSystemMessage(Component.literal("With that door gone, the connection between the four is broken - the ritual no longer holds.").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
    }

    @Override
    public void advancingPhenomena(Player player) {
        super.advancingPhenomena(player);
        teleportRandomPosition(player);
    }

    /**
     * Makes up to 20 tries at a random column within 5 blocks on x and z, checking for a full
     * ground block with two air blocks above. Each failed try still teleports with a 50% chance,
     * and the last try always teleports, so the landing spot can be unsafe.
     */
    private void teleportRandomPosition(Player player) {
        Level level = player.level();
        BlockPos origin = player.blockPosition();
        int radius = 5;
        for (int attempt = 0; attempt < 20; attempt++) {
            int xOffset = random.nextInt(radius * 2 + 1) - radius;
            int zOffset = random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = origin.offset(xOffset, 0, zOffset);
            BlockPos groundPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
            BlockPos feetPos = groundPos.above();
            BlockPos headPos = feetPos.above();
            BlockState ground = level.getBlockState(groundPos);
            boolean hasGround = ground.isCollisionShapeFullBlock(level, groundPos);
            boolean feetClear = level.getBlockState(feetPos).isAir();
            boolean headClear = level.getBlockState(headPos).isAir();
            if ((hasGround && feetClear && headClear) || random.nextBoolean() || attempt == 19) {
                // Adds 0.5 on x and z to land in the centre of the block rather than on its
                // corner.
                player.teleportTo(feetPos.getX() + 0.5, feetPos.getY(), feetPos.getZ() + 0.5);
                break;
            }
        }
    }

    @Override
    public int getAdvancingTicks() {
        return 40;
    }

    @Override
    public int getTicksInBetweenTicks() {
        return 10;
    }
}
