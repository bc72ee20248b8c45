/*
 * A one-pixel-thick ice sheet that slows living entities standing in it on the server and turns to
 * air when a check against the block below fails. Owners live in a static map keyed by dimension
 * and then position; setOwner fills it, and removal by a different block clears the entry.
 * isAffected spares the owner, and, when the owner is loaded, their allies and entities
 * ShadowWorld separates from them.
 */
package net.prinovan.lotm.blocks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class IceSheetBlock extends Block {
    /**
     * Full 16x16 footprint, one pixel tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    /**
     * Ice break particles used for the footprint effect.
     */
    private static final ParticleOptions PARTICLE = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState());

    public IceSheetBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public @NotNull VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, @NotNull CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only an update from the block below triggers the survival check.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void entityInside(BlockState pState, Level pLevel, BlockPos pPos, Entity pEntity) {
        if (!(pLevel instanceof ServerLevel)) {
            return;
        }
        if (pEntity instanceof LivingEntity living) {
            // Only entities whose feet are at the level of the sheet are affected.
            if (pEntity.position().y > pPos.getY() + 0.25) return;
            if (!isAffected(pLevel, pPos, living)) return;
            // Particles appear only on every 8th tick and only for the sheet at the entity's own
            // block position, even when the entity overlaps several sheets.
            if (pEntity.tickCount % 8 == 0 && pPos.equals(pEntity.blockPosition())) {
                BeyonderUtil.sendParticles(living, PARTICLE, living.getX(), living.getY(), living.getZ(), 0.25, 0.1, 0.25);
            }
            // Refresh only when close to expiring — entityInside fires every tick an entity is inside.
            MobEffectInstance current = living.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // Applies Slowness with amplifier 2 for 40 ticks. A current slowdown with 10 or more
            // ticks left, whatever its strength, is left alone.
            if (current == null || current.getDuration() < 10) {
                BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, false);
            }
        }
    }

    private static final Map<ResourceKey<Level>, Map<BlockPos, UUID>> OWNERS = new HashMap<>();

    public static void setOwner(Level level, BlockPos pos, UUID owner) {
        // immutable() keeps the key from changing if the caller passes a mutable position.
        OWNERS.computeIfAbsent(level.dimension(), dim -> new HashMap<>()).put(pos.immutable(), owner);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change of state within this same block keeps the owner entry.
        if (!state.is(newState.getBlock())) {
            Map<BlockPos, UUID> owners = OWNERS.get(level.dimension());
            if (owners != null) {
                owners.remove(pos);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static boolean isAffected(Level level, BlockPos pos, LivingEntity entity) {
        // Spectators and freeze-immune entity types are never slowed.
        if (entity.isSpectator() || entity.getType().is(EntityTypeTags.FREEZE_IMMUNE_ENTITY_TYPES)) {
            return false;
        }
        Map<BlockPos, UUID> owners = OWNERS.get(level.dimension());
        UUID ownerId = owners == null ? null : owners.get(pos);
        if (ownerId != null && level instanceof ServerLevel serverLevel) {
            if (ownerId.equals(entity.getUUID())) {
                return false;
            }
            // The ally and shadow-separation checks need the owner entity loaded in this level.
            if (serverLevel.getEntity(ownerId) instanceof LivingEntity owner) {
                return !BeyonderUtil.areAllies(owner, entity) && !ShadowWorld.separated(owner, entity);
            }
        }
        // No loaded owner: entities carrying the ice magic caster marker are spared.
        return entity.getPersistentData().getInt("iceMagicCasterTimer") <= 0;
    }
}
