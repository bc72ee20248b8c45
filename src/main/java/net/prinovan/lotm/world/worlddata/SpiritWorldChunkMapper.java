/*
 * Converts chunk and block coordinates between the overworld and a spirit world, and picks where a
 * teleport from the spirit world lands. Chunk coordinates are packed into one long, XORed with a
 * seed and run through an invertible 64-bit mix, so `spiritWorldToOverworld` exactly reverses
 * `overworldToSpiritWorld`. A second seeded hash of each spirit chunk picks the dimension it leads
 * to. Block mappings keep the block's offset inside its chunk and wrap the result into a square
 * limit. `getTeleportTarget` chains these steps: border limit, mapped position, dimension
 * fallback, border clamp, surface search and a landing spot five blocks above the surface.
 */
package net.prinovan.lotm.world.worlddata;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public class SpiritWorldChunkMapper {

	/**
	 * XORed into the packed coordinates before the forward mix and removed again after the inverse
	 * mix.
	 */
	private static final long SEED = -2401053089206453570L;
	/**
	 * A separate seed, so the choice of dimension does not follow from the same hash that places
	 * chunks.
	 */
	private static final long DIM_SEED = -4688305491062951923L;
	/**
	 * Default half-width for wrapping mapped block coordinates, used when no smaller overworld
	 * border applies.
	 */
	private static final int WORLD_BORDER_LIMIT = 50000;
	private static final int MIN_POS = -WORLD_BORDER_LIMIT;
	private static final int MAX_POS = WORLD_BORDER_LIMIT;

	/**
	 * Both multipliers are odd, so each has an inverse modulo 2^64, which lets `inverseMix` undo
	 * the multiplication.
	 */
	private static final long M1 = -49064778989728563L;
	private static final long M2 = -4265267296055464877L;

	/**
	 * Immutable pair of a target dimension and a position; the Y is 0 when built by
	 * `spiritWorldBlockToDimension` and is the landing height when built by `getTeleportTarget`.
	 */
	public static final class DimensionMapping {
		public final ResourceKey<Level> dimension;
		public final BlockPos blockPos;

		public DimensionMapping(ResourceKey<Level> dimension, BlockPos blockPos) {
			this.dimension = dimension;
			this.blockPos = blockPos;
		}
	}

	/**
	 * The two lowest bits of the hash give four buckets: 0 and 1 map to the overworld, 2 to the
	 * Nether and 3 to the End.
	 */
	public static ResourceKey<Level> getDimensionForSpiritChunk(ChunkPos spiritChunk) {
		long packed = pack(spiritChunk.x, spiritChunk.z);
		long hash = forwardMix(packed ^ DIM_SEED);
		int bucket = (int)(hash & 3L);
		if (bucket <= 1) return Level.OVERWORLD;
		if (bucket == 2) return Level.NETHER;
		return Level.END;
	}

	/**
	 * One spirit chunk for each overworld chunk: pack and unpack reverse each other and the mix is
	 * a bijection on longs.
	 */
	public static ChunkPos overworldToSpiritWorld(ChunkPos overworldChunk) {
		long packed = pack(overworldChunk.x, overworldChunk.z);
		long mixed = forwardMix(packed ^ SEED);
		return unpackChunkPos(mixed);
	}

	/**
	 * Undoes the steps of the forward mapping in reverse order; `pack(unpackChunkPos(m))` gives
	 * back `m`, so the mixed value is recovered exactly.
	 */
	public static ChunkPos spiritWorldToOverworld(ChunkPos spiritWorldChunk) {
		long packed = pack(spiritWorldChunk.x, spiritWorldChunk.z);
		long unmixed = inverseMix(packed);
		return unpackChunkPos(unmixed ^ SEED);
	}

	public static BlockPos overworldBlockToSpiritWorld(BlockPos overworldPos, int spiritWorldY) {
		return overworldBlockToSpiritWorld(overworldPos, spiritWorldY, WORLD_BORDER_LIMIT);
	}

	/**
	 * For example, overworld x = -1 lies in chunk -1 at local offset 15 (floorMod), and that
	 * offset is added to the mapped chunk's minimum block X. Only the chunk is scrambled.
	 */
	public static BlockPos overworldBlockToSpiritWorld(BlockPos overworldPos, int spiritWorldY, int limit) {
		int localX = Math.floorMod(overworldPos.getX(), 16);
		int localZ = Math.floorMod(overworldPos.getZ(), 16);
		ChunkPos swChunk = overworldToSpiritWorld(new ChunkPos(overworldPos));
		int x = clampToBorder(swChunk.getMinBlockX() + localX, limit);
		int z = clampToBorder(swChunk.getMinBlockZ() + localZ, limit);
		return new BlockPos(x, spiritWorldY, z);
	}

	public static DimensionMapping spiritWorldBlockToDimension(BlockPos spiritWorldPos) {
		return spiritWorldBlockToDimension(spiritWorldPos, WORLD_BORDER_LIMIT);
	}

	/**
	 * The target X/Z always come from the overworld inverse mapping, even when the chosen
	 * dimension is the Nether or the End.
	 */
	public static DimensionMapping spiritWorldBlockToDimension(BlockPos spiritWorldPos, int limit) {
		ChunkPos spiritChunk = new ChunkPos(spiritWorldPos);
		ResourceKey<Level> dim = getDimensionForSpiritChunk(spiritChunk);
		int localX = Math.floorMod(spiritWorldPos.getX(), 16);
		int localZ = Math.floorMod(spiritWorldPos.getZ(), 16);
		ChunkPos targetChunk = spiritWorldToOverworld(spiritChunk);
		int x = clampToBorder(targetChunk.getMinBlockX() + localX, limit);
		int z = clampToBorder(targetChunk.getMinBlockZ() + localZ, limit);
		BlockPos targetPos = new BlockPos(x, 0, z);
		return new DimensionMapping(dim, targetPos);
	}


	/**
	 * Falls back to the default limit when there is no server or no overworld level.
	 */
	public static int effectiveBorderLimit(Entity entity) {
		var server = entity.level().getServer();
		if (server == null) return WORLD_BORDER_LIMIT;
		var overworld = server.getLevel(Level.OVERWORLD);
		if (overworld == null) return WORLD_BORDER_LIMIT;
		return effectiveBorderLimit(overworld.getWorldBorder());
	}

	/**
	 * For example, a border of size 20000 gives a limit of 10000; half-sizes above 50000 are
	 * capped at 50000.
	 */
	public static int effectiveBorderLimit(WorldBorder border) {
		if (border == null) return WORLD_BORDER_LIMIT;
		double half = border.getSize() / 2.0D;
		return (int)Math.min(WORLD_BORDER_LIMIT, half);
	}

	/**
	 * Returns null when no surface is found, except in a flat overworld.
	 */
	public static DimensionMapping getTeleportTarget(Entity entity, BlockPos spiritWorldPos) {
		int limit = effectiveBorderLimit(entity);
		DimensionMapping base = spiritWorldBlockToDimension(spiritWorldPos, limit);
		MinecraftServer server = entity.level().getServer();
		// A chosen dimension that is not loaded on this server is replaced by the overworld,
		// keeping the same position.
		if (server != null && server.getLevel(base.dimension) == null) {
			base = new DimensionMapping(Level.OVERWORLD, base.blockPos);
		}
		ServerLevel targetLevel = server != null ? server.getLevel(base.dimension) : null;
		if (targetLevel != null) {
			base = new DimensionMapping(base.dimension, clampToWorldBorder(targetLevel, base.blockPos));
		}
		// A flat overworld has a fixed surface of -55, which is negative, so it is exempt from the
		// null check below.
		boolean isFlatOverworld = base.dimension == Level.OVERWORLD
			&& targetLevel != null
			&& targetLevel.getChunkSource().getGenerator() instanceof net.minecraft.world.level.levelgen.FlatLevelSource;
		double surfaceY = findSurfaceY(entity, base.blockPos.getX(), base.blockPos.getZ(), base.dimension);
		if (surfaceY < 0 && !isFlatOverworld) return null;
		BlockPos landingPos = new BlockPos(base.blockPos.getX(), (int)surfaceY + 5, base.blockPos.getZ());
		return new DimensionMapping(base.dimension, landingPos);
	}

	/**
	 * Returns -1 to mean "no surface" in the overworld branch; the other branches fall back to
	 * spawn height or 200.
	 */
	public static double findSurfaceY(Entity entity, double x, double z, ResourceKey<Level> dimensionKey) {
		var server = entity.level().getServer();
		if (server == null) return -1.0;
		var targetWorld = server.getLevel(dimensionKey);
		if (targetWorld == null) return -1.0;
		int blockX = net.minecraft.util.Mth.floor(x);
		int blockZ = net.minecraft.util.Mth.floor(z);
		int minY = targetWorld.getMinBuildHeight();
		int maxY = targetWorld.getMaxBuildHeight();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		if (dimensionKey == Level.OVERWORLD) {
			if (targetWorld.getChunkSource().getGenerator() instanceof net.minecraft.world.level.levelgen.FlatLevelSource) {
				return -55.0D;
			}
			// Loads or generates the chunk so the heightmap below holds real data.
			targetWorld.getChunk(blockX >> 4, blockZ >> 4);
			int surface = targetWorld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
			// A heightmap at or below the minimum build height means the column has no blocks.
			if (surface <= minY) return -1.0;
			return surface;
		} else if (dimensionKey == Level.NETHER || dimensionKey == DimensionInit.SPIRIT_WORLD_LEVEL_KEY) {
			// Scanning upward from -60, or from the world minimum if that is higher, returns the
			// first air block; in the Nether, the bottom of the first run of 7 air blocks, so the
			// landing spot 5 blocks up is open.
			int startY = Math.max(minY, -60);
			// Only one air block is needed in the spirit world.
			int needed = dimensionKey == Level.NETHER ? 7 : 1;
			int airRun = 0;
			for (int y = startY; y < maxY; y++) {
				pos.set(blockX, y, blockZ);
				if (targetWorld.getBlockState(pos).isAir()) {
					airRun++;
					if (airRun >= needed) {
						// With 7 needed and air at y = 30 through 36, the run completes at y = 36
						// and 30 is returned.
						return y - needed + 1;
					}
				} else {
					airRun = 0;
				}
			}
			// No suitable air run in the column, so the level's shared spawn height is used.
			return targetWorld.getSharedSpawnPos().getY();
		} else if (dimensionKey == Level.END) {
			// Search outward in square rings for end stone with air above it
			for (int radius = 0; radius <= 30; radius++) {
				for (int dx = -radius; dx <= radius; dx++) {
					for (int dz = -radius; dz <= radius; dz++) {
						// Skips interior cells so each radius visits only its square's perimeter;
						// radius 0 visits just the centre column.
						if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
						// Stops one below the top so the block above end stone is still inside the
						// build range.
						for (int y = minY; y < maxY - 1; y++) {
							pos.set(blockX + dx, y, blockZ + dz);
							if (targetWorld.getBlockState(pos).is(Blocks.END_STONE)) {
								pos.move(0, 1, 0);
								if (targetWorld.getBlockState(pos).isAir()) {
									return y + 1;
								}
							}
						}
					}
				}
			}
			// No end stone with open air above it within 30 blocks.
			return 200.0;
		} else {
			return targetWorld.getSharedSpawnPos().getY();
		}
	}

	public static BlockPos clampToWorldBorder(ServerLevel level, BlockPos pos) {
		return clampToWorldBorder(level.getWorldBorder(), pos);
	}

	/**
	 * Keeps X and Z at least 2 blocks inside each border edge; if the border is narrower than 4
	 * blocks, the centre is used instead. Y is unchanged.
	 */
	public static BlockPos clampToWorldBorder(WorldBorder border, BlockPos pos) {
		double margin = 2.0D;
		double minX = border.getMinX() + margin;
		double maxX = border.getMaxX() - margin;
		double minZ = border.getMinZ() + margin;
		double maxZ = border.getMaxZ() - margin;
		int x = (int)Math.floor(maxX >= minX
			? net.minecraft.util.Mth.clamp((double)pos.getX(), minX, maxX)
			: border.getCenterX());
		int z = (int)Math.floor(maxZ >= minZ
			? net.minecraft.util.Mth.clamp((double)pos.getZ(), minZ, maxZ)
			: border.getCenterZ());
		return new BlockPos(x, pos.getY(), z);
	}

	private static int clampToBorder(int value) {
		return clampToBorder(value, WORLD_BORDER_LIMIT);
	}

	// Wraps the value into [-limit, limit] rather than clamping it
	private static int clampToBorder(int value, int limit) {
		// With limit 50000 the range is 100001, so 50001 wraps to -50000 and -50001 wraps to
		// 50000.
		int range = (limit * 2) + 1;
		return Math.floorMod(value + limit, range) - limit;
	}

	/**
	 * X goes in the high 32 bits and Z in the low 32 bits, each XORed with its own mask.
	 */
	private static long pack(int x, int z) {
		long ux = Integer.toUnsignedLong(x) ^ 0xAAAAAAAAL;
		long uz = Integer.toUnsignedLong(z) ^ 0x55555555L;
		return (ux << 32) | (uz & 0xFFFFFFFFL);
	}

	/**
	 * Reverses `pack` for any long, so every mixed value is a valid chunk position.
	 */
	private static ChunkPos unpackChunkPos(long packed) {
		int x = (int)((packed >>> 32) ^ 0xAAAAAAAAL);
		int z = (int)((packed & 0xFFFFFFFFL) ^ 0x55555555L);
		return new ChunkPos(x, z);
	}

	/**
	 * Computed once at class load from the odd multipliers.
	 */
	private static final long M1_INV = modInverse64(M1);
	private static final long M2_INV = modInverse64(M2);

	private static long forwardMix(long x) {
		x ^= x >>> 33;
		x *= M1;
		x ^= x >>> 33;
		x *= M2;
		x ^= x >>> 33;
		return x;
	}

	/**
	 * Undoes each `forwardMix` step in reverse order: xorshift, multiply by the inverse, and so
	 * on.
	 */
	private static long inverseMix(long x) {
		x = inverseXorShiftRight(x, 33);
		x *= M2_INV;
		x = inverseXorShiftRight(x, 33);
		x *= M1_INV;
		x = inverseXorShiftRight(x, 33);
		return x;
	}

	/**
	 * When the shift is at least 32, one XOR undoes `x ^= x >>> shift`, because the top bits it
	 * reads are unchanged.
	 */
	private static long inverseXorShiftRight(long x, int shift) {
		x ^= x >>> shift;
		// Java masks long shift distances to 6 bits, so larger shifts must be skipped
		if (shift * 2 < 64) {
			x ^= x >>> (shift * 2);
		}
		return x;
	}

	// Multiplicative inverse modulo 2^64 via Newton iteration (a must be odd)
	private static long modInverse64(long a) {
		// For odd a, a*a is 1 mod 8, so x starts correct to 3 bits; each step doubles that (3, 6,
		// 12, 24, 48, 96), and six steps cover all 64 bits.
		long x = a;
		x *= (2 - a * x);
		x *= (2 - a * x);
		x *= (2 - a * x);
		x *= (2 - a * x);
		x *= (2 - a * x);
		x *= (2 - a * x);
		return x;
	}
}
