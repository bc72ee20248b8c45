/*
 * Runs a toggled area ability that raises a growing thorn kingdom around its caster. The kingdom's
 * state lives in the caster's persistent data: center, radius, dimension and an active flag.
 * paradiseTick reads that state each tick. It grows the radius, drains spirituality once a second,
 * and spawns thorn entities. It binds, lashes, snags and holds back enemies inside, and destroys
 * hostile projectiles that cross a thorn. Three static maps keyed by the caster's UUID hold the
 * spawned thorns and enemy positions, and deactivate empties them. Binding is kept in each
 * victim's own persistent data, and the public helpers read it to decide whether escapes and
 * dimension travel are held back.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.ThornEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseWeaver;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

public class DivineKingdomThornParadise extends SimpleAbilityItem {

    /** Surface thorns grown by each caster's paradise. */
    private static final Map<UUID, List<ThornEntity>> THORNS = new HashMap<>();
    /** The living dome thorns, owned by whoever raised it. */
    private static final Map<UUID, List<ThornEntity>> DOMES = new HashMap<>();
    /** Where each caster's enemies were last tick, so crossing the border is caught. */
    private static final Map<UUID, Map<UUID, Vec3>> LAST_POS = new HashMap<>();

    public DivineKingdomThornParadise(Item.Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 0, 1000, 600);
    }

    /** Dismissing the kingdom is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isActive(livingEntity) ? null : this;
    }

    /**
     * Dismissing needs only canUseAbility, with no spirituality cost or cooldown. Raising needs
     * checkAll, and the cost and cooldown are applied only after activate succeeds. Both branches
     * return PASS on the client, so the persistent data and static maps change only on the server.
     */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (isActive(entity)) {
            if (!BeyonderUtil.canUseAbility(entity, ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get())) {
                return InteractionResult.FAIL;
            }
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            deactivate(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        // activate runs first; on the server it always succeeds, so spirituality and cooldown are
        // charged only for a kingdom that actually started.
        activate(entity);
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isActive(LivingEntity entity) {
        // A missing key reads as false, so an entity that never cast the ability counts as
        // inactive.
        return entity.getPersistentData().getBoolean("thornParadiseActive");
    }

    /**
     * Fixes the kingdom's center at the caster's position at cast time, so moving afterwards does
     * not move the kingdom. The radius starts at 8 and paradiseTick widens it. The stored
     * dimension string lets inside and paradiseTick end or ignore the kingdom once the caster is
     * elsewhere.
     */
    public static void activate(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.putBoolean("thornParadiseActive", true);
        data.putDouble("thornParadiseX", entity.getX());
        data.putDouble("thornParadiseY", entity.getY());
        data.putDouble("thornParadiseZ", entity.getZ());
        data.putFloat("thornParadiseRadius", 8f);
        data.putString("thornParadiseDimension", level.dimension().location().toString());
        // The tick section below is labelled as the EFunction tick; registering here is what keeps
        // the kingdom growing, and deactivate removes the same registration.
        EventManager.addToRegularLoop(entity, EFunctions.THORN_PARADISE.get());
        level.playSound(null, entity.blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 2f, 0.5f);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Divine Kingdom: Thorn Paradise")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        }
    }

    /**
     * Loop removal, thorn discarding and position cleanup all run before the active-flag check. A
     * call on an already inactive entity therefore still clears any leftovers, and it stays
     * silent. Binding stored on victims is left in place and fades on its own through getBinding.
     */
    public static void deactivate(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        EventManager.removeFromRegularLoop(entity, EFunctions.THORN_PARADISE.get());
        List<ThornEntity> thorns = THORNS.remove(entity.getUUID());
        if (thorns != null) {
            // THORNS.remove hands back the list and drops it from the map in one step, so no stale
            // list stays behind after the entities are discarded.
            thorns.forEach(Entity::discard);
        }
        List<ThornEntity> dome = DOMES.remove(entity.getUUID());
        if (dome != null) {
            dome.forEach(Entity::discard);
        }
        LAST_POS.remove(entity.getUUID());
        if (!data.getBoolean("thornParadiseActive")) {
            return;
        }
        data.putBoolean("thornParadiseActive", false);
        data.remove("thornParadiseX");
        data.remove("thornParadiseY");
        data.remove("thornParadiseZ");
        data.remove("thornParadiseRadius");
        data.remove("thornParadiseDimension");
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The thorns wither back into nothing.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    // ---- kingdom queries ----

    private static boolean inside(LivingEntity owner, Vec3 pos) {
        // Tests a vertical cylinder: horizontal distance up to the radius, and height within the
        // radius above or below the center. With the center at (0,64,0) and radius 10, the point
        // (6,70,8) gives 36+64=100, which is at most 100, and a height difference of 6, so it is
        // inside. Only the owner's dimension is compared, not the point's, so callers must ensure
        // the point is in the owner's level.
        CompoundTag data = owner.getPersistentData();
        if (!data.getBoolean("thornParadiseActive")
                || !owner.level().dimension().location().toString().equals(data.getString("thornParadiseDimension"))) {
            return false;
        }
        double radius = data.getFloat("thornParadiseRadius");
        double dx = pos.x - data.getDouble("thornParadiseX");
        double dz = pos.z - data.getDouble("thornParadiseZ");
        return dx * dx + dz * dz <= radius * radius
                && Math.abs(pos.y - data.getDouble("thornParadiseY")) <= radius;
    }

    /** True while the caster stands inside their own paradise. */
    public static boolean empowers(LivingEntity entity) {
        // Uses the caster's own position, so it turns false as soon as the caster walks out of
        // their cylinder, even while the kingdom stays up.
        return inside(entity, entity.position());
    }

    /** True if a specific victim is inside this owner's paradise. */
    public static boolean inDomainOf(LivingEntity owner, LivingEntity victim) {
        // The level comparison supplies what inside cannot: inside checks only the owner's
        // dimension, so without it a victim at matching coordinates in another level would count.
        return owner.level() == victim.level() && inside(owner, victim.position());
    }

    // ---- the living growth (EFunction tick) ----

    public static void paradiseTick(LivingTickEvent event) {
        // Runs once per tick for a registered caster. It ends the kingdom first, charges upkeep,
        // widens the radius, and collects the enemies. It then grows thorns and the dome, binds
        // and lashes, holds enemies inside, and blocks projectiles. Later steps use the radius,
        // enemy list and thorn lists built earlier in the same call.
        LivingEntity owner = event.getEntity();
        if (!(owner.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = owner.getPersistentData();
        // Any one of three conditions dismisses the kingdom: the flag is off, the ability can no
        // longer be used, or the caster is in a different dimension from the one it was cast in.
        if (!isActive(owner) || !BeyonderUtil.canUseAbility(owner, ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get())
                || !level.dimension().location().toString().equals(data.getString("thornParadiseDimension"))) {
            deactivate(owner);
            return;
        }
        // The check happens before the charge, so a caster holding 74 is dismissed rather than
        // charged. At 20 ticks per second this is the 75 per second named in the tooltip.
        if (owner.tickCount % 20 == 0) {
            if (BeyonderUtil.getSpirituality(owner) < 75) {
                deactivate(owner);
                if (owner instanceof Player player) {
                    player.displayClientMessage(Component.literal("You have nothing left to feed the thorns.")
                            .withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(owner, 75);
        }

        Vec3 center = new Vec3(data.getDouble("thornParadiseX"), data.getDouble("thornParadiseY"),
                data.getDouble("thornParadiseZ"));
        // The radius grows 1.5 per tick from the 8 set by activate. The first tick makes it 9.5.
        // After 61 ticks it is 99.5, and the 62nd tick would give 101, which is capped to 100. The
        // value is written back so the next tick continues from it.
        float radius = Math.min(100f, data.getFloat("thornParadiseRadius") + 1.5f);
        data.putFloat("thornParadiseRadius", radius);

        List<ThornEntity> thorns = THORNS.computeIfAbsent(owner.getUUID(), k -> new ArrayList<>());
        // Expired lash thorns and other removed entities are pruned here, so the 200-thorn cap
        // below counts only live ones.
        thorns.removeIf(Entity::isRemoved);
        List<LivingEntity> enemies = new ArrayList<>();
        // The search box is a cube around the center. The inside test then trims it to the
        // cylinder and drops the owner, dead entities, creative players and allies.
        for (LivingEntity entity : BeyonderUtil.getEntitiesInArea(owner, LivingEntity.class, level,
                new AABB(center, center).inflate(radius))) {
            if (entity != owner && entity.isAlive() && !BeyonderUtil.isCreative(entity)
                    && !BeyonderUtil.areAllies(owner, entity) && inside(owner, entity.position())) {
                enemies.add(entity);
            }
        }
        List<ThornEntity> dome = DOMES.computeIfAbsent(owner.getUUID(), k -> new ArrayList<>());
        dome.removeIf(Entity::isRemoved);
        // The dome is raised once the radius reaches its cap and the center chunk is loaded. If
        // every dome thorn is later removed, the list empties and a new dome is raised on a later
        // tick.
        if (dome.isEmpty() && radius >= 100f && level.isLoaded(BlockPos.containing(center))) {
            raiseDome(level, owner, center, dome);
        }

        // Up to four placement attempts per tick while fewer than 200 surface thorns live; failed
        // attempts return null and are simply not counted.
        for (int i = 0; i < 4 && thorns.size() < 200; i++) {
            ThornEntity thorn = growThorn(level, owner, center, radius, enemies, !dome.isEmpty());
            if (thorn != null) {
                thorns.add(thorn);
            }
        }

        // Binding grows once a second per enemy. lash is called every tick but returns early until
        // that victim's own lash timer expires.
        for (LivingEntity victim : enemies) {
            if (owner.tickCount % 20 == 0) {
                bindTick(level, victim);
            }
            lash(level, owner, center, victim, thorns);
        }
        // Runs after the current enemy list is built, so last tick's recorded positions can be
        // compared with where each enemy is now.
        holdInside(level, owner, center, enemies);

        // A fresh list is used so the dome thorns are not added into the stored THORNS list. It
        // includes lash thorns that lash appended this tick.
        List<ThornEntity> hazards = new ArrayList<>(thorns);
        hazards.addAll(dome);
        if (owner.tickCount % 2 == 0) {
            // Snagging runs every other tick, while projectile blocking below runs every tick.
            snagEnemies(level, owner, hazards, enemies);
        }
        blockProjectiles(level, owner, center, radius, hazards);

        if (owner.tickCount % 4 == 0) {
            drawBoundary(level, center, radius);
        }
    }

    /** Grows one thorn: a quarter aim at a random enemy when any are inside, some lash in from
     *  the dome's shell once it stands, and the rest rise from random points on the ground or
     *  in the air. Returns null when no thorn could be placed. */
    private static @Nullable ThornEntity growThorn(ServerLevel level, LivingEntity owner, Vec3 center,
                                                   float radius, List<LivingEntity> enemies, boolean hasDome) {
        // When enemies are inside, a quarter of thorns pick one at random as their target;
        // targeted thorns never take the dome or high-air branches below.
        RandomSource random = level.random;
        LivingEntity target = !enemies.isEmpty() && random.nextFloat() < 0.25f
                ? enemies.get(random.nextInt(enemies.size())) : null;

        // With the dome up, some thorns lash inward from points on the dome's shell instead of
        // rising from the ground; the ground lift fades out with elevation.
        if (target == null && hasDome && random.nextFloat() < 0.35f) {
            // Picks a root on a 98-block shell, 5 to 80 degrees above the horizon. The lift fades
            // by (1 - sin e) squared. At 5 degrees sin is about 0.087, so about 83% of the ground
            // offset is kept; at 80 degrees almost none is. This way low roots follow the terrain
            // and high roots keep the shell's shape.
            double azimuth = random.nextDouble() * Math.PI * 2;
            double elevation = Math.toRadians(5 + random.nextDouble() * 75);
            double fade = (1 - Math.sin(elevation)) * (1 - Math.sin(elevation));
            double shellGround = groundLift(level, center, center.x + Math.cos(azimuth) * 98.0,
                    center.z + Math.sin(azimuth) * 98.0) * fade;
            Vec3 root = shellPoint(98.0, azimuth, elevation, shellGround, random, false);
            // Aimed back toward the center and slightly downward.
            Vec3 direction = root.normalize().scale(-1)
                    .add(randomVector(random).scale(0.6))
                    .add(0, -0.3, 0).normalize();
            // center.add(root) turns the center-relative shell point into a world position; reach
            // is 20 to 70 blocks.
            return lashThorn(level, owner, center, center.add(root), direction, 20 + random.nextDouble() * 50);
        }

        // A targeted thorn's column lies on a ring 6 to 20 blocks from the target. Otherwise the
        // square root makes points uniform over the disc's area: a draw of 0.25 lands at half the
        // radius, and the inner half-radius disc holds a quarter of the area.
        double x;
        double z;
        if (target != null) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 6 + random.nextDouble() * 14;
            x = target.getX() + Math.cos(angle) * distance;
            z = target.getZ() + Math.sin(angle) * distance;
        } else {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = Math.sqrt(random.nextDouble()) * radius;
            x = center.x + Math.cos(angle) * distance;
            z = center.z + Math.sin(angle) * distance;
        }
        BlockPos column = BlockPos.containing(x, center.y, z);
        // An unloaded column yields no thorn, and the attempt just counts toward this tick's four.
        if (!level.isLoaded(column)) {
            return null;
        }
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        // Terrain more than 48 blocks above or below the center, such as a cliff top or a cave
        // floor, is ignored in favour of the center's height.
        if (Math.abs(ground - center.y) > 48) {
            ground = center.y;
        }
        // Grow out of the ground most of the time; a fair share erupt from up to 40 blocks in
        // the air.
        double height = target == null && random.nextFloat() < 0.3f
                ? random.nextDouble() * 40 : random.nextDouble() * 4.5;
        // Untargeted thorns rise from up to 40 blocks above ground 30% of the time, otherwise
        // within 4.5 blocks; targeted thorns always start near the ground.
        Vec3 base = new Vec3(x, ground + 0.5 + height, z);

        // Aim at the enemy's middle, otherwise in a random, mostly upward direction.
        Vec3 direction;
        if (target != null) {
            direction = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(base)
                    .normalize().add(randomVector(random).scale(0.15)).normalize();
        } else {
            // Before normalizing, the vertical part lies between -0.15 and 1.0 while the
            // horizontal part has length 1, so most untargeted thorns slant upward.
            double trailAngle = random.nextDouble() * Math.PI * 2;
            direction = new Vec3(Math.cos(trailAngle), -0.15 + random.nextDouble() * 1.15,
                    Math.sin(trailAngle)).normalize();
        }
        // Surface thorns reach 30 to 100 blocks, but lashThorn usually stops them sooner at blocks
        // or the kingdom's edge.
        return lashThorn(level, owner, center, base, direction, 30 + random.nextDouble() * 70);
    }

    /** Grows a thorn spine from base along a heading in steps of three to five blocks, each
     *  wobbled randomly, stopping at blocks, the kingdom's edge or the reach. Returns null if
     *  the base isn't free air inside the kingdom or the spine ends up too short. */
    private static @Nullable ThornEntity lashThorn(ServerLevel level, LivingEntity owner, Vec3 center,
                                                   Vec3 base, Vec3 direction, double reach) {
        RandomSource random = level.random;
        // The base must be loaded, inside the kingdom and in an air block; otherwise no thorn is
        // placed.
        if (!level.isLoaded(BlockPos.containing(base)) || !inside(owner, base)
                || !level.getBlockState(BlockPos.containing(base)).isAir()) {
            return null;
        }
        List<Vec3> segments = new ArrayList<>();
        // Segment points are stored relative to the base, starting with the base itself as the
        // zero vector.
        segments.add(Vec3.ZERO);
        Vec3 position = base;
        double grown = 0;
        while (grown < reach) {
            // Each step is 3 to 5 blocks, trimmed to what is left of the reach, so the steps never
            // add up past the reach.
            double segment = Math.min(reach - grown, 3 + random.nextDouble() * 2);
            // Each wobble is taken from the original heading rather than the previous step, so the
            // spine keeps its overall direction instead of drifting further with each segment.
            Vec3 turn = direction.add(randomVector(random).scale(0.35)).normalize();
            Vec3 next = position.add(turn.scale(segment));
            // Growth stops at unloaded blocks or the kingdom's edge. Above the center's height it
            // also stops beyond 97 blocks from the center, so surface spines stay under the dome's
            // shell.
            if (!level.isLoaded(BlockPos.containing(next)) || !inside(owner, next)
                    || next.y > center.y && next.distanceTo(center) > 97) {
                break;
            }
            // Block colliders stop the spine. The hit point is kept as its tip so the thorn ends
            // at the surface it struck.
            HitResult hit = level.clip(new ClipContext(position, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hit.getType() != HitResult.Type.MISS) {
                segments.add(hit.getLocation().subtract(base));
                break;
            }
            segments.add(next.subtract(base));
            grown += segment;
            position = next;
        }
        // A spine with no steps, or whose tip lies under 2 blocks from the base, is rejected;
        // since points are relative to the base, the last point's length is that distance.
        if (segments.size() < 2 || segments.get(segments.size() - 1).length() < 2) {
            return null;
        }
        ThornEntity thorn = new ThornEntity(level, owner, base, segments);
        level.addFreshEntity(thorn);
        return thorn;
    }

    /** Raises the dome: 60 to 72 thorns rise from points around the rim, each turning 70 to
     *  200 degrees around the kingdom while climbing to 55 to 90 degrees of elevation, with a
     *  gentle sway. They live until the kingdom is dismissed. */
    private static void raiseDome(ServerLevel level, LivingEntity owner, Vec3 center, List<ThornEntity> dome) {
        RandomSource random = level.random;
        // Each dome thorn's frame is built relative to the center, unlike lashThorn's
        // base-relative points, because spawnDomeThorn uses the center as the thorn's base.
        int count = 60 + random.nextInt(13);
        for (int i = 0; i < count; i++) {
            double start = random.nextDouble() * Math.PI * 2;
            // Signed turn of 70 to 200 degrees around the center.
            double twist = Math.toRadians(70 + random.nextDouble() * 130)
                    * (random.nextBoolean() ? 1 : -1);
            double peak = Math.toRadians(55 + random.nextDouble() * 35);
            // Azimuth, elevation and radius each sway a few cycles along the arc; elevation
            // never drops below the horizon.
            double swayAzimuth = 1.5 + random.nextDouble() * 1.5;
            double swayElevation = 1.5 + random.nextDouble() * 1.5;
            double swayRadius = 1.5 + random.nextDouble() * 2.5;
            double phaseAzimuth = random.nextDouble() * Math.PI * 2;
            double phaseElevation = random.nextDouble() * Math.PI * 2;
            double phaseRadius = random.nextDouble() * Math.PI * 2;
            // The rim's ground offset is sampled 99.5 blocks out at the start azimuth and later
            // faded along the arc, so only the foot of each arc follows the slope.
            double groundY = groundLift(level, center, center.x + Math.cos(start) * 99.5,
                    center.z + Math.sin(start) * 99.5);
            // Estimates arc length from the climb and the horizontal sweep, the latter at the
            // radius cos(peak/2). For a peak of 70 degrees and a twist of 120: 1.222×99.5≈121.6
            // and 2.094×99.5×0.819≈170.7. Their hypotenuse is about 209.6, giving ceil(52.4)=53
            // segments, while short arcs get at least 12.
            double length = Math.hypot(peak * 99.5, Math.abs(twist) * 99.5 * Math.cos(peak / 2));
            int segments = Math.max(12, (int) Math.ceil(length / 4.0));
            List<Vec3> frame = new ArrayList<>();
            // s runs through segments inclusive, giving segments+1 points with t going from 0 to
            // 1.
            for (int s = 0; s <= segments; s++) {
                double t = (double) s / segments;
                // The azimuth sways by at most 0.08 radians, about 4.6 degrees, around the steady
                // turn.
                double azimuth = start + twist * t + Math.sin(t * Math.PI * swayAzimuth + phaseAzimuth) * 0.08;
                // The elevation sway is scaled by t, so the foot of each arc starts exactly at the
                // horizon; the clamp keeps later points from dipping below it.
                double elevation = Math.max(0, peak * t + Math.sin(t * Math.PI * swayElevation + phaseElevation) * 0.04 * t);
                // The radius dips by up to three blocks in a sway of its own.
                double radius = 99.5 - Math.abs(Math.sin(t * Math.PI * swayRadius + phaseRadius)) * 3;
                // No jitter on the first point; the ground lift fades out along the arc.
                frame.add(shellPoint(radius, azimuth, elevation, groundY * (1 - t) * (1 - t), random, s > 0));
            }
            // Grow speed is 5 to 7 and is set per thorn.
            dome.add(spawnDomeThorn(level, owner, center, frame, 5f + random.nextFloat() * 2f));
        }
        level.playSound(null, BlockPos.containing(center), SoundEvents.WARDEN_EMERGE,
                SoundSource.PLAYERS, 3f, 0.4f);
    }

    /** Ground height offset relative to the center at a column, for lifting dome geometry onto
     *  sloped terrain; 0 outside the loaded area. */
    private static double groundLift(ServerLevel level, Vec3 center, double x, double z) {
        // Uses the same 48-block cut-off as growThorn, but returns no lift instead of substituting
        // the center height.
        BlockPos column = BlockPos.containing(x, center.y, z);
        if (!level.isLoaded(column)) {
            return 0;
        }
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        return Math.abs(ground - center.y) > 48 ? 0 : ground - center.y;
    }

    /** A point at the given radius, azimuth (around Y) and elevation (above the horizon)
     *  relative to the center, raised by the lift and optionally jittered slightly. */
    private static Vec3 shellPoint(double radius, double azimuth, double elevation,
                                   double edgeLift, RandomSource random, boolean jitter) {
        // Spherical to Cartesian with Y up. At radius 98, azimuth 0 and elevation 30 degrees, the
        // point is (98×0.866, 49, 0), about (84.9, 49, 0) from the center, plus the lift in Y.
        Vec3 point = new Vec3(
                Math.cos(azimuth) * Math.cos(elevation) * radius,
                Math.sin(elevation) * radius + edgeLift,
                Math.sin(azimuth) * Math.cos(elevation) * radius);
        return jitter ? point.add(randomVector(random).scale(0.3)) : point;
    }

    /** A dome thorn with effectively unlimited life. */
    private static ThornEntity spawnDomeThorn(ServerLevel level, LivingEntity owner, Vec3 center,
                                              List<Vec3> segments, float growSpeed) {
        // The center is the base, so the segments must already be center-relative, as raiseDome
        // builds them.
        ThornEntity thorn = new ThornEntity(level, owner, center, segments);
        thorn.setGrowSpeed(growSpeed);
        // With this life span, in practice dome thorns end when deactivate discards the dome list.
        thorn.setLife(Integer.MAX_VALUE);
        level.addFreshEntity(thorn);
        return thorn;
    }

    private static Vec3 randomVector(RandomSource random) {
        // Components are uniform in a cube from -1 to 1, not on a sphere, so the noise is neither
        // unit length nor direction-uniform; callers scale it and renormalize where needed.
        return new Vec3(random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1);
    }

    /** Enemies touching any thorn are slowed; at most every two seconds they also take damage,
     *  a random curse and a little binding. */
    private static void snagEnemies(ServerLevel level, LivingEntity owner, List<ThornEntity> thorns,
                                    List<LivingEntity> enemies) {
        for (LivingEntity victim : enemies) {
            // The touch distance is 0.45 plus half the victim's width; a 0.6-wide player gets
            // 0.75. Distance is tested at the feet, middle and head.
            double reach = 0.45 + victim.getBbWidth() * 0.5;
            Vec3 feet = victim.position().add(0, 0.2, 0);
            Vec3 mid = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
            Vec3 head = victim.position().add(0, victim.getBbHeight() - 0.1, 0);
            AABB near = victim.getBoundingBox().inflate(reach);
            boolean touching = false;
            for (ThornEntity thorn : thorns) {
                // The cheap box test against the spine's bounds runs first, so the three
                // distanceTo calls are made only for nearby thorns.
                if (thorn.spineBounds().intersects(near)
                        && (thorn.distanceTo(feet) <= reach || thorn.distanceTo(mid) <= reach
                        || thorn.distanceTo(head) <= reach)) {
                    touching = true;
                    break;
                }
            }
            if (!touching) {
                continue;
            }
            // The slowdown is refreshed on every touching pass, every other tick, so it lasts
            // while contact does.
            BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 10, 3, false, false);
            CompoundTag data = victim.getPersistentData();
            // The two-second snag timer lives on the victim under one key, so overlapping kingdoms
            // share it rather than each snagging separately.
            if (level.getGameTime() < data.getLong("thornParadiseSnagUntil")) {
                continue;
            }
            data.putLong("thornParadiseSnagUntil", level.getGameTime() + 40L);

            victim.hurt(BeyonderUtil.genericSource(owner, victim),
                    BeyonderUtil.getDamage(owner, ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get()));
            CurseEffect[] effects = CurseEffect.values();
            // The curse strength is taken from the damage figure of a different ability item,
            // SILENT_CURSE_BREWING, not this one.
            int power = (int) BeyonderUtil.getDamage(owner, ItemInit.SILENT_CURSE_BREWING.get());
            CurseWeaver.addEffect(victim, owner, effects[level.random.nextInt(effects.length)], power, 400);
            addBinding(victim, 0.03f);

            level.sendParticles(ParticleTypes.CRIMSON_SPORE, mid.x, mid.y, mid.z, 20, 0.4, 0.5, 0.4, 0.05);
            level.playSound(null, victim.blockPosition(), SoundEvents.THORNS_HIT, SoundSource.PLAYERS, 1f, 0.7f);
        }
    }

    // ---- binding (fades over idle time) ----

    /** Current binding with idle fade applied: it holds for two seconds after the last
     *  tightening, then loosens by a full 1.0 per sixty idle seconds. */
    public static float getBinding(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        float binding = data.getFloat("thornParadiseBinding");
        if (binding <= 0f) {
            return 0f;
        }
        // The binding holds for 40 ticks after the last tightening, then loses 1/1200 per tick. A
        // binding of 0.6 last tightened 640 ticks ago has 600 idle ticks and reads 0.6-0.5=0.1.
        // The fade is computed on read; the stored value is not rewritten here.
        long idle = victim.level().getGameTime() - data.getLong("thornParadiseBindingTick") - 40L;
        if (idle <= 0) {
            return binding;
        }
        return Math.max(0f, binding - idle / 1200f);
    }

    private static float addBinding(LivingEntity victim, float amount) {
        CompoundTag data = victim.getPersistentData();
        // The faded value is read first, so the idle loss is baked into the new stored value. The
        // clamp caps it at 1, and the timestamp resets so the fade starts over.
        float binding = Math.min(1f, getBinding(victim) + amount);
        data.putFloat("thornParadiseBinding", binding);
        data.putLong("thornParadiseBindingTick", victim.level().getGameTime());
        return binding;
    }

    /** Being actively bound: bound, and the binding was tightened within the last two seconds. */
    private static boolean heldNow(LivingEntity victim) {
        // Compares against the raw last-tightening tick, so being held ends 40 ticks after the
        // last addBinding even though some binding may remain.
        return getBinding(victim) > 0f
                && victim.level().getGameTime() - victim.getPersistentData().getLong("thornParadiseBindingTick") <= 40L;
    }

    /** Rolls a 90%×binding chance that the thorns hold the victim back. */
    public static boolean holdsBack(LivingEntity victim) {
        // The hold chance is 0.9 times the current binding. A binding of 0.5 gives 45%, a full
        // binding gives 90%, and zero binding never holds. The sound and message only come with a
        // successful hold.
        if (victim.getRandom().nextFloat() >= 0.9f * getBinding(victim)) {
            return false;
        }
        victim.level().playSound(null, victim.blockPosition(), SoundEvents.THORNS_HIT,
                SoundSource.PLAYERS, 1f, 0.5f);
        if (victim instanceof Player player) {
            player.displayClientMessage(Component.literal("The thorns drag you back.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        return true;
    }

    /** While actively bound a traversal may be held back; one that slips through grants ten
     *  seconds in which dimension travel isn't held back. */
    public static boolean blocksTraversal(LivingEntity victim) {
        // Only the escape window set here is read by onTravelDimension; this method itself ignores
        // that window, so the next traversal still rolls.
        if (!heldNow(victim)) {
            return false;
        }
        if (holdsBack(victim)) {
            return true;
        }
        victim.getPersistentData().putLong("thornParadiseEscapeUntil", victim.level().getGameTime() + 200L);
        return false;
    }

    /** Dimension travel can be held back as well. */
    public static void onTravelDimension(EntityTravelToDimensionEvent event) {
        // Events already canceled elsewhere, non-living entities, client-side calls and victims
        // not currently held pass through untouched.
        if (event.isCanceled() || !(event.getEntity() instanceof LivingEntity victim)
                || victim.level().isClientSide() || !heldNow(victim)) {
            return;
        }
        // A victim who slipped one traversal in blocksTraversal may change dimension freely for
        // 200 ticks.
        if (victim.level().getGameTime() < victim.getPersistentData().getLong("thornParadiseEscapeUntil")) {
            return;
        }
        if (holdsBack(victim)) {
            event.setCanceled(true);
        }
    }

    /** Once a second per enemy inside: tightens the binding (faster for higher sequence
     *  numbers), slows from 25% binding on, shows spores, and tells players when a new stage
     *  is reached. */
    private static void bindTick(ServerLevel level, LivingEntity victim) {
        // The sequence is clamped to 0 to 9. Each second adds (1 + 0.1×sequence)/60: sequence 0
        // needs 60 seconds from none to full, and sequence 9 adds about 0.0317 and needs about 32
        // seconds.
        int bindingSequence = Math.max(0, Math.min(9, BeyonderUtil.getSequence(victim)));
        float binding = addBinding(victim, (1f + 0.1f * bindingSequence) / 60f);
        if (binding >= 0.25f) {
            // The slowness amplifier is 0 from 25% binding, 1 from 50% and 2 from 75%, refreshed
            // each second for 30 ticks.
            BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 30,
                    binding >= 0.75f ? 2 : (binding >= 0.5f ? 1 : 0), false, false);
        }
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, victim.getX(),
                victim.getY() + victim.getBbHeight() * 0.4, victim.getZ(),
                4 + (int) (16 * binding), victim.getBbWidth() * 0.5, victim.getBbHeight() * 0.4,
                victim.getBbWidth() * 0.5, 0.02);
        CompoundTag data = victim.getPersistentData();
        // The stage is the binding's floor in quarters, 0 to 4; 4 is reached only at the clamped
        // maximum of 1.0, where the default line applies.
        int stage = (int) (binding * 4);
        int announced = data.getInt("thornParadiseBindingStage");
        // A fall in stage is stored without a message, so climbing back into the stage announces
        // it again.
        if (stage != announced) {
            data.putInt("thornParadiseBindingStage", stage);
            if (stage > announced && victim instanceof Player player) {
                String line = switch (stage) {
                    case 1 -> "Thorns coil around your ankles.";
                    case 2 -> "The thorns have taken root in you. You cannot walk out.";
                    case 3 -> "Brambles bind your limbs tight.";
                    default -> "You belong to the Thorn Paradise now.";
                };
                player.displayClientMessage(Component.literal(line)
                        .withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }
    }

    /** Every so often (sooner the tighter the binding) whips a short-lived thorn from the
     *  ground near an enemy into its middle: damage, more binding, and a drag toward the
     *  thorn's root, or a pin in place from 75% binding on. A failed placement retries soon. */
    private static void lash(ServerLevel level, LivingEntity owner, Vec3 center,
                             LivingEntity victim, List<ThornEntity> thorns) {
        CompoundTag data = victim.getPersistentData();
        long now = level.getGameTime();
        // The lash timer lives on the victim under one key, shared by any kingdom the victim is
        // in.
        if (now < data.getLong("thornParadiseLashAt")) {
            return;
        }
        RandomSource random = level.random;
        double angle = random.nextDouble() * Math.PI * 2;
        double distance = 4 + random.nextDouble() * 4;
        double lx = victim.getX() + Math.cos(angle) * distance;
        double lz = victim.getZ() + Math.sin(angle) * distance;
        BlockPos column = BlockPos.containing(lx, victim.getY(), lz);
        if (!level.isLoaded(column)) {
            // A failed placement retries after 10 ticks instead of waiting a full lash interval.
            data.putLong("thornParadiseLashAt", now + 10L);
            return;
        }
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        // Ground more than 8 blocks above or below the victim's feet is replaced by the feet
        // height, so the root stays close to the victim.
        if (Math.abs(ground - victim.getY()) > 8) {
            ground = victim.getY();
        }
        Vec3 base = new Vec3(lx, ground + 0.5, lz);
        Vec3 mid = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
        ThornEntity thorn = lashThorn(level, owner, center, base,
                mid.subtract(base).normalize(), base.distanceTo(mid) + 2);
        if (thorn == null) {
            data.putLong("thornParadiseLashAt", now + 10L);
            return;
        }
        thorn.setLife(30);
        thorn.setGrowSpeed(4f);
        // Added to the owner's surface list, so it counts toward the 200 cap and snags until its
        // 30-tick life ends.
        thorns.add(thorn);

        float binding = getBinding(victim);
        // The interval uses the binding before this lash's +0.05. At zero binding it is 80 ticks,
        // and at full binding 30.
        data.putLong("thornParadiseLashAt", now + 80 - (long) (50 * binding));
        victim.hurt(BeyonderUtil.genericSource(owner, victim),
                BeyonderUtil.getDamage(owner, ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get()) * 0.75f);
        if (binding >= 0.75f) {
            BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 20, 5, false, false);
            // From 75% binding the victim is pinned: horizontal motion is zeroed and only downward
            // vertical motion is kept.
            victim.setDeltaMovement(0, Math.min(0, victim.getDeltaMovement().y), 0);
        } else {
            // Below 75% binding the victim is tugged horizontally toward the thorn's root at 0.6,
            // with a 0.1 lift.
            Vec3 push = base.subtract(victim.position()).multiply(1, 0, 1).normalize().scale(0.6);
            victim.setDeltaMovement(victim.getDeltaMovement().add(push.x, 0.1, push.z));
        }
        // Marks the changed motion to be sent to the client, which would otherwise keep its own
        // velocity.
        victim.hurtMarked = true;
        addBinding(victim, 0.05f);
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, mid.x, mid.y, mid.z, 20, 0.4, 0.5, 0.4, 0.05);
        level.playSound(null, victim.blockPosition(), SoundEvents.THORNS_HIT, SoundSource.PLAYERS, 1f, 0.6f);
    }

    /** Remembers where enemies stood last tick. One who got out by moving over six blocks in a
     *  tick is pulled back on a 90%×binding roll; one who walked out is pulled back, and hurt,
     *  once bound at least halfway. Pulled victims return to their last spot and are pushed
     *  toward the center. */
    private static void holdInside(ServerLevel level, LivingEntity owner, Vec3 center,
                                   List<LivingEntity> enemies) {
        // The loop runs over last tick's enemies, not the current list. It looks each one up by
        // UUID and skips anyone missing, dead or still inside. A victim who left is pulled back
        // under one of the two rules below.
        Map<UUID, Vec3> previous = LAST_POS.computeIfAbsent(owner.getUUID(), k -> new HashMap<>());
        List<LivingEntity> pulled = new ArrayList<>();
        for (Map.Entry<UUID, Vec3> entry : previous.entrySet()) {
            if (!(level.getEntity(entry.getKey()) instanceof LivingEntity victim) || !victim.isAlive()
                    || inside(owner, victim.position())) {
                continue;
            }
            Vec3 back = entry.getValue();
            if (victim.position().distanceTo(back) > 6) {
                // Moved more than six blocks in a tick: held back only on a roll.
                if (!holdsBack(victim)) {
                    continue;
                }
            } else if (getBinding(victim) >= 0.5f) {
                // Walked out while bound at least halfway: pulled back painfully.
                victim.hurt(BeyonderUtil.genericSource(owner, victim),
                        BeyonderUtil.getDamage(owner, ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get()) * 0.75f);
                if (victim instanceof Player player) {
                    player.displayClientMessage(Component.literal("The thorns will not let you leave.")
                            .withStyle(ChatFormatting.DARK_PURPLE), true);
                }
            } else {
                continue;
            }
            // The victim returns to last tick's spot, which was inside. Fall distance is reset so
            // the jump back does not hurt, and the victim is pushed 0.8 toward the center with a
            // 0.2 lift.
            victim.teleportTo(back.x, back.y, back.z);
            victim.resetFallDistance();
            Vec3 inward = center.subtract(back).multiply(1, 0, 1).normalize().scale(0.8);
            victim.setDeltaMovement(inward.x, 0.2, inward.z);
            victim.hurtMarked = true;
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, back.x, back.y + 1, back.z, 25, 0.4, 0.6, 0.4, 0.05);
            pulled.add(victim);
        }
        // Pulled victims were outside when the enemy list was built, so they are added back
        // separately. That way they are tracked again next tick. Anyone who escaped without a pull
        // is forgotten.
        previous.clear();
        for (LivingEntity entity : enemies) {
            previous.put(entity.getUUID(), entity.position());
        }
        for (LivingEntity victim : pulled) {
            previous.put(victim.getUUID(), victim.position());
        }
    }

    /** Destroys projectiles from non-allies that cross a thorn's spine. */
    private static void blockProjectiles(ServerLevel level, LivingEntity owner, Vec3 center, float radius,
                                         List<ThornEntity> thorns) {
        AABB area = new AABB(center, center).inflate(radius + 4);
        for (Projectile projectile : BeyonderUtil.getEntitiesInArea(owner, Projectile.class, level, area)) {
            // Thorns themselves and LOTM projectiles whose sequence is 0 or lower are never
            // blocked.
            if (projectile instanceof ThornEntity || projectile instanceof LOTMProjectile
                    && ((LOTMProjectile) projectile).lotmSequence() <= 0) {
                continue;
            }
            Entity shooter = projectile.getOwner();
            if (shooter == owner || shooter instanceof LivingEntity ally && BeyonderUtil.areAllies(owner, ally)) {
                continue;
            }
            Vec3 velocity = projectile.getDeltaMovement();
            // Samples the projectile's path from half a tick behind to half a tick ahead: from,
            // from plus half the velocity (the current position), and from plus the full velocity.
            // The widened box covers the same span for the prefilter.
            Vec3 from = projectile.position().subtract(velocity.scale(0.5));
            AABB near = projectile.getBoundingBox().expandTowards(velocity)
                    .expandTowards(velocity.scale(-0.5)).inflate(0.5);
            for (ThornEntity thorn : thorns) {
                if (!thorn.spineBounds().intersects(near)) {
                    continue;
                }
                if (thorn.distanceTo(from) <= 0.5 || thorn.distanceTo(from.add(velocity.scale(0.5))) <= 0.5
                        || thorn.distanceTo(from.add(velocity)) <= 0.5) {
                    level.sendParticles(ParticleTypes.CRIMSON_SPORE, from.x, from.y, from.z, 12, 0.2, 0.2, 0.2, 0.05);
                    projectile.discard();
                    // Once a projectile is discarded, no further thorns are tested against it.
                    break;
                }
            }
        }
    }

    private static void drawBoundary(ServerLevel level, Vec3 center, double radius) {
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.35f, 0.02f, 0.06f), 2.0f);
        // Sixty points spaced π/30 radians, 6 degrees, apart around the current radius. Each sits
        // on the ground, or at the center's height when the ground is more than 48 blocks off.
        for (int i = 0; i < 60; i += 1) {
            double angle = i * (Math.PI / 30);
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            BlockPos column = BlockPos.containing(x, center.y, z);
            if (!level.isLoaded(column)) {
                continue;
            }
            double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
            BeyonderUtil.sendForcedParticles(level, dust, x,
                    Math.abs(ground - center.y) > 48 ? center.y : ground, z, 1, 0.0, 0.5, 0.0, 0.02);
        }
    }

    // ---- tooltip ----

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> components, TooltipFlag tooltipFlag) {
        components.add(Component.literal("Upon use, raise or dismiss a 100 block kingdom where thorns grow in every direction, cursing, snagging and lashing at every enemy inside."));
        components.add(Component.literal("The longer enemies stay the more they are bound: slowed, unable to walk out, and up to 90% likely to fail any teleport.").withStyle(ChatFormatting.GRAY));
        components.add(Component.literal("Inside it your curses are twice as strong and your abilities 30% stronger.").withStyle(ChatFormatting.GRAY));
        // Matches the 75 drained once a second in paradiseTick.
        components.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000, then 75 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        components.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        components.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        components.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(itemStack, level, components, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() gives a mutable copy, so the style is applied to the copy rather than to the
        // component returned by super.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity user, LivingEntity target) {
        // Scores 60 only when a target is given and no kingdom is up; with a kingdom active, or
        // without a target, it scores 0.
        return target != null && !isActive(user) ? 60 : 0;
    }
}
