// Stand-in for the host's net.minecraft.server.level.ServerLevel: a level on the server: generates its chunks, keeps its saved data, and each tick runs block entities and entities with their NeoForge tick events.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final RandomState randomState;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private BlockPos sharedSpawnPos;
    private float sharedSpawnAngle;
    // While a chunk is being generated, chunks its generation touches get terrain only, so one
    // chunk's decoration cannot set off an endless chain of neighbours.
    private int generationDepth;
    private final List<Level> watchingClients = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator, long seed, Path dataFolder) {
        super(dimension, dimensionType, false, RandomSource.create(seed ^ dimension.location().hashCode()));
        this.server = server;
        this.seed = seed;
        this.randomState = RandomState.create(seed);
        this.chunkSource = new ServerChunkCache(this, generator, randomState, new ChunkGeneratorStructureState(seed));
        this.structureManager = new StructureManager(this);
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    // ---- identity and server-wide state ----

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public BiomeManager getBiomeManager() {
        return new BiomeManager((x, y, z) -> getBiome(new BlockPos(x << 2, y << 2, z << 2)), seed);
    }

    /** The world spawn: set by the server, else the surface at 0, 0. */
    public BlockPos getSharedSpawnPos() {
        if (sharedSpawnPos == null) sharedSpawnPos = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    @Override
    protected Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        ChunkGenerator g = chunkSource.getGenerator();
        if (g != null) return g.getBiomeSource().getNoiseBiome(quartX, quartY, quartZ, randomState.sampler());
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
    }

    // ---- block updates to clients ----

    /** A client's copy of this level (the host's client in single player), told of block changes from now on. */
    public void addWatchingClient(Level clientLevel) {
        watchingClients.add(clientLevel);
    }

    /** As Level's; a change made with the clients flag reaches each watching client's level, as a block update does. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        boolean changed = super.setBlock(pos, state, flags, recursionLeft);
        if (changed && (flags & Block.UPDATE_CLIENTS) != 0) {
            for (Level client : watchingClients) {
                client.setBlock(pos, getBlockState(pos), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        return changed;
    }

    // ---- chunk generation ----

    @Override
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = super.getChunk(x, z);
        if (generationDepth == 0 && chunk.getPersistedStatus() != ChunkStatus.FULL) finishChunk(chunk);
        return chunk;
    }

    /**
     * Generates a new chunk: biomes, structures, terrain, surface and carvers; then, unless it was
     * made while another chunk generates, decoration and mobs too.
     */
    @Override
    protected void onChunkCreated(LevelChunk chunk) {
        ChunkGenerator g = chunkSource.getGenerator();
        if (g == null) {
            chunk.setPersistedStatus(ChunkStatus.FULL);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
            return;
        }
        generationDepth++;
        try {
            g.createBiomes(randomState, Blender.empty(), structureManager, chunk);
            g.createStructures(registryAccess(), chunkSource.getGeneratorState(), structureManager, chunk, server.getStructureManager());
            g.createReferences(this, structureManager, chunk);
            g.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
            chunk.setPersistedStatus(ChunkStatus.NOISE);
            WorldGenRegion region = new WorldGenRegion(this, chunk);
            g.buildSurface(region, structureManager, randomState, chunk);
            g.applyCarvers(region, seed, randomState, getBiomeManager(), structureManager, chunk, GenerationStep.Carving.AIR);
            chunk.setPersistedStatus(ChunkStatus.SURFACE);
        } finally {
            generationDepth--;
        }
        if (generationDepth == 0) finishChunk(chunk);
    }

    private void finishChunk(LevelChunk chunk) {
        ChunkGenerator g = chunkSource.getGenerator();
        generationDepth++;
        try {
            chunk.setPersistedStatus(ChunkStatus.FEATURES);
            WorldGenRegion region = new WorldGenRegion(this, chunk);
            g.applyBiomeDecoration(region, chunk, structureManager);
            g.spawnOriginalMobs(region);
            // Minecraft's light steps, between features and full, do not run here.
            chunk.setPersistedStatus(ChunkStatus.FULL);
        } finally {
            generationDepth--;
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
    }

    // ---- entities and players ----

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }

    /** Entities live in the level itself, so a chunk's entities are loaded when the chunk is. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return hasChunk(ChunkPos.getX(chunkPos), ChunkPos.getZ(chunkPos));
    }

    public Entity getEntity(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    /** Adds a player joining the game. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Adds an entity arriving from another level. */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    /** Takes the player out of this level at once. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        forgetEntity(player);
    }

    // ---- particles: there are no remote clients to draw them; the count of players they reach is returned ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32.0 * 32.0) reached++;
        return reached;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return player.level() == this && player.distanceToSqr(x, y, z) < (force ? 512.0 * 512.0 : 32.0 * 32.0);
    }

    // ---- ticking ----

    /**
     * One game tick: LevelTickEvent.Pre, time moves on, block entity tickers run, then
     * each entity that rides nothing ticks (its riders after it) between EntityTickEvent.Pre (which
     * can cancel that entity's tick) and EntityTickEvent.Post; removed entities leave; then
     * LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        // Unlike Minecraft's tick, no weather, random ticks, scheduled block or fluid ticks, or
        // skipping the night by sleep run here.
        tickBlockEntities();
        pruneEntities();
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || e.level() != this || e.isPassenger()) continue;
            tickEntity(e, false);
        }
        pruneEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    private void tickEntity(Entity entity, boolean asPassenger) {
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            if (asPassenger) entity.rideTick();
            else entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            if (!passenger.isRemoved() && passenger.getVehicle() == entity && passenger.level() == this) tickEntity(passenger, true);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension.location() + "]";
    }
}
