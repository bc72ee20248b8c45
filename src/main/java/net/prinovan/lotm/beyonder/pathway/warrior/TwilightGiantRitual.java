/*
 * Runs the Twilight Giant ritual as a chronicle kept in the player's persistent data. onChat
 * starts a chronicle: it stores the species, dimension, centre and start tick, replacing any
 * chronicle already running. tick must be called repeatedly; it only acts while the keeper stands
 * in the recorded dimension within 100 blocks of the centre on each axis. It first counts distinct
 * lives and the peak headcount, then waits for a full day with none of the species present before
 * judging the result and clearing every key. progress reads the same keys for display.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

/** Twilight Giant ritual for a Hand of God: declare a species in chat, watch it rise to
 *  1000 distinct lives and a peak of 150 around the spot, then watch it die out there no
 *  sooner than thirty days after the start, having been present on at least ten days. */
public final class TwilightGiantRitual {

    private static final String SPECIES_TAG = "LOTMTwilightGiantSpecies";
    private static final String DIMENSION_TAG = "LOTMTwilightGiantDimension";
    private static final String CENTER_X_TAG = "LOTMTwilightGiantCenterX";
    private static final String CENTER_Z_TAG = "LOTMTwilightGiantCenterZ";
    private static final String START_TAG = "LOTMTwilightGiantStart";
    private static final String SEEN_TAG = "LOTMTwilightGiantSeen";
    private static final String PEAK_TAG = "LOTMTwilightGiantPeak";
    private static final String WITNESSED_TAG = "LOTMTwilightGiantWitnessed";
    private static final String EXTINCT_SINCE_TAG = "LOTMTwilightGiantExtinctSince";

    private static final Pattern DECLARATION =
            Pattern.compile("^\\s*i will witness the twilight of (?:these |those |the )?(.+?)[\\s.!]*$",
                    Pattern.CASE_INSENSITIVE);

    private TwilightGiantRitual() {}

    /**
     * The ritual applies only while the player is at Hand of God and has not yet finished the
     * Twilight Giant ritual.
     */
    private static boolean performing(Player player) {
        return ActingUtils.isCurrentSequence(player, SequenceInit.HAND_OF_GOD)
                && !RitualUtils.ritualDone(player, SequenceInit.TWILIGHT_GIANT);
    }

    /** Handles the declaration from a chat line. The species is the one looked at, else
     *  the one named; the chronicle is centered where the speaker stands. */
    public static void onChat(ServerPlayer speaker, String raw) {
        Matcher declaration = DECLARATION.matcher(raw);
        if (!declaration.matches() || !performing(speaker)) {
            return;
        }
        // A creature in the line of sight wins over the typed name; the name is tried only when
        // nothing suitable is being looked at.
        EntityType<?> species = lookedAtSpecies(speaker);
        if (species == null) {
            species = namedSpecies(declaration.group(1));
        }
        if (species == null) {
            speaker.sendSystemMessage(Component.literal("You see no such creatures to witness.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        CompoundTag tag = speaker.getPersistentData();
        // A new declaration always replaces the old chronicle, and clear wipes its counters, so
        // nothing carries over.
        if (tag.contains(SPECIES_TAG)) {
            speaker.sendSystemMessage(Component.literal("You abandon the chronicle you were keeping.")
                    .withStyle(ChatFormatting.GRAY));
        }
        clear(speaker);
        tag.putString(SPECIES_TAG, BuiltInRegistries.ENTITY_TYPE.getKey(species).toString());
        tag.putString(DIMENSION_TAG, speaker.level().dimension().location().toString());
        tag.putDouble(CENTER_X_TAG, speaker.getX());
        tag.putDouble(CENTER_Z_TAG, speaker.getZ());
        // The start is kept in game ticks; every day count below divides by 24000 ticks.
        tag.putLong(START_TAG, speaker.level().getGameTime());
        speaker.sendSystemMessage(Component.literal("You begin to keep the chronicle of the "
                + species.getDescription().getString() + " here. Watch them rise, and watch them end.")
                .withStyle(ChatFormatting.GOLD));
    }

    private static EntityType<?> lookedAtSpecies(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The search box is the player's hitbox stretched 64 blocks along the look direction and
        // padded by 1, matching the ray length.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(64.0)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye,
                eye.add(look.scale(64.0)), searchBox,
                entity -> entity instanceof LivingEntity && !(entity instanceof Player)
                        && !entity.isSpectator() && entity.isPickable()
                        && !ShadowWorld.separated(player, entity),
                0.0F);
        return hit == null ? null : hit.getEntity().getType();
    }

    private static EntityType<?> namedSpecies(String said) {
        String wanted = said.toLowerCase(Locale.ROOT).trim();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type == EntityType.PLAYER) {
                continue;
            }
            String name = type.getDescription().getString().toLowerCase(Locale.ROOT);
            // Accepts the display name alone or with an "s" or "es" suffix, so "zombies" matches
            // "zombie". Registry order decides which type wins if several names match.
            if (wanted.equals(name) || wanted.equals(name + "s") || wanted.equals(name + "es")) {
                return type;
            }
        }
        return null;
    }

