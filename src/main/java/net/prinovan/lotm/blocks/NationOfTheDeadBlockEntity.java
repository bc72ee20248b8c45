/*
 * A player-owned domain block that, every 40 server ticks, spreads a ring of underworld ground
 * outward from itself and acts on living things inside its radius. Each scan first refreshes the
 * owner's sequence and damage, then widens the corrupted radius, then sends enter and leave
 * messages, then either raises weak mobs as undead or withers and decays the rest. Replaced blocks
 * are recorded as a palette plus packed positions, so restoreTerrain can undo them. Tracked
 * summons are later removed by despawnSummoned. A static index of loaded instances lets death
 * handling find the domain whose sphere holds a dying mob.
 */
package net.prinovan.lotm.blocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LoadedBlockEntityIndex;
import net.prinovan.lotm.util.TickableBlockEntity;

public class NationOfTheDeadBlockEntity extends BlockEntity implements TickableBlockEntity {

    /**
     * Layers below the surface block that may also be replaced, so each column gets three layers:
     * the surface and two below it.
     */
    private static final int CORRUPTION_DEPTH = 2;
    private UUID ownerUUID;
    private int ticks;
    /**
     * Cached from the owner at each scan; also used when deciding which mobs can be raised and how
     * long their death timer lasts.
     */
    private int ownerSequence = 9;
    private int ownerDamage;
    /**
     * UUIDs, as int-array tags, of undead raised by this domain, so despawnSummoned can find them;
     * captured mobs are not added here.
     */
    private ListTag summonedUndead = new ListTag();
    /**
     * Current horizontal radius of the corrupted area; it doubles as the radius of the sphere in
     * which entities are affected and deaths are captured.
     */
    private int corruptedRadius;
    /**
     * Distinct original block states replaced so far; entries in corruptedBlocks refer to them by
     * index.
     */
    private ListTag corruptionPalette = new ListTag();
    /**
     * One compound per replaced block, holding the packed position under "p" and the palette index
     * under "i".
     */
    private ListTag corruptedBlocks = new ListTag();
    /**
     * Not saved, so after a reload every player inside counts as newly entered and gets the
     * message again.
     */
    private final Set<UUID> playersInside = new HashSet<>();

