package net.prinovan.lotm.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Placate;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ChunkLoadingUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneUtterances;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

/**
 * The Sacrifice Barrier: a cube of RADIUS blocks around the entity.
 *
 * Every sweep, each living entity inside is stamped as sealed.
 *
 * ALLIES — the caster, their allies (BeyonderUtil.getAllies), the allies near
 *          the caster when it was cast (BeyonderUtil.getAlliesNearby), and mobs
 *          owned by any of them — are stamped empowered, get Regeneration and
 *          are fully placated.
 *
 * EVERYONE ELSE is stamped weakened, gets Slowness and Weakness, and is held
 * inside the walls; the wall's position is stored on them so the hold keeps
 * running from their own event loop while the stamp lasts.
 */
public class SacrificeBarrierEntity extends LOTMEntity {
    //region Tuning

    /** Half the side of the barrier's cube. */
    public static final int RADIUS = 250;
    /** Lifetime of the barrier in ticks. */
    private static final int LIFESPAN = 12000;
    /** Ticks between sweeps over the barrier's interior. */
    private static final int SWEEP_INTERVAL = 10;
    /** Ticks between full Placates of allies. */
    private static final int CLEANSE_INTERVAL = 10;
    /** Regeneration amplifier for allies. */
    private static final int REGENERATION_AMPLIFIER = 9;
    /** Weakness amplifier for everyone else. */
    private static final int WEAKNESS_AMPLIFIER = 9;
    /** Duration of the effects applied each sweep. */
    private static final int EFFECT_DURATION = 40;
    /** How far past now a stamp lives — each sweep overwrites it. */
    private static final int STAMP = 30;
    /** Distance from the wall a held entity is put back to. */
    private static final double WALL_MARGIN = 2.0;

    /** Per-entity stamp expiry (gameTime). */
    public static final String SEALED = "sacrificeSealed";
    /** Where the wall stood — the barrier's position at the time of the stamp. */
    public static final String WALL_X = "sacrificeWallX";
    public static final String WALL_Y = "sacrificeWallY";
    public static final String WALL_Z = "sacrificeWallZ";
    /** Dimension the wall lives in; outside it the hold lifts. */
    public static final String WALL_DIM = "sacrificeWallDim";
    /** Parallel stamps for the two sides. */
    public static final String EMPOWERED = "sacrificeEmpowered";
    public static final String WEAKENED = "sacrificeWeakened";
    //endregion

    /** The barrier's side, chosen when it was cast and saved with the entity. */
    private final Set<UUID> allies = new HashSet<>();

    public SacrificeBarrierEntity(EntityType<?> type, Level level) {
        super(type, level);
        //The barrier is a volume of effect, not a physical body.
        this.noPhysics = true;
        this.noCulling = true;
    }

    public SacrificeBarrierEntity(Level level) {
        this(EntityInit.SACRIFICE_BARRIER_ENTITY.get(), level);
    }

    //region LOTMEntity plumbing

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected int defaultMaxLife() {
        return LIFESPAN;
    }

    @Override
    public boolean hurt(@NotNull DamageSource damageSource, float amount) {
        //The barrier cannot be damaged.
        return false;
    }

    @Override
    public boolean isInvulnerable() {
        return true;
    }

    @Override
    public void igniteForTicks(int ticks) {
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        //Rendered at any distance.
        return true;
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        //Cover the whole barrier with margin, so it is not culled when its
        //origin leaves the screen.
        return interior().inflate(64.0);
    }

    @Override
    protected boolean updateInWaterStateAndDoFluidPushing() {
        //Leave the fluid system alone.
        return false;
    }
    //endregion

    //region The barrier

    /** The cube the barrier covers — also the base of its culling box. */
    public AABB interior() {
        return new AABB(getX() - RADIUS, getY() - RADIUS, getZ() - RADIUS, getX() + RADIUS, getY() + RADIUS, getZ() + RADIUS);
    }

    /**
     * Sets the barrier's side.
     *
     * The caster becomes owner and joins the saved allies, together with their
     * allies and the allies near them. The nearby allies are sampled once, here.
     */
    public void takeSideOf(LivingEntity caster) {
        setOwnerUUID(caster.getUUID());
        allies.add(caster.getUUID());
        for (LivingEntity named : BeyonderUtil.getAllies(caster)) {
            allies.add(named.getUUID());
        }
        for (LivingEntity ambient : BeyonderUtil.getAlliesNearby(caster, RADIUS)) {
            allies.add(ambient.getUUID());
        }
    }

