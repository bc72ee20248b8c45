/*
 * Implements a multi-mode ice ability item. It keeps the selected mode in the user's persistent
 * data, and each mode has its own cooldown slot under "zombieIceCooldown". Mode 1 seals a target
 * in temporary spiked ice and stuns it. Mode 2 raises a packed-ice arc from nearby water, mode 3
 * ices the ground and chills nearby non-allies, and mode 4, unlocked at sequence 5 or lower, fires
 * icicle entities. Both entry points follow the same order: gate checks, then the ready check for
 * the mode, then the action. Spirituality is spent and the cooldown started only after the action
 * succeeds. Blocks go through TemporaryBlockData with lifetimes derived from power.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.IcicleEntity;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.ExtremeColdness;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.IceManipulationCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.TemporaryBlockData;

import org.jetbrains.annotations.NotNull;

public class IceManipulation extends LeftClickHandlerSkill implements ModedAbility {
    public IceManipulation(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 6, 80,100);
    }

    @Override
    public InteractionResult interactLivingEntityLivingEntity(ItemStack stack, LivingEntity pSource, LivingEntity target, InteractionHand hand) {
        // Only Ice Stun reacts to using the item on an entity, and other modes return PASS. On the
        // client this answers SUCCESS before any server-side gate runs, so the checks and costs
        // happen only on the server.
        if (getMode(pSource) != 1) return InteractionResult.PASS;
        if (pSource.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(pSource)) return InteractionResult.FAIL;
        if (!modeReady(pSource, 1)) return InteractionResult.FAIL;
        if (BeyonderUtil.areAllies(pSource, target)) return InteractionResult.FAIL;
        iceStun(pSource, target);
        useSpirituality(pSource);
        startModeCooldown(pSource, 1);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level pLevel, LivingEntity pSource, InteractionHand hand) {
        // Unlike the entity interaction, checkAll runs here before the client-side test, so a
        // failed check returns FAIL on both sides.
        if (!checkAll(pSource)) return InteractionResult.FAIL;
        if (pLevel.isClientSide()) return InteractionResult.PASS;
        int mode = getMode(pSource);
        if (!modeReady(pSource, mode)) return InteractionResult.FAIL;
        // getMode clamps to 1..maxMode, so the default branch is mode 1 (Ice Stun).
        boolean used = switch (mode) {
            case 2 -> iceWall(pSource);
            case 3 -> iceFloor(pSource);
            case 4 -> icicles(pSource);
            default -> iceStunLookedAt(pSource);
        };
        // A mode that finds no target or no water returns false, and the use then costs neither
        // spirituality nor cooldown.
        if (!used) return InteractionResult.FAIL;
        useSpirituality(pSource);
        startModeCooldown(pSource, mode);
        return InteractionResult.SUCCESS;
    }

    public static int maxMode(LivingEntity player) {
        // A lower sequence number unlocks more: sequence 5 or below gives 4 modes, and sequence 6
        // gives 3.
        return BeyonderUtil.getSequence(player) <= 5 ? 4 : 3;
    }

    private static final String MODE_TAG = "zombieIceMode";

    @Override
    public String modeTagKey() {
        return MODE_TAG;
    }

    @Override
    public int maxModeForSequence(int sequence) {
        // Same threshold as maxMode, taken from a raw sequence number, so the two must change
        // together.
        return sequence <= 5 ? 4 : 3;
    }

    @Override
    public Item itemForMode(int mode) {
        return switch (mode) {
            case 2 -> ItemInit.ICE_WALL.get();
            case 3 -> ItemInit.ICE_FLOOR.get();
            case 4 -> ItemInit.ICICLES.get();
            default -> ItemInit.ICE_MANIPULATION.get();
        };
    }

    @Override
    public int modeCount() {
        // Always 4, whatever the sequence. modeUnlocked is what hides Icicles above sequence 5.
        return 4;
    }

    @Override
    public Component modeName(int mode) {
        return modeDisplay(mode);
    }

    @Override
    public boolean modeUnlocked(LivingEntity living, int mode) {
        return mode >= 1 && mode <= maxMode(living);
    }

    private static int getMode(LivingEntity player) {
        int mode = player.getPersistentData().getInt(MODE_TAG);
        // A missing tag reads as 0, and any stored mode beyond what the current sequence allows
        // also falls back to 1. For example, a stored 4 at sequence 6 becomes 1.
        return (mode < 1 || mode > maxMode(player)) ? 1 : mode;
    }

    private static int modeCooldown(LivingEntity pSource, int mode) {
        int seq = BeyonderUtil.getSequence(pSource);
        return switch (mode) {
            // Cooldowns are in ticks and shrink for each sequence below 6. Wall is 160 at sequence
            // 6 and 160 - 2*8 = 144 at sequence 4. At sequence 6 the four values are
            // 100/160/200/120 ticks.
            case 2 -> 160 - (6 - seq) * 8;
            case 3 -> 200 - (6 - seq) * 10;
            case 4 -> 120 - (6 - seq) * 6;
            default -> 100 - (6 - seq) * 5;
        };
    }

    private static boolean modeReady(LivingEntity pSource, int mode) {
        // Remaining seconds are shown as remaining/20 + 1, so 1 to 19 ticks show 1s and 20 ticks
        // shows 2s. Non-player users just get false with no message.
        int remaining = BeyonderUtil.getModeCooldown(pSource, "zombieIceCooldown", mode);
        if (remaining <= 0) return true;
        if (pSource instanceof Player player) {
            player.displayClientMessage(modeDisplay(mode).copy().withStyle(ChatFormatting.RED)
                .append(Component.literal(" is still forming - " + (remaining / 20 + 1) + "s").withStyle(ChatFormatting.RED)), true);
        }
        return false;
    }

    private static void startModeCooldown(LivingEntity pSource, int mode) {
        BeyonderUtil.setModeCooldown(pSource, "zombieIceCooldown", mode, modeCooldown(pSource, mode));
    }

    /**
     * Picks the nearest non-ally whose eye lies within about 26 degrees of the look direction (dot
     * product at least 0.9) and within waterReach. Entities closer than 0.1 are skipped before
     * their offset is normalized.
     */
    private static boolean iceStunLookedAt(LivingEntity pSource) {
        LivingEntity mainTarget = null;
        double closest = Double.MAX_VALUE;
        Vec3 look = pSource.getLookAngle();
        Vec3 eye = pSource.getEyePosition();
        double reach = waterReach(pSource);
        for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(pSource, (float) reach)) {
            Vec3 offset = entity.getEyePosition().subtract(eye);
            double dist = offset.length();
            if (dist < 0.1 || dist > reach) continue;
            if (offset.normalize().dot(look) < 0.9) continue;
            if (dist < closest) { closest = dist; mainTarget = entity; }
        }
        if (mainTarget == null) {
            if (pSource instanceof Player player) {
                player.displayClientMessage(Component.literal("Nothing in front of you to freeze.").withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        iceStun(pSource, mainTarget);
        return true;
    }

    private static float power(LivingEntity pSource) {
        // Power is the damage value BeyonderUtil reports for the base Ice Manipulation item. It
        // scales every size, duration and damage in this class.
        return (float) BeyonderUtil.getDamage(pSource, ItemInit.ICE_MANIPULATION.get());
    }

    private static float damage(LivingEntity pSource) {
        // For example, power 4 gives 10 damage.
        return power(pSource) * 2.5f;
    }

    private static int meltTime(LivingEntity pSource) {
        // Lifetime in ticks: power 4 gives 400 + 160 = 560.
        return 400 + (int) (power(pSource) * 40);
    }

    /**
     * The stun: a spiked shell of ice that walls the victim in, stunning, slowing
     * and freezing them for the same time the ice lasts.
     */
    public static void iceStun(LivingEntity pSource, LivingEntity target) {
        if (!(pSource.level() instanceof ServerLevel level)) return;
        int seq = BeyonderUtil.getSequence(pSource);
        // Power is truncated before multiplying, so 3.7 gives 3*20 = 60 ticks. Power below 1 gives
        // a zero-length stun.
        int duration = (int) (power(pSource)) * 20;
        BlockPos feet = target.blockPosition();
        // Both sizes are at least 1. A 0.6 by 1.8 body gives r = 1 and h = 2.
        int h = Math.max(1, Mth.ceil(target.getBbHeight()));
        int r = Math.max(1, Mth.ceil(target.getBbWidth() / 2.0f));

        // a large spike underneath, five smaller spikes around it, with a hollow cleared for the body
        int bodyRadius = r + 1;
        // With r = 1 and power 4: bodyRadius is 2 and spikeHeight is 2 + 6 + 2 = 10.
        int spikeHeight = h + 6 + (int) (power(pSource) / 2.0f);
        // The main shard starts one block under the feet and is wide enough to fill the target's
        // own space. The air loop below handles that space afterwards.
        buildShard(pSource, feet.below(), bodyRadius, spikeHeight, duration);
        int ringRadius = bodyRadius + 1;
        for (int i = 0; i < 5; i++) {
            double angle = Math.PI * 2.0 * i / 5.0;
            // Five side shards sit at 72-degree steps on a ring one block wider than the main
            // shard, rounded to the nearest block and also starting one block down.
            BlockPos sideFoot = feet.offset(Mth.floor(Math.cos(angle) * ringRadius + 0.5), -1, Mth.floor(Math.sin(angle) * ringRadius + 0.5));
            // Side shards are half the main height plus 0 to 2 random blocks.
            buildShard(pSource, sideFoot, 1, spikeHeight / 2 + level.random.nextInt(3), duration);
        }
        // The body hollow is (2*inner+1) squared columns of height h. With r = 1, inner is 0, so
        // only the target's own column is registered as air. It runs after the shards so these
        // entries are placed last.
        int inner = r - 1;
        for (int dx = -inner; dx <= inner; dx++) {
            for (int dz = -inner; dz <= inner; dz++) {
                for (int dy = 0; dy < h; dy++) {
                    TemporaryBlockData.place(pSource, feet.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), duration);
                }
            }
        }

        // Stun, freeze ticks and slowness all share the ice's duration. The slowness amplifier is
        // 3 at sequences 6 and 5 and 4 at sequence 4, because of integer division.
        BeyonderUtil.applyStun(target, duration);
        target.setTicksFrozen(duration);
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, duration, 3 + (6 - seq) / 2, false, true);
        target.hurt(BeyonderUtil.freezeSource(pSource, target), damage(pSource));
        level.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 40, 0.5, 0.7, 0.5, 0.05);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /**
     * A temporary ice shard: dense packed ice at the core, plain ice skinning
     * the outside, tapering to a point over the top.
     */
    private static void buildShard(LivingEntity pSource, BlockPos foot, int baseRadius, int shardHeight, int lifetime) {
        BlockState core = Blocks.PACKED_ICE.defaultBlockState();
        BlockState shell = Blocks.ICE.defaultBlockState();
        for (int dy = 0; dy < shardHeight; dy++) {
            double taper = (double) dy / shardHeight;
            // Radius shrinks from baseRadius at the bottom toward 0 at the top. With base 2,
            // height 10 and dy 5, taper is 0.5 and radius is 2*(1 - 0.0875 - 0.325) = 1.175.
            double radius = baseRadius * (1.0 - taper * taper * 0.35 - taper * 0.65);
            if (radius < 0.0) radius = 0.0;
            int rr = Mth.ceil(radius);
            for (int dx = -rr; dx <= rr; dx++) {
                for (int dz = -rr; dz <= rr; dz++) {
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    // The 0.4 slack always keeps the centre block, even on thin top layers. In the
                    // example above, cells at distance 0, 1 and 1.414 are placed, and those at
                    // distance 2 are not.
                    if (distance > radius + 0.4) continue;
                    // Cells farther out than radius - 0.6 become plain ice. In the example, only
                    // the centre stays packed ice.
                    boolean edge = distance > radius - 0.6;
                    TemporaryBlockData.place(pSource, foot.offset(dx, dy, dz), edge ? shell : core, lifetime);
                }
            }
        }
    }

    //range for finding water and targets
    private static double waterReach(LivingEntity pSource) {
        // Power 4 gives a 40-block reach. The same value bounds Ice Stun targeting, and Icicles
        // uses half of it.
        return 24.0f + power(pSource) * 4.0f;
    }

    /**
     * Mode Two: finds water near the block looked at and raises a curved wall of
     * packed ice out of it. It melts when its timer runs out.
     */
    public static boolean iceWall(LivingEntity pSource) {
        if (!(pSource.level() instanceof ServerLevel level)) return false;

        Vec3 eye = pSource.getEyePosition();
        Vec3 look = pSource.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves no horizontal facing to orient the arc, so the
        // use fails silently.
        if (flat.lengthSqr() < 1.0e-4) return false;

        double range = waterReach(pSource);
        // Fluid.ANY makes the ray stop on water surfaces as well as on block outlines.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, pSource));
        BlockPos water = hit.getType() == HitResult.Type.MISS ? null : findWaterNear(level, hit.getBlockPos());
        if (water == null) {
            if (pSource instanceof Player player) {
                player.displayClientMessage(Component.literal("No water within reach.").withStyle(ChatFormatting.RED), true);
            }
            return false;
        }

        // Power 4 gives an arc radius of 6 and a wall 7 blocks tall.
        int arcRadius = (int) power(pSource) + 2;
        int wallHeight = (int) power(pSource) + 3;
        int lifetime = meltTime(pSource);
        Vec3 facing = flat.normalize();
        Vec3 side = facing.yRot((float) (Math.PI / 2));
        //the wall is an arc passing through `water`, with its centre on the caster's side
        Vec3 center = new Vec3(water.getX() + 0.5, water.getY(), water.getZ() + 0.5).subtract(facing.scale(arcRadius));
        BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
        double spread = Math.toRadians(75);
        // There are 2*steps+1 samples across plus or minus 75 degrees, so many samples round to
        // the same column. Once a column holds ice it no longer counts as air, so later samples
        // skip it.
        int steps = arcRadius * 8;
        for (int s = -steps; s <= steps; s++) {
            double angle = spread * s / steps;
            Vec3 point = center.add(facing.scale(arcRadius * Math.cos(angle))).add(side.scale(arcRadius * Math.sin(angle)));
            // Columns start at the water's height, not at local ground level.
            BlockPos column = BlockPos.containing(point.x, water.getY(), point.z);
            for (int dy = 0; dy < wallHeight; dy++) {
                BlockPos pos = column.above(dy);
                BlockState existing = level.getBlockState(pos);
                // Only air, or blocks whose fluid state is water (waterlogged blocks included),
                // are replaced. Solid blocks in the arc are left standing.
                if (!existing.isAir() && !existing.getFluidState().is(FluidTags.WATER)) continue;
                TemporaryBlockData.place(pSource, pos, ice, lifetime);
            }
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, water.getX() + 0.5, water.getY() + 1, water.getZ() + 0.5, arcRadius * 12, arcRadius, wallHeight / 2.0, arcRadius, 0.02);
        level.playSound(null, water, SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.0f, 0.5f);
        return true;
    }

    private static BlockPos findWaterNear(ServerLevel level, BlockPos center) {
        if (level.getFluidState(center).is(FluidTags.WATER)) return center;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans a 7x7x7 cube and keeps the closest water by squared distance; on ties the first
        // one found wins. The result is null if there is none.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-3, -3, -3), center.offset(3, 3, 3))) {
            if (!level.getFluidState(pos).is(FluidTags.WATER)) continue;
            double distance = pos.distSqr(center);
            if (distance < bestDist) {
                bestDist = distance;
                // betweenClosed yields a reused mutable position, so the kept result must be
                // copied with immutable().
                best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * Mode Three: covers the ground around you with ice. Non-allies in the radius
     * are hurt, slowed and frozen for a few seconds. The floor thaws out on its own.
     */
    public static boolean iceFloor(LivingEntity pSource) {
        if (!(pSource.level() instanceof ServerLevel level)) return false;
        int seq = BeyonderUtil.getSequence(pSource);
        // Power 4 gives radius 6. Power below 1 gives radius 0, so only the caster's own column is
        // iced.
        int radius = (int) (power(pSource) * 1.5f);
        int lifetime = meltTime(pSource);
        BlockState ice = Blocks.ICE.defaultBlockState();

        BlockPos center = pSource.blockPosition();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radius * radius) continue;
                BlockPos column = center.offset(x, 0, z);
                // Starting just below the caster's feet level, this steps down to the first non-air
                // block, so roofs and canopies overhead are never chosen.
                BlockPos surface = column.below();
                // The search goes down at most radius + 1 blocks below the caster. If everything
                // is air, the last air block is handed to canFreezeBlock.
                while (level.getBlockState(surface).isAir() && surface.getY() > center.getY() - radius - 1) {
                    surface = surface.below();
                }
                //only freeze blocks that ExtremeColdness allows
                if (!ExtremeColdness.canFreezeBlock(pSource, surface)) continue;
                TemporaryBlockData.place(pSource, surface, ice, lifetime);
            }
        }

        // At sequence 6 the effect lasts 200 ticks with slowness amplifier 1. At sequence 4 it
        // lasts 260 ticks with amplifier 2.
        int freezeTicks = 200 + (6 - seq) * 30;
        for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(pSource, radius)) {
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, freezeTicks, 1 + (6 - seq) / 2, false, true);
            living.setTicksFrozen(freezeTicks);
            living.hurt(BeyonderUtil.freezeSource(pSource, living), damage(pSource) / 2.0f);
        }
        //damage projectiles within the radius
        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(pSource, pSource.getBoundingBox().inflate(radius))) {
            if (entity instanceof LOTMProjectile lotmProjectile) {
                lotmProjectile.lotmHurt((int) (damage(pSource) / 2.0f));
            }
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, pSource.getX(), pSource.getY() + 0.5, pSource.getZ(), radius * 20, radius, 1.0, radius, 0.02);
        level.playSound(null, pSource.blockPosition(), SoundEvents.POWDER_SNOW_PLACE, SoundSource.PLAYERS, 1.0f, 0.6f);
        return true;
    }

    /**
     * Mode Four: spawn shards around you and fire them at every non-ally
     * nearby - or down your own line of sight if there are none.
     */
    public static boolean icicles(LivingEntity pSource) {
        if (!(pSource.level() instanceof ServerLevel level)) return false;
        // Power 4 gives a 20-block search.
        double range = waterReach(pSource) / 2.0;
        List<LivingEntity> targets = BeyonderUtil.getNonAlliesNearby(pSource, (float) range);
        // Power 4 gives 2 shards per target, and power 12 gives 4.
        int perTarget = 2 + (int) (power(pSource) / 6.0f);
        float shardDamage = damage(pSource);
        int lifetime = meltTime(pSource);
        Vec3 eye = pSource.getEyePosition();

        if (targets.isEmpty()) {
            Vec3 look = pSource.getLookAngle();
            // With no targets, twice the per-target count flies along the look vector. Each shard
            // gets up to 0.125 of random offset per axis.
            for (int i = 0; i < perTarget * 2; i++) {
                Vec3 jitter = new Vec3(level.random.nextDouble() - 0.5, level.random.nextDouble() - 0.5, level.random.nextDouble() - 0.5).scale(0.25);
                launchIcicle(level, pSource, spawnPoint(level, eye), look.add(jitter), shardDamage, lifetime);
            }
        }
        // When the fallback above ran, this list is empty and the loop adds nothing.
        for (LivingEntity target : targets) {
            for (int i = 0; i < perTarget; i++) {
                Vec3 from = spawnPoint(level, eye);
                // Aims where the target would be after 4 ticks at its current velocity.
                Vec3 targetEye = target.getEyePosition().add(target.getDeltaMovement().scale(4));
                launchIcicle(level, pSource, from, targetEye.subtract(from), shardDamage, lifetime);
            }
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, pSource.getX(), pSource.getEyeY() + 1, pSource.getZ(), 30, 1.5, 0.5, 1.5, 0.03);
        level.playSound(null, pSource.blockPosition(), SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.0f, 1.5f);
        return true;
    }

    private static Vec3 spawnPoint(ServerLevel level, Vec3 eye) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        // Spawns shards on a 1.5-block ring around the eye, 1 to 2 blocks above it.
        return eye.add(Math.cos(angle) * 1.5, 1.0 + level.random.nextDouble(), Math.sin(angle) * 1.5);
    }

    private static void launchIcicle(ServerLevel level, LivingEntity pSource, Vec3 spawn, Vec3 aim, float shardDamage, int lifetime) {
        IcicleEntity icicle = new IcicleEntity((EntityType) EntityInit.ICICLE.get(), level);
        icicle.setPos(spawn.x, spawn.y, spawn.z);
        icicle.setOwner(pSource);
        icicle.setDamage(shardDamage);
        icicle.setMeltTime(lifetime);
        // Only the direction of the aim is used. Every icicle leaves at 1.6 blocks per tick.
        icicle.setDeltaMovement(aim.normalize().scale(1.6));
        level.addFreshEntity(icicle);
    }

    public static Component modeDisplay(int mode) {
        // The default covers mode 1 and any out-of-range value, matching the fallback in getMode
        // and itemForMode.
        MutableComponent component = switch (mode) {
            case 2 -> Component.literal("Ice Wall").withStyle(ChatFormatting.BLUE);
            case 3 -> Component.literal("Ice Floor").withStyle(ChatFormatting.WHITE);
            case 4 -> Component.literal("Icicles").withStyle(ChatFormatting.DARK_AQUA);
            default -> Component.literal("Ice Stun").withStyle(ChatFormatting.AQUA);
        };
        return component;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, TooltipContext pContext, @NotNull List<Component> pTooltipComponents, @NotNull TooltipFlag pIsAdvanced) {
        // The tooltip reads the client's cached sequence, not the stack's holder.
        int num = ClientSequenceData.getCurrentSequence();
        pTooltipComponents.add(Component.literal("Use on a target to seal them in a shell of spiked ice. All ice melts back into whatever it covered."));
        pTooltipComponents.add(Component.literal("Each shape cools down on its own.").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(ModeAliasItem.nextShapeLine(this, 1));
        if (num <= 5) {
            pTooltipComponents.add(Component.literal("At Sequence 5 a fourth shape opens: Icicles hurls a volley of shards at everything hostile nearby.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("80").withStyle(ChatFormatting.DARK_PURPLE)));
        // These figures are fixed text equal to the sequence-6 results of modeCooldown. They do
        // not follow the shorter cooldowns at lower sequences.
        pTooltipComponents.add(Component.literal(num <= 5 ? "Cooldowns: Stun 5s, Wall 8s, Floor 10s, Icicles 6s" : "Cooldowns: Stun 5s, Wall 8s, Floor 10s").withStyle(ChatFormatting.DARK_PURPLE));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack itemStack) {
        return super.getName(itemStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity user, LivingEntity target) {
        // Reports priority 40 when a target is supplied and 0 otherwise.
        return target != null ? 40 : 0;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // A new IceManipulationCycleC2S instance is returned on every call.
        return new IceManipulationCycleC2S();
    }
}
