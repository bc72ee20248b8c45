// Stand-in for the host's net.minecraft.world.level.Level: a dimension's real state: chunks of block states (air where unset), block entities and their tickers, entities, game and day time, weather, border and random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random;

    protected final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, TickingBlockEntity> blockEntityTickers = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected long gameTime;
    protected long dayTime;
    // The stand-in runs no weather cycle, so a level stays clear: no rain, no thunder.
    protected float rainLevel;
    protected float thunderLevel;
    private DamageSources damageSources;
    private final GameRules ownGameRules = new GameRules();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide, RandomSource random) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        this.random = random;
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getLogicalHeight() {
        return dimensionType.logicalHeight();
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    /**
     * This is empty in the stub. The game's Level.close closes its chunk source.
     */
    @Override
    public void close() {
    }

    // ---- chunks ----

    /** The chunk at chunk coordinates, made (and generated, on a server level) when first asked for. */
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            chunk.setLoaded(true);
            onChunkCreated(chunk);
        }
        return chunk;
    }

    /** Fills a just-made chunk; a plain level leaves it empty (all air). */
    protected void onChunkCreated(LevelChunk chunk) {
        chunk.setPersistedStatus(ChunkStatus.FULL);
    }

    /** The chunk if it has been made already, else null. */
    public LevelChunk getChunkIfMade(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public java.util.Collection<LevelChunk> getMadeChunks() {
        return java.util.Collections.unmodifiableCollection(chunks.values());
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return load ? getChunk(x, z) : getChunkIfMade(x, z);
    }

    /** Every chunk inside the border can be made on demand, so every such chunk counts as loaded. */
    @Override
    public boolean hasChunk(int x, int z) {
        // In the game, hasChunk asks the chunk source whether that chunk is actually loaded. A
        // chunk inside the border that was never loaded counts as absent there, but counts as
        // present here.
        return getWorldBorder().isWithinBounds((x << 4) + 8, (z << 4) + 8);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return net.minecraft.world.level.block.Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Writes the state: the old block's onRemove and the new one's onPlace run (server side), a
     * block entity is made for an EntityBlock (with its ticker), and unless the flags say
     * otherwise the neighbours are told and their shapes updated.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockState old = chunk.setBlockState(pos, state, moved);
        if (old == null) return false;
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        } else if (old.hasBlockEntity() && !state.is(old.getBlock())) {
            removeBlockEntity(pos);
        }
        if (getBlockState(pos) != state) return true;
        // As the game's chunk does: onPlace runs on every server-side change, whatever the flags.
        if (!isClientSide) {
            state.onPlace(this, pos, old, moved);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            for (Direction d : Direction.values()) neighborChanged(pos.relative(d), state.getBlock(), pos);
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int childFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n);
                if (ns.isAir()) continue;
                BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, pos);
                if (updated != ns) {
                    if (updated.isAir()) destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                    else setBlock(n, updated, childFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (isClientSide || isOutsideBuildHeight(pos)) return;
        BlockState s = getBlockState(pos);
        if (!s.isAir()) s.getBlock().neighborChanged(s, this, pos, from, fromPos, false);
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), from, pos);
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block from) {
        // Here all six neighbours get neighborChanged, as for any update. The game instead walks
        // only the four horizontal neighbours and calls their onNeighborChange. Behind a neighbour
        // that conducts redstone, it also reaches one block further if that block takes weak
        // changes, as a comparator does.
        updateNeighborsAt(pos, from);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // No clients to send to; the state is already stored.
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Replaces the block with its fluid (or air), dropping its items when asked. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (dropBlock && !isClientSide) Block.dropResources(state, this, pos);
        // In this stub the drops come from the state alone. The game also passes the block entity
        // and the breaker to the drop, and plays the block's break effect.
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        BlockEntity be = getChunkAt(pos).getBlockEntity(pos);
        return be != null && be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (isOutsideBuildHeight(pos)) return;
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity old = chunk.getBlockEntity(pos);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        chunk.setBlockEntity(be);
        updateTicker(be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = getChunkAt(pos).removeBlockEntity(pos);
        if (be != null) be.setRemoved();
        blockEntityTickers.remove(pos);
    }

    /** Called by BlockEntity.setChanged: the chunk now has unsaved changes. */
    public void blockEntityChanged(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).setUnsaved(true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity be) {
        BlockState state = be.getBlockState();
        BlockEntityTicker ticker = state.getBlock() instanceof EntityBlock eb ? eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType()) : null;
        if (ticker == null) blockEntityTickers.remove(be.getBlockPos());
        else blockEntityTickers.put(be.getBlockPos(), new TickingBlockEntity(be, ticker));
    }

    /** Runs every ticking block entity once; ones no longer in place are dropped. */
    protected void tickBlockEntities() {
        for (TickingBlockEntity t : new ArrayList<>(blockEntityTickers.values())) {
            BlockEntity be = t.blockEntity;
            BlockPos pos = be.getBlockPos();
            if (be.isRemoved() || getChunkAt(pos).getBlockEntity(pos) != be) {
                blockEntityTickers.remove(pos, t);
                continue;
            }
            t.tick(this);
        }
    }

    private record TickingBlockEntity(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
        void tick(Level level) {
            ticker.tick(level, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
    }

    // ---- entities ----

    /**
     * Adds a new entity: posts EntityJoinLevelEvent (cancelling keeps it out), stores it and calls
     * its onAddedToLevel. An entity already in this level, or removed, is not added.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        Entity present = entitiesByUuid.get(entity.getUUID());
        if (present != null && present != entity && isInThisLevel(present)) return false;
        if (present == entity && entitiesById.get(entity.getId()) == entity) return false;
        EntityJoinLevelEvent event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        if (event.isCanceled()) return false;
        if (entity.level() != this) entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entity.onAddedToLevel();
        return true;
    }

    private boolean isInThisLevel(Entity e) {
        return !e.isRemoved() && e.level() == this;
    }

    /** Drops the entity from this level (EntityLeaveLevelEvent, onRemovedFromLevel). */
    protected void forgetEntity(Entity entity) {
        if (entitiesById.get(entity.getId()) == entity) entitiesById.remove(entity.getId());
        if (entitiesByUuid.get(entity.getUUID()) == entity) entitiesByUuid.remove(entity.getUUID());
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        entity.onRemovedFromLevel();
    }

    /** Removed entities, and ones that moved to another level, leave this one. */
    protected void pruneEntities() {
        List<Entity> gone = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (!isInThisLevel(e)) gone.add(e);
        for (Entity e : gone) forgetEntity(e);
    }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e != null && isInThisLevel(e) ? e : null;
    }

    /** The entity with that UUID in this level, or null. */
    public Entity getEntityByUuid(UUID uuid) {
        if (uuid == null) return null;
        Entity e = entitiesByUuid.get(uuid);
        return e != null && isInThisLevel(e) ? e : null;
    }

    /** A snapshot of the entities in this level. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (isInThisLevel(e)) out.add(e);
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e == except || !isInThisLevel(e)) continue;
            if (e.getBoundingBox().intersects(box) && (predicate == null || predicate.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!isInThisLevel(e) || !e.getBoundingBox().intersects(box)) continue;
            T t = test.tryCast(e);
            if (t != null && (predicate == null || predicate.test(t))) out.add(t);
        }
        return out;
    }

    /** Every entity in the level that passes the type test and predicate. */
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!isInThisLevel(e)) continue;
            T t = test.tryCast(e);
            if (t != null && (predicate == null || predicate.test(t))) out.add(t);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof Player p && isInThisLevel(e)) out.add(p);
        return out;
    }

    /** Tells watching clients of an entity event; the stand-in has no remote clients, so nothing is sent. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** The server's game rules; a level without a server keeps its own. */
    public GameRules getGameRules() {
        return getServer() != null ? getServer().getGameRules() : ownGameRules;
    }

    // ---- explosions ----

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    /** Makes the explosion, lets ExplosionEvent.Start cancel it, then breaks blocks and hurts entities. */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction but NONE gives DESTROY in this stub. In the game, MOB keeps blocks
        // when mobGriefing is off. BLOCK, MOB and TNT follow their explosion-decay game rules
        // there, and the wind-style case only triggers blocks.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks);
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        BLOW
    }

    // ---- time, weather and light ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public float getTimeOfDay(float partialTick) {
        return dimensionType.timeOfDay(dayTime);
    }

    public float getSunAngle(float partialTick) {
        return getTimeOfDay(partialTick) * ((float) Math.PI * 2F);
    }

    public int getMoonPhase() {
        return dimensionType.moonPhase(dayTime);
    }

    public float getMoonBrightness() {
        float[] byPhase = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};
        return byPhase[getMoonPhase()];
    }

    /** How much the sky light is lowered (0 at noon, 11 at midnight), from the sun angle and weather. */
    @Override
    public int getSkyDarken() {
        double f = 1.0 - (Math.cos(getTimeOfDay(1.0F) * Math.PI * 2.0) * 2.0 + 0.5);
        f = Math.max(0.0, Math.min(1.0, f));
        f = 1.0 - f;
        f *= 1.0 - rainLevel * 5.0F / 16.0F;
        f *= 1.0 - thunderLevel * 5.0F / 16.0F;
        return (int) ((1.0 - f) * 11.0);
    }

    public boolean isDay() {
        return !dimensionType.hasFixedTime() && getSkyDarken() < 4;
    }

    public boolean isNight() {
        return !dimensionType.hasFixedTime() && !isDay();
    }

    /**
     * partialTick is ignored in this stub. The game blends the previous tick's rain level toward
     * the current one by it.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    /**
     * This is likewise unblended here. The game multiplies the blended thunder level by the
     * blended rain level.
     */
    public float getThunderLevel(float partialTick) {
        return thunderLevel * rainLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /**
     * Unlike the game, this stub does not ask the biome whether it rains there. A position under
     * open sky in a snowy or dry biome still counts as rained on.
     */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return false;
        return getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    /**
     * Sky light is 15 at or above the top block of the column and 0 below it; block light is the
     * strongest light source within reach, less one per block of distance (walls do not block it).
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (!dimensionType.hasSkyLight()) return 0;
            return canSeeSky(pos) ? 15 : 0;
        }
        int best = 0;
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                LevelChunk chunk = getChunkIfMade(cx + dx, cz + dz);
                if (chunk == null) continue;
                for (BlockPos src : chunk.getLightSources()) {
                    int d = Math.abs(src.getX() - pos.getX()) + Math.abs(src.getY() - pos.getY()) + Math.abs(src.getZ() - pos.getZ());
                    int light = chunk.getBlockState(src).getLightEmission() - d;
                    if (light > best) best = light;
                }
            }
        }
        return best;
    }

    // ---- sounds and particles (the stand-in plays and draws nothing) ----

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---- difficulty ----

    @Override
    public Difficulty getDifficulty() {
        // Without a server, this stub gives NORMAL. The game reads the difficulty from the level's
        // own data instead.
        return getServer() != null ? getServer().getDifficulty() : Difficulty.NORMAL;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        long inhabited = getChunkAt(pos).getInhabitedTime();
        return new DifficultyInstance(getDifficulty(), getDayTime(), inhabited, getMoonBrightness());
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // The stub reads the quart cell holding pos as it is. The game's biome manager picks among
        // neighbouring quart cells with seed-based jitter, so biome borders here are plain steps
        // of four blocks.
        Holder<Biome> b = getChunkAt(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
        return b != null ? b : getUncachedNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** The biome where a chunk holds none: plains, unless the level has a biome source. */
    protected Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS);
    }

    @Override
    public abstract RegistryAccess registryAccess();

    /** A level without a server (a client level) has none. */
    @Override
    public net.minecraft.server.MinecraftServer getServer() {
        return null;
    }

    /** The recipes known to this side: the server's, or the client's synced copy. */
    public abstract net.minecraft.world.item.crafting.RecipeManager getRecipeManager();

    private net.minecraft.world.level.chunk.ChunkSource plainChunkSource;

    /** The level's chunks as a chunk source (a server level has its own, with the generator). */
    @Override
    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() {
        if (plainChunkSource == null) {
            Level self = this;
            plainChunkSource = new net.minecraft.world.level.chunk.ChunkSource() {
                @Override
                public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
                    return self.getChunk(x, z, status, load);
                }

                @Override
                public LevelChunk getChunkNow(int x, int z) {
                    return self.getChunkIfMade(x, z);
                }
            };
        }
        return plainChunkSource;
    }

}