    /** True for the saved allies and for mobs owned by one of them. */
    public boolean isAlly(LivingEntity probed) {
        if (allies.contains(probed.getUUID())) {
            return true;
        }
        return probed instanceof LOTMob mob && mob.getOwner() != null && allies.contains(mob.getOwner().getUUID());
    }
    //endregion

    //region The sweep

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level) || this.isRemoved()) {
            return;
        }
        //Keep the barrier ticking. See ChunkLoadingUtil.
        ChunkLoadingUtil.keepEntityTicking(this, 2);

        if (this.tickCount % SWEEP_INTERVAL != 0) {
            return;
        }
        // Stamps expire 30 ticks past now while sweeps come every 10, so a stamp stays live
        // between sweeps and lapses about 20 ticks after the entity leaves or the barrier is
        // removed.
        long stampUntil = level.getGameTime() + STAMP;
        AABB interior = interior();
        // With CLEANSE_INTERVAL equal to SWEEP_INTERVAL this is true on every sweep; raise it to a
        // multiple of SWEEP_INTERVAL to placate less often.
        boolean cleanse = this.tickCount % CLEANSE_INTERVAL == 0;

        // Scans every entity in the level and filters by the cube, because a 500-block cube is far
        // larger than any area query would need to cover.
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof LivingEntity living) || !interior.contains(living.position())) {
                continue;
            }
            //Those separated by the shadow world are out of the barrier's reach.
            if (ShadowWorld.separated(this, living)) {
                continue;
            }

            var data = living.getPersistentData();
            // Everyone inside gets SEALED, whichever side they are on, so isSealed cannot tell
            // allies from the rest.
            data.putLong(SEALED, stampUntil);

            //Allies are empowered, regenerate and are cleansed.
            if (isAlly(living)) {
                data.putLong(EMPOWERED, stampUntil);
                BeyonderUtil.applyMobEffect(living, MobEffects.REGENERATION, EFFECT_DURATION, REGENERATION_AMPLIFIER, true, false);
                if (cleanse) {
                    Placate.placateFully(living);
                }
                // Allies skip the weakened stamp and the hold, so they can leave freely.
                continue;
            }

            //Everyone else is weakened and held inside.
            data.putLong(WEAKENED, stampUntil);
            //Where the wall stood, so sealedTick can keep holding them.
            data.putDouble(WALL_X, this.getX());
            data.putDouble(WALL_Y, this.getY());
            data.putDouble(WALL_Z, this.getZ());
            data.putString(WALL_DIM, level.dimension().location().toString());
            // Registered again on every sweep; sealedTick removes it once the weakened stamp
            // lapses.
            EventManager.addToRegularLoop(living, EFunctions.SACRIFICE_SEALED.get());
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, EFFECT_DURATION, 1, true, false);
            BeyonderUtil.applyMobEffect(living, MobEffects.WEAKNESS, EFFECT_DURATION, WEAKNESS_AMPLIFIER, true, false);
            // Held here as well as from the loop, so an entity at the wall is pushed back on the
            // sweep tick too.
            holdInside(living, interior);
        }

        //Particles over the barrier every 40 ticks.
        if (this.tickCount % 40 == 0) {
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY(), this.getZ(),
                    40, RADIUS / 3.0, RADIUS / 3.0, RADIUS / 3.0, 0.0);
        }
    }
    //endregion

    //region The door

    /**
     * Runs from the sealed entity's regular event loop: holds it inside the
     * stored wall while the weakened stamp lasts and it stays in the wall's
     * dimension, otherwise clears the stored wall and leaves the loop.
     */
    public static void sealedTick(LivingEntity living) {
        if (living.level().isClientSide()) {
            return;
        }
        var data = living.getPersistentData();
        // Any failed check releases the entity: an expired stamp, a missing wall, or a different
        // dimension, including one whose wall was stamped elsewhere.
        if (!stamped(living, WEAKENED) || !data.contains(WALL_X)
                || !data.getString(WALL_DIM).equals(living.level().dimension().location().toString())) {
            data.remove(WALL_X);
            data.remove(WALL_Y);
            data.remove(WALL_Z);
            data.remove(WALL_DIM);
            EventManager.removeFromRegularLoop(living, EFunctions.SACRIFICE_SEALED.get());
            return;
        }
        double cx = data.getDouble(WALL_X);
        double cy = data.getDouble(WALL_Y);
        double cz = data.getDouble(WALL_Z);
        // The same cube as interior(), rebuilt from the stored centre; it does not follow the
        // barrier if it moves.
        AABB wall = new AABB(cx - RADIUS, cy - RADIUS, cz - RADIUS, cx + RADIUS, cy + RADIUS, cz + RADIUS);
        holdInside(living, wall);
    }

    private static void holdInside(LivingEntity living, AABB interior) {
        double x = living.getX();
        double y = living.getY();
        double z = living.getZ();
        //Nearest wall — the smallest of the six distances off the faces.
        double west = x - interior.minX;
        double east = interior.maxX - x;
        double down = y - interior.minY;
        double up = interior.maxY - y;
        double north = z - interior.minZ;
        double south = interior.maxZ - z;
        double nearest = Math.min(Math.min(Math.min(west, east), Math.min(down, up)), Math.min(north, south));
        // Only entities within half a block of a face, or already past it (negative distance), are
        // moved; those further in are left alone.
        if (nearest > 0.5) {
            return;
        }

        double nx = x, ny = y, nz = z;
        Vec3 inward;
        // Ties go to the first match in the order west, east, down, up, north, south.
        if (nearest == west) {
            // The entity goes back 2 blocks in from the wall on that one axis; the other two
            // coordinates stay as they are.
            nx = interior.minX + WALL_MARGIN;
            inward = new Vec3(1, 0, 0);
        } else if (nearest == east) {
            nx = interior.maxX - WALL_MARGIN;
            inward = new Vec3(-1, 0, 0);
        } else if (nearest == down) {
            ny = interior.minY + WALL_MARGIN;
            inward = new Vec3(0, 1, 0);
        } else if (nearest == up) {
            ny = interior.maxY - WALL_MARGIN;
            inward = new Vec3(0, -1, 0);
        } else if (nearest == north) {
            nz = interior.minZ + WALL_MARGIN;
            inward = new Vec3(0, 0, 1);
        } else {
            nz = interior.maxZ - WALL_MARGIN;
            inward = new Vec3(0, 0, -1);
        }

        //Back inside, and a push away from the wall.
        living.teleportTo(nx, ny, nz);
        // The push is 0.8 inward, plus a 0.2 lift for the four side walls only. A west-wall push
        // is (0.8, 0.2, 0).
        living.setDeltaMovement(inward.scale(0.8).add(0.0, inward.y == 0.0 ? 0.2 : 0.0, 0.0));
        // Makes the server send the new velocity to the client.
        living.hurtMarked = true;
        // Cleared so a pull back from the top or bottom does not become fall damage.
        living.fallDistance = 0.0F;

        // Shown at most once every 20 of the entity's own ticks, so the message is not repeated
        // while the entity is held.
        if (living instanceof Player player && living.tickCount % 20 == 0) {
            player.displayClientMessage(Component.literal("The walls will not let you out.")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }
    //endregion

    //region Stamp readers

    private static boolean stamped(LivingEntity living, String tag) {
        // An entity with no stamp reads 0, so it counts as stamped only at game time 0 or below. A
        // stamp stays live up to and including its expiry tick.
        return living.getPersistentData().getLong(tag) >= living.level().getGameTime();
    }

    /** True while the entity carries a live sealed stamp. */
    public static boolean isSealed(LivingEntity living) {
        return stamped(living, SEALED);
    }

    /**
     * Scale for an ability value: empowered entities get x0.5 where
     * {@code increases} is set and x2 otherwise, weakened ones the reverse,
     * everyone else x1.
     */
    public static float abilityMultiplier(LivingEntity living, boolean increases) {
        // The empowered check comes first, so an entity with both stamps live gets the empowered
        // scale.
        if (stamped(living, EMPOWERED)) {
            return increases ? 0.5F : 2.0F;
        }
        if (stamped(living, WEAKENED)) {
            return increases ? 2.0F : 0.5F;
        }
        return 1.0F;
    }

    /** Flight scale — x0.4 for the weakened. */
    public static float flightMultiplier(LivingEntity living) {
        return stamped(living, WEAKENED) ? 0.4F : 1.0F;
    }
    //endregion

    //region Ways out

    /** Envision Location and the locked profane teleports are the ways out. */
    public static boolean isWayOut(Item ability) {
        // Only says which abilities count as ways out; this class itself does not let anyone
        // through.
        return ability == ItemInit.ENVISION_LOCATION.get() || ProfaneUtterances.isLockedTeleport(ability);
    }
    //endregion

    //region Persistence

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        allies.clear();
        // Type 11 is the NBT int-array tag, which is how UUIDs are stored. Entries of any other
        // type are skipped.
        ListTag saved = compound.getList("allies", 11);
        for (Tag tag : saved) {
            allies.add(NbtUtils.loadUUID(tag));
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        ListTag saved = new ListTag();
        for (UUID ally : allies) {
            saved.add(NbtUtils.createUUID(ally));
        }
        // The owner is saved by the base class; this list is the whole side chosen in takeSideOf.
        compound.put("allies", saved);
    }
    //endregion
}
