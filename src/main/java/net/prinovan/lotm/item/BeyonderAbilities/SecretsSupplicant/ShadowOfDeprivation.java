package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.OtherItems.CullOfSpiritualFleshSword;
import net.prinovan.lotm.networking.packet.ShadowOfDeprivationCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

/**
 * Shadow of Deprivation.
 *
 * <p>A Secrets Supplicant turns their own depraving darkness against the enemy. One
 * use casts one of three manifestations (cycled by left-click); each grows with the
 * beyonder's corruption, which the casting also burns away.
 *
 * <ul>
 *   <li><b>Depriving Shadow</b> — a shadow detaches from the caster and flies to
 *       a chosen enemy, leaving it degenerating when it arrives.
 *   <li><b>Shadow Surge</b> — a field of shadow columns rises around the caster
 *       and tears away the armour of enemies they strike.
 *   <li><b>Shroud of Shadows</b> — a shadowy veil covers the caster and turns
 *       away part of incoming damage.
 * </ul>
 */
public class ShadowOfDeprivation extends LeftClickHandlerSkill implements ModedAbility {

    // Left-click cycle of the three manifestations.
    public static final String MODE_TAG = "secretsShadowDeprivationMode";
    /**
     * 500 ticks is the 25 seconds the tooltip shows.
     */
    public static final int COOLDOWN_TICKS = 500;

    // Depriving Shadow — the blob flying to a target, then the degeneration it leaves behind.
    public static final String BLOB_TARGET_TAG = "secretsShadowDeprivationTarget";
    public static final String BLOB_ENTITY_TAG = "secretsShadowDeprivationBlob";
    public static final String BLOB_TIMER_TAG = "secretsShadowDeprivationBlobTimer";
    public static final String BLOB_DURATION_TAG = "secretsShadowDeprivationBlobDuration";
    public static final String BLOB_TURNED_BY_TAG = "secretsShadowDeprivationBlobTurnedBy";

    // Shadow Surge — the live shadow columns and their bookkeeping.
    public static final String SURGE_ENTITY_TAG = "secretsShadowDeprivationSurge";
    public static final String SURGE_TIMER_TAG = "secretsShadowDeprivationSurgeTimer";
    public static final String SURGE_HEIGHT_TAG = "secretsShadowDeprivationSurgeHeight";
    public static final String SURGE_ORIGIN_TAG = "secretsShadowDeprivationSurgeOrigin";

    // Shroud of Shadows — the lingering damage reduction.
    public static final String SHROUD_TAG = "secretsShadowDeprivationShroud";
    /**
     * A multiplier of 0.6 keeps 60% of the damage, the 40% reduction the tooltip states.
     */
    public static final float SHROUD_DAMAGE_MULTIPLIER = 0.6F;

