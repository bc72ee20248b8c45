package net.prinovan.lotm.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseWeaver;

import org.jetbrains.annotations.NotNull;

/**
 * A curse left lying in the world as a mark.
 *
 * A mark holds a fixed charge of springs and then fades. Any living thing that
 * is neither the caster nor an ally can trigger it by coming close to it or by
 * looking at it, so the caster does not have to aim it, only put it somewhere.
 */
public class CurseMarkEntity extends LOTMEntity {

    /** Lifetime of a mark, in ticks. */
    public static final int MAX_LIFE = 6000;

    /** How many times a single mark may spring before it is spent. */
    public static final int CHARGES = 3;

    /**
     * Upper bound on standing marks per caster, to be compared against marksStanding; nothing in
     * this class enforces it.
     */
    public static final int MARK_LIMIT = 4;

    /**
     * Counts down once per successful spring; the mark discards itself when it reaches zero.
     */
    private int charges = CHARGES;

    public CurseMarkEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.noCulling = true;
    }

    /**
     * Lay a mark on the given face of a block.
     */
    public static CurseMarkEntity plant(Level level, LivingEntity caster, BlockPos pos,
                                        Direction face, EnumSet<CurseEffect> curses, int power) {
        CurseMarkEntity mark = new CurseMarkEntity(EntityInit.CURSE_MARK_ENTITY.get(), level);
        mark.setOwner(caster);
        mark.setMaxLife(MAX_LIFE);

        // Half a block from the centre reaches the face; the extra 0.05 lifts the mark just off
        // the surface so it sits in front of the block.
        Vec3 where = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.55));
        // Lowered by 0.4 after the offset, so a mark on a side face sits below the face's centre
        // height.
        mark.setPos(where.x, where.y - 0.4, where.z);

        // Curses and power travel in persistent data rather than synced fields, so curses() and
        // power() read them back from there.
        mark.getPersistentData().putString("wovenCurseIds", CurseEffect.join(curses));
        mark.getPersistentData().putInt("wovenCursePower", power);
        level.addFreshEntity(mark);

        if (level instanceof ServerLevel sl) {
            for (ServerPlayer viewer : sl.players()) {
                if (CurseWeaver.canSeeCurses(viewer)) {
                    // Sent per viewer, so only players who can see curses ever get this burst.
                    sl.sendParticles(viewer, ParticleTypes.SCULK_SOUL, true,
                            mark.getX(), mark.getY(), mark.getZ(), 25, 0.3, 0.3, 0.3, 0.02);
                }
            }
        }
        return mark;
    }

    /** How many marks this caster already has standing within 512 blocks. */
    public static int marksStanding(ServerLevel level, LivingEntity caster) {
        UUID mine = caster.getUUID();
        int count = 0;
        // The box is inflated around the caster, not the mark, so 512 reaches each way on every
        // axis from where the caster stands.
        for (CurseMarkEntity mark : level.getEntitiesOfClass(CurseMarkEntity.class,
                caster.getBoundingBox().inflate(512))) {
            LivingEntity owner = mark.getOwner();
            // Compared by UUID, so a mark whose owner cannot be resolved is not counted.
            if (owner != null && owner.getUUID().equals(mine)) count++;
        }
        return count;
    }

    @Override
    protected int defaultSequence() { return -1; }

    @Override
    protected int defaultMaxLife() { return MAX_LIFE; }

    public EnumSet<CurseEffect> curses() {
        return CurseEffect.parse(getPersistentData().getString("wovenCurseIds"));
    }

    /**
     * Clamped to at least 1, so a mark with no stored power still applies power 1.
     */
    public int power() { return Math.max(1, getPersistentData().getInt("wovenCursePower")); }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;

        if (level().isClientSide) {
            // The client shows the idle particle every fourth tick, and only when the local
            // player's own pathway and sequence can see curses.
            if (tickCount % 4 == 0 && CurseWeaver.canSeeCurses(
                    ClientSequenceData.getPathway(),
                    ClientSequenceData.getCurrentSequence())) {
                level().addParticle(ParticleTypes.SCULK_SOUL, getX(), getY(), getZ(), 0, 0.005, 0);
            }
            return;
        }

        // Target checks run on every fifth server tick only.
        if (tickCount % 5 != 0) return;

        EnumSet<CurseEffect> curses = curses();
        // A mark whose stored curses parse to nothing is removed at once instead of lingering.
        if (curses.isEmpty()) { discard(); return; }

        LivingEntity owner = getOwner();
        AABB trigger = getBoundingBox().inflate(1.2);

        for (LivingEntity target : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 24)) {
            // A spring can spend the last charge and discard the mark partway through the loop;
            // this stops further targets from being hit.
            if (isRemoved()) return;
            if (!triggers(target, owner, trigger)) continue;
            spring(target, owner, curses);
        }
    }

    private boolean triggers(LivingEntity target, LivingEntity owner, AABB trigger) {
        if (!target.isAlive() || target == owner) return false;
        if (BeyonderUtil.isCreative(target)) return false;
        if (owner != null && BeyonderUtil.areAllies(owner, target)) return false;
        // Targets that are already cursed are skipped.
        if (CurseWeaver.isCursed(target)) return false;

        // A victim is not caught by a mark again for a while after one has sprung on it.
        if (target.getPersistentData().getLong("curseMarkTriggeredUntil") > level().getGameTime()) {
            return false;
        }

        // The trigger box is the mark's box inflated by 1.2, so touching comes a little before
        // actually reaching it.
        if (target.getBoundingBox().intersects(trigger)) return true;

        // A mark will also take someone who is looking straight at it, before stepping on it.
        return BeyonderUtil.isLookingAt(target, this, 20) && target.hasLineOfSight(this);
    }

    private void spring(LivingEntity target, LivingEntity owner, EnumSet<CurseEffect> curses) {
        CurseWeaver.applyTo(target, owner, curses, power(),
                CurseWeaver.durationFor(0));
        // If the curse did not take, no charge is spent and no cooldown is set, so the same target
        // can be tried again five ticks later.
        if (!CurseWeaver.isCursed(target)) return;

        // 200 ticks of immunity from marks after being caught.
        target.getPersistentData().putLong("curseMarkTriggeredUntil", level().getGameTime() + 200);

        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    30, 0.4, 0.6, 0.4, 0.07);
            sl.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                    SoundSource.PLAYERS, 1.0f, 0.6f);
        }
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("Something was left here for whoever came next.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }

        charges--;
        if (charges <= 0) discard();
    }

    // Always rendered, and never pushed by fluids.
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    @Override protected boolean updateInWaterStateAndDoFluidPushing() { return false; }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // Older saves without the key start with a full charge.
        this.charges = tag.contains("CurseMarkCharges") ? tag.getInt("CurseMarkCharges") : CHARGES;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putInt("CurseMarkCharges", this.charges);
    }
}
