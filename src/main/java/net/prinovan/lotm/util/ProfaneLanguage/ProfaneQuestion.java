package net.prinovan.lotm.util.ProfaneLanguage;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * "Where are you going?" - a question stamped onto a target.
 *
 * <ul>
 *   <li>{@link #ask} records the asker and the target's distance to them, and starts the window.</li>
 *   <li>{@link #tick} compares the distance every tick: moving {@value #CHANGE} blocks
 *       farther pulls the target in front of the asker; coming {@value #CHANGE} blocks
 *       nearer, or within {@value #TOO_CLOSE} of the asker, throws them away.</li>
 *   <li>If the window runs out, or the asker is gone, the question is cleared.</li>
 * </ul>
 */
public final class ProfaneQuestion {
    private ProfaneQuestion() {
    }

    public static final String ASKER = "profaneQuestionAsker";
    public static final String TIMER = "profaneQuestionTimer";
    public static final String START = "profaneQuestionStart";
    public static final String LINE = "Where are you going?";

    /** Ten seconds. */
    public static final int WINDOW_TICKS = 200;

    /** How far away counts as having gone somewhere. */
    private static final double CHANGE = 15;

    /** How close counts as having come back. */
    private static final double TOO_CLOSE = 10;

    /** How far the target is thrown the other way. */
    private static final double THROW = 100;

    /** Stamps the question and starts the window. */
    public static void ask(LivingEntity asker, LivingEntity target) {
        // A second ask overwrites the asker, restarts the timer and measures a new starting
        // distance.
        CompoundTag tag = target.getPersistentData();
        tag.putUUID(ASKER, asker.getUUID());
        tag.putInt(TIMER, WINDOW_TICKS);
        // The start is measured at ask time; later movement is compared against it.
        tag.putDouble(START, target.distanceTo(asker));

        // The loop has to be running for tick to be called on this target.
        ProfaneTwists.ensureAfflictionLoop(target);
        if (target instanceof Player player) {
            player.displayClientMessage(
                    Component.literal(LINE).withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
        }
    }

    /**
     * Watches the movement that answers - or does not - the question.
     *
     * @return true while the question is still open
     */
    public static boolean tick(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        // With no asker stored there is nothing to watch, and the loop can drop this target.
        if (!tag.hasUUID(ASKER)) {
            return false;
        }

        int remaining = tag.getInt(TIMER);
        LivingEntity asker = BeyonderUtil.getLivingEntityFromUUID(target.level(), tag.getUUID(ASKER));
        // The question ends unanswered when time runs out, the asker is dead or missing, or the
        // two are in different levels, where distance means nothing.
        if (remaining <= 0 || asker == null || !asker.isAlive() || asker.level() != target.level()) {
            clear(tag);
            return false;
        }

        // The timer counts down from 200 here; after it reaches 0 the next tick clears the
        // question.
        tag.putInt(TIMER, remaining - 1);
        double now = target.distanceTo(asker);
        double then = tag.getDouble(START);

        // Starting at 20 blocks, being more than 35 away pulls the target in; being under 5 away,
        // or under 10 from any start, throws them.
        boolean movedAway = now - then > CHANGE;
        // Staying within 10 blocks answers at once, even if the target has not moved.
        boolean cameBack = then - now > CHANGE || now < TOO_CLOSE;
        if (!movedAway && !cameBack) {
            return true;
        }

        // The question is answered.
        clear(tag);
        if (movedAway) {
            pullInFront(asker, target);
        } else {
            Vec3 away = new Vec3(target.getX() - asker.getX(), 0, target.getZ() - asker.getZ());
            // Standing on the asker gives no horizontal direction, so the asker's facing is used,
            // then +X when looking straight up or down.
            if (away.lengthSqr() < 0.0001) {
                Vec3 look = asker.getLookAngle();
                away = new Vec3(look.x, 0, look.z);
            }
            if (away.lengthSqr() < 0.0001) {
                away = new Vec3(1, 0, 0);
            }
            throwBack(asker, target, away.normalize());
        }
        return false;
    }

    /** Moved away: put back in front of the asker, "going nowhere". */
    private static void pullInFront(LivingEntity asker, LivingEntity target) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }

        // In front of the asker, horizontally.
        Vec3 toward = asker.getLookAngle();
        Vec3 place = new Vec3(toward.x, 0, toward.z);
        if (place.lengthSqr() < 0.0001) {
            place = new Vec3(target.getX() - asker.getX(), 0, target.getZ() - asker.getZ());
        }
        if (place.lengthSqr() < 0.0001) {
            place = new Vec3(1, 0, 0);
        }
        place = place.normalize();

        // The first spot close in front where the target fits; failing that, a clear spot at the asker.
        Vec3 spot = null;
        // Distances are tried in the order 2.0, 1.5, 2.5, 3.0 blocks, each at the same height,
        // then one up, then one down; the first spot that fits wins.
        for (double i : new double[]{2.0, 1.5, 2.5, 3.0}) {
            for (double rise : new double[]{0.0, 1.0, -1.0}) {
                Vec3 candidate = asker.position().add(place.scale(i)).add(0, rise, 0);
                AABB at = target.getBoundingBox().move(candidate.subtract(target.position()));
                if (level.noCollision(target, at)) {
                    spot = candidate;
                    break;
                }
            }
            if (spot != null) {
                break;
            }
        }
        if (spot == null) {
            // With no free spot in front, the asker's own position goes through clearOf, which may
            // find a landing elsewhere in that column.
            spot = clearOf(level, target, asker.getX(), asker.getY(), asker.getZ());
        }
        burst(level, target);

        // Face the asker.
        float faces = (float) (Math.atan2(asker.getZ() - spot.z, asker.getX() - spot.x) * (180 / Math.PI)) - 90;
        target.setYRot(faces);
        target.setYHeadRot(faces);
        move(target, spot);
        burst(level, target);

        tellAsker(asker, Component.literal(target.getName().getString() + " was going nowhere.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("You were going nowhere.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
        }
    }

    /** Came back: thrown {@value #THROW} blocks the other way. */
    private static void throwBack(LivingEntity asker, LivingEntity target, Vec3 outward) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        // The throw is horizontal from the target's current spot; the height is only a starting
        // guess for clearOf.
        Vec3 far = clearOf(level, target,
                target.getX() + outward.x * THROW, target.getY(), target.getZ() + outward.z * THROW);
        burst(level, target);
        move(target, far);
        burst(level, target);

        tellAsker(asker, Component.literal(target.getName().getString() + " was going the other way.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("You were going the other way.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
        }
    }

    /**
     * A spot near {@code (targetX, fallbackY, targetZ)} where the target fits: the point itself
     * if clear, else {@link ProfaneTwists#findLanding}, else the top of the column.
     */
    private static Vec3 clearOf(ServerLevel level, LivingEntity target, double targetX, double fallbackY, double targetZ) {
        // The chunk is loaded first so the collision and heightmap checks below do not read an
        // unloaded area up to 100 blocks away.
        level.getChunk(Mth.floor(targetX) >> 4, Mth.floor(targetZ) >> 4);
        AABB someplace = target.getBoundingBox()
                .move(targetX - target.getX(), fallbackY - target.getY(), targetZ - target.getZ());
        if (level.noCollision(target, someplace)) {
            return new Vec3(targetX, fallbackY, targetZ);
        }
        BlockPos landing = ProfaneTwists.findLanding(level, Mth.floor(targetX), Mth.floor(targetZ), fallbackY);
        if (landing != null) {
            return new Vec3(landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5);
        }
        // The last fallback is the top of the motion-blocking column, centred in the block.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(targetX), Mth.floor(targetZ));
        return new Vec3(Mth.floor(targetX) + 0.5, top, Mth.floor(targetZ) + 0.5);
    }

    private static void move(LivingEntity target, Vec3 to) {
        target.teleportTo(to.x, to.y, to.z);
        // Velocity and fall distance are reset so the target neither keeps its momentum nor takes
        // fall damage from the teleport.
        target.setDeltaMovement(Vec3.ZERO);
        target.fallDistance = 0f;
        // This marks the velocity change so it is sent to the client.
        target.hurtMarked = true;
    }

    private static void burst(ServerLevel level, LivingEntity target) {
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + target.getBbHeight() / 2,
                target.getZ(), 50, 0.4, 0.8, 0.4, 1.2);
        level.playSound(null, target.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    private static void tellAsker(@Nullable LivingEntity asker, Component message) {
        if (asker instanceof Player player) {
            player.displayClientMessage(message, true);
        }
    }

    private static void clear(CompoundTag tag) {
        tag.remove(ASKER);
        tag.remove(TIMER);
        tag.remove(START);
    }
}