    public NationOfTheDeadBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.NATION_OF_THE_DEAD_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void tick() {
        // All world changes and entity handling happen on the server only.
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        this.ticks++;

        // Work is done once every 40 ticks; the saved tick count keeps this phase across reloads.
        if (this.ticks % 40 != 0) {
            return;
        }

        int maxRadius = 500;
        Player owner = this.getOwner();
        // getOwner only finds a player in this same level, so an offline owner or one in another
        // dimension removes the block at the next scan.
        if (owner == null) {
            serverLevel.removeBlock(this.worldPosition, false);
            return;
        } else {
            if (owner.isDeadOrDying() || !BeyonderUtil.canUseAbility(owner, ItemInit.NATION_OF_THE_DEAD.get())) {
                serverLevel.removeBlock(this.worldPosition, false);
                return;
            }
        }
        // The cap grows with the owner's damage, for example damage 25 gives a maximum radius of
        // 250 blocks.
        maxRadius = (int) (BeyonderUtil.getDamage(owner, ItemInit.NATION_OF_THE_DEAD.get()) * 10);
        this.ownerSequence = BeyonderUtil.getSequence(owner);
        this.ownerDamage = (int) BeyonderUtil.getDamage(owner, ItemInit.NATION_OF_THE_DEAD.get());
        this.setChanged();

        // Growing the radius first means a brand-new domain affects nobody until its first ring
        // has been laid.
        expandCorruption(serverLevel, maxRadius);

        int radius = this.corruptedRadius;
        if (radius <= 0) {
            return;
        }

        updateDomainPresence(serverLevel, radius);

        // Decay added per scan before death resistance is applied, never below 10.
        int decayPerScan = Math.max(10, this.ownerDamage);
        // The box only narrows the search; the spherical distance check below decides who is
        // really inside.
        AABB area = new AABB(this.worldPosition).inflate(radius);
        int conversions = 0;
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(owner, LivingEntity.class, serverLevel, area)) {
            if (living == owner || !living.isAlive()) {
                continue;
            }
            // Skips undead and captured mobs this domain has already bound to the owner.
            if (living.getPersistentData().getBoolean("nationOfTheDeadSpawn")) {
                continue;
            }
            if (BeyonderUtil.isCreative(living)) {
                continue;
            }
            if (isOwnerAlly(serverLevel, owner, living)) {
                continue;
            }
            if (OwnershipUtils.isClaimed(living)) {
                continue;
            }
            if (living.distanceToSqr(this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5) > (long) radius * radius) {
                continue;
            }
            int sequence = BeyonderUtil.getSequence(living);
            // At most 12 mobs are raised per scan; once that limit is reached, mobs that could be
            // raised are withered instead.
            if (conversions < 12 && isWeakEnoughToRaise(living, sequence)) {
                raiseAsUndead(serverLevel, (Mob) living);
                conversions++;
                continue;

            }
            witherAndDecay(living, sequence, decayPerScan);

        }
    }

    /**
     * Compares the players inside the sphere now with the set from the last scan, greeting new
     * arrivals and telling those who left. A player already in the set gets no repeat message
     * because Set.add returns false for them.
     */
    private void updateDomainPresence(ServerLevel level, int radius) {
        double cx = this.worldPosition.getX() + 0.5;
        double cy = this.worldPosition.getY() + 0.5;
        double cz = this.worldPosition.getZ() + 0.5;
        long radiusSq = (long) radius * radius;
        Player owner = this.getOwner();
        Component enteredMessage = owner != null && owner.isAlive()
                ? Component.literal("You have entered " + owner.getName().getString() + "'s Nation of the Dead.").withStyle(ChatFormatting.DARK_GRAY)
                : Component.literal("You have entered the Nation of the Dead.").withStyle(ChatFormatting.DARK_GRAY);

        // Built fresh each scan so that anyone missing from it can be removed from playersInside
        // below.
        Set<UUID> stillInside = new HashSet<>();
        for (Player player : level.players()) {
            if (player.distanceToSqr(cx, cy, cz) > radiusSq) {
                continue;
            }
            stillInside.add(player.getUUID());
            if (this.playersInside.add(player.getUUID())) {
                player.displayClientMessage(enteredMessage, false);
            }
        }

        // Removing through the iterator avoids a concurrent modification error while walking
        // playersInside.
        Iterator<UUID> it = this.playersInside.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            if (stillInside.contains(uuid)) {
                continue;
            }
            it.remove();
            Player player = level.getPlayerByUUID(uuid);
            if (player != null) {
                player.displayClientMessage(Component.literal("You have left the Nation of the Dead.").withStyle(ChatFormatting.GRAY), false);
            }
        }
    }

    /**
     * Uses the live ally check when the owner is online, and otherwise falls back to the saved
     * ally data keyed by the stored owner UUID.
     */
    private boolean isOwnerAlly(ServerLevel level, Player owner, LivingEntity living) {
        if (owner != null) {
            return BeyonderUtil.areAllies(living, owner);
        }
        if (this.ownerUUID == null) {
            return false;
        }
        return allyData(level).areAllies(this.ownerUUID, living.getUUID());
    }

    /**
     * Only mobs with a numerically higher sequence than the owner qualify. Such a mob is raised
     * when its sequence is 7 or more, or when its max health is at most max(40, damage × 1.5), for
     * example at most 60 for damage 40.
     */
    private boolean isWeakEnoughToRaise(LivingEntity living, int sequence) {
        if (!(living instanceof Mob)) {
            return false;
        }
        if (sequence <= this.ownerSequence) {
            return false;
        }
        return sequence >= 7 || living.getMaxHealth() <= Math.max(40.0f, this.ownerDamage * 1.5f);
    }

    /**
     * Replaces the mob with a zombie or skeleton, chosen at even odds, at the same spot, wearing a
     * netherite helmet and bound to the owner as a tracked summon.
     */
    private void raiseAsUndead(ServerLevel level, Mob original) {
        RandomSource random = level.getRandom();
        EntityType<? extends Mob> type = random.nextBoolean() ? EntityType.ZOMBIE : EntityType.SKELETON;
        // Flagged before discard so that attack-event handlers that read this flag can skip the
        // removed mob.
        original.getPersistentData().putBoolean("ignoreAttackEvent", true);
        double x = original.getX();
        double y = original.getY();
        double z = original.getZ();
        // Position is copied before the discard because the new mob is placed there.
        original.discard();

        Mob undead = type.create(level);
        if (undead == null) {
            return;
        }
        undead.moveTo(x, y, z, random.nextFloat() * 360.0f, 0.0f);
        if (undead instanceof Zombie || undead instanceof Skeleton) {
            undead.setItemSlot(EquipmentSlot.HEAD, Items.NETHERITE_HELMET.getDefaultInstance());
        }
        level.addFreshEntity(undead);
        bindSummonToOwner(level, undead, true);
        // A timer of ownerDamage × 15 applies only when the new undead's sequence is above the
        // owner's.
        if (BeyonderUtil.getSequence(undead) >= this.ownerSequence + 1) {
            BeyonderUtil.applyDeathTimer(undead, this.ownerDamage * 15);
        }
    }

    /**
     * Respawns a mob that died inside the domain as a copy with full health and no target, bound
     * to the owner but not tracked, so despawnSummoned leaves it alone.
     */
    private void captureOnDeath(ServerLevel level, Mob dead) {
        Player owner = this.getOwner();
        if (BeyonderUtil.isCreative(dead) || isOwnerAlly(level, owner, dead)) {
            return;
        }
        CompoundTag nbt = new CompoundTag();
        dead.saveWithoutId(nbt);
        // Dropping the saved UUID lets the copy keep the fresh UUID that create gave it, so it
        // does not clash with the dead mob's.
        nbt.remove("UUID");
        Entity createdEntity = dead.getType().create(level);
        if (!(createdEntity instanceof Mob captured)) {
            if (createdEntity != null) {
                createdEntity.discard();
            }
            return;
        }
        captured.load(nbt);
        captured.setPos(dead.getX(), dead.getY(), dead.getZ());
        captured.setHealth(captured.getMaxHealth());
        captured.setTarget(null);
        level.addFreshEntity(captured);
        // The summon flag stops the copy from being captured again or hit by this domain's scans.
        bindSummonToOwner(level, captured, false);
        if (owner != null) {
            captured.getPersistentData().putUUID("lotmCapturedBy", owner.getUUID());
            OwnershipUtils.claimEntity(captured, owner);
        }
    }

    /**
     * Marks the summon with persistent flags and, when an owner UUID is known, makes it a mutual
     * ally of the owner and of each of the owner's existing allies.
     */
    private void bindSummonToOwner(ServerLevel level, Mob summon, boolean track) {
        summon.getPersistentData().putBoolean("nationOfTheDeadSpawn", true);
        summon.getPersistentData().putBoolean("spawnedInUnderworld", true);
        summon.getPersistentData().putBoolean("lotmDontDropLoot", true);
        if (this.ownerUUID != null) {
            PlayerAllyData allyData = allyData(level);
            allyData.addAlly(this.ownerUUID, summon.getUUID());
            allyData.addAlly(summon.getUUID(), this.ownerUUID);
            // The summon was just added to the owner's allies, so it is skipped here to avoid
            // linking it to itself.
            for (UUID allyUUID : allyData.getAllies(this.ownerUUID)) {
                if (allyUUID.equals(summon.getUUID())) {
                    continue;
                }
                allyData.addAlly(allyUUID, summon.getUUID());
                allyData.addAlly(summon.getUUID(), allyUUID);
            }
        }
        if (track) {
            this.summonedUndead.add(NbtUtils.createUUID(summon.getUUID()));
        }
        this.setChanged();
    }

    /**
     * Every affected target gets Wither for 60 ticks. Decay then builds in its persistent data
     * until it reaches the threshold for its sequence, at which point the target is killed.
     */
    private void witherAndDecay(LivingEntity living, int sequence, int decayPerScan) {
        CompoundTag tag = living.getPersistentData();
        BeyonderUtil.applyMobEffect(living, MobEffects.WITHER, 60, 1, false, false);
        int threshold = decayToDeath(sequence);
        // Sequence 0 gets only the wither and never builds decay.
        if (threshold == Integer.MAX_VALUE) {
            return;
        }
        // Decay per scan is divided by the death resistance, capped at 5; for example 30 becomes
        // 15 at resistance 2.
        decayPerScan /= Math.min(5, BeyonderUtil.getDeathResistance(living));
        int decay = tag.getInt("nationOfTheDeadDecay") + decayPerScan;
        tag.putInt("nationOfTheDeadDecay", decay);

        // With 30 decay per scan against a threshold of 400, thirteen scans give 390, which is
        // 97%, and the fourteenth gives 420, capped at 100, which kills.
        int percent = Math.min(100, decay * 100 / threshold);
        if (percent >= 100) {
            BeyonderUtil.killIgnoringAttackEvents(living);
            // Reset after the kill so any later use of the tag starts again from zero.
            tag.putInt("nationOfTheDeadDecay", 0);
        } else {
            SpiritWorldLayer.applyUnderworldEffects(living, percent, false);
        }
    }

    /**
     * Decay needed to kill, by sequence; any value outside 0 to 8, including 9 and negatives,
     * needs 400.
     */
    private static int decayToDeath(int sequence) {
        return switch (sequence) {
            case 0 -> Integer.MAX_VALUE;
            case 1 -> 12000;
            case 2 -> 8000;
            case 3 -> 5000;
            case 4 -> 3000;
            case 5 -> 1800;
            case 6 -> 1200;
            case 7 -> 800;
            case 8 -> 600;
            default -> 400;
        };
    }

    /**
     * Adds one ring per scan of width max(3, damage / 10), capped at maxRadius. With damage 25 the
     * step is 3, so reaching radius 250 takes 84 scans.
     */
    private void expandCorruption(ServerLevel level, int maxRadius) {
        if (this.corruptedRadius >= maxRadius) {
            return;
        }
        int step = Math.max(3, this.ownerDamage / 10);
        int newRadius = Math.min(maxRadius, this.corruptedRadius + step);
        corruptSurface(level, this.corruptedRadius, newRadius);
        this.corruptedRadius = newRadius;
        this.setChanged();
    }

    /**
     * Walks only the columns in the annulus between the old and new radii. Any column whose chunk
     * is not loaded right now is skipped, and because the inner radius moves outward afterwards,
     * that column is not visited again.
     */
    private void corruptSurface(ServerLevel level, int innerRadius, int outerRadius) {
        BlockState grass = BlockInit.UNDERWORLD_GRASS_BLOCK.get().defaultBlockState();
        BlockState dirt = BlockInit.UNDERWORLD_DIRT.get().defaultBlockState();
        int innerSq = innerRadius * innerRadius;
        int outerSq = outerRadius * outerRadius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Rebuilt from the saved palette on each call so that new entries reuse the existing
        // indices.
        Map<BlockState, Integer> paletteIndex = new HashMap<>();
        for (int i = 0; i < this.corruptionPalette.size(); i++) {
            paletteIndex.put(NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), this.corruptionPalette.getCompound(i)), i);
        }

        // Caches the last chunk fetched, so that neighbouring columns in the same chunk do not
        // fetch it again.
        LevelChunk chunk = null;
        int chunkX = Integer.MIN_VALUE;
        int chunkZ = Integer.MIN_VALUE;
        for (int dx = -outerRadius; dx <= outerRadius; dx++) {
            for (int dz = -outerRadius; dz <= outerRadius; dz++) {
                int distSq = dx * dx + dz * dz;
                // The inner circle is excluded because an earlier ring already covered it; a zero
                // inner radius still leaves the centre column out.
                if (distSq > outerSq || distSq <= innerSq) {
                    continue;
                }
                int x = this.worldPosition.getX() + dx;
                int z = this.worldPosition.getZ() + dz;
                int cx = x >> 4;
                int cz = z >> 4;
                if (cx != chunkX || cz != chunkZ) {
                    chunkX = cx;
                    chunkZ = cz;
                    // getChunkNow does not load or generate chunks and returns null when the chunk
                    // is not loaded.
                    chunk = level.getChunkSource().getChunkNow(cx, cz);
                }
                if (chunk == null) {
                    continue;
                }
                // Heightmap coordinates are local to the chunk, hence the & 15 on x and z.
                int surfaceY = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
                // Blocks that are not ground are skipped, but lower layers of the same column can
                // still be replaced.
                for (int y = surfaceY; y >= surfaceY - CORRUPTION_DEPTH; y--) {
                    pos.set(x, y, z);
                    BlockState state = chunk.getBlockState(pos);
                    if (!isCorruptibleGround(state)) {
                        continue;
                    }
                    // Remember the original state so restoreTerrain can put it back
                    int index = paletteIndex.computeIfAbsent(state, s -> {
                        this.corruptionPalette.add(NbtUtils.writeBlockState(s));
                        return this.corruptionPalette.size() - 1;
                    });
                    CompoundTag entry = new CompoundTag();
                    entry.putLong("p", pos.asLong());
                    entry.putInt("i", index);
                    this.corruptedBlocks.add(entry);
                    // The top layer becomes underworld grass and lower layers underworld dirt.
                    // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE, so clients see the change
                    // and neighbour shape updates are skipped.
                    level.setBlock(pos, y == surfaceY ? grass : dirt, 18);
                }
            }
        }
    }

    /**
     * Decides which blocks count as ground by class, by exact block, and finally by substrings of
     * the registry path, so a path such as packed_mud also matches.
     */
    private static boolean isCorruptibleGround(BlockState state) {
        Block block = state.getBlock();
        // Blocks that are already underworld ground are rejected first, so they are never stored
        // as originals.
        if (block == BlockInit.UNDERWORLD_DIRT.get() || block == BlockInit.UNDERWORLD_GRASS_BLOCK.get()) {
            return false;
        }
        if (block instanceof GrassBlock || block == Blocks.SAND || block == Blocks.RED_SAND || block instanceof DirtPathBlock) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String name = id.getPath();
        return name.contains("dirt") || name.contains("grass") || name.equals("sand") || name.equals("red_sand")
                || name.contains("podzol") || name.contains("mycelium") || name.contains("mud") || name.contains("coarse");
    }

    /**
     * Puts back the default state of each recorded original block, then clears the records and
     * resets the radius to zero. Saved block properties are not restored, and a spot whose block
     * is no longer underworld grass or dirt is left as it is.
     */
    public void restoreTerrain() {
        if (!(this.level instanceof ServerLevel level)) {
            return;
        }
        BlockState[] states = new BlockState[this.corruptionPalette.size()];
        for (int i = 0; i < this.corruptionPalette.size(); i++) {
            states[i] = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), this.corruptionPalette.getCompound(i));
        }
        Block underworldGrass = BlockInit.UNDERWORLD_GRASS_BLOCK.get();
        Block underworldDirt = BlockInit.UNDERWORLD_DIRT.get();
        for (Tag t : this.corruptedBlocks) {
            CompoundTag entry = (CompoundTag) t;
            int index = entry.getInt("i");
            if (index < 0 || index >= states.length) {
                continue;
            }
            BlockPos pos = BlockPos.of(entry.getLong("p"));
            Block current = level.getBlockState(pos).getBlock();
            // Blocks the player has since changed are left alone.
            if (current != underworldGrass && current != underworldDirt) {
                continue;
            }
            level.setBlock(pos, states[index].getBlock().defaultBlockState(), 18);
        }
        // With the radius back at zero, a later expandCorruption starts again from the centre.
        this.corruptionPalette = new ListTag();
        this.corruptedBlocks = new ListTag();
        this.corruptedRadius = 0;
        this.setChanged();
    }

    /**
     * Discards each tracked summon that is currently loaded and removes every tracked UUID from
     * the ally data whether loaded or not. The list is cleared in both cases.
     */
    public void despawnSummoned() {
        if (this.level instanceof ServerLevel serverLevel) {
            PlayerAllyData allyData = allyData(serverLevel);
            for (Tag t : this.summonedUndead) {
                UUID summonUUID = NbtUtils.loadUUID(t);
                Entity mob = serverLevel.getEntity(summonUUID);
                if (mob != null) {
                    mob.discard();
                }
                allyData.removeAllyCompletely(summonUUID);
            }
        }
        this.summonedUndead = new ListTag();
        this.setChanged();
    }

    private static PlayerAllyData allyData(ServerLevel level) {
        return PlayerAllyData.get(level);
    }

    /**
     * Stores a snapshot of the owner's sequence and damage; tick refreshes both while the owner is
     * online.
     */
    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner.getUUID();
        this.ownerSequence = BeyonderUtil.getSequence(owner);
        this.ownerDamage = (int) BeyonderUtil.getDamage(owner, ItemInit.NATION_OF_THE_DEAD.get());
        this.setChanged();
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    /**
     * Returns null before the block entity has a level or when the owner is not among that level's
     * players.
     */
    public Player getOwner() {
        if (this.ownerUUID == null || this.level == null) {
            return null;
        }
        return this.level.getPlayerByUUID(this.ownerUUID);
    }

    /**
     * playersInside is left out of the saved data.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("ticks", this.ticks);
        tag.putInt("ownerSequence", this.ownerSequence);
        tag.putInt("ownerDamage", this.ownerDamage);
        tag.put("summonedUndead", this.summonedUndead);
        tag.putInt("corruptedRadius", this.corruptedRadius);
        tag.put("corruptionPalette", this.corruptionPalette);
        tag.put("corruptedBlocks", this.corruptedBlocks);
        if (this.ownerUUID != null) {
            tag.putUUID("ownerUUID", this.ownerUUID);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.ticks = tag.getInt("ticks");
        this.ownerSequence = tag.getInt("ownerSequence");
        this.ownerDamage = tag.getInt("ownerDamage");
        // Type ids 11 and 10 are int-array and compound tags, matching how UUIDs and block entries
        // are written.
        this.summonedUndead = tag.getList("summonedUndead", 11);
        this.corruptedRadius = tag.getInt("corruptedRadius");
        this.corruptionPalette = tag.getList("corruptionPalette", 10);
        this.corruptedBlocks = tag.getList("corruptedBlocks", 10);
        if (tag.contains("ownerUUID")) {
            this.ownerUUID = tag.getUUID("ownerUUID");
        }
    }

    /**
     * A box reaching half a block beyond the block on every side.
     */
    public AABB getRenderBoundingBox() {
        return new AABB(this.getBlockPos()).inflate(0.5);
    }

    /**
     * Shared registry of loaded instances, filled in onLoad and emptied in setRemoved, which the
     * static lookups below read.
     */
    private static final LoadedBlockEntityIndex<NationOfTheDeadBlockEntity> LOADED = new LoadedBlockEntityIndex<>();

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED.add(this);
    }

    @Override
    public void setRemoved() {
        // Unregistered before the super call, so lookups stop returning this instance as it is
        // being removed.
        LOADED.remove(this);
        super.setRemoved();
    }

    /**
     * Returns an empty list on the client side, since only server levels are indexed.
     */
    public static List<NationOfTheDeadBlockEntity> getDomainsOwnedBy(Level level, LivingEntity player) {
        List<NationOfTheDeadBlockEntity> owned = new ArrayList<>();
        if (!(level instanceof ServerLevel serverLevel)) {
            return owned;
        }
        for (NationOfTheDeadBlockEntity domain : allLoadedDomains(serverLevel)) {
            if (domain.ownerUUID != null && domain.ownerUUID.equals(player.getUUID())) {
                owned.add(domain);
            }
        }
        return owned;
    }

    public static List<NationOfTheDeadBlockEntity> allLoadedDomains(ServerLevel serverLevel) {
        return LOADED.get(serverLevel);
    }

    /**
     * Spherical test around the block centre with an int radius squared.
     */
    private boolean contains(double x, double y, double z, int radius) {
        double dx = x - (this.worldPosition.getX() + 0.5);
        double dy = y - (this.worldPosition.getY() + 0.5);
        double dz = z - (this.worldPosition.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Horizontal-only test against the corrupted radius, using longs so the squares do not
     * overflow.
     */
    private boolean withinCorruptionColumn(int x, int z) {
        long dx = x - this.worldPosition.getX();
        long dz = z - this.worldPosition.getZ();
        return dx * dx + dz * dz <= (long) this.corruptedRadius * this.corruptedRadius;
    }

    /**
     * Checks whether any loaded domain in the level covers the given column.
     */
    public static boolean isInsideDomainCorruption(ServerLevel level, BlockPos pos) {
        return isInsideDomainCorruption(allLoadedDomains(level), pos);
    }

    public static boolean isInsideDomainCorruption(List<NationOfTheDeadBlockEntity> domains, BlockPos pos) {
        for (NationOfTheDeadBlockEntity domain : domains) {
            if (domain.corruptedRadius > 0 && domain.withinCorruptionColumn(pos.getX(), pos.getZ())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called for a dying entity; only a Mob that is not this domain's own summon, is not a
     * protected corpse, and has sequence 7 or lower is captured.
     */
    public static void tryCaptureOnDeath(LivingEntity dead) {
        if (!(dead instanceof Mob mob) || !(dead.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (mob.getPersistentData().getBoolean("nationOfTheDeadSpawn")) {
            return;
        }
        if (BeyonderUtil.isProtectedCorpse(mob)) {
            return;
        }
        if (BeyonderUtil.getSequence(mob) > 7) {
            return;
        }
        // The first loaded domain whose sphere holds the mob captures it, and the return stops a
        // second domain from capturing it too.
        for (NationOfTheDeadBlockEntity domain : allLoadedDomains(serverLevel)) {
            if (domain.contains(mob.getX(), mob.getY(), mob.getZ(), domain.corruptedRadius)) {
                domain.captureOnDeath(serverLevel, mob);
                return;
            }
        }
    }
}
