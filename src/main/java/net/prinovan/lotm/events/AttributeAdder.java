/*
 * Registers the mod's custom entities with the game in two ways: default attribute sets through
 * addAttributes and natural-spawn placement rules through entitySpawnRestriction. The event bus
 * calls both methods statically, and they share no state. Each entity type is read from EntityInit
 * with get(), so these handlers depend on those registrations already existing, which holds by the
 * time these mod-bus events are posted. The helper addToPlayer adds extra attributes to the
 * vanilla player type.
 */
package net.prinovan.lotm.events;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;
import net.prinovan.lotm.entity.Mobs.BoneWyvernMob;
import net.prinovan.lotm.entity.Mobs.DeepSeaMarlinEntity;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Mobs.FleshBlobMob;
import net.prinovan.lotm.entity.Mobs.FleshCentaurMob;
import net.prinovan.lotm.entity.Mobs.FleshServantMob;
import net.prinovan.lotm.entity.Mobs.FleshSpiderMob;
import net.prinovan.lotm.entity.Mobs.GemDevouringWormEntity;
import net.prinovan.lotm.entity.Mobs.GiantSkeletonMob;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;
import net.prinovan.lotm.entity.Mobs.InterdimensionalHunterEntity;
import net.prinovan.lotm.entity.Mobs.LavosSquidMob;
import net.prinovan.lotm.entity.Mobs.ManhalFishMob;
import net.prinovan.lotm.entity.Mobs.PhoenixMob;
import net.prinovan.lotm.entity.Mobs.PlaneswalkerPhoenixMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;
import net.prinovan.lotm.entity.Mobs.Spirits.BlackDreamTapir;
import net.prinovan.lotm.entity.Mobs.Spirits.EarthSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FlameSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FlapjackOctopusSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FrostSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.ScoutingSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEater;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEntity;
import net.prinovan.lotm.entity.Mobs.WanderingEntity;
import net.prinovan.lotm.init.EntityInit;

/**
 * Subscribing on the mod bus, not the game bus, is required because attribute creation and spawn
 * placement registration are mod-lifecycle events. Class-level subscription only picks up static
 * handler methods.
 */
@EventBusSubscriber(modid = "lotm", bus = EventBusSubscriber.Bus.MOD)
public class AttributeAdder {