    public static void tick(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains(SPECIES_TAG) || !performing(player)) {
            return;
        }
        // While the keeper is elsewhere nothing updates, including the days witnessed.
        if (!player.level().dimension().location().toString().equals(tag.getString(DIMENSION_TAG))) {
            return; // the chronicle waits for the hand that keeps it
        }
        double cx = tag.getDouble(CENTER_X_TAG);
        double cz = tag.getDouble(CENTER_Z_TAG);
        // The area is a square 200 blocks across, not a circle; both axes must be within 100.
        if (Math.abs(player.getX() - cx) > 100.0 || Math.abs(player.getZ() - cz) > 100.0) {
            return;
        }
        EntityType<?> species = BuiltInRegistries.ENTITY_TYPE
                .get(ResourceLocation.parse(tag.getString(SPECIES_TAG)));
        long now = player.level().getGameTime();
        long start = tag.getLong(START_TAG);
        AABB area = new AABB(cx - 100.0, player.level().getMinBuildHeight(), cz - 100.0,
                cx + 100.0, player.level().getMaxBuildHeight(), cz + 100.0);
        // The count covers the full build height, so creatures anywhere above or below the centre
        // count.
        List<LivingEntity> alive = BeyonderUtil.getEntitiesInArea(player, LivingEntity.class, area,
                living -> living.isAlive() && living.getType() == species);
        // Any tick in range marks the current day index; for example, 50000 ticks after the start
        // is day 2.
        witnessDay(tag, (int) ((now - start) / 24000));

        Set<UUID> seen = readSeen(tag);
        int peak = tag.getInt(PEAK_TAG);
        // The phase is decided from stored values before this tick counts, so the tick that
        // reaches both thresholds still returns as rising.
        boolean wasRisen = seen.size() >= 1000 && peak >= 150;
        if (!wasRisen) {
            // Rising phase: count distinct lives and the largest population seen at once
            for (LivingEntity member : alive) {
                // Stops at 1000 UUIDs, which caps the stored array at 2000 longs.
                if (seen.size() >= 1000) {
                    break;
                }
                seen.add(member.getUUID());
            }
            writeSeen(tag, seen);
            // The peak is the largest headcount seen in any single tick, not a running total.
            if (alive.size() > peak) {
                peak = alive.size();
                tag.putInt(PEAK_TAG, peak);
            }
            if (seen.size() >= 1000 && peak >= 150) {
                player.sendSystemMessage(Component.literal("The " + species.getDescription().getString()
                        + " have risen as far as they will. All that is left is their twilight.")
                        .withStyle(ChatFormatting.GOLD));
            }
            return;
        }

