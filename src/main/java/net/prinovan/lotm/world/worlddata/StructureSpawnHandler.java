/*
 * Maps structure ids to handlers that fill newly placed camps with allied NPC groups. getFor finds
 * the handler for a structure id. A handler reads the element name of the first pool piece in the
 * structure start to find the variant, then calls spawnNPCGroup with that variant's size and
 * strength. spawnNPCGroup places the mobs in a circle and makes every pair of them allies.
 * LootRarity and getLootTable pick a vanilla loot table by tier.
 */
package net.prinovan.lotm.world.worlddata;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

public enum StructureSpawnHandler {
    GRASS_CAMP("lotm:grass_camp") {
        @Override
        public void handle(ServerLevel level, BlockPos center, StructureStart start) {
            // The variant is the toString of the first pool piece's element. With no such piece it
            // is the empty string, no branch matches and nothing spawns.
            String variant = start.getPieces().stream()
                    .filter(p -> p instanceof PoolElementStructurePiece)
                    .map(p -> ((PoolElementStructurePiece)p).getElement().toString())
                    .findFirst()
                    .orElse("");
            // Arguments are amount, boss sequence, boss count and aggression base. The first
            // matching contains test wins, and variants 2 and 3 use identical values.
            if (variant.contains("grass_camp/1")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 3, 7, 1, 50);
            }
            else if (variant.contains("grass_camp/2")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 7, 7, 1, 50);
            } else if (variant.contains("grass_camp/3")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 7, 7, 1, 50);
            } else if (variant.contains("grass_camp/4")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 11, 6, 1, 50);
            } else if (variant.contains("grass_camp/5")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 12, 6, 1, 50);
            } else if (variant.contains("grass_camp/6")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 15, 6, 2, 70);
            }
        }
    },

    /**
     * Same selection logic and values as GRASS_CAMP, matched on sand_camp element names.
     */
    SAND_CAMP("lotm:sand_camp") {
        @Override
        public void handle(ServerLevel level, BlockPos center, StructureStart start) {
            String variant = start.getPieces().stream()
                    .filter(p -> p instanceof PoolElementStructurePiece)
                    .map(p -> ((PoolElementStructurePiece)p).getElement().toString())
                    .findFirst()
                    .orElse("");
            if (variant.contains("sand_camp/1")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 3, 7, 1, 50);
            }
            else if (variant.contains("sand_camp/2")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 7, 7, 1, 50);
            } else if (variant.contains("sand_camp/3")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 7, 7, 1, 50);
            } else if (variant.contains("sand_camp/4")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 11, 6, 1, 50);
            } else if (variant.contains("sand_camp/5")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 12, 6, 1, 50);
            } else if (variant.contains("sand_camp/6")) {
                StructureSpawnHandler.spawnNPCGroup(level, center, 15, 6, 2, 70);
            }
        }
    };

    private final ResourceLocation structureId;


    /**
     * ResourceLocation.parse splits the namespace from the path at the colon; an id it cannot
     * parse fails when the enum class initialises.
     */
    StructureSpawnHandler(String id) {
        this.structureId = ResourceLocation.parse(id);
    }

    /** Implemented by each entry to populate its structure variants. */
    public abstract void handle(ServerLevel level, BlockPos center, StructureStart start);

    public ResourceLocation getStructureId() { return structureId; }

    /**
     * Scans the constants in declaration order and returns the first whose parsed id equals the
     * given one, otherwise empty.
     */
    public static Optional<StructureSpawnHandler> getFor(ResourceLocation structureId) {
        for (StructureSpawnHandler h : values()) {
            if (h.structureId.equals(structureId)) return Optional.of(h);
        }
        return Optional.empty();
    }

    public static void spawnNPCGroup(ServerLevel serverLevel, BlockPos pos, int amount, int bossSequence, int amountOfBosses, int aggressionBase) {
        List<PlayerMobEntity> group = new ArrayList<>();
        // There is one vice boss for every three mobs beyond two, capped at three per boss.
        // Example: amount 15 with two bosses gives (15 - 2) / 3 = 4, under the cap of 6; amount 3
        // gives 0.
        int viceBossCount = Mth.clamp((amount - 2) / 3, 0, amountOfBosses * 3);

        for (int i = 0; i < amount; i++) {
            boolean isBoss = i < amountOfBosses;
            boolean isViceBoss = !isBoss && i < amountOfBosses + viceBossCount;

            // Indices fill roles in order: bosses first, then vice bosses, then members. With
            // bossSequence 6 and the example above, mobs 0-1 get 6, mobs 2-5 get 7, and mobs 6-14
            // get max(9, 8) = 9.
            int sequence = isBoss ? bossSequence : isViceBoss ? bossSequence + 1 : Math.max(9, bossSequence + 2);

            BeyonderClass pathway = BeyonderClassInit.getRandomWorkingPathway();
            PlayerMobEntity mob = new PlayerMobEntity(EntityInit.PLAYER_MOB_ENTITY.get(), serverLevel);
            mob.setPathway(pathway);
            mob.setSequence(sequence);
            mob.setFaith(Faith.fromPathway(pathway));
            // Attack chance is the base plus BeyonderUtil.getRandomInRange(20), never below 0.
            mob.setAttackChance(Math.max(0, aggressionBase + (int)BeyonderUtil.getRandomInRange(20)));
            mob.setHomeVec3(new Vector3f(pos.getX(), pos.getY(), pos.getZ()));
            // Mobs are spaced at equal angles on a 3-block circle around the centre, at the
            // centre's height. For example, amount 4 places them at 0, 90, 180 and 270 degrees.
            double angle = 2 * Math.PI / amount * i;
            double radius = 3.0;
            double spawnX = pos.getX() + Math.cos(angle) * radius;
            double spawnZ = pos.getZ() + Math.sin(angle) * radius;
            mob.moveTo(spawnX, pos.getY(), spawnZ, serverLevel.getRandom().nextFloat() * 360.0f, 0);
            serverLevel.addFreshEntity(mob);
            group.add(mob);
        }

        // Allying runs only after every mob exists. forceAlly is called for every ordered pair, so
        // n mobs make n*(n-1) calls and each pair is linked in both directions.
        for (PlayerMobEntity mob : group) {
            for (PlayerMobEntity other : group) {
                if (mob != other) {
                    BeyonderUtil.forceAlly(mob, other);
                }
            }
        }
    }
    public enum LootRarity {
        BAD,
        MID,
        GOOD,
        VERY_GOOD,
        EXCELLENT;
    }

    /**
     * Picks one of the two vanilla loot tables listed for the tier, with equal chance; the switch
     * covers every LootRarity value.
     */
    private static ResourceKey<LootTable> getLootTable(LootRarity rarity, RandomSource random) {
        List<ResourceKey<LootTable>> lootTables = switch (rarity) {
            case BAD -> List.of(
                    BuiltInLootTables.ABANDONED_MINESHAFT,
                    BuiltInLootTables.SIMPLE_DUNGEON
            );
            case MID -> List.of(
                    BuiltInLootTables.SIMPLE_DUNGEON,
                    BuiltInLootTables.VILLAGE_WEAPONSMITH
            );
            case GOOD -> List.of(
                    BuiltInLootTables.ANCIENT_CITY,
                    BuiltInLootTables.VILLAGE_ARMORER
            );
            case VERY_GOOD -> List.of(
                    BuiltInLootTables.END_CITY_TREASURE,
                    BuiltInLootTables.ANCIENT_CITY
            );
            case EXCELLENT -> List.of(
                    BuiltInLootTables.END_CITY_TREASURE,
                    BuiltInLootTables.BASTION_TREASURE
            );
        };

        return lootTables.get(random.nextInt(lootTables.size()));
    }
}