    /**
     * Puts one attribute supplier for each listed living entity type. A living entity type
     * registered without default attributes cannot be created, so a new mob in EntityInit needs a
     * matching line here. Each setAttributes() builds a supplier from that entity class's own
     * builder.
     */
    @SubscribeEvent
    public static void addAttributes(EntityAttributeCreationEvent event) {
        event.put(EntityInit.GEM_DEVOURING_WORM.get(), GemDevouringWormEntity.setAttributes());
        event.put(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), ShadowlessDemonicWolfEntity.setAttributes());
        event.put(EntityInit.ASMANN.get(), AsmannEntity.setAttributes());
        event.put(EntityInit.INTERDIMENSIONAL_HUNTER.get(), InterdimensionalHunterEntity.setAttributes());
        event.put(EntityInit.WANDERING.get(), WanderingEntity.setAttributes());
        event.put(EntityInit.DRAGON.get(), DragonEntity.setAttributes());
        event.put(EntityInit.DEEP_SEA_MARLIN.get(), DeepSeaMarlinEntity.setAttributes());
        event.put(EntityInit.SPIRIT_EATER.get(), SpiritEater.setAttributes());
        event.put(EntityInit.BLACK_DREAM_TAPIR.get(), BlackDreamTapir.setAttributes());
        event.put(EntityInit.FROST_SPIRIT.get(), FrostSpirit.setAttributes());
        event.put(EntityInit.FLAME_SPIRIT.get(), FlameSpirit.setAttributes());
        event.put(EntityInit.SCOUTING_SPIRIT.get(), ScoutingSpirit.setAttributes());
        event.put(EntityInit.EARTH_SPIRIT.get(), EarthSpirit.setAttributes());
        // This type gets the plain vanilla mob defaults, built inline, rather than a supplier from
        // an entity class of its own.
        event.put(EntityInit.FAKE_TARGET.get(), Mob.createMobAttributes().build());
        event.put(EntityInit.SPIRIT.get(), SpiritEntity.setAttributes());
        event.put(EntityInit.FLESH_BLOB.get(), FleshBlobMob.setAttributes());
        event.put(EntityInit.FLESH_SERVANT.get(), FleshServantMob.setAttributes());
        event.put(EntityInit.FLESH_SPIDER.get(), FleshSpiderMob.setAttributes());
        event.put(EntityInit.FLESH_MAW.get(), FleshSpiderMob.setAttributes());
        event.put(EntityInit.FLESH_CENTAUR.get(), FleshCentaurMob.setAttributes());
        event.put(EntityInit.GIANT_ZOMBIE.get(), GiantZombieMob.setAttributes());
        event.put(EntityInit.GIANT_SKELETON.get(), GiantSkeletonMob.setAttributes());
        event.put(EntityInit.LAVOS_SQUID.get(), LavosSquidMob.setAttributes());
        event.put(EntityInit.FLAPJACK_OCTOPUS.get(), FlapjackOctopusSpirit.setAttributes());
        event.put(EntityInit.MANHAL_FISH.get(), ManhalFishMob.setAttributes());
        event.put(EntityInit.BONE_WYVERN.get(), BoneWyvernMob.setAttributes());
        event.put(EntityInit.PHOENIX.get(), PhoenixMob.setAttributes());
        event.put(EntityInit.PLANESWALKER_PHOENIX.get(), PlaneswalkerPhoenixMob.setAttributes());
    }

    /**
     * Sets how and where each type may spawn naturally. Each call passes five things: the entity
     * type, a placement type that checks the block at the spawn position, a heightmap used to
     * choose the spawn height, a predicate that runs for every spawn attempt, and an operation.
     * REPLACE discards any earlier predicate for that type instead of combining with it by AND or
     * OR.
     */
    @SubscribeEvent
    public static void entitySpawnRestriction(RegisterSpawnPlacementsEvent event) {
        // With NO_RESTRICTIONS the placement check does not look at the surroundings, so
        // checkUndergroundSpawnRules alone decides whether an underground spot is valid.
        event.register(
                EntityInit.GEM_DEVOURING_WORM.get(),
                SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GemDevouringWormEntity::checkUndergroundSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // ON_GROUND requires a valid surface under the spawn position before the predicate runs.
        // Most land mobs below use this with the MOTION_BLOCKING_NO_LEAVES heightmap, which
        // ignores leaves and so avoids placing mobs on tree canopies.
        event.register(
                EntityInit.SHADOWLESS_DEMONIC_WOLF.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ShadowlessDemonicWolfEntity::checkEndIslandSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.ASMANN.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AsmannEntity::checkAsmannSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.DRAGON.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DragonEntity::checkDragonSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.SPIRIT_EATER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SpiritEater::checkSpiritEaterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.INTERDIMENSIONAL_HUNTER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                InterdimensionalHunterEntity::checkHunterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // IN_WATER requires water at the spawn position. OCEAN_FLOOR_WG measures height from the
        // world-generation sea floor, so spawn attempts start near the bottom and not at the water
        // surface.
        event.register(
                EntityInit.DEEP_SEA_MARLIN.get(),
                SpawnPlacements.Type.IN_WATER,
                Heightmap.Types.OCEAN_FLOOR_WG,
                DeepSeaMarlinEntity::checkDeepSeaMarlinSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.WANDERING.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WanderingEntity::checkWanderingSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // The predicate comes from the giant zombie class itself, so the spawn rules it enforces
        // are defined there and not in vanilla zombie code.
        event.register(
                EntityInit.GIANT_ZOMBIE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GiantZombieMob::checkZombieSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.GIANT_SKELETON.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GiantSkeletonMob::checkSkeletonSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // This type, the next one and the bone wyvern use NO_RESTRICTIONS, so each relies entirely
        // on its own predicate to reject bad positions.
        event.register(
                EntityInit.FLAPJACK_OCTOPUS.get(),
                SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                FlapjackOctopusSpirit::checkSpawnConditions,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.MANHAL_FISH.get(),
                SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ManhalFishMob::checkSpawnConditions,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.BONE_WYVERN.get(),
                SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BoneWyvernMob::checkWyvernSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // This entity type gets a spawn rule here but no attribute entry in addAttributes, so its
        // default attributes must be supplied somewhere else.
        event.register(
                EntityInit.PLAYER_MOB_ENTITY.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PlayerMobEntity::checkPlayerMobSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // Uses the same water placement and sea-floor heightmap as the marlin, so only its own
        // predicate tells the two apart.
        event.register(
                EntityInit.LAVOS_SQUID.get(),
                SpawnPlacements.Type.IN_WATER,
                Heightmap.Types.OCEAN_FLOOR_WG,
                LavosSquidMob::checkLavosSquidMobRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        // Both phoenix types also use IN_WATER with the sea-floor heightmap. Their positions must
        // therefore pass the water check before their predicates run.
        event.register(
                EntityInit.PHOENIX.get(),
                SpawnPlacements.Type.IN_WATER,
                Heightmap.Types.OCEAN_FLOOR_WG,
                PhoenixMob::checkPhoenixSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
        event.register(
                EntityInit.PLANESWALKER_PHOENIX.get(),
                SpawnPlacements.Type.IN_WATER,
                Heightmap.Types.OCEAN_FLOOR_WG,
                PlaneswalkerPhoenixMob::checkPlaneswalkerPhoenixSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    @SafeVarargs
    private static void addToPlayer(EntityAttributeModificationEvent event, Holder<Attribute>... attributes) {
        for (Holder<Attribute> attribute : attributes) {
            // add with no value uses the attribute's own default. Adding an attribute the player
            // already has replaces its base value with that default.
            event.add(EntityType.PLAYER, attribute);
        }
    }
}
