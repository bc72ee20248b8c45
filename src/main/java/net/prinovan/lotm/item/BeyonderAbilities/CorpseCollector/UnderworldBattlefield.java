/*
 * Implements a Corpse Collector ability that opens an underworld door above the caster and drives
 * a growing battlefield around it. The door's persistent data holds all shared state: damage,
 * current radius, how far the ground has been converted, the original block palette with the
 * positions and indices of every converted block, and the UUIDs of summoned mobs. Each tick of the
 * door widens the radius, heals the creator, converts a new ring of ground, periodically summons
 * allied underworld mobs and decays enemies inside the field. On removal the summoned mobs are
 * discarded and every converted block is queued for restoration from the saved palette.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.blocks.NationOfTheDeadBlockEntity;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.BlockRestoreQueue;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

import org.jetbrains.annotations.NotNull;

public class UnderworldBattlefield extends SimpleAbilityItem {
    /**
     * Key for a list of long arrays, one array of packed block positions per corruption pass; it
     * pairs element by element with the arrays under INDICES_KEY.
     */
    private static final String POSITIONS_KEY = "undeadBattlefieldPositions";
    private static final String INDICES_KEY = "undeadBattlefieldIndices";
    public UnderworldBattlefield(Properties properties) {
        super(properties,  BeyonderClassInit.CORPSECOLLECTOR, 4, 900, 900);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        addCooldown(entity);
        useSpirituality(entity);
        undeadBattlefield(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Ticks of accumulated decay a target of the given sequence can take before it dies;
     * decayEntitiesInField skips any target for which this returns 0.
     */
    private static int decayTicksToDeath(int sequence) {
        return switch (sequence) {
            case 0 -> 1_000_000_000; // effectively never
            case 1 -> 2400;          // very slow
            case 2 -> 1200;          // slow
            case 3 -> 600;
            case 4 -> 300;           // fast
            case 5 -> 100;
            case 6 -> 50;            // extremely fast
            case 7, 8, 9 -> 1;       // instant at full decay
            default -> 0;            // other sequences do not decay
        };
    }

    /**
     * Server-side only, so clients never spawn a duplicate door.
     */
    public static void undeadBattlefield(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        int dmg = (int) BeyonderUtil.getDamage(entity, ItemInit.UNDERWORLD_BATTLEFIELD.get());
        // Lifetime scales with damage but never drops below 200 ticks: dmg 30 gives 200, dmg 80
        // gives 320.
        int life = Math.max(200, dmg * 4);
        ApprenticeDoorEntity door = new ApprenticeDoorEntity(entity.level(), entity, life, entity.getYRot() - 180F, 0F, 0);
        // These two flags are what tickBattlefield and onBattlefieldRemoved later read back from
        // the door.
        door.getPersistentData().putBoolean("undeadBattlefield", true);
        door.getPersistentData().putInt("undeadBattlefieldDamage", dmg);
        door.moveTo(entity.getX(), entity.getY() + 10, entity.getZ());
        entity.level().addFreshEntity(door);
    }

    public static void tickBattlefield(ApprenticeDoorEntity door) {
        if (!(door.level() instanceof ServerLevel level)) return;
        LivingEntity entity = door.getCreator();
        CompoundTag data = door.getPersistentData();
        int dmg = data.getInt("undeadBattlefieldDamage");
        double radius = data.contains("undeadBattlefieldRadius") ? data.getDouble("undeadBattlefieldRadius") : 1.0D;
        // The radius starts at 1 and grows by the larger of +3 or +2%, capped at the damage value;
        // +3 dominates until the radius passes 150. With dmg 40 the radius goes 1, 4, 7, ... and
        // stops at 40.
        radius = Math.min(dmg, Math.max(radius + 3.0D, radius * 1.02D));
        if (entity != null && BeyonderUtil.getSequence(entity) <= 3) {
            // Creators of sequence 3 or lower get a second, faster growth step in the same tick,
            // so 1 becomes 4 and then 10.
            radius = Math.min(dmg, Math.max(radius + 6.0D, radius * 1.05D));
        }
        data.putDouble("undeadBattlefieldRadius", radius);
        int domainRadius = (int) radius;
        // Distance is measured to the door itself, which hovers 10 blocks above where it was
        // summoned.
        if (entity != null && entity.distanceTo(door) < domainRadius) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.REGENERATION, 20, Math.max(3, dmg / 15), false, false);
        }
        int corrupted = data.getInt("undeadBattlefieldCorruptedRadius");
        boolean inShadow = ShadowWorld.isInside(door) || ShadowWorld.isInside(entity);
        // Only the ring between the last converted radius and the current one is converted, so
        // each block column is handled once while the field grows; inside the shadow world the
        // stored radius is not advanced, so the skipped ring is converted later.
        if (door.tickCount >= 30 && domainRadius > corrupted && !inShadow) {
            corruptSurface(level, door, corrupted, domainRadius);
            data.putInt("undeadBattlefieldCorruptedRadius", domainRadius);
        }
        // The spawn interval shrinks with damage: dmg 30 spawns every 70 ticks, and dmg 80 or more
        // every 20 ticks.
        if (entity != null && door.tickCount > 30 && door.tickCount % Math.max(20, 100 - dmg) == 0) {
            spawnUnderworldMobs(level, door, entity, dmg, domainRadius);
        }
        if (door.tickCount % 20 == 0 && entity != null) {
            decayEntitiesInField(level, door, entity, domainRadius, dmg);
        }
    }

    /**
     * Cleanup runs in two parts: summoned mobs first, then block restoration, with every consumed
     * key removed so a repeated call finds nothing to do.
     */
    public static void onBattlefieldRemoved(ApprenticeDoorEntity door) {
        if (!(door.level() instanceof ServerLevel level)) return;
        CompoundTag data = door.getPersistentData();
        ListTag summoned = data.getList("undeadBattlefieldMobs", Tag.TAG_INT_ARRAY);
        var allyData = PlayerAllyData.get(level);
        for (Tag entry : summoned) {
            UUID mobId = NbtUtils.loadUUID(entry);
            Entity summonedEntity = level.getEntity(mobId);
            if (summonedEntity != null) summonedEntity.discard();
            // Removed from ally data even when the mob is not loaded, so unloaded summons do not
            // stay allied.
            allyData.removeAllyCompletely(mobId);
        }
        data.remove("undeadBattlefieldMobs");
        ListTag palette = data.getList("undeadBattlefieldPalette", Tag.TAG_COMPOUND);
        // Rebuilds the palette in saved order so the stored indices still point at the right
        // original states.
        BlockState[] states = new BlockState[palette.size()];
        for (int i = 0; i < palette.size(); i++) {
            states[i] = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), palette.getCompound(i));
        }
        Block underworldGrass = BlockInit.UNDERWORLD_GRASS_BLOCK.get();
        Block underworldDirt = BlockInit.UNDERWORLD_DIRT.get();
        List<NationOfTheDeadBlockEntity> domains = NationOfTheDeadBlockEntity.allLoadedDomains(level);
        ListTag positionRuns = data.getList(POSITIONS_KEY, Tag.TAG_LONG_ARRAY);
        ListTag indexRuns = data.getList(INDICES_KEY, Tag.TAG_INT_ARRAY);
        // Restores blocks saved as paired position/index arrays; unequal lengths are truncated to
        // the shorter one.
        for (int run = 0; run < Math.min(positionRuns.size(), indexRuns.size()); run++) {
            long[] packed = ((LongArrayTag) positionRuns.get(run)).getAsLongArray();
            int[] indices = ((IntArrayTag) indexRuns.get(run)).getAsIntArray();
            for (int i = 0; i < Math.min(packed.length, indices.length); i++) {
                queueRestore(level, BlockPos.of(packed[i]), indices[i], states, underworldGrass, underworldDirt, domains);
            }
        }
        // Also accepts blocks saved as one compound per block with a packed position under "p" and
        // a palette index under "i".
        for (Tag entry : data.getList("undeadBattlefieldBlocks", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) entry;
            queueRestore(level, BlockPos.of(tag.getLong("p")), tag.getInt("i"), states, underworldGrass, underworldDirt, domains);
        }
        data.remove("undeadBattlefieldPalette");
        data.remove("undeadBattlefieldBlocks");
        data.remove(POSITIONS_KEY);
        data.remove(INDICES_KEY);
    }

    private static void queueRestore(ServerLevel level, BlockPos pos, int index, BlockState[] states,
                                      Block underworldGrass, Block underworldDirt, List<NationOfTheDeadBlockEntity> domains) {
        // Out-of-range indices are ignored rather than throwing.
        if (index < 0 || index >= states.length) return;
        // Columns now covered by a loaded Nation of the Dead domain are left converted.
        if (NationOfTheDeadBlockEntity.isInsideDomainCorruption(domains, pos)) return;
        // The predicate accepts only underworld grass or dirt as the current block, matching what
        // corruptSurface placed.
        BlockRestoreQueue.mark(level, pos, states[index],
                current -> current.is(underworldGrass) || current.is(underworldDirt));
    }

    /**
     * Converts the annulus innerRadius < distance <= outerRadius around the door, recording each
     * original state before overwriting it.
     */
    private static void corruptSurface(ServerLevel level, ApprenticeDoorEntity door, int innerRadius, int outerRadius) {
        BlockPos center = door.blockPosition();
        BlockState grass = BlockInit.UNDERWORLD_GRASS_BLOCK.get().defaultBlockState();
        BlockState dirt = BlockInit.UNDERWORLD_DIRT.get().defaultBlockState();
        int innerSq = innerRadius * innerRadius;
        int outerSq = outerRadius * outerRadius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        CompoundTag data = door.getPersistentData();
        ListTag palette = data.getList("undeadBattlefieldPalette", Tag.TAG_COMPOUND);
        LongArrayList runPositions = new LongArrayList();
        IntArrayList runIndices = new IntArrayList();
        // This deduplication map lives only for one call, so a state seen in an earlier pass is
        // appended to the palette again with a new index.
        Map<BlockState, Integer> paletteIndex = new HashMap<>();
        for (int dx = -outerRadius; dx <= outerRadius; dx++) {
            for (int dz = -outerRadius; dz <= outerRadius; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq > outerSq || distSq <= innerSq) continue;
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                // The heightmap value is the first free Y, so subtracting 1 gives the topmost
                // solid, non-leaf block; up to six blocks from there down are examined.
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                for (int y = surfaceY; y >= surfaceY - 5; y--) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Non-ground blocks in the column are skipped but do not stop the scan, so
                    // ground under a stone layer can still be converted.
                    if (!isCorruptibleGround(state)) continue;
                    int index = paletteIndex.computeIfAbsent(state, s -> {
                        palette.add(NbtUtils.writeBlockState(s));
                        return palette.size() - 1;
                    });
                    runPositions.add(pos.asLong());
                    runIndices.add(index);
                    // Only a block at the exact surface becomes underworld grass; everything below
                    // becomes underworld dirt. UPDATE_CLIENTS sends the change to clients without
                    // neighbour updates.
                    level.setBlock(pos, y == surfaceY ? grass : dirt, Block.UPDATE_CLIENTS);
                }
            }
        }
        // Written back because getList returns a detached empty list when the key is missing.
        data.put("undeadBattlefieldPalette", palette);
        // Each pass that converted anything adds exactly one run to both lists, keeping them
        // aligned.
        if (!runPositions.isEmpty()) {
            ListTag positionRuns = data.getList(POSITIONS_KEY, Tag.TAG_LONG_ARRAY);
            ListTag indexRuns = data.getList(INDICES_KEY, Tag.TAG_INT_ARRAY);
            positionRuns.add(new LongArrayTag(runPositions.toLongArray()));
            indexRuns.add(new IntArrayTag(runIndices.toIntArray()));
            data.put(POSITIONS_KEY, positionRuns);
            data.put(INDICES_KEY, indexRuns);
        }
    }

    private static boolean isCorruptibleGround(BlockState state) {
        Block block = state.getBlock();
        // Already-converted blocks are rejected so a later pass never records underworld blocks as
        // originals to restore.
        if (block == BlockInit.UNDERWORLD_DIRT.get() || block == BlockInit.UNDERWORLD_GRASS_BLOCK.get()) return false;
        if (block instanceof GrassBlock || block == Blocks.SAND || block == Blocks.RED_SAND
                || block instanceof DirtPathBlock) {
            return true;
        }
        // Falls back to matching the registry path, so coarse dirt, podzol, mycelium, mud and
        // similarly named blocks also count.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String name = id.getPath();
        return name.contains("dirt") || name.contains("grass") || name.equals("sand") || name.equals("red_sand")
                || name.contains("podzol") || name.contains("mycelium") || name.contains("mud") || name.contains("coarse");
    }

    private static void spawnUnderworldMobs(ServerLevel level, ApprenticeDoorEntity door, LivingEntity entity, int dmg, int radius) {
        List<MobSpawnSettings.SpawnerData> spawnList = SpiritWorldChunkGenerator.getUnderworldFloorSpawns();
        if (spawnList.isEmpty()) return;
        RandomSource rand = level.getRandom();
        int entitySeq = BeyonderUtil.getSequence(entity);
        ListTag summoned = door.getPersistentData().getList("undeadBattlefieldMobs", Tag.TAG_INT_ARRAY);
        List<LivingEntity> creatorAllies = BeyonderUtil.getAllies(entity);
        // One attempt per 10 damage: dmg 45 gives 4 attempts per call.
        for (int i = 0; i < dmg / 10; i++) {
            MobSpawnSettings.SpawnerData spawner = WeightedRandom.getRandomItem(rand, spawnList).orElse(null);
            if (spawner == null) continue;
            Entity mob = spawner.type.create(level);
            if (mob instanceof Mob mobEntity) {
                double angle = rand.nextDouble() * Math.PI * 2;
                // Distance is uniform along the radius, so spawns cluster toward the centre rather
                // than spreading evenly over the disc.
                double distance = rand.nextDouble() * radius;
                int spawnX = (int) (door.getX() + Math.cos(angle) * distance);
                int spawnZ = (int) (door.getZ() + Math.sin(angle) * distance);
                // Places the mob on the first free block above the column's surface.
                int spawnY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnX, spawnZ);
                mobEntity.moveTo(spawnX + 0.5D, spawnY, spawnZ + 0.5D, rand.nextFloat() * 360F, 0F);
                // This flag is what the targeting tick requires and what decayEntitiesInField uses
                // to spare summons.
                mobEntity.getPersistentData().putBoolean("undeadBattlefieldSpawn", true);
                mobEntity.getPersistentData().putBoolean("spawnedInUnderworld", true);
                mobEntity.getPersistentData().putBoolean("lotmDontDropLoot", true);
                if (mobEntity instanceof Zombie || mobEntity instanceof Skeleton) {
                    mobEntity.setItemSlot(EquipmentSlot.HEAD, Items.NETHERITE_HELMET.getDefaultInstance());
                }
                level.addFreshEntity(mobEntity);
                // Recording the UUID lets onBattlefieldRemoved discard the mob later.
                summoned.add(NbtUtils.createUUID(mobEntity.getUUID()));
                BeyonderUtil.forceAlly(mobEntity, entity);
                for (LivingEntity ally : creatorAllies) {
                    BeyonderUtil.forceAlly(mobEntity, ally);
                }
                // Only mobs whose sequence number is at least one above the creator's get a death
                // timer of dmg*15.
                if (BeyonderUtil.getSequence(mobEntity) >= entitySeq + 1) {
                    BeyonderUtil.applyDeathTimer(mobEntity, dmg * 15);
                }
                // Registers the targeting tick; that tick unregisters itself once the mob is dead
                // or untagged.
                EventManager.addToRegularLoop(mobEntity, EFunctions.UNDERWORLD_BATTLEFIELD_TARGET.get());
            } else if (mob != null) {
                mob.discard();
            }
        }
        door.getPersistentData().put("undeadBattlefieldMobs", summoned);
    }

    public static void underworldBattlefieldTargetTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // Anything that is not a living battlefield mob unregisters itself from this loop, so the
        // handler stops being called for it.
        if (!(entity instanceof Mob mob) || !mob.isAlive() || !mob.getPersistentData().getBoolean("undeadBattlefieldSpawn")) {
            EventManager.removeFromRegularLoop(entity, EFunctions.UNDERWORLD_BATTLEFIELD_TARGET.get());
            return;
        }
        LivingEntity current = mob.getTarget();
        // A living, non-allied target is kept; an allied or dead one is replaced.
        if (current != null && current.isAlive() && !BeyonderUtil.areAllies(mob, current)) return;
        // Retargeting is throttled to once every 20 ticks of the mob's age.
        if (mob.tickCount % 20 != 0) return;
        List<LivingEntity> enemies = new ArrayList<>(BeyonderUtil.getNonAlliesNearby(mob, 30.0F));
        enemies.removeIf(enemy -> enemy == mob);
        if (enemies.isEmpty()) return;
        // Reversed so the enemy with the highest risenTargetPriority comes first.
        enemies.sort(Comparator.comparingInt(LanguageOfTheDead::risenTargetPriority).reversed());
        mob.setTarget(enemies.get(0));
    }

    private static void decayEntitiesInField(ServerLevel level, ApprenticeDoorEntity door, LivingEntity entity, int radius, int dmg) {
        // The cube from the bounding box is narrowed to a sphere by the squared-distance check
        // below, measured from the door's position.
        AABB box = new AABB(door.blockPosition()).inflate(radius);
        int radiusSq = radius * radius;
        int entitySequence = entity == null ? -1 : BeyonderUtil.getSequence(entity);
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(entity, LivingEntity.class, level, box)) {
            if (living == entity || living.getPersistentData().getBoolean("undeadBattlefieldSpawn")) continue;
            if (entity != null && BeyonderUtil.areAllies(living, entity)) continue;
            if (BeyonderUtil.isCreative(living)) continue;
            if (living.distanceToSqr(door) > radiusSq) continue;
            // Death resistance shields a target once it reaches 10 minus the creator's sequence: a
            // sequence 4 creator cannot affect targets with resistance 6 or more.
            if (BeyonderUtil.getDeathResistance(living) >= 10 - entitySequence) continue;
            int targetSequence = BeyonderUtil.getSequence(living);
            CompoundTag t = living.getPersistentData();
            // Targets more than three sequence numbers above the creator die at once: a sequence 4
            // creator kills sequence 8 and 9 targets immediately.
            if (entity != null && targetSequence > entitySequence + 3) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                continue;
            }
            int toDeath = decayTicksToDeath(targetSequence);
            if (toDeath <= 0) continue;
            // Each 20-tick pass adds at least 20 decay, more for high damage and low resistance.
            // With dmg 60 and resistance 2, 60/5 = 12, so 20 is added and a sequence 5 target (100
            // ticks) dies on the fifth pass.
            int progress = t.getInt("undeadBattlefieldDecay") + Math.max(20, dmg / Math.max(5, BeyonderUtil.getDeathResistance(living)));
            // Decay is stored on the target, so it carries over between passes and between
            // battlefields.
            t.putInt("undeadBattlefieldDecay", progress);
            int percent = Math.min(100, (progress * 100) / toDeath);
            if (percent >= 100) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                // Reset after the kill so a target that survives does not die again on the next
                // pass.
                t.putInt("undeadBattlefieldDecay", 0);
            } else {
                SpiritWorldLayer.applyUnderworldEffects(living, percent, true);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Spirituality and cooldown figures are fixed text here and are not read from the values
        // passed to the superclass constructor.
        tooltipComponents.add(Component.literal("Summon a Door to the Underworld that will create a favorable battlefield for you, strengthening your regeneration, decaying opponents and summoning mobs to your aid. The stronger you are, the faster opponents decay."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("900").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Always 0, so this ability reports no preference for any target.
        return 0;
    }
}