        // Any member seen in the area cancels a pending extinction, so the full day has to start
        // over.
        if (!alive.isEmpty()) {
            tag.remove(EXTINCT_SINCE_TAG); // they were not gone after all
            return;
        }
        if (!tag.contains(EXTINCT_SINCE_TAG)) {
            tag.putLong(EXTINCT_SINCE_TAG, now);
            player.sendSystemMessage(Component.literal("The last of the "
                    + species.getDescription().getString() + " is gone from here. If none return"
                    + " by this time tomorrow, they are no more.").withStyle(ChatFormatting.GOLD));
            return;
        }
        long extinctSince = tag.getLong(EXTINCT_SINCE_TAG);
        // Ticks spent away from the area still count toward the day, because only a tick in range
        // that finds members can clear the mark.
        if (now - extinctSince < 24000L) {
            return;
        }
        // A full day with none seen settles it: they are extinct
        int witnessed = tag.getIntArray(WITNESSED_TAG).length;
        // Measured from the start to the moment the species vanished. For example, vanishing at
        // tick 700000 is under 720000 (30 days), so the chronicle fails.
        if (extinctSince - start < 30L * 24000L) {
            clear(player);
            player.sendSystemMessage(Component.literal("They fell too soon - a race of less than"
                    + " thirty days is no history at all. Your chronicle ends unfinished.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // This counts distinct day indices on which the keeper was in range, not consecutive days.
        if (witnessed < 10) {
            clear(player);
            player.sendSystemMessage(Component.literal("They are gone, but you were seldom there"
                    + " to see it. Your chronicle ends unfinished.").withStyle(ChatFormatting.RED));
            return;
        }
        // Keys are cleared before completeRitual runs.
        clear(player);
        player.sendSystemMessage(Component.literal("From their rise to their last, you saw it all."
                + " Twilight is yours to understand now.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        ((TwilightGiantSequence) SequenceInit.TWILIGHT_GIANT).completeRitual(player);
    }

    private static void witnessDay(CompoundTag tag, int day) {
        // The day list is scanned linearly and kept in insertion order; an existing day is not
        // added again.
        int[] days = tag.getIntArray(WITNESSED_TAG);
        for (int witnessed : days) {
            if (witnessed == day) {
                return;
            }
        }
        int[] more = Arrays.copyOf(days, days.length + 1);
        more[days.length] = day;
        tag.putIntArray(WITNESSED_TAG, more);
    }

    private static Set<UUID> readSeen(CompoundTag tag) {
        long[] halves = tag.getLongArray(SEEN_TAG);
        Set<UUID> seen = new HashSet<>();
        // UUIDs are stored as pairs of longs. An odd trailing long is ignored, and a missing tag
        // reads as an empty set.
        for (int i = 0; i + 1 < halves.length; i += 2) {
            seen.add(new UUID(halves[i], halves[i + 1]));
        }
        return seen;
    }

    private static void writeSeen(CompoundTag tag, Set<UUID> seen) {
        // Most-significant bits are written first, matching the order readSeen expects.
        long[] halves = new long[seen.size() * 2];
        int i = 0;
        for (UUID id : seen) {
            halves[i++] = id.getMostSignificantBits();
            halves[i++] = id.getLeastSignificantBits();
        }
        tag.putLongArray(SEEN_TAG, halves);
    }

    private static void clear(Player player) {
        CompoundTag tag = player.getPersistentData();
        for (String key : new String[]{SPECIES_TAG, DIMENSION_TAG, CENTER_X_TAG, CENTER_Z_TAG,
                START_TAG, SEEN_TAG, PEAK_TAG, WITNESSED_TAG, EXTINCT_SINCE_TAG}) {
            tag.remove(key);
        }
    }

    public static String progress(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains(SPECIES_TAG)) {
            return "No chronicle begun";
        }
        EntityType<?> species = BuiltInRegistries.ENTITY_TYPE
                .get(ResourceLocation.parse(tag.getString(SPECIES_TAG)));
        // Uses the same whole-day division as tick, so both report the same day.
        long day = (player.level().getGameTime() - tag.getLong(START_TAG)) / 24000L;
        String line = species.getDescription().getString() + ": " + readSeen(tag).size()
                + "/1000 lives, peak " + tag.getInt(PEAK_TAG) + "/150, day " + day + "/30"
                + ", witnessed " + tag.getIntArray(WITNESSED_TAG).length + "/10 days";
        if (tag.contains(EXTINCT_SINCE_TAG)) {
            line += ", none seen since their fall";
        }
        return line;
    }
}
