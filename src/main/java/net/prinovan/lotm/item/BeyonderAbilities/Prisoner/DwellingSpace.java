package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.entity.DwellingReturnEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * <p><b>Dwelling Space</b> (Prisoner, Sequence 2).</p>
 *
 * <p>Use on a bed inside a sealed space to claim it as your dwelling, one per
 * dimension. While the bed stands and the space stays sealed, a killing blow
 * (other than a generic kill) is cancelled: you are healed, cleansed and
 * brought back to stand beside your bed. Using the ability on the same bed
 * again gives the claim up.</p>
 */
public class DwellingSpace extends SimpleAbilityItem {

    private static final String DWELLINGS_TAG = "dwellingSpaceAnchors";

    public DwellingSpace(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 2, 300, 200);
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }

        BlockPos bed = bedFoot(level, context.getClickedPos());
        if (bed == null) {
            player.displayClientMessage(Component.literal("A dwelling needs somewhere to lie down. Use this on a bed.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Right-clicking your dwelling again gives it up.
        if (bed.equals(getDwelling(player, level.dimension()))) {
            clearDwelling(player, level.dimension());
            player.displayClientMessage(Component.literal("You give up your claim on this place.")
                    .withStyle(ChatFormatting.GRAY), true);
            addCooldown(player);
            return InteractionResult.SUCCESS;
        }

        // A new bed in the same dimension replaces the old claim through setDwelling, because the
        // key is per dimension. There is no confirmation.
        int survey = surveyDwelling(level, bed);
        if (survey != OK) {
            String problem = switch (survey) {
                case NOT_SEALED -> "This place is open to the world. A dwelling has to be sealed.";
                case SOMEWHERE_TO_STAND -> "There is no room to live here. Leave yourself somewhere to stand.";
                default -> "This is far too vast to be anyone's dwelling.";
            };
            player.displayClientMessage(Component.literal(problem)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        setDwelling(player, level.dimension(), bed);
        // Spirituality is spent only after the survey passes, so a failed claim costs nothing.
        useSpirituality(player);
        addCooldown(player);
        player.displayClientMessage(Component.literal("You have made your dwelling here." +
                " While your bed stands, death has no claim on you.").withStyle(ChatFormatting.DARK_PURPLE), true);
        level.sendParticles(ParticleTypes.SOUL, bed.getX() + 0.5, bed.getY() + 0.6,
                bed.getZ() + 0.5, 30, 0.6, 0.4, 0.6, 0.02);
        level.playSound(null, bed, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 1.0f, 0.6f);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        // Used in the air: report where the dwelling of this dimension is.
        if (level instanceof ServerLevel serverLevel && entity instanceof Player player) {
            BlockPos bed = getDwelling(entity, serverLevel.dimension());
            if (bed == null) {
                player.displayClientMessage(Component.literal("You have made no dwelling in this world." +
                        " Use this on a bed inside a sealed space.").withStyle(ChatFormatting.GRAY), true);
                return InteractionResult.PASS;
            }
            // The distance is rounded down to whole blocks. A bed 3 blocks east and 4 blocks north
            // reads as 5.
            int distance = (int) Math.sqrt(bed.distSqr(entity.blockPosition()));
            boolean stands = dwellingStands(serverLevel, bed);
            player.displayClientMessage(Component.literal("Your dwelling lies " + distance
                    + (stands ? " blocks away, and it still stands." : " blocks away, but it no longer stands."))
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        return InteractionResult.PASS;
    }

    /**
     * Cancel the vanilla sleeping behavior when a player right-clicks a
     * bed with the ability while it is off cooldown. Does not check the
     * dwelling itself; {@link #useAbilityOnBlock} reports those problems where
     * the player can read them.
     */
    public static void claimInsteadOfSleeping(PlayerInteractEvent.RightClickBlock event) {
        // Only this item is affected. Other items used on a bed keep the normal bed behaviour.
        if (event.getItemStack().getItem() != ItemInit.DWELLING_SPACE.get()) {
            return;
        }
        if (isOnCooldown(event.getEntity(), event.getItemStack().getItem())) {
            return;
        }
        // Denying the block use stops sleeping and lets the item's own use go ahead. While the
        // ability is on cooldown the bed behaves normally.
        event.setUseBlock(TriState.FALSE);
    }

    // --- dwellings ----------------------------------------------------------

    public static BlockPos getDwelling(LivingEntity entity, ResourceKey<Level> dimension) {
        // A missing compound reads as empty, so getDwelling returns null for an entity that never
        // claimed a bed.
        CompoundTag dwellings = entity.getPersistentData().getCompound(DWELLINGS_TAG);
        // The key is the dimension id, such as "minecraft:overworld", which gives at most one bed
        // per dimension.
        String key = dimension.location().toString();
        return dwellings.contains(key) ? BlockPos.of(dwellings.getLong(key)) : null;
    }

    public static void setDwelling(LivingEntity entity, ResourceKey<Level> dimension, BlockPos bedFoot) {
        // The compound is written back after editing so the change lands even when getCompound
        // returned a new empty tag.
        CompoundTag dwellings = entity.getPersistentData().getCompound(DWELLINGS_TAG);
        dwellings.putLong(dimension.location().toString(), bedFoot.asLong());
        entity.getPersistentData().put(DWELLINGS_TAG, dwellings);
    }

    public static void clearDwelling(LivingEntity entity, ResourceKey<Level> dimension) {
        CompoundTag dwellings = entity.getPersistentData().getCompound(DWELLINGS_TAG);
        dwellings.remove(dimension.location().toString());
        entity.getPersistentData().put(DWELLINGS_TAG, dwellings);
    }

    public static void copyOnDeath(Player original, Player clone) {
        // Claims are carried to the clone only when the tag exists. A player with no claims keeps
        // none after respawning.
        if (original.getPersistentData().contains(DWELLINGS_TAG)) {
            clone.getPersistentData().put(DWELLINGS_TAG,
                    original.getPersistentData().getCompound(DWELLINGS_TAG).copy());
        }
    }

    /** The foot block of whatever bed is right-clicked, or null for no bed. */
    public static BlockPos bedFoot(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return null;
        }
        // A head click is moved one block against the facing to the foot. The foot is the single
        // position stored and compared, so clicking either half of the same bed matches.
        return state.getValue(BedBlock.PART) == BedPart.HEAD
                ? pos.relative(state.getValue(BedBlock.FACING).getOpposite())
                : pos;
    }

    /** Whether a dwelling is still standing: its bed is there and its space still closed. */
    public static boolean dwellingStands(ServerLevel level, BlockPos bedFoot) {
        BlockState foot = level.getBlockState(bedFoot);
        // The stored position must still be a bed foot whose facing points at a matching head.
        // Otherwise a bed rebuilt in another orientation over the same block could keep the claim
        // alive.
        if (!(foot.getBlock() instanceof BedBlock) || foot.getValue(BedBlock.PART) != BedPart.FOOT) {
            return false;
        }
        BlockState head = level.getBlockState(bedFoot.relative(foot.getValue(BedBlock.FACING)));
        if (!(head.getBlock() instanceof BedBlock) || head.getValue(BedBlock.PART) != BedPart.HEAD) {
            return false;
        }
        return surveyDwelling(level, bedFoot) == OK;
    }

    // Verdicts of surveyDwelling.
    private static final int OK = 0;
    private static final int NOT_SEALED = 1;
    private static final int SOMEWHERE_TO_STAND = 2;
    private static final int TOO_VAST = 3;

    /**
     * The flood fill behind {@link #dwellingStands}.
     *
     * <p>The interior is everything reachable from the bed through open
     * space. Reaching past the build limits or more than 32 blocks from the
     * bed on any axis means the space is not sealed; more than 4,096 open
     * cells means it is too vast. A sealed interior of fewer than 27 cells
     * leaves no room to stand. The survey reports the verdict; the caller
     * picks the words.</p>
     */
    public static int surveyDwelling(ServerLevel level, BlockPos bedFoot) {
        BlockState foot = level.getBlockState(bedFoot);
        if (!(foot.getBlock() instanceof BedBlock)) {
            // Any non-bed block here gives NOT_SEALED, so a missing bed and an open room get the
            // same verdict.
            return NOT_SEALED; // The bed is gone. Nothing holds the space.
        }

        Set<Long> interior = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        // The fill starts from the open neighbours of both bed halves, since the bed blocks
        // themselves have collision and are never part of the interior. Either half touching open
        // space is enough to start.
        for (BlockPos seed : List.of(bedFoot, bedFoot.relative(foot.getValue(BedBlock.FACING)))) {
            for (Direction direction : Direction.values()) {
                BlockPos start = seed.relative(direction);
                // The set add doubles as the visited check, so a cell next to both halves is
                // queued only once. The seed cells themselves are not tested against the bounds;
                // only cells reached from them are.
                if (isOpen(level, start) && interior.add(start.asLong())) {
                    frontier.add(start);
                }
            }
        }

        while (!frontier.isEmpty()) {
            BlockPos cell = frontier.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = cell.relative(direction);
                if (!isOpen(level, next)) {
                    continue;
                }
                // Only open cells are tested against the bounds, so a wall standing beyond the
                // 32-block box is harmless; an open cell beyond it means the fill escaped. With
                // the bed foot at y=64, an open cell at y=97 (33 above) ends the survey as
                // NOT_SEALED.
                boolean outside = next.getY() < level.getMinBuildHeight() || next.getY() >= level.getMaxBuildHeight()
                        || Math.abs(next.getX() - bedFoot.getX()) > 32 || Math.abs(next.getY() - bedFoot.getY()) > 32
                        || Math.abs(next.getZ() - bedFoot.getZ()) > 32;
                if (outside) {
                    return NOT_SEALED; // A breach, or open sky.
                }
                if (interior.add(next.asLong())) {
                    // The limit is checked as each new cell is added, so the fill stops on the
                    // 4,097th cell instead of walking the rest of a large cave or the open world.
                    if (interior.size() > 4096) {
                        return TOO_VAST;
                    }
                    frontier.add(next);
                }
            }
        }

        // The room needs at least a 3x3x3 worth of open cells to live in.
        return interior.size() >= 27 ? OK : SOMEWHERE_TO_STAND;
    }

    /** An empty collision shape means nothing in the block stops the traveler. */
    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        // Open means no collision shape, so grass, torches, open doors and water all count as
        // open, while any solid block, including glass, seals the space.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    // --- death --------------------------------------------------------------

    /**
     * Save the dwelling holder from a killing blow if their dwelling stands.
     */
    public static void dwellingSpaceDeath(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        // An event already cancelled by another handler is left alone, so a death that is already
        // prevented does not spend the dwelling or move the entity.
        if (event.isCanceled() || !(living.level() instanceof ServerLevel level)) {
            return;
        }
        // Generic kills are never prevented.
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        // Generic kills always go through, so a forced kill cannot be undone by the dwelling.
        if (source.is(DamageTypes.GENERIC_KILL)) {
            return;
        }

        // The ability check runs before the claim is read. A holder who can no longer use the
        // ability dies normally, and the stored claim stays untouched.
        if (!BeyonderUtil.canUseAbility(living, ItemInit.DWELLING_SPACE.get())) {
            return;
        }
        BlockPos bed = getDwelling(living, level.dimension());
        if (bed == null) {
            return;
        }
        // A fallen dwelling is cleared at the moment of death, and the death goes ahead in the
        // same call.
        if (!dwellingStands(level, bed)) {
            // Opened, smashed, or broken along with the bed. The claim closes.
            clearDwelling(living, level.dimension());
            if (living instanceof Player player) {
                player.sendSystemMessage(Component.literal(
                        "Your dwelling has fallen, and with it your claim on life.")
                        .withStyle(ChatFormatting.DARK_RED));
            }
            return;
        }

        // The death is cancelled before healing and teleporting. Everything after this line
        // rebuilds a living state, because the event no longer ends the entity.
        event.setCanceled(true);
        // The eye position is taken before the teleport; afterwards it would point at the
        // destination.
        Vec3 deathSpot = living.getEyePosition();
        // The return is a rebirth: everything leaves you.
        living.setHealth(living.getMaxHealth());
        living.clearFire();
        living.removeAllEffects();
        BeyonderUtil.cleanse(living);
        living.fallDistance = 0.0f;
        living.hurtTime = 0;
        // The invulnerability ticks keep damage still in flight, such as a second hit or burning
        // from the death spot, from killing the entity again right on arrival.
        living.invulnerableTime = 40;

        // Home: beside your bed, on the ground you will actually stand on.
        Vec3 home = standingSpot(level, bed, living);
        // The destination comes from the bed's stand-up spot, so the arrival is on open ground
        // beside the bed and not inside it.
        EnvisionLocation.envisionLocationTeleport(living, level, home.x, home.y, home.z);
        if (living instanceof ServerPlayer player) {
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(5.0f);
            player.sendSystemMessage(Component.literal(
                    "Your dwelling calls you home. Death finds nothing here to take.")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }

        // Draw a return line each way between where you fell and where you arrived.
        Vec3 arrival = home.add(0.0, living.getEyeHeight(), 0.0);
        // Two lines are spawned, one from each end toward the other.
        drawReturnLine(level, deathSpot, arrival);
        drawReturnLine(level, arrival, deathSpot);

        level.playSound(null, bed, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 1.5f, 0.5f);
    }

    /** Where to stand up from the bed, or the spot above its foot as a fallback. */
    private static Vec3 standingSpot(ServerLevel level, BlockPos bedFoot, LivingEntity living) {
        BlockState foot = level.getBlockState(bedFoot);
        Direction facing = foot.getBlock() instanceof BedBlock
                ? foot.getValue(BedBlock.FACING) : Direction.NORTH;
        return BedBlock.findStandUpPosition(living.getType(), level, bedFoot, facing, living.getYRot())
                .orElse(Vec3.atBottomCenterOf(bedFoot.above()));
    }

    private static void drawReturnLine(ServerLevel level, Vec3 from, Vec3 towards) {
        DwellingReturnEntity line = new DwellingReturnEntity((EntityType) EntityInit.DWELLING_RETURN_ENTITY.get(), level);
        line.moveTo(from.x, from.y, from.z, 0.0f, 0.0f);
        line.setFarEnd(towards);
        level.addFreshEntity(line);
    }

    /**
     * If the dwelling's bed is loaded and no longer a bed, the claim closes.
     */
    public static void dwellingUpkeep(LivingEntity living) {
        if (!(living.level() instanceof ServerLevel level)) return;
        BlockPos bed = getDwelling(living, level.dimension());
        // An unloaded bed is skipped, not cleared, so leaving the area never costs the claim. Only
        // a loaded position that is no longer a bed clears it.
        if (bed == null || !level.isLoaded(bed)) {
            return;
        }
        // This check tests only for a bed block. Sealing and the head half are checked only at
        // death, by dwellingStands.
        if (level.getBlockState(bed).getBlock() instanceof BedBlock) {
            return;
        }
        clearDwelling(living, level.dimension());
        if (living instanceof Player player) {
            player.displayClientMessage(Component.literal("Your dwelling has been broken. You are mortal again.")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    // --- description --------------------------------------------------------

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use on a bed inside an enclosed 3x3x3 space to claim it as your dwelling. " +
                "While the bed stands and the space stays sealed, a killing blow sends you home instead of killing you. " +
                "Use on the same bed again to give up the claim, and note you can only have one dwelling per dimension."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("10").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
