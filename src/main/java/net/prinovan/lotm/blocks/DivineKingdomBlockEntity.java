/*
 * A server-side ticking block entity that, on every 40th tick, refreshes stats it copies from its
 * owner, heals the owner, tops up a capped set of allied summoned mobs, and wears down weaker
 * living things inside a sphere around the block. The owner is stored only as a UUID and is looked
 * up again each cycle. When the owner is found, their persistent data and ability check decide
 * whether the block removes itself. Summon UUIDs live in an NBT list that is pruned before
 * spawning, so the cap counts only live mobs. That list, the owner fields and the tick counter
 * round-trip through the block's saved tag.
 */
package net.prinovan.lotm.blocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DivineKingdomLandOfTheForgotten;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.TickableBlockEntity;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

/**
 * Divine Kingdom block entity. Every 40 ticks it:
 * <ul>
 *   <li>Gives the owner Regeneration while they stand within the radius.</li>
 *   <li>Spawns underworld mobs allied to the owner, up to {@link #MAX_SUMMONS}; those at or above
 *       {@link #ownerSequence} + 1 get a death timer.</li>
 *   <li>Decays living occupants weaker than the owner until they die.</li>
 * </ul>
 */
public class DivineKingdomBlockEntity extends BlockEntity implements TickableBlockEntity {

    /**
     * Number of ticks between work cycles; tick() returns early on every tick that is not a
     * multiple of this.
     */
    private static final int TICK_RATE = 40;
    /**
     * Cap on tracked live summons; a cycle spawns only enough mobs to reach it.
     */
    private static final int MAX_SUMMONS = 24;

    /**
     * Null until setOwner runs or a load finds "ownerUUID". While null, no owner is resolved, no
     * ally links are made, and isOwnerAlly returns false.
     */
    private UUID ownerUUID;
    private int ticks;
    /**
     * These three are refreshed from the owner on each cycle that finds them. When the owner is
     * offline or unloaded, the last values (or the defaults 40 and 8.0) keep driving the spawn
     * count, death timers and decay.
     */
    private int ownerSequence;
    private int ownerDamage = 40;
    private float radius = 8.0F;
    /**
     * Int-array UUID entries (NBT type 11) of the mobs this block has spawned.
     */
    private ListTag summonedUndead = new ListTag();

    public DivineKingdomBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.DIVINE_KINGDOM_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void tick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The counter is saved and loaded, so the 40-tick phase carries over a reload.
        ticks++;
        if (ticks % TICK_RATE != 0) return;

        // A null owner does not stop the cycle: pruning, spawning and decay still run with the
        // cached values.
        LivingEntity owner = resolveOwner(serverLevel);
        if (owner != null) {
            // A missing flag reads as false, so an owner without "divineKingdomActive" also
            // removes the block.
            if (!owner.getPersistentData().getBoolean("divineKingdomActive")) {
                serverLevel.removeBlock(worldPosition, false);
                return;
            }
            if (!BeyonderUtil.canUseAbility(owner, ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get())) {
                DivineKingdomLandOfTheForgotten.deactivate(owner);
                serverLevel.removeBlock(worldPosition, false);
                return;
            }
            ownerSequence = BeyonderUtil.getSequence(owner);
            ownerDamage = (int) BeyonderUtil.getDamage(owner, ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get());
            radius = owner.getPersistentData().getFloat("divineKingdomRadius");
            setChanged();

            // Amplifier example: ownerDamage 40 gives 40/15 = 2, raised to the floor of 3. The
            // 60-tick duration outlasts the 40-tick cycle, so the effect does not lapse while the
            // owner stays inside.
            if (owner.isAlive() && owner.level() == serverLevel && withinRadius(owner.getX(), owner.getY(), owner.getZ())) {
                BeyonderUtil.applyMobEffect(owner, MobEffects.REGENERATION, 60, Math.max(3, ownerDamage / 15), false, false);
            }
        }