    // Power / scaling — strength grows with the beyonder's corruption (capped at
    // 100%), and the power tier with the sequence. See strength()/power().
    public static final int MIN_DURATION = 100;   // 5 s base
    public static final int MAX_DURATION = 1_200; // 60 s at full scale
    private static final int MIN_SURGE_RADIUS = 13;
    private static final int MAX_SURGE_RADIUS = 96;
    /** Minimum width of a surge column. */
    private static final int SURGE_CELL = 3;
    /** Surge footprint grid cap — keeps entity count bounded at any radius. */
    private static final int SURGE_MAX_GRID = 12;
    /** Max ground drop below the caster's ground at which a column is still placed. */
    private static final int SURGE_MAX_DROP = 12;
    private static final int SURGE_BASE_HEIGHT = 80;
    private static final int SURGE_HEIGHT_PER_PERCENT = 2;
    private static final int SURGE_ARMOR_DURABILITY = 250;
    /** Percent of the target's max corruption added by a surge column's strike. */
    private static final int SURGE_CORRUPTION_PERCENT = 25;
    /** Percent of the beyonder's current corruption spent on each cast. */
    private static final int CORRUPTION_COST_PERCENT = 10;
    /** The power scale ranges 1x (sequence 4, no corruption) to 16x at full corruption (sequence 0). */
    public static final float MIN_POWER = 1.0F;
    public static final float MAX_POWER = 16.0F;
    // Surge columns wait SURGE_DELAY_TICKS, then grow over SURGE_GROW_TICKS.
    public static final int SURGE_GROW_TICKS = 80;
    public static final int SURGE_DELAY_TICKS = 40;
    /** Effect id given to the surge columns. */
    public static final int SURGE_EFFECT_CHOICE = 3;
    /** Ticks the flying shadow has to reach its target. */
    public static final int BLOB_LIFETIME = 200;
    /** Blocks per tick — a flying blob, not a hop. */
    public static final double BLOB_SPEED = 0.9;
    public static final double BLOB_REACH_MARGIN = 1.0;
    /** Scale of the flying shadow. */
    private static final float SHADOW_SCALE = 4.0F;
    /** Trail particles emitted each flight tick. */
    private static final int BLOB_TRAIL_PARTICLES = 15;
    /** Radius of the trail cloud, in blocks. */
    private static final double BLOB_TRAIL_SPREAD = 1.0;
    /** How far pickTarget searches for enemies. */
    private static final float TARGET_SEARCH_RADIUS = 40.0F;
    /** Persistent-data keys of the mental afflictions cleared on each cast. */
    private static final List<String> MENTAL_TAGS = List.of(
            "LOTMAwe",
            "LOTMFrenzy",
            "LOTMBattleHypnotism",
            "LOTMManipulation",
            "LOTMMentalPlague",
            "hypnosisTimer");
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public ShadowOfDeprivation(Properties properties) {
        // The 400 here and the cooldown match literal numbers in the tooltip, so they must be
        // changed together.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 4, 400, COOLDOWN_TICKS);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand interactionHand) {
        if (level.isClientSide()) return InteractionResult.PASS;
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.SHADOW_OF_DEPRIVATION.get())) return InteractionResult.FAIL;

        // Any mode other than 2 or 3 casts the Depriving Shadow, and getMode already maps unset
        // values to 1.
        boolean started = switch (getMode(entity)) {
            case 2 -> shadowSurge(entity);
            case 3 -> shroudOfShadows(entity);
            default -> deprivingShadow(entity);
        };
        // A cast that starts nothing costs nothing: no afflictions are cleared and no corruption,
        // spirituality or cooldown is spent.
        if (!started) return InteractionResult.FAIL;

        clearMentalAfflictions(entity);
        // Corruption is spent only after the manifestation is built, so the cast used the pre-cost
        // scale.
        spendCorruption(entity);
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Removes every mental affliction listed in {@link #MENTAL_TAGS} from the caster.
     */
    public static void clearMentalAfflictions(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        // Removing an absent key does nothing, so a caster without afflictions is unaffected.
        for (String tag : MENTAL_TAGS) data.remove(tag);
    }

    public static float strength(LivingEntity entity) {
        float corruption = BeyonderUtil.getCorruptionPercent(
                entity, BeyonderClassInit.SECRETSSUPPLICANT.get());
        // Corruption above 100% is capped, so strength stays within 0..1.
        return Mth.clamp(corruption / 100.0F, 0.0F, 1.0F);
    }

    public static float power(LivingEntity entity) {
        int sequence = Mth.clamp(BeyonderUtil.getSequence(entity), 0, 4);
        // Sequence is clamped to 0..4, so any weaker sequence counts as 4. Sequence 4 with no
        // corruption gives 1 * (1 + 0) = 1, which is MIN_POWER. Sequence 0 at full corruption
        // gives 4 * (1 + 1 * 3) = 16, which is MAX_POWER. Changing either factor moves these ends
        // away from the constants scale() divides by.
        float max = 1.0F + (4 - sequence) * 0.75F;
        // Corruption scales the power by up to (1 + 0.5 * (4 - sequence)) multiplicatively.
        float boost = 1.0F + (4 - sequence) * 0.5F;
        return max * (1.0F + strength(entity) * boost);
    }

    /**
     * The minimum power scale guaranteed by a sequence. Sequences 3 and 4 have
     * no floor, so corruption decides entirely.
     */
    public static float sequenceFloor(int sequence) {
        // Sequences above 4 are clamped to 4 and get no floor.
        return switch (Mth.clamp(sequence, 0, 4)) {
            case 0 -> 1.0F;
            case 1 -> 0.75F;
            case 2 -> 0.5F;
            default -> 0.0F;
        };
    }

    /**
     * The power scale running between each sequence's floor and full scale:
     * corruption fills the distance above the floor. Sequences without a floor
     * take their scale from their corruption power alone.
     */
    public static float scale(LivingEntity entity) {
        float floor = sequenceFloor(BeyonderUtil.getSequence(entity));
        if (floor > 0.0F) {
            // Sequence 0 is always 1. Sequence 1 runs from 0.75 to 1 and sequence 2 from 0.5 to 1
            // as corruption rises. For example, sequence 2 at 40% corruption gives 0.5 + 0.5 * 0.4
            // = 0.7.
            return Mth.clamp(floor + (1.0F - floor) * strength(entity), 0.0F, 1.0F);
        }
        // Only sequences 3 and 4 reach here. At full corruption, sequence 3 has power 1.75 * 2.5 =
        // 4.375, giving a scale of (4.375 - 1) / 15 = 0.225. Sequence 4 has power 2, giving a
        // scale of about 0.067.
        return Mth.clamp((power(entity) - MIN_POWER) / (MAX_POWER - MIN_POWER), 0.0F, 1.0F);
    }

    /**
     * Each cast spends 10% of the caster's current corruption, at least 1.
     */
    private static void spendCorruption(LivingEntity entity) {
        int corruption = BeyonderUtil.getCorruption(
                entity, BeyonderClassInit.SECRETSSUPPLICANT.get());
        if (corruption <= 0) return;
        // Integer percent: 57 corruption spends 5, and anything under 20 spends the minimum of 1.
        int spent = Math.max(1, corruption * CORRUPTION_COST_PERCENT / 100);
        BeyonderUtil.subtractCorruption(
                entity, BeyonderClassInit.SECRETSSUPPLICANT.get(), spent);
    }

    public static int scaledDuration(LivingEntity entity) {
        // Scale 0 gives 100 ticks, 0.5 gives 100 + 550 = 650, and 1 gives 1200.
        return MIN_DURATION + Math.round((MAX_DURATION - MIN_DURATION) * scale(entity));
    }

    private static int surgeRadius(LivingEntity entity) {
        // Scale 0 gives 13 blocks, 0.5 gives 13 + round(41.5) = 55, and 1 gives 96.
        return MIN_SURGE_RADIUS + Math.round((MAX_SURGE_RADIUS - MIN_SURGE_RADIUS) * scale(entity));
    }

    private static int surgeHeight(LivingEntity entity) {
        // Scale is rounded to a whole percent first. A scale of 0.5 gives 80 + 2 * 50 = 180, and
        // full scale gives 280.
        return SURGE_BASE_HEIGHT + SURGE_HEIGHT_PER_PERCENT * Math.round(scale(entity) * 100);
    }

    /** Columns wide enough to touch their neighbours, but never more than {@link #SURGE_MAX_GRID} per axis. */
    private static int surgeCell(int radius) {
        // Radius 13 gives ceil(26 / 12) = 3. Radius 96 gives ceil(192 / 12) = 16, so the grid is
        // never more than 12 cells across.
        return Math.max(SURGE_CELL, Mth.ceil(radius * 2.0F / SURGE_MAX_GRID));
    }

    // ---------------------------------------------------------------------
    // Depriving Shadow
    // ---------------------------------------------------------------------

    /**
     * Sends a large black copy of the caster, invulnerable and conjured into the
     * shadow world, flying toward the chosen target.
     */
    private boolean deprivingShadow(LivingEntity entity) {
        if (entity.level() instanceof ServerLevel server) {
            // With forShadow, two Shadow Rulers never target each other.
            LivingEntity target = pickTarget(entity, true);
            if (target == null) return false;

            PlayerMobEntity blob = new PlayerMobEntity(
                    EntityInit.PLAYER_MOB_ENTITY.get(), server);
            blob.moveTo(entity.getX(), entity.getEyeY() - 0.6, entity.getZ(),
                    entity.getYRot(), 0.0F);
            blob.setUsername(entity.getScoreboardName());
            blob.setColorMode(PlayerMobEntity.ColorMode.BLACK);
            blob.setDeprivationShadow(true);
            BeyonderUtil.setScale(blob, SHADOW_SCALE);
            blob.setIsFlying(true);
            blob.setNoGravity(true);
            blob.setSilent(true);
            blob.setInvulnerable(true);
            blob.setCreator(entity.getUUID());
            // Keeps the shadow from despawning during its flight.
            blob.setPersistenceRequired();
            ShadowWorld.conjure(entity, blob);
            server.addFreshEntity(blob);
            BeyonderUtil.forceAlly(blob, entity);

            CompoundTag data = entity.getPersistentData();
            // These tags drive blobTick until endFlight clears them.
            data.putUUID(BLOB_TARGET_TAG, target.getUUID());
            data.putUUID(BLOB_ENTITY_TAG, blob.getUUID());
            data.putInt(BLOB_TIMER_TAG, BLOB_LIFETIME);
            data.putInt(BLOB_DURATION_TAG, scaledDuration(entity));
            EventManager.addToRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_BLOB.get());
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.0F, 0.4F);
            return true;
        }
        return false;
    }

    /** The caster's last aggressor, else their last victim, else the strongest
     *  enemy nearby. Allies and the beyonder themself are never chosen. */
    @Nullable
    public static LivingEntity pickTarget(LivingEntity entity) {
        return pickTarget(entity, false);
    }

    @Nullable
    public static LivingEntity pickTarget(LivingEntity entity, boolean forShadow) {
        // Aggressor and victim are checked before any search, so they win even beyond
        // TARGET_SEARCH_RADIUS, as long as they share the caster's level.
        LivingEntity wounding = entity.getLastHurtByMob();
        if (isViableTarget(entity, wounding, forShadow)) return wounding;

        LivingEntity struck = entity.getLastHurtMob();
        if (isViableTarget(entity, struck, forShadow)) return struck;

        // Lowest sequence first; max health only to break a tie of it.
        LivingEntity best = null;
        int bestSequence = Integer.MAX_VALUE;
        float bestSize = -1.0F;
        for (LivingEntity candidate : BeyonderUtil.getNonAlliesNearby(entity, TARGET_SEARCH_RADIUS)) {
            if (!isViableTarget(entity, candidate, forShadow)) continue;
            int sequence = BeyonderUtil.getSequence(candidate);
            float size = candidate.getMaxHealth();
            // The first viable candidate is always taken. After that, a lower sequence number
            // wins, and equal sequences go to the larger max health.
            if (best == null || sequence < bestSequence
                    || (sequence == bestSequence && size > bestSize)) {
                best = candidate;
                bestSequence = sequence;
                bestSize = size;
            }
        }
        return best;
    }

    private static boolean isViableTarget(LivingEntity entity, @Nullable LivingEntity candidate,
                                          boolean forShadow) {
        // With forShadow, a candidate is rejected only when both it and the caster are Shadow
        // Rulers. Without forShadow, Shadow Rulers are ordinary targets.
        return candidate != null && (!forShadow || !SecretsSupplicantClass.isShadowRuler(candidate)
                || !SecretsSupplicantClass.isShadowRuler(entity))
                && candidate != entity && candidate.isAlive() && candidate.level() == entity.level()
                && !(candidate instanceof Player player && player.isSpectator())
                && !BeyonderUtil.areAllies(entity, candidate);
    }

    /** Depraves the target and leaves it degenerating for the given duration. */
    public static void applyDeprivation(LivingEntity entity, LivingEntity target, int duration) {
        // Shadow Rulers are immune.
        if (SecretsSupplicantClass.isShadowRuler(target)) return;
        SecretsSupplicantClass.depraveWithDarkness(entity, target, 0.0F);
        CullOfSpiritualFleshSword.applyDegeneration(entity, target);
        // Written after applyDegeneration, so this duration replaces whatever that key held.
        target.getPersistentData().putInt("cullOfSpiritualFleshDegeneration", duration);
        if (target.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SQUID_INK,
                    target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(),
                    40, 0.5, 0.8, 0.5, 0.05);
            server.playSound(null, target.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                    SoundSource.PLAYERS, 1.0F, 0.6F);
        }
    }

    // ---------------------------------------------------------------------
    // Shadow Surge
    // ---------------------------------------------------------------------

    /**
     * Raises a grid of shadow columns ({@link BlackEntity} cubes) on the ground
     * within the surge radius. They wait dormant, then grow together and start
     * striking. The power scale decides how far the field reaches and how high
     * the columns stand.
     */
    private boolean shadowSurge(LivingEntity entity) {
        if (entity.level() instanceof ServerLevel server) {
            int radius = surgeRadius(entity);
            BlockPos centre = entity.blockPosition();
            // MOTION_BLOCKING gives the first free block above the top solid or liquid block, so
            // ground - 1 is the block a column stands on.
            int centreGround = server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, centre).getY();
            // Never measure ground above the caster's own feet.
            centreGround = Math.min(centreGround, centre.getY());
            float damage = BeyonderUtil.getDamage(entity, ItemInit.SHADOW_OF_DEPRIVATION.get());
            ListTag columns = new ListTag();
            int cell = surgeCell(radius);

            // The bound radius - cell + 1 keeps each cell's far edge inside the radius. Radius 96
            // with cell 16 yields dx = -96, -80, ..., 80, which is twelve cells per axis and
            // matches SURGE_MAX_GRID.
            for (int dx = -radius; dx <= radius - cell + 1; dx += cell) {
                for (int dz = -radius; dz <= radius - cell + 1; dz += cell) {
                    // Each column is placed at its cell's centre. The circle test below measures
                    // from this centre, so a cell is kept only if its centre lies within the
                    // radius.
                    int x = centre.getX() + dx + cell / 2;
                    int z = centre.getZ() + dz + cell / 2;
                    if (Math.hypot(x - centre.getX(), z - centre.getZ()) > radius) continue;

                    BlockPos column = new BlockPos(x, centre.getY(), z);
                    int ground = server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).getY();
                    // Under a roof the heightmap finds the surface above. Clamping to the caster's
                    // Y keeps columns at the caster's level, and the air test below then drops
                    // cells with nothing beneath them.
                    ground = Math.min(ground, centre.getY());
                    // Skip cells that drop too far below the caster's ground or sit over air.
                    if (centreGround - ground > SURGE_MAX_DROP
                            || server.getBlockState(new BlockPos(x, ground - 1, z)).isAir()) continue;
                    columns.add(NbtUtils.createUUID(raiseColumn(server, entity, x, ground, z, cell, damage)));
                }
            }
            // No column found ground, so the cast fails and nothing is spent.
            if (columns.isEmpty()) return false;

            CompoundTag data = entity.getPersistentData();
            data.put(SURGE_ENTITY_TAG, columns);
            // 120 ticks in total, which surgeTick splits into 40 dormant and 80 growth ticks.
            data.putInt(SURGE_TIMER_TAG, SURGE_DELAY_TICKS + SURGE_GROW_TICKS);
            data.putInt(SURGE_HEIGHT_TAG, surgeHeight(entity));
            // Remembered so a turned surge can be carried along when the caster moves.
            data.putLong(SURGE_ORIGIN_TAG, centre.asLong());
            EventManager.addToRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_SURGE.get());
            server.sendParticles(ParticleTypes.SQUID_INK,
                    entity.getX(), centreGround + 1.0, entity.getZ(),
                    radius * 30, radius, 2.0, radius, 0.08);
            server.playSound(null, centre, SoundEvents.SCULK_CATALYST_BLOOM,
                    SoundSource.PLAYERS, 2.0F, 0.4F);
            return true;
        }
        return false;
    }

    private static UUID raiseColumn(ServerLevel server, LivingEntity entity, int x, int groundY, int z,
                                    int cell, float damage) {
        BlackEntity column = new BlackEntity(entity.level(), entity, 0.0, 0.0, 0.0);
        column.setCube();
        column.setShadow(true);
        column.setLength(cell);
        column.setWidth(cell);
        column.setHeight(1.0F);
        column.setMaxLife(SURGE_DELAY_TICKS + SURGE_GROW_TICKS + 10); // wave outlives its growth
        column.setShouldDamge(false); // dormant until the surge starts growing
        column.setBaseAligned(true); // the base stays on the ground as it grows
        column.setEffectChoice(SURGE_EFFECT_CHOICE);
        column.setDamage(damage);
        column.setOwner(entity);
        column.setPos(x + 0.5, groundY, z + 0.5); // feet on the found ground
        column.setDeltaMovement(Vec3.ZERO);
        ShadowWorld.conjure(entity, column);
        server.addFreshEntity(column);
        return column.getUUID();
    }

    /** Columns wait dormant for {@link #SURGE_DELAY_TICKS}, then grow over
     *  {@link #SURGE_GROW_TICKS} and strike together. */
    public static void surgeTick(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // A missing timer reads as 0, so a surge with no timer ends on its next tick.
        int remaining = data.getInt(SURGE_TIMER_TAG);
        if (remaining <= 0 || !(entity.level() instanceof ServerLevel server)) {
            endSurge(entity);
            return;
        }
        // The UUIDs were stored as int-array tags by NbtUtils.createUUID. Asking for any other
        // element type returns an empty list, which ends the surge.
        ListTag columns = data.getList(SURGE_ENTITY_TAG, Tag.TAG_INT_ARRAY);
        if (columns.isEmpty()) {
            endSurge(entity);
            return;
        }
        data.putInt(SURGE_TIMER_TAG, remaining - 1);

        // Reads the timer before the decrement above. It starts at 40 + 80 = 120, so grown is -39
        // at 120, 0 at 81 (the last dormant tick), 1 at 80 (the first growth tick) and 80 at 1.
        // The tick after that reads 0 and ends the surge.
        int grown = SURGE_GROW_TICKS - remaining + 1; // <= 0 while dormant, climbing to SURGE_GROW_TICKS
        if (grown <= 0) {
            // Waiting: pinned at minimal height and motionless, seeping ink.
            boolean anyHolding = false;
            for (Tag tag : columns) {
                if (!(server.getEntity(NbtUtils.loadUUID(tag)) instanceof BlackEntity column)
                        || !column.isAlive()) continue;
                column.setHeight(1.0F);
                column.setDeltaMovement(Vec3.ZERO);
                if (entity.tickCount % 5 == 0) {
                    server.sendParticles(ParticleTypes.SQUID_INK,
                            column.getX(), column.getY() + 0.5, column.getZ(),
                            2, column.getWidth() / 2.0F, 0.2, column.getWidth() / 2.0F, 0.02);
                }
                anyHolding = true;
            }
            if (!anyHolding) {
                endSurge(entity);
            }
            return;
        }

        // True on exactly one tick, the first growth tick, so the sound plays once and damage is
        // switched on once.
        boolean surging = grown == 1;
        if (surging) {
            server.playSound(null, entity.blockPosition(), SoundEvents.WARDEN_EMERGE,
                    SoundSource.PLAYERS, 2.0F, 0.5F);
        }

        float progress = grown / (float) SURGE_GROW_TICKS;
        // Never grow toward less than the base height.
        float targetHeight = Math.max(SURGE_BASE_HEIGHT, data.getInt(SURGE_HEIGHT_TAG));
        // Grows linearly. With a stored height of 180, growth tick 40 of 80 sets 90 blocks.
        float height = Math.max(1.0F, targetHeight * progress);

        boolean anyAlive = false;
        for (Tag tag : columns) {
            UUID columnId = NbtUtils.loadUUID(tag);
            // Dead or unloaded columns are skipped, and the surge ends once none are left.
            if (!(server.getEntity(columnId) instanceof BlackEntity column) || !column.isAlive()) continue;
            column.setHeight(height);
            column.setDeltaMovement(Vec3.ZERO); // no drift from stray motion accumulation
            if (surging) {
                column.setShouldDamge(true); // columns deal damage once they start growing
            }
            anyAlive = true;
        }

        if (!anyAlive) {
            endSurge(entity);
        }
    }

    private static void endSurge(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.remove(SURGE_ENTITY_TAG);
        data.remove(SURGE_TIMER_TAG);
        data.remove(SURGE_HEIGHT_TAG);
        data.remove(SURGE_ORIGIN_TAG);
        EventManager.removeFromRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_SURGE.get());
    }

    /**
     * Hands the caster's surge columns to the ruler and shifts them by how far
     * the caster has moved since the surge origin, so the whole field slides
     * along with the caster.
     */
    public static void turnSurge(LivingEntity entity, LivingEntity ruler) {
        CompoundTag data = entity.getPersistentData();
        if (!(entity.level() instanceof ServerLevel server)
                || !data.contains(SURGE_ORIGIN_TAG)) return;
        net.minecraft.core.BlockPos origin = net.minecraft.core.BlockPos.of(data.getLong(SURGE_ORIGIN_TAG));
        net.minecraft.core.BlockPos now = entity.blockPosition();
        // Offsets are in whole blocks, from the stored origin to the caster's current block, and
        // are applied to every live column. The origin is then reset, so the next call adds only
        // the new movement.
        int dx = now.getX() - origin.getX();
        int dy = now.getY() - origin.getY();
        int dz = now.getZ() - origin.getZ();
        for (Tag tag : data.getList(SURGE_ENTITY_TAG, Tag.TAG_INT_ARRAY)) {
            if (!(server.getEntity(NbtUtils.loadUUID(tag)) instanceof BlackEntity column) || !column.isAlive()) continue;
            column.setOwner(ruler);
            column.setPos(column.getX() + dx, column.getY() + dy, column.getZ() + dz);
        }
        data.putLong(SURGE_ORIGIN_TAG, now.asLong()); // moves are relative to the latest spot
        server.playSound(null, now, SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 2.0F, 0.7F);
    }

    /**
     * A surge column's strike: the victim is depraved, its armour shreds, and a
     * quarter of its max corruption is driven in.
     */
    public static void surgeEffect(LivingEntity owner, LivingEntity victim) {
        // Shadow Rulers are immune.
        if (SecretsSupplicantClass.isShadowRuler(victim)) return;
        SecretsSupplicantClass.depraveWithDarkness(owner, victim, 0.0F);
        ruinArmor(victim);
        // Integer percent with a floor of 1: a max corruption of 200 adds 50, and a max corruption
        // of 3 adds 1.
        BeyonderUtil.addCorruption(victim, BeyonderClassInit.SECRETSSUPPLICANT.get(), Math.max(1,
                BeyonderUtil.getMaxCorruption(victim) * SURGE_CORRUPTION_PERCENT / 100));
    }

    private static void ruinArmor(LivingEntity victim) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = victim.getItemBySlot(slot);
            if (!armor.isEmpty() && armor.isDamageableItem()) {
                // At least SURGE_ARMOR_DURABILITY, or half the piece's max durability if larger.
                int damage = Math.max(SURGE_ARMOR_DURABILITY, armor.getMaxDamage() / 2);
                armor.hurtAndBreak(damage, victim, slot);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Shroud of Shadows
    // ---------------------------------------------------------------------

    /** The shadow settles onto the caster as a lingering damage reduction. */
    private boolean shroudOfShadows(LivingEntity entity) {
        int duration = scaledDuration(entity);
        // Recasting resets the remaining time rather than adding to it.
        entity.getPersistentData().putInt(SHROUD_TAG, duration);
        // The guard keeps the shroud registered only once when it is recast while active.
        if (!EventManager.isInRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_SHROUD.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_SHROUD.get());
        }
        if (entity.level() instanceof ServerLevel server) {
            shroudParticles(server, entity, BLOB_TRAIL_PARTICLES);
            server.playSound(null, entity.blockPosition(), SoundEvents.SCULK_BLOCK_CHARGE,
                    SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        return true;
    }

    /**
     * Ink around the veiled caster, sent to every player within 64 blocks:
     * the caster sees the given count, everyone else four times as many.
     */
    private static void shroudParticles(ServerLevel server, LivingEntity entity, int count) {
        double x = entity.getX();
        double y = entity.getY() + entity.getBbHeight() / 2.0F;
        double z = entity.getZ();
        for (ServerPlayer player : server.players()) {
            // Compared as a squared distance, which is 64 blocks.
            if (player.distanceToSqr(x, y, z) > 64.0 * 64.0) continue;
            server.sendParticles(player, ParticleTypes.SQUID_INK, true, x, y, z,
                    player == entity ? count : count * 4, 0.6, 1.0, 0.6, 0.02);
        }
    }

    public static void shroudTick(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        int remaining = data.getInt(SHROUD_TAG);
        // An unset tag and an exhausted one both end the shroud here.
        if (remaining < 1) {
            data.remove(SHROUD_TAG);
            EventManager.removeFromRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_SHROUD.get());
            return;
        }
        data.putInt(SHROUD_TAG, remaining - 1);
        if (entity.level() instanceof ServerLevel server && entity.tickCount % 5 == 0) {
            // Every 5 ticks, 2 particles for the caster and 8 for other players in range.
            shroudParticles(server, entity, 2);
        }
    }

    // ---------------------------------------------------------------------
    // Depriving Shadow flight
    // ---------------------------------------------------------------------

    public static void blobTick(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // A missing timer reads as 0 and ends the flight, discarding any shadow still recorded.
        int remaining = data.getInt(BLOB_TIMER_TAG);
        if (remaining <= 0 || !data.hasUUID(BLOB_ENTITY_TAG) || !data.hasUUID(BLOB_TARGET_TAG)) {
            endFlight(entity, true);
            return;
        }
        // Counted down before the server check, so the 200-tick limit runs on whichever side this
        // is ticked.
        data.putInt(BLOB_TIMER_TAG, remaining - 1);

        if (!(entity.level() instanceof ServerLevel server)) return;

        Entity blobEntity = server.getEntity(data.getUUID(BLOB_ENTITY_TAG));
        LivingEntity target = BeyonderUtil.getLivingEntityFromUUID(server, data.getUUID(BLOB_TARGET_TAG));
        if (!(blobEntity instanceof PlayerMobEntity blob) || !blob.isAlive()) {
            endFlight(entity, false); // the shadow is gone; nothing left to discard
            return;
        }
        if (target == null || !target.isAlive()) {
            // The target is gone: discard the shadow.
            endFlight(entity, true);
            return;
        }

        Vec3 from = blob.position().add(0.0, blob.getBbHeight() / 2.0F, 0.0);
        Vec3 to = target.position().add(0.0, target.getBbHeight() / 2.0F, 0.0);
        double distance = from.distanceTo(to);
        // Arrived once within the target's half-width plus the margin.
        double reach = target.getBbWidth() / 2.0F + BLOB_REACH_MARGIN;
        if (distance <= reach) {
            // A target that can turn the shadow sends it back at the caster, once.
            if (!data.hasUUID(BLOB_TURNED_BY_TAG)
                    && SecretsSupplicantClass.canTurnShadow(entity, target)) {
                // Recorded here so that a second arrival at a target able to turn it cannot turn
                // it again.
                data.putUUID(BLOB_TURNED_BY_TAG, target.getUUID());
                // The caster is now the shadow's target.
                data.putUUID(BLOB_TARGET_TAG, entity.getUUID());
                // The return flight gets a fresh 200 ticks.
                data.putInt(BLOB_TIMER_TAG, BLOB_LIFETIME);
                server.playSound(null, target.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE,
                        SoundSource.PLAYERS, 1.0F, 0.6F);
                return;
            }
            // A turned shadow deprives on behalf of whoever turned it, if they can still be found.
            LivingEntity source = entity;
            if (data.hasUUID(BLOB_TURNED_BY_TAG)) {
                LivingEntity turnedBy = BeyonderUtil.getLivingEntityFromUUID(server, data.getUUID(BLOB_TURNED_BY_TAG));
                if (turnedBy != null) source = turnedBy;
            }
            // A missing or smaller stored duration still gives at least 100 ticks.
            applyDeprivation(source, target, Math.max(MIN_DURATION, data.getInt(BLOB_DURATION_TAG)));
            endFlight(entity, true);
            return;
        }

        // Glide straight toward the target, facing the direction of travel.
        Vec3 offset = to.subtract(from).normalize().scale(Math.min(BLOB_SPEED, distance));
        blob.setPos(blob.getX() + offset.x, blob.getY() + offset.y, blob.getZ() + offset.z);
        blob.setDeltaMovement(Vec3.ZERO);
        // Yaw 0 faces +Z. Moving along +Z gives atan2(1, 0) = 90 degrees, and 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(offset.z, offset.x) * (180.0 / Math.PI)) - 90.0F;
        blob.setYRot(yaw);
        blob.yBodyRot = yaw;
        blob.yHeadRot = yaw;

        server.sendParticles(ParticleTypes.SQUID_INK, blob.getX(), blob.getY() + blob.getBbHeight() / 2.0F,
                blob.getZ(), BLOB_TRAIL_PARTICLES, BLOB_TRAIL_SPREAD, BLOB_TRAIL_SPREAD, BLOB_TRAIL_SPREAD, 0.01);
    }

    private static void endFlight(LivingEntity entity, boolean discardEntity) {
        CompoundTag data = entity.getPersistentData();
        if (discardEntity && data.hasUUID(BLOB_ENTITY_TAG) && entity.level() instanceof ServerLevel server) {
            Entity blob = server.getEntity(data.getUUID(BLOB_ENTITY_TAG));
            if (blob != null) blob.discard();
        }
        data.remove(BLOB_ENTITY_TAG);
        data.remove(BLOB_TARGET_TAG);
        data.remove(BLOB_TIMER_TAG);
        data.remove(BLOB_DURATION_TAG);
        data.remove(BLOB_TURNED_BY_TAG);
        EventManager.removeFromRegularLoop(entity, EFunctions.SHADOW_OF_DEPRIVATION_BLOB.get());
    }

    // ---------------------------------------------------------------------
    // Mode cycling (ModedAbility)
    // ---------------------------------------------------------------------

    public static int getMode(LivingEntity entity) {
        int mode = entity.getPersistentData().getInt(MODE_TAG);
        // An unset tag reads as 0 and maps to mode 1, as does any stored value outside 1..3.
        return (mode >= 1 && mode <= 3) ? mode : 1;
    }

    /** What right-click will cast, with the current power — shown above the hotbar. */
    public static Component statusMessage(LivingEntity entity) {
        // The percent shown is the power scale, not raw corruption.
        return modeDisplay(getMode(entity)).copy()
                .append(Component.literal(" (" + Math.round(scale(entity) * 100) + "%)")
                        .withStyle(ChatFormatting.DARK_RED));
    }

    public static Component modeDisplay(int mode) {
        return switch (mode) {
            case 2 -> Component.literal("Shadow Surge").withStyle(ChatFormatting.DARK_GRAY);
            case 3 -> Component.literal("Shroud of Shadows").withStyle(ChatFormatting.DARK_PURPLE);
            default -> Component.literal("Depriving Shadow").withStyle(ChatFormatting.DARK_RED);
        };
    }

    @Override
    public String modeTagKey() {
        return MODE_TAG;
    }

    @Override
    public int modeCount() {
        return 3;
    }

    @Override
    public Component modeName(int mode) {
        return modeDisplay(mode);
    }

    @Override
    public boolean modeUnlocked(LivingEntity entity, int mode) {
        // Every mode is always available.
        return mode >= 1 && mode <= 3;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new ShadowOfDeprivationCycleC2S();
    }

    @Override
    public void inventoryTick(ItemStack pStack, Level pLevel, Entity pEntity, int pSlotId, boolean pIsSelected) {
        // Runs once a second (every 20 ticks) and only while the item is in the main hand.
        if (pEntity instanceof Player player && !pLevel.isClientSide() && player.tickCount % 20 == 0
                && player.getMainHandItem().getItem() == ItemInit.SHADOW_OF_DEPRIVATION.get()) {
            player.displayClientMessage(statusMessage(player), true);
        }
        super.inventoryTick(pStack, pLevel, pEntity, pSlotId, pIsSelected);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext tooltipContext, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, turn your depraved thoughts into a shadow. " +
                "Left click to cycle between a shadow that leaves whoever it reaches degenerating, " +
                "columns of shadow that tear the armour off everything around you, and a " +
                "shroud that takes 40% off physical damage. " +
                "Each grows stronger with your corruption, clears your mental afflictions, and burns 10% of it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("25").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.seconds"))
                        .withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(itemStack, tooltipContext, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity user, @Nullable LivingEntity target) {
        if (target != null) {
            return 65;
        }
        else {
            return 0;
        }
    }
}
