/*
 * Marks a sparse, seed-determined set of overworld chunks as contaminated and then changes them
 * over time. When a chunk loads, shouldBeContaminated rolls a fixed per-chunk chance, and a hit is
 * stored in ContaminatedChunkData, the per-level saved state that every method here fetches under
 * the same storage key. A server tick handler walks the stored overworld chunks every 180 ticks.
 * It turns their soil into underworld blocks once, emits ash and portal sounds near players, and
 * now and then adds SpiritEater mobs under a local cap. A block-break handler replaces dirt drops
 * with spirit soil in contaminated chunks and in the spirit world dimension.
 */
package net.prinovan.lotm.world.worlddata;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEater;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public class SpiritWorldContaminationData {
    /**
     * XORed into the world seed before the chunk coordinates are folded in; changing it reshuffles
     * which chunks are picked in every existing world.
     */
    private static final long SEED_OFFSET = 0x12E1331F4AA483L;
    /**
     * Denominator of the per-chunk roll: nextInt(2000) == 0 selects roughly one chunk in 2000.
     */
    private static final int CONTAMINATION_CHANCE = 2000;

    /**
     * How far below the heightmap surface scarSurface reaches; the loop includes both ends, so up
     * to five blocks per column are examined.
     */
    private static final int SCAR_DEPTH = 4;

    /**
     * The result depends only on the world seed and the chunk coordinates, folded as ((seed ^
     * SEED_OFFSET) * 31 + x) * 31 + z. The same chunk therefore gets the same answer on every
     * load, and the stored set only records hits.
     */
    public static boolean shouldBeContaminated(ServerLevel level, ChunkPos pos) {
        long worldSeed = level.getSeed();
        long chunkSeed = worldSeed ^ SEED_OFFSET;
        chunkSeed = chunkSeed * 31 + pos.x;
        chunkSeed = chunkSeed * 31 + pos.z;

        // A fresh java.util.Random seeded with the chunk value, so its first nextInt is
        // reproducible for that chunk.
        Random random = new Random(chunkSeed);
        return random.nextInt(CONTAMINATION_CHANCE) == 0;
    }

    /**
     * Reads only stored state, so a chunk that would pass shouldBeContaminated but has never been
     * loaded reports false. computeIfAbsent loads the saved data through the lambda, or creates an
     * empty instance when nothing is saved. The key must match the one in onChunkLoad and
     * spawnSpiritEaters, or they would read different data.
     */
    public static boolean isChunkContaminated(ServerLevel level, ChunkPos pos) {
        ContaminatedChunkData data = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        ContaminatedChunkData::new,
                        (tag, registries) -> ContaminatedChunkData.load(tag),
                        null
                ),
                "spiritworld_contamination"
        );
        return data.isContaminated(pos);
    }

    /**
     * Only server levels are handled, and data comes from the chunk's own level, so each dimension
     * keeps a separate set; spawnSpiritEaters processes only the overworld set.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            ChunkPos pos = event.getChunk().getPos();

            // The cheap seeded roll runs first, so saved data is fetched only for the rare chunks
            // that pass.
            if (!shouldBeContaminated(serverLevel, pos)) {
                return;
            }

            ContaminatedChunkData data = serverLevel.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(
                            ContaminatedChunkData::new,
                            (tag, registries) -> ContaminatedChunkData.load(tag),
                            null
                    ),
                    "spiritworld_contamination"
            );

            // The guard avoids marking data dirty on every reload of a chunk already recorded;
            // setDirty is what gets the new entry written to disk.
            if (!data.isContaminated(pos)) {
                data.addContaminatedChunk(pos);
                data.setDirty();
            }
        }
    }
    /**
     * Runs on every server tick but does work only in the overworld, and only on ticks divisible
     * by 180.
     */
    public static void spawnSpiritEaters(ServerTickEvent.Pre event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (level.getGameTime() % 180 != 0 || level.dimension() != Level.OVERWORLD) continue;
            ContaminatedChunkData data = level.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(
                            ContaminatedChunkData::new,
                            (tag, registries) -> ContaminatedChunkData.load(tag),
                            null
                    ),
                    "spiritworld_contamination"
            );
            // getContaminatedChunks returns a copy, so the loop iterates a snapshot of the stored
            // set.
            Set<ChunkPos> chunks = data.getContaminatedChunks();
            for (ChunkPos pos : chunks) {
                // Limits all work to chunks currently loaded in the level.
                if (level.hasChunk(pos.x, pos.z)) {
                    // Scarring happens once per chunk; the scarred set is saved, so a converted
                    // chunk is not rescanned after a restart.
                    if (!data.hasBeenScarred(pos)) {
                        scarSurface(level, pos);
                        data.markAsScarred(pos);
                        data.setDirty();
                    }
                    if (isPlayerNearby(level, pos)) {
                        spawnAshParticles(level, pos);
                        playPortalSound(level, pos);
                    }
                    // This check sits inside the 180-tick gate, so it passes only when game time
                    // is a multiple of both 180 and 3000, which is every 9000 ticks.
                    if (level.getGameTime() % 3000 == 0) {
                        spawnSpirits(level, pos);
                    }
                }
            }
        }
    }


    /**
     * Walks all 256 columns of the chunk. Each column starts at the MOTION_BLOCKING_NO_LEAVES
     * height and steps down, stopping after SCAR_DEPTH levels or just above the minimum build
     * height.
     */
    private static void scarSurface(ServerLevel level, ChunkPos chunkPos) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunkPos.getMinBlockX(); x <= chunkPos.getMaxBlockX(); x++) {
            for (int z = chunkPos.getMinBlockZ(); z <= chunkPos.getMaxBlockZ(); z++) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = surfaceY; y >= surfaceY - SCAR_DEPTH && y > level.getMinBuildHeight(); y--) {
                    pos.set(x, y, z);
                    Block block = level.getBlockState(pos).getBlock();
                    // Grass, mycelium and podzol become underworld grass, dirt variants become
                    // underworld dirt, and every other block is left alone. Flag 2 sends the
                    // change to clients without notifying neighbouring blocks.
                    if (block == Blocks.GRASS_BLOCK || block == Blocks.MYCELIUM || block == Blocks.PODZOL) {
                        level.setBlock(pos, BlockInit.UNDERWORLD_GRASS_BLOCK.get().defaultBlockState(), 2);
                    } else if (block == Blocks.DIRT || block == Blocks.COARSE_DIRT || block == Blocks.ROOTED_DIRT) {
                        level.setBlock(pos, BlockInit.UNDERWORLD_DIRT.get().defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /**
     * Checks horizontal distance only, so a player within 64 blocks of the chunk centre counts at
     * any height. Example: offsets of 40 and 40 give 3200 < 4096, so the result is true.
     */
    private static boolean isPlayerNearby(ServerLevel level, ChunkPos chunkPos) {
        double chunkCenterX = chunkPos.getMinBlockX() + 8;
        double chunkCenterZ = chunkPos.getMinBlockZ() + 8;
        return level.players().stream().anyMatch(player -> {
            double dx = player.getX() - chunkCenterX;
            double dz = player.getZ() - chunkCenterZ;
            double distanceSq = dx * dx + dz * dz;
            return distanceSq < 64.0 * 64.0;
        });
    }

    /**
     * Repeats the 64-block test for each player. For each player in range it passes 100 ash
     * particles to BeyonderUtil.sendParticles, at random points in a 10-block cube centred on that
     * player rather than on the chunk.
     */
    private static void spawnAshParticles(ServerLevel level, ChunkPos chunkPos) {
        double chunkCenterX = chunkPos.getMinBlockX() + 8;
        double chunkCenterZ = chunkPos.getMinBlockZ() + 8;
        Random random = new Random();
        for (Player player : level.players()) {
            double dx = player.getX() - chunkCenterX;
            double dz = player.getZ() - chunkCenterZ;
            double distanceSq = dx * dx + dz * dz;
            if (distanceSq < (64.0 * 64.0)) {
                for (int i = 0; i < 100; i++) {
                    double x = player.getX() + (random.nextDouble() * 2.0 - 1.0) * 5;
                    double y = player.getY() + (random.nextDouble() * 2.0 - 1.0) * 5;
                    double z = player.getZ() + (random.nextDouble() * 2.0 - 1.0) * 5;
                    BeyonderUtil.sendParticles(player, ParticleTypes.ASH, x, y, z, 0, 0, 0);
                }
            }
        }
    }
    /**
     * The cap is counted over a square of chunks extending SPIRIT_EATER_CHUNK_RADIUS from the
     * contaminated chunk, which is 3x3 chunks for radius 1.
     */
    private static final int MAX_SPIRIT_EATERS_PER_AREA = 5;
    private static final int SPIRIT_EATER_CHUNK_RADIUS = 1;
    /**
     * Checks the doMobSpawning rule and the local cap before creating anything. The spawn point is
     * a random column inside the chunk, at BeyonderUtil.findSurfaceY for the overworld plus
     * BeyonderUtil.getRandomInRange(30).
     */
    private static void spawnSpirits(ServerLevel level, ChunkPos chunkPos) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        if (spiritEaterCapReached(level, chunkPos)) return;

        Random random = new Random();
        int x = chunkPos.getMinBlockX() + random.nextInt(16);
        int z = chunkPos.getMinBlockZ() + random.nextInt(16);
        SpiritEater spiritEater = new SpiritEater(EntityInit.SPIRIT_EATER.get(), level);

        int yOffset = (int) ((int) BeyonderUtil.findSurfaceY(spiritEater, x, z, Level.OVERWORLD) + BeyonderUtil.getRandomInRange(30));
        BlockPos spawnPos = new BlockPos(x, yOffset, z);
        spiritEater.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0.0f, 0.0f);
        // finalizeSpawn runs before addFreshEntity, so the mob is set up with the local difficulty
        // and the EVENT spawn type before it joins the world.
        spiritEater.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);
        level.addFreshEntity(spiritEater);
    }

    /**
     * Builds a full-height box over the surrounding chunks; shifting chunk coordinates left by 4
     * converts them to block coordinates. Example: chunk (2, -1) with radius 1 gives x 16..64 and
     * z -32..16, a 48x48 area. Removed entities are not counted.
     */
    private static boolean spiritEaterCapReached(ServerLevel level, ChunkPos chunkPos) {
        int minX = (chunkPos.x - SPIRIT_EATER_CHUNK_RADIUS) << 4;
        int minZ = (chunkPos.z - SPIRIT_EATER_CHUNK_RADIUS) << 4;
        int maxX = ((chunkPos.x + SPIRIT_EATER_CHUNK_RADIUS + 1) << 4);
        int maxZ = ((chunkPos.z + SPIRIT_EATER_CHUNK_RADIUS + 1) << 4);

        AABB area = new AABB(minX, level.getMinBuildHeight(), minZ, maxX, level.getMaxBuildHeight(), maxZ);

        return level.getEntitiesOfClass(SpiritEater.class, area, eater -> !eater.isRemoved()).size() >= MAX_SPIRIT_EATERS_PER_AREA;
    }
    /**
     * playPortalSound picks one of these with equal chance on each call.
     */
    private static final SoundEvent[] PORTAL_SOUNDS = {
            SoundEvents.PORTAL_AMBIENT,
            SoundEvents.PORTAL_TRAVEL,
            SoundEvents.PORTAL_TRIGGER
    };
    /**
     * Plays at the chunk centre, at heightmap height, with a null player so all nearby clients
     * hear it; volume 2 carries farther than volume 1.
     */
    private static void playPortalSound(ServerLevel level, ChunkPos chunkPos) {
        Random random = new Random();
        double chunkCenterX = chunkPos.getMinBlockX() + 8;
        double chunkCenterZ = chunkPos.getMinBlockZ() + 8;
        int centerY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) chunkCenterX, (int) chunkCenterZ);

        // Pick a random sound
        SoundEvent sound = PORTAL_SOUNDS[random.nextInt(PORTAL_SOUNDS.length)];

        float volume = 2.0F;

        // Random pitch between 0.8-1.2
        float pitch = 0.8F + random.nextFloat() * 0.4F;

        level.playSound(null, chunkCenterX, centerY, chunkCenterZ, sound,
                SoundSource.AMBIENT, volume, pitch);
    }

    /**
     * Per-level saved state made of three sets: contaminated chunks, scarred chunks, and a checked
     * set that is stored and reloaded with them. Each ChunkPos is persisted in its packed long
     * form.
     */
    public static class ContaminatedChunkData extends SavedData {
        private final Set<ChunkPos> contaminatedChunks = new HashSet<>();
        private final Set<ChunkPos> checkedChunks = new HashSet<>();
        private final Set<ChunkPos> scarredChunks = new HashSet<>();

        public ContaminatedChunkData() {
            super();
        }

        /**
         * Rebuilds each set from its long array; a missing key leaves that set empty rather than
         * failing the load.
         */
        public static ContaminatedChunkData load(CompoundTag tag) {
            ContaminatedChunkData data = new ContaminatedChunkData();
            if (tag.contains("ContaminatedChunks")) {
                long[] positions = tag.getLongArray("ContaminatedChunks");
                for (long pos : positions) {
                    data.contaminatedChunks.add(new ChunkPos(pos));
                }
            }
            if (tag.contains("CheckedChunks")) {
                long[] positions = tag.getLongArray("CheckedChunks");
                for (long pos : positions) {
                    data.checkedChunks.add(new ChunkPos(pos));
                }
            }
            if (tag.contains("ScarredChunks")) {
                long[] positions = tag.getLongArray("ScarredChunks");
                for (long pos : positions) {
                    data.scarredChunks.add(new ChunkPos(pos));
                }
            }
            return data;
        }

        /**
         * Each set becomes a long array through ChunkPos.toLong, the inverse of the ChunkPos(long)
         * constructor used in load. The key names here must match those read in load.
         */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Save contaminated chunks
            long[] contaminatedPositions = contaminatedChunks.stream()
                    .mapToLong(ChunkPos::toLong)
                    .toArray();
            tag.putLongArray("ContaminatedChunks", contaminatedPositions);

            // Save checked chunks
            long[] checkedPositions = checkedChunks.stream()
                    .mapToLong(ChunkPos::toLong)
                    .toArray();
            tag.putLongArray("CheckedChunks", checkedPositions);

            // Save scarred chunks
            long[] scarredPositions = scarredChunks.stream()
                    .mapToLong(ChunkPos::toLong)
                    .toArray();
            tag.putLongArray("ScarredChunks", scarredPositions);

            return tag;
        }

        public void addContaminatedChunk(ChunkPos pos) {
            contaminatedChunks.add(pos);
        }

        /**
         * Converts a block position to the chunk that contains it.
         */
        public void addContaminatedChunk(BlockPos pos) {
            contaminatedChunks.add(new ChunkPos(pos));
        }

        public boolean isContaminated(ChunkPos pos) {
            return contaminatedChunks.contains(pos);
        }

        public void markAsChecked(ChunkPos pos) {
            checkedChunks.add(pos);
        }

        public boolean hasBeenChecked(ChunkPos pos) {
            return checkedChunks.contains(pos);
        }

        public void markAsScarred(ChunkPos pos) {
            scarredChunks.add(pos);
        }

        public boolean hasBeenScarred(ChunkPos pos) {
            return scarredChunks.contains(pos);
        }
        /**
         * Callers get a copy, so changes to it do not reach the stored set; persistent changes
         * must go through addContaminatedChunk followed by setDirty.
         */
        public Set<ChunkPos> getContaminatedChunks() {
            return new HashSet<>(contaminatedChunks);
        }
    }
    /**
     * Ignores players in creative mode. Only vanilla dirt and the two underworld soil blocks
     * count. Because of short-circuit evaluation, the contamination lookup runs only after the
     * block matches.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            Player living = event.getPlayer();
            if (living.isCreative()) return;  // Don't spawn soil in creative mode

            BlockPos pos = event.getPos();
            ChunkPos chunkPos = new ChunkPos(pos);

            // Check if the broken block was dirt or underworld soil in contaminated ground or the spirit world
            if ((event.getState().is(Blocks.DIRT) ||
                    event.getState().is(BlockInit.UNDERWORLD_DIRT.get()) ||
                    event.getState().is(BlockInit.UNDERWORLD_GRASS_BLOCK.get())) &&
                    (isChunkContaminated(serverLevel, chunkPos) || serverLevel.dimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) {

                // Drop spirit world soil instead of the block's normal drops
                event.getLevel().destroyBlock(pos, false);  // Don't drop items
                // destroyBlock with false has already removed the block without drops, so one
                // spirit soil item is spawned at the block's centre in its place.
                ItemStack spiritSoil = new ItemStack(ItemInit.SPIRIT_WORLD_SOIL.get());
                ItemEntity itemEntity = new ItemEntity(serverLevel, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, spiritSoil);
                serverLevel.addFreshEntity(itemEntity);
            }
        }
    }
}