        // Spawn count example: ownerDamage 40 gives max(1, 2) = 2 per cycle; with 23 alive, min(24
        // - 23, 2) = 1.
        int alive = pruneSummons(serverLevel);
        if (alive < MAX_SUMMONS) {
            spawnUnderworldMobs(serverLevel, Math.min(MAX_SUMMONS - alive, Math.max(1, ownerDamage / 20)));
        }
        decayOccupants(serverLevel, owner);
    }

    private LivingEntity resolveOwner(ServerLevel level) {
        if (ownerUUID == null) return null;
        // The server player list is checked first, so an online player owner is found even from
        // another dimension; the fallback only searches this level.
        Player player = level.getServer().getPlayerList().getPlayer(ownerUUID);
        if (player != null) return player;
        return level.getEntity(ownerUUID) instanceof LivingEntity living ? living : null;
    }

    /**
     * Compares squared distance from the block's centre with radius squared. For example, radius 8
     * accepts a point offset by (4, 4, 4), since 48 <= 64.
     */
    private boolean withinRadius(double x, double y, double z) {
        double dx = x - (worldPosition.getX() + 0.5);
        double dy = y - (worldPosition.getY() + 0.5);
        double dz = z - (worldPosition.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
    }

    /**
     * Drops UUIDs of summons that are dead or not loaded here and returns how many remain;
     * while entities in the kingdom's chunks are not yet loaded, every UUID is kept and counted.
     */
    private int pruneSummons(ServerLevel level) {
        // Example: block x = 100 with radius 8 gives r = 8, so chunk columns (92 >> 4) = 5 through
        // (108 >> 4) = 6 must have entities loaded before anything is dropped.
        int r = (int) Math.ceil(radius);
        for (int cx = (worldPosition.getX() - r) >> 4; cx <= (worldPosition.getX() + r) >> 4; cx++) {
            for (int cz = (worldPosition.getZ() - r) >> 4; cz <= (worldPosition.getZ() + r) >> 4; cz++) {
                if (!level.areEntitiesLoaded(ChunkPos.asLong(cx, cz))) return summonedUndead.size();
            }
        }
        ListTag stillAlive = new ListTag();
        for (Tag t : summonedUndead) {
            Entity mob = level.getEntity(NbtUtils.loadUUID(t));
            if (mob != null && mob.isAlive()) stillAlive.add(t);
        }
        // The list is replaced and marked dirty only when at least one entry was dropped.
        if (stillAlive.size() != summonedUndead.size()) {
            summonedUndead = stillAlive;
            setChanged();
        }
        return stillAlive.size();
    }

    /** Spawns mobs from the underworld floor spawn list at random points within the radius. */
    private void spawnUnderworldMobs(ServerLevel level, int count) {
        List<MobSpawnSettings.SpawnerData> spawns = SpiritWorldChunkGenerator.getUnderworldFloorSpawns();
        if (spawns.isEmpty()) return;

        RandomSource random = level.getRandom();
        PlayerAllyData allyData = allyData(level);

        for (int i = 0; i < count; i++) {
            // getRandomItem picks by spawn weight; an empty result skips this attempt, so fewer
            // than count mobs may appear.
            MobSpawnSettings.SpawnerData data = WeightedRandom.getRandomItem(random, spawns).orElse(null);
            if (data == null) continue;

            // Angle and distance are both uniform, so points fall more densely near the centre
            // than at the edge.
            double angle = random.nextDouble() * Math.PI * 2;
            double dist = random.nextDouble() * radius;
            int x = (int) (worldPosition.getX() + 0.5 + Math.cos(angle) * dist);
            int z = (int) (worldPosition.getZ() + 0.5 + Math.sin(angle) * dist);

            // getChunkNow does not load chunks, so a point in an unloaded chunk is skipped.
            LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
            if (chunk == null) continue;

            Entity entity = data.type.create(level);
            // Entity types that are not Mobs are discarded at once and never added to the level.
            if (!(entity instanceof Mob mob)) {
                if (entity != null) entity.discard();
                continue;
            }

            // Spawns one block above the highest motion-blocking, non-leaf block in that column; x
            // & 15 and z & 15 are the column's coordinates within the chunk.
            int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1;
            mob.moveTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360f, 0f);
            // "undeadBattlefieldSpawn" also makes decayOccupants skip these mobs.
            mob.getPersistentData().putBoolean("undeadBattlefieldSpawn", true);
            mob.getPersistentData().putBoolean("spawnedInUnderworld", true);
            mob.getPersistentData().putBoolean("lotmDontDropLoot", true);
            if (mob instanceof Zombie || mob instanceof Skeleton) {
                mob.setItemSlot(EquipmentSlot.HEAD, Items.NETHERITE_HELMET.getDefaultInstance());
            }
            level.addFreshEntity(mob);

            // Links the mob both ways with the owner and with each of the owner's existing allies,
            // skipping the mob itself.
            if (ownerUUID != null) {
                allyData.addAlly(ownerUUID, mob.getUUID());
                allyData.addAlly(mob.getUUID(), ownerUUID);
                for (UUID allyUUID : allyData.getAllies(ownerUUID)) {
                    if (!allyUUID.equals(mob.getUUID())) {
                        allyData.addAlly(allyUUID, mob.getUUID());
                        allyData.addAlly(mob.getUUID(), allyUUID);
                    }
                }
            }

            // Mobs at or above the owner's sequence + 1 only live for a limited time.
            if (BeyonderUtil.getSequence(mob) >= ownerSequence + 1) {
                // Example: ownerDamage 40 gives a timer of 600.
                BeyonderUtil.applyDeathTimer(mob, ownerDamage * 15);
            }

            EventManager.addToRegularLoop(mob, EFunctions.UNDERWORLD_BATTLEFIELD_TARGET.get());
            // Recorded so pruneSummons can count the mob and despawnSummoned can remove it.
            summonedUndead.add(NbtUtils.createUUID(mob.getUUID()));
            setChanged();
        }
    }

    /** Living occupants weaker than the owner build up decay until they die; much weaker ones die at once. */
    private void decayOccupants(ServerLevel level, LivingEntity owner) {
        // The box is a cube around the block that encloses the sphere; the withinRadius check
        // below trims the result to the sphere.
        AABB area = new AABB(worldPosition).inflate(radius);
        List<LivingEntity> occupants = BeyonderUtil.getEntitiesInArea(owner, LivingEntity.class, level, area);
        for (LivingEntity living : occupants) {
            // The owner passed in may be null, in which case only dead entities are skipped here.
            if (living == owner || !living.isAlive()) continue;
            CompoundTag tag = living.getPersistentData();
            if (tag.getBoolean("undeadBattlefieldSpawn")
                    || tag.getBoolean("nationOfTheDeadSpawn")
                    || BeyonderUtil.isCreative(living)
                    || isOwnerAlly(level, owner, living)) continue;
            if (!withinRadius(living.getX(), living.getY(), living.getZ())) continue;

            // Example: owner sequence 4 means a death resistance of 6 or more is spared.
            if (BeyonderUtil.getDeathResistance(living) >= 10 - ownerSequence) continue;
            int sequence = BeyonderUtil.getSequence(living);
            // Example: owner sequence 4 kills sequence 8 and 9 outright.
            if (sequence > ownerSequence + 3) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                continue;
            }
            // Sequences outside 0 to 9 map to 0 and are skipped.
            int ticksToDeath = decayTicksToDeath(sequence);
            if (ticksToDeath <= 0) continue;

            // Example: ownerDamage 40 and resistance 2 give 40 / 5 = 8, raised to 20, so 40 is
            // added per cycle. At sequence 4 (300) that reads 13% after one cycle and kills on the
            // eighth (320).
            int decay = tag.getInt("undeadBattlefieldDecay")
                    + 2 * Math.max(20, ownerDamage / Math.max(5, BeyonderUtil.getDeathResistance(living)));
            tag.putInt("undeadBattlefieldDecay", decay);
            int percent = Math.min(100, decay * 100 / ticksToDeath);
            if (percent >= 100) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                // Resets the stored counter to 0 after the kill.
                tag.putInt("undeadBattlefieldDecay", 0);
            } else {
                SpiritWorldLayer.applyUnderworldEffects(living, percent, true);
            }
        }
    }

    /**
     * Decay budget per sequence. Each cycle adds at least 40, so sequences 7 to 9 (budget 1) die
     * on the first cycle and sequence 6 (budget 50) on the second. Sequence 0's budget is
     * effectively unreachable.
     */
    private static int decayTicksToDeath(int sequence) {
        return switch (sequence) {
            case 1 -> 20 * 120;
            case 2 -> 20 * 60;
            case 3 -> 20 * 30;
            case 4 -> 20 * 15;
            case 5 -> 20 * 5;
            case 6 -> 50;
            case 7, 8, 9 -> 1;
            case 0 -> 1_000_000_000;
            default -> 0;
        };
    }

    private boolean isOwnerAlly(ServerLevel level, LivingEntity owner, LivingEntity living) {
        // When the owner is loaded, the live ally check is used; otherwise the fallback reads the
        // stored ally data by UUID.
        if (owner != null) return BeyonderUtil.areAllies(living, owner);
        if (ownerUUID == null) return false;
        return allyData(level).areAllies(ownerUUID, living.getUUID());
    }

    /**
     * Discards any tracked mob loaded in this level and removes ally links for every tracked UUID,
     * loaded or not. Off the server, it only clears the list.
     */
    public void despawnSummoned() {
        if (level instanceof ServerLevel serverLevel) {
            PlayerAllyData allyData = allyData(serverLevel);
            for (Tag t : summonedUndead) {
                UUID summonUUID = NbtUtils.loadUUID(t);
                Entity mob = serverLevel.getEntity(summonUUID);
                if (mob != null) mob.discard();
                allyData.removeAllyCompletely(summonUUID);
            }
        }
        summonedUndead = new ListTag();
        setChanged();
    }

    private static PlayerAllyData allyData(ServerLevel level) {
        return PlayerAllyData.get(level);
    }

    /**
     * Copies the owner's current sequence, damage and radius so the block works before its first
     * cycle finds the owner.
     */
    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner.getUUID();
        this.ownerSequence = BeyonderUtil.getSequence(owner);
        this.ownerDamage = (int) BeyonderUtil.getDamage(owner, ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get());
        this.radius = owner.getPersistentData().getFloat("divineKingdomRadius");
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Keys written here must match those read in loadAdditional.
        tag.putInt("ticks", ticks);
        tag.putInt("ownerSequence", ownerSequence);
        tag.putInt("ownerDamage", ownerDamage);
        tag.putFloat("radius", radius);
        tag.put("summonedUndead", summonedUndead);
        if (ownerUUID != null) tag.putUUID("ownerUUID", ownerUUID);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ticks = tag.getInt("ticks");
        ownerSequence = tag.getInt("ownerSequence");
        ownerDamage = tag.getInt("ownerDamage");
        radius = tag.getFloat("radius");
        // Type 11 is the int-array tag that NbtUtils.createUUID produces.
        summonedUndead = tag.getList("summonedUndead", 11);
        // If the key is absent, ownerUUID keeps whatever value it already had.
        if (tag.contains("ownerUUID")) ownerUUID = tag.getUUID("ownerUUID");
    }

    public AABB getRenderBoundingBox() {
        // One block expanded by half a block on each side.
        return new AABB(getBlockPos()).inflate(0.5);
    }
}
