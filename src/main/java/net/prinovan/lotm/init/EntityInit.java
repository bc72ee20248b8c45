/*
 * Declares the mod's entity types as static deferred holders, queues all of them in one
 * entity-type register, and supplies default attributes for a handful of living types. Each field
 * initializer passes a name and a configured builder to the private register helper, which stores
 * a supplier instead of building the type at once. Class initialization runs every field
 * initializer, so all types are queued before register(IEventBus) attaches the queue to the mod
 * bus and adds addAttributes as a listener. The holders resolve only after the registry event has
 * fired, and that is also the point at which addAttributes reads them.
 */
package net.prinovan.lotm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;
import net.prinovan.lotm.entity.AreaPurificationSphereEntity;
import net.prinovan.lotm.entity.AreaRingEntity;
import net.prinovan.lotm.entity.BindingChainEntity;
import net.prinovan.lotm.entity.DepravedShadowEntity;
import net.prinovan.lotm.entity.SpatialCageEntity;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.BlackSphereEntity;
import net.prinovan.lotm.entity.BloodRainEntity;
import net.prinovan.lotm.entity.BoneProjectileEntity;
import net.prinovan.lotm.entity.BribeProjectileEntity;
import net.prinovan.lotm.entity.ConceptualizationEntity;
import net.prinovan.lotm.entity.CriminalToxicSmokeEntity;
import net.prinovan.lotm.entity.CrossEntity;
import net.prinovan.lotm.entity.CurseMarkEntity;
import net.prinovan.lotm.entity.CustomFallingBlockEntity;
import net.prinovan.lotm.entity.DarkCloudEntity;
import net.prinovan.lotm.entity.DawnRayEntity;
import net.prinovan.lotm.entity.DestructiveWaterDropEntity;
import net.prinovan.lotm.entity.DivineHandLeftEntity;
import net.prinovan.lotm.entity.DivineHandRightEntity;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.DwellingReturnEntity;
import net.prinovan.lotm.entity.ExpandingSphereEntity;
import net.prinovan.lotm.entity.FireEntity;
import net.prinovan.lotm.entity.FireOfLightEntity;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.entity.FleshBombEntity;
import net.prinovan.lotm.entity.GuardianBoxEntity;
import net.prinovan.lotm.entity.HolyLightBeamEntity;
import net.prinovan.lotm.entity.HolyWaterEntity;
import net.prinovan.lotm.entity.HurricaneOfLightEntity;
import net.prinovan.lotm.entity.IcicleEntity;
import net.prinovan.lotm.entity.KeyOfStarsProtectiveSealEntity;
import net.prinovan.lotm.entity.LightOfHolinessBeamEntity;
import net.prinovan.lotm.entity.LightningBallEntity;
import net.prinovan.lotm.entity.LightningEntity;
import net.prinovan.lotm.entity.LightningPillarEntity;
import net.prinovan.lotm.entity.MercuryCageEntity;
import net.prinovan.lotm.entity.MercuryPortalEntity;
import net.prinovan.lotm.entity.MeteorNoLevelEntity;
import net.prinovan.lotm.entity.Mobs.AntiDivinationTestEntity;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;
import net.prinovan.lotm.entity.Mobs.BoneWyvernMob;
import net.prinovan.lotm.entity.Mobs.DeepSeaMarlinEntity;
import net.prinovan.lotm.entity.Mobs.DivinationTestEntity;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Mobs.FlameTreantMob;
import net.prinovan.lotm.entity.Mobs.FleshBlobMob;
import net.prinovan.lotm.entity.Mobs.FleshCentaurMob;
import net.prinovan.lotm.entity.Mobs.FleshMawMob;
import net.prinovan.lotm.entity.Mobs.FleshServantMob;
import net.prinovan.lotm.entity.Mobs.FleshSpiderMob;
import net.prinovan.lotm.entity.Mobs.GemDevouringWormEntity;
import net.prinovan.lotm.entity.Mobs.GiantSkeletonMob;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;
import net.prinovan.lotm.entity.Mobs.InterdimensionalHunterEntity;
import net.prinovan.lotm.entity.Mobs.LavosSquidMob;
import net.prinovan.lotm.entity.Mobs.LawyerCatMob;
import net.prinovan.lotm.entity.Mobs.ManhalFishMob;
import net.prinovan.lotm.entity.Mobs.PhoenixMob;
import net.prinovan.lotm.entity.Mobs.PlaneswalkerPhoenixMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.entity.Mobs.QuetzacoatlEntity;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;
import net.prinovan.lotm.entity.Mobs.Spirits.BlackDreamTapir;
import net.prinovan.lotm.entity.Mobs.Spirits.EarthSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FlameSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FlapjackOctopusSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FrostSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.ScoutingSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEater;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEntity;
import net.prinovan.lotm.util.Morph.Entities.EntityFakeTarget;
import net.prinovan.lotm.entity.Mobs.WanderingEntity;
import net.prinovan.lotm.entity.Mobs.WerewolfEntity;
import net.prinovan.lotm.entity.PallorWorldEntity;
import net.prinovan.lotm.entity.PoltergeistBlockEntity;
import net.prinovan.lotm.entity.ProfaneWordEntity;
import net.prinovan.lotm.entity.PrometheusProjectileEntity;
import net.prinovan.lotm.entity.PsycheStormEntity;
import net.prinovan.lotm.entity.PureWhiteRayEntity;
import net.prinovan.lotm.entity.PurificationHaloBoxEntity;
import net.prinovan.lotm.entity.PurificationHaloEntity;
import net.prinovan.lotm.entity.QuetzacoatlFeatherEntity;
import net.prinovan.lotm.entity.RoarEntity;
import net.prinovan.lotm.entity.SacrificeBarrierEntity;
import net.prinovan.lotm.entity.ShadowEnclosureEntity;
import net.prinovan.lotm.entity.ShadowSpikeEntity;
import net.prinovan.lotm.entity.SilverLightEntity;
import net.prinovan.lotm.entity.SoulEntity;
import net.prinovan.lotm.entity.SpaceTearEntity;
import net.prinovan.lotm.entity.SpearOfLightEntity;
import net.prinovan.lotm.entity.SunHaloEntity;
import net.prinovan.lotm.entity.SunlightTrailEntity;
import net.prinovan.lotm.entity.SunshineLightEntity;
import net.prinovan.lotm.entity.SymbolizationEntity;
import net.prinovan.lotm.entity.ThornEntity;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.entity.TwilightLightEntity;
import net.prinovan.lotm.entity.UnshadowedDomainEntity;
import net.prinovan.lotm.entity.UnshadowedSpearEntity;
import net.prinovan.lotm.entity.VineEntity;
import net.prinovan.lotm.entity.WovenCurseEntity;

/**
 * Registers the mod's entity types under the "lotm" namespace; each registry id is the field name
 * in lower case. Living types get their attributes from AttributeAdder, or from
 * {@link #addAttributes} for the ones it does not list.
 */
public class EntityInit {
    /**
     * This field must stay above every holder. Static initializers run in source order, and each
     * holder below calls register, which adds to this deferred register. A holder placed before
     * this line would find it null, and class initialization would fail with a
     * NullPointerException. The "lotm" namespace is joined to each name, so the DRAGON field ends
     * up with the id lotm:dragon.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lotm");

    /**
     * Creatures and mobs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GemDevouringWormEntity>> GEM_DEVOURING_WORM = register("gem_devouring_worm",
            EntityType.Builder.<GemDevouringWormEntity>of(GemDevouringWormEntity::new, MobCategory.MONSTER).sized(0.6F, 0.4F));
    /**
     * MONSTER puts this type under the hostile spawn cap, as it does for most creatures in this
     * group. sized takes the width first and then the height, both in blocks, and the box reaches
     * out half the width on each side of the position. Here 0.8 wide means 0.4 blocks out on x and
     * on z, with 0.9 blocks of height above the feet.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowlessDemonicWolfEntity>> SHADOWLESS_DEMONIC_WOLF = register("shadowless_demonic_wolf",
            EntityType.Builder.<ShadowlessDemonicWolfEntity>of(ShadowlessDemonicWolfEntity::new, MobCategory.MONSTER).sized(0.8F, 0.9F));
    /**
     * At 0.6 by 1.9 the box is as wide as PLAYER_MOB_ENTITY's below but 0.1 blocks taller than its
     * 1.8. It still clears an opening two blocks high, with 0.1 to spare. WANDERING and
     * FLESH_SERVANT use the same size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AsmannEntity>> ASMANN = register("asmann",
            EntityType.Builder.<AsmannEntity>of(AsmannEntity::new, MobCategory.MONSTER).sized(0.6F, 1.9F));
    /**
     * This is the widest creature box in the file. A 4.0 width spans 2 blocks on each side of the
     * position, covering a 4 by 4 area with 3 blocks of height above it. Collision and hit tests
     * use this box, not the model.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DragonEntity>> DRAGON = register("dragon",
            EntityType.Builder.<DragonEntity>of(DragonEntity::new, MobCategory.MONSTER).sized(4.0F, 3.0F));
    /**
     * WATER_CREATURE, which MANHAL_FISH and LAVOS_SQUID also use, counts these three types against
     * the water creature spawn cap instead of the monster one.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DeepSeaMarlinEntity>> DEEP_SEA_MARLIN = register("deep_sea_marlin",
            EntityType.Builder.<DeepSeaMarlinEntity>of(DeepSeaMarlinEntity::new, MobCategory.WATER_CREATURE).sized(1.5F, 1.0F));
    /**
     * At 2.4 blocks tall, like WEREWOLF and FLESH_CENTAUR, the box cannot pass through an opening
     * two blocks high. For example, it stands on y and reaches y + 2.4, which overlaps the block
     * above a two-high gap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InterdimensionalHunterEntity>> INTERDIMENSIONAL_HUNTER = register("interdimensional_hunter",
            EntityType.Builder.<InterdimensionalHunterEntity>of(InterdimensionalHunterEntity::new, MobCategory.MONSTER).sized(0.8F, 2.4F));
    public static final DeferredHolder<EntityType<?>, EntityType<WanderingEntity>> WANDERING = register("wandering",
            EntityType.Builder.<WanderingEntity>of(WanderingEntity::new, MobCategory.MONSTER).sized(0.6F, 1.9F));
    /**
     * This is the only type in the file that uses CREATURE, the category for passive animals. It
     * therefore counts against that spawn cap rather than the monster one.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LawyerCatMob>> LAWYER_CAT = register("lawyer_cat",
            EntityType.Builder.<LawyerCatMob>of(LawyerCatMob::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    /**
     * BONE_WYVERN and QUETZACOATL share a 3.0 by 2.0 box, which reaches 1.5 blocks out on each
     * side of the position and stands 2 blocks high.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneWyvernMob>> BONE_WYVERN = register("bone_wyvern",
            EntityType.Builder.<BoneWyvernMob>of(BoneWyvernMob::new, MobCategory.MONSTER).sized(3.0F, 2.0F));
    /**
     * A height of 3.5 carries the box into the fourth block above its feet, from y + 3 to y + 3.5.
     * So it needs four free blocks of headroom to stand, not three.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlameTreantMob>> FLAME_TREANT = register("flame_treant",
            EntityType.Builder.<FlameTreantMob>of(FlameTreantMob::new, MobCategory.MONSTER).sized(1.4F, 3.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<QuetzacoatlEntity>> QUETZACOATL = register("quetzacoatl",
            EntityType.Builder.<QuetzacoatlEntity>of(QuetzacoatlEntity::new, MobCategory.MONSTER).sized(3.0F, 2.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<ManhalFishMob>> MANHAL_FISH = register("manhal_fish",
            EntityType.Builder.<ManhalFishMob>of(ManhalFishMob::new, MobCategory.WATER_CREATURE).sized(0.9F, 0.6F));
    public static final DeferredHolder<EntityType<?>, EntityType<LavosSquidMob>> LAVOS_SQUID = register("lavos_squid",
            EntityType.Builder.<LavosSquidMob>of(LavosSquidMob::new, MobCategory.WATER_CREATURE).sized(1.2F, 1.2F));
    /**
     * PLANESWALKER_PHOENIX is 2.0 wide and PHOENIX is 1.5 wide. Each has the same width and
     * height, so both boxes are cubes, reaching 1.0 and 0.75 blocks out on each side.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlaneswalkerPhoenixMob>> PLANESWALKER_PHOENIX = register("planeswalker_phoenix",
            EntityType.Builder.<PlaneswalkerPhoenixMob>of(PlaneswalkerPhoenixMob::new, MobCategory.MONSTER).sized(2.0F, 2.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<PhoenixMob>> PHOENIX = register("phoenix",
            EntityType.Builder.<PhoenixMob>of(PhoenixMob::new, MobCategory.MONSTER).sized(1.5F, 1.5F));
    /**
     * GIANT_SKELETON and GIANT_ZOMBIE share a 6.0-block height, matched in this file only by
     * TORNADO_ENTITY. Their 2.0 width reaches 1 block out on each side, so standing needs a 2 by 2
     * column of six free blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantSkeletonMob>> GIANT_SKELETON = register("giant_skeleton",
            EntityType.Builder.<GiantSkeletonMob>of(GiantSkeletonMob::new, MobCategory.MONSTER).sized(2.0F, 6.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<GiantZombieMob>> GIANT_ZOMBIE = register("giant_zombie",
            EntityType.Builder.<GiantZombieMob>of(GiantZombieMob::new, MobCategory.MONSTER).sized(2.0F, 6.0F));
    /**
     * A 1.0 by 1.0 box fills exactly one block space, reaching 0.5 out on each side of the
     * position.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FleshBlobMob>> FLESH_BLOB = register("flesh_blob",
            EntityType.Builder.<FleshBlobMob>of(FleshBlobMob::new, MobCategory.MONSTER).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<FleshServantMob>> FLESH_SERVANT = register("flesh_servant",
            EntityType.Builder.<FleshServantMob>of(FleshServantMob::new, MobCategory.MONSTER).sized(0.6F, 1.9F));
    /**
     * FLESH_CENTAUR and FLESH_SPIDER are both 1.4 wide, 0.7 out on each side. The spider is 0.9
     * tall and fits under a one-block overhang. The centaur is 2.4 tall and does not fit through a
     * two-block opening.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FleshCentaurMob>> FLESH_CENTAUR = register("flesh_centaur",
            EntityType.Builder.<FleshCentaurMob>of(FleshCentaurMob::new, MobCategory.MONSTER).sized(1.4F, 2.4F));
    public static final DeferredHolder<EntityType<?>, EntityType<FleshSpiderMob>> FLESH_SPIDER = register("flesh_spider",
            EntityType.Builder.<FleshSpiderMob>of(FleshSpiderMob::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final DeferredHolder<EntityType<?>, EntityType<FleshMawMob>> FLESH_MAW = register("flesh_maw",
            EntityType.Builder.<FleshMawMob>of(FleshMawMob::new, MobCategory.MONSTER).sized(1.5F, 1.5F));
    /**
     * 0.6 by 1.8 is the player's own size. DIVINATION_TEST_ENTITY, ANTI_DIVINATION_TEST_ENTITY and
     * SOUL_ENTITY use the same box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlayerMobEntity>> PLAYER_MOB_ENTITY = register("player_mob_entity",
            EntityType.Builder.<PlayerMobEntity>of(PlayerMobEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivinationTestEntity>> DIVINATION_TEST_ENTITY = register("divination_test_entity",
            EntityType.Builder.<DivinationTestEntity>of(DivinationTestEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    public static final DeferredHolder<EntityType<?>, EntityType<AntiDivinationTestEntity>> ANTI_DIVINATION_TEST_ENTITY = register("anti_divination_test_entity",
            EntityType.Builder.<AntiDivinationTestEntity>of(AntiDivinationTestEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    /**
     * The builder and its sizes belong to this one call. Changing another 0.9 by 2.4 type, or any
     * other type, leaves this one as it is.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WerewolfEntity>> WEREWOLF = register("werewolf",
            EntityType.Builder.<WerewolfEntity>of(WerewolfEntity::new, MobCategory.MONSTER).sized(0.9F, 2.4F));

    /**
     * Spirits: each takes its spirit definition from SpiritDefinitionInit.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> SPIRIT = register("spirit",
            EntityType.Builder.<SpiritEntity>of(SpiritEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    /**
     * BLACK_DREAM_TAPIR has a 1.2 cube, the same as LAVOS_SQUID. Every spirit type in this group
     * uses MONSTER, but the sizes differ from type to type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlackDreamTapir>> BLACK_DREAM_TAPIR = register("black_dream_tapir",
            EntityType.Builder.<BlackDreamTapir>of(BlackDreamTapir::new, MobCategory.MONSTER).sized(1.2F, 1.2F));
    /**
     * At 0.6 on each side, 0.3 out from the position, this is one of the smallest living boxes,
     * and it passes through a one-block hole in any direction.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScoutingSpirit>> SCOUTING_SPIRIT = register("scouting_spirit",
            EntityType.Builder.<ScoutingSpirit>of(ScoutingSpirit::new, MobCategory.MONSTER).sized(0.6F, 0.6F));
    /**
     * EARTH_SPIRIT, FROST_SPIRIT and FLAME_SPIRIT all use 0.8 by 1.6. Each has its own builder, so
     * changing one size does not move the others.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EarthSpirit>> EARTH_SPIRIT = register("earth_spirit",
            EntityType.Builder.<EarthSpirit>of(EarthSpirit::new, MobCategory.MONSTER).sized(0.8F, 1.6F));
    public static final DeferredHolder<EntityType<?>, EntityType<FrostSpirit>> FROST_SPIRIT = register("frost_spirit",
            EntityType.Builder.<FrostSpirit>of(FrostSpirit::new, MobCategory.MONSTER).sized(0.8F, 1.6F));
    public static final DeferredHolder<EntityType<?>, EntityType<FlameSpirit>> FLAME_SPIRIT = register("flame_spirit",
            EntityType.Builder.<FlameSpirit>of(FlameSpirit::new, MobCategory.MONSTER).sized(0.8F, 1.6F));
    /**
     * The id flapjack_octopus drops the "spirit" suffix that the class name carries. Commands,
     * data files and language keys therefore refer to lotm:flapjack_octopus.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlapjackOctopusSpirit>> FLAPJACK_OCTOPUS = register("flapjack_octopus",
            EntityType.Builder.<FlapjackOctopusSpirit>of(FlapjackOctopusSpirit::new, MobCategory.MONSTER).sized(1.0F, 0.6F));
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEater>> SPIRIT_EATER = register("spirit_eater",
            EntityType.Builder.<SpiritEater>of(SpiritEater::new, MobCategory.MONSTER).sized(1.0F, 1.5F));

    /**
     * Projectiles and thrown things.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlackEntity>> BLACK_ENTITY = register("black_entity",
            EntityType.Builder.<BlackEntity>of(BlackEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    /**
     * Every type in this projectile group uses MISC and the same 0.5 by 0.5 box, 0.25 out on each
     * side. MISC is the category for entities that are not mobs and are not part of natural
     * spawning caps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlackSphereEntity>> BLACK_SPHERE_ENTITY = register("black_sphere_entity",
            EntityType.Builder.<BlackSphereEntity>of(BlackSphereEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<BloodRainEntity>> BLOOD_RAIN_ENTITY = register("blood_rain_entity",
            EntityType.Builder.<BloodRainEntity>of(BloodRainEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<BoneProjectileEntity>> BONE_PROJECTILE = register("bone_projectile",
            EntityType.Builder.<BoneProjectileEntity>of(BoneProjectileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<BribeProjectileEntity>> BRIBE_PROJECTILE = register("bribe_projectile",
            EntityType.Builder.<BribeProjectileEntity>of(BribeProjectileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<CrossEntity>> CROSS = register("cross",
            EntityType.Builder.<CrossEntity>of(CrossEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<DestructiveWaterDropEntity>> DESTRUCTIVE_WATER_DROP = register("destructive_water_drop",
            EntityType.Builder.<DestructiveWaterDropEntity>of(DestructiveWaterDropEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<FireEntity>> FIRE_ENTITY = register("fire_entity",
            EntityType.Builder.<FireEntity>of(FireEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<FleshBombEntity>> FLESH_BOMB_ENTITY = register("flesh_bomb_entity",
            EntityType.Builder.<FleshBombEntity>of(FleshBombEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<HolyLightBeamEntity>> HOLY_LIGHT_BEAM_ENTITY = register("holy_light_beam_entity",
            EntityType.Builder.<HolyLightBeamEntity>of(HolyLightBeamEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<IcicleEntity>> ICICLE = register("icicle",
            EntityType.Builder.<IcicleEntity>of(IcicleEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<LightningPillarEntity>> LIGHTNING_PILLAR = register("lightning_pillar",
            EntityType.Builder.<LightningPillarEntity>of(LightningPillarEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<MeteorNoLevelEntity>> METEOR_NO_LEVEL_ENTITY = register("meteor_no_level_entity",
            EntityType.Builder.<MeteorNoLevelEntity>of(MeteorNoLevelEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<PallorWorldEntity>> PALLOR_WORLD_ENTITY = register("pallor_world_entity",
            EntityType.Builder.<PallorWorldEntity>of(PallorWorldEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<PoltergeistBlockEntity>> POLTERGEIST_BLOCK = register("poltergeist_block",
            EntityType.Builder.<PoltergeistBlockEntity>of(PoltergeistBlockEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<ProfaneWordEntity>> PROFANE_WORD_ENTITY = register("profane_word_entity",
            EntityType.Builder.<ProfaneWordEntity>of(ProfaneWordEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<PrometheusProjectileEntity>> PROMETHEUS_PROJECTILE = register("prometheus_projectile",
            EntityType.Builder.<PrometheusProjectileEntity>of(PrometheusProjectileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<PsycheStormEntity>> PSYCHE_STORM_ENTITY = register("psyche_storm_entity",
            EntityType.Builder.<PsycheStormEntity>of(PsycheStormEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<RoarEntity>> ROAR_ENTITY = register("roar_entity",
            EntityType.Builder.<RoarEntity>of(RoarEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<ThornEntity>> THORN = register("thorn",
            EntityType.Builder.<ThornEntity>of(ThornEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<VineEntity>> VINE_ENTITY = register("vine_entity",
            EntityType.Builder.<VineEntity>of(VineEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<WovenCurseEntity>> WOVEN_CURSE_ENTITY = register("woven_curse_entity",
            EntityType.Builder.<WovenCurseEntity>of(WovenCurseEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<HolyWaterEntity>> HOLY_WATER_ENTITY = register("holy_water_entity",
            EntityType.Builder.<HolyWaterEntity>of(HolyWaterEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<SpearOfLightEntity>> SPEAR_OF_LIGHT_ENTITY = register("spear_of_light_entity",
            EntityType.Builder.<SpearOfLightEntity>of(SpearOfLightEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<UnshadowedSpearEntity>> UNSHADOWED_SPEAR_ENTITY = register("unshadowed_spear_entity",
            EntityType.Builder.<UnshadowedSpearEntity>of(UnshadowedSpearEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<QuetzacoatlFeatherEntity>> QUETZACOATL_FEATHER = register("quetzacoatl_feather",
            EntityType.Builder.<QuetzacoatlFeatherEntity>of(QuetzacoatlFeatherEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<DragonBreathEntity>> DRAGON_BREATH_ENTITY = register("dragon_breath_entity",
            EntityType.Builder.<DragonBreathEntity>of(DragonBreathEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<LightningBallEntity>> LIGHTNING_BALL = register("lightning_ball",
            EntityType.Builder.<LightningBallEntity>of(LightningBallEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<LightningEntity>> LIGHTNING_ENTITY = register("lightning_entity",
            EntityType.Builder.<LightningEntity>of(LightningEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<SilverLightEntity>> SILVER_LIGHT_ENTITY = register("silver_light_entity",
            EntityType.Builder.<SilverLightEntity>of(SilverLightEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<LightOfHolinessBeamEntity>> LIGHT_OF_HOLINESS_BEAM_ENTITY = register("light_of_holiness_beam_entity",
            EntityType.Builder.<LightOfHolinessBeamEntity>of(LightOfHolinessBeamEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));

    /**
     * Ability effects, fields and markers placed in the world.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ConceptualizationEntity>> CONCEPTUALIZATION_ENTITY = register("conceptualization_entity",
            EntityType.Builder.<ConceptualizationEntity>of(ConceptualizationEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<CriminalToxicSmokeEntity>> CRIMINAL_TOXIC_SMOKE_ENTITY = register("criminal_toxic_smoke_entity",
            EntityType.Builder.<CriminalToxicSmokeEntity>of(CriminalToxicSmokeEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<CurseMarkEntity>> CURSE_MARK_ENTITY = register("curse_mark_entity",
            EntityType.Builder.<CurseMarkEntity>of(CurseMarkEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * 0.98 rather than 1.0 leaves 0.01 of clearance on each side of a block space. The box can
     * then sit in a one-block gap without touching the neighbouring blocks' faces.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CustomFallingBlockEntity>> CUSTOM_FALLING_BLOCK_ENTITY = register("custom_falling_block_entity",
            EntityType.Builder.<CustomFallingBlockEntity>of(CustomFallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final DeferredHolder<EntityType<?>, EntityType<DawnRayEntity>> DAWN_RAY_ENTITY = register("dawn_ray_entity",
            EntityType.Builder.<DawnRayEntity>of(DawnRayEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * The id daytime_light does not follow the class name SunshineLightEntity. Look up this type
     * by the id, not the class name, when matching data files or commands.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SunshineLightEntity>> DAYTIME_LIGHT = register("daytime_light",
            EntityType.Builder.<SunshineLightEntity>of(SunshineLightEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<DwellingReturnEntity>> DWELLING_RETURN_ENTITY = register("dwelling_return_entity",
            EntityType.Builder.<DwellingReturnEntity>of(DwellingReturnEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<ExpandingSphereEntity>> EXPANDING_SPHERE_ENTITY = register("expanding_sphere_entity",
            EntityType.Builder.<ExpandingSphereEntity>of(ExpandingSphereEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<FireOfLightEntity>> FIRE_OF_LIGHT_ENTITY = register("fire_of_light_entity",
            EntityType.Builder.<FireOfLightEntity>of(FireOfLightEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<FlaringSunEntity>> FLARING_SUN_ENTITY = register("flaring_sun_entity",
            EntityType.Builder.<FlaringSunEntity>of(FlaringSunEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<PureWhiteRayEntity>> PURE_WHITE_RAY_ENTITY = register("pure_white_ray_entity",
            EntityType.Builder.<PureWhiteRayEntity>of(PureWhiteRayEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<PurificationHaloBoxEntity>> PURIFICATION_HALO_BOX_ENTITY = register("purification_halo_box_entity",
            EntityType.Builder.<PurificationHaloBoxEntity>of(PurificationHaloBoxEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<PurificationHaloEntity>> PURIFICATION_HALO_ENTITY = register("purification_halo_entity",
            EntityType.Builder.<PurificationHaloEntity>of(PurificationHaloEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<SacrificeBarrierEntity>> SACRIFICE_BARRIER_ENTITY = register("sacrifice_barrier_entity",
            EntityType.Builder.<SacrificeBarrierEntity>of(SacrificeBarrierEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowEnclosureEntity>> SHADOW_ENCLOSURE_ENTITY = register("shadow_enclosure_entity",
            EntityType.Builder.<ShadowEnclosureEntity>of(ShadowEnclosureEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowSpikeEntity>> SHADOW_SPIKE_ENTITY = register("shadow_spike_entity",
            EntityType.Builder.<ShadowSpikeEntity>of(ShadowSpikeEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * Although SOUL_ENTITY is MISC and not a mob, it takes the player-sized 0.6 by 1.8 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulEntity>> SOUL_ENTITY = register("soul_entity",
            EntityType.Builder.<SoulEntity>of(SoulEntity::new, MobCategory.MISC).sized(0.6F, 1.8F));
    public static final DeferredHolder<EntityType<?>, EntityType<SunHaloEntity>> SUN_HALO_ENTITY = register("sun_halo_entity",
            EntityType.Builder.<SunHaloEntity>of(SunHaloEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<UnshadowedDomainEntity>> UNSHADOWED_DOMAIN_ENTITY = register("unshadowed_domain_entity",
            EntityType.Builder.<UnshadowedDomainEntity>of(UnshadowedDomainEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<DarkCloudEntity>> DARK_CLOUD_ENTITY = register("dark_cloud_entity",
            EntityType.Builder.<DarkCloudEntity>of(DarkCloudEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<SunlightTrailEntity>> SUNLIGHT_TRAIL_ENTITY = register("sunlight_trail_entity",
            EntityType.Builder.<SunlightTrailEntity>of(SunlightTrailEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<SymbolizationEntity>> SYMBOLIZATION_ENTITY = register("symbolization_entity",
            EntityType.Builder.<SymbolizationEntity>of(SymbolizationEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * APPRENTICE_DOOR_ENTITY, MERCURY_PORTAL_ENTITY and SPACE_RIFT_ENTITY stand 1 wide and 2 tall.
     * This is the size of a one-by-two doorway, reaching 0.5 out on each side.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ApprenticeDoorEntity>> APPRENTICE_DOOR_ENTITY = register("apprentice_door_entity",
            EntityType.Builder.<ApprenticeDoorEntity>of(ApprenticeDoorEntity::new, MobCategory.MISC).sized(1.0F, 2.0F));
    /**
     * The ring's drawn size comes from its synced radius, which is kept separately from this
     * registered 1.0 by 1.0 box. A ring of radius 5 is therefore still registered with a one-block
     * box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AreaRingEntity>> AREA_RING_ENTITY = register("area_ring_entity",
            EntityType.Builder.<AreaRingEntity>of(AreaRingEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivineHandLeftEntity>> DIVINE_HAND_LEFT_ENTITY = register("divine_hand_left_entity",
            EntityType.Builder.<DivineHandLeftEntity>of(DivineHandLeftEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivineHandRightEntity>> DIVINE_HAND_RIGHT_ENTITY = register("divine_hand_right_entity",
            EntityType.Builder.<DivineHandRightEntity>of(DivineHandRightEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<GuardianBoxEntity>> GUARDIAN_BOX_ENTITY = register("guardian_box_entity",
            EntityType.Builder.<GuardianBoxEntity>of(GuardianBoxEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<KeyOfStarsProtectiveSealEntity>> KEY_OF_STARS_PROTECTIVE_SEAL_ENTITY = register("key_of_stars_protective_seal_entity",
            EntityType.Builder.<KeyOfStarsProtectiveSealEntity>of(KeyOfStarsProtectiveSealEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<HurricaneOfLightEntity>> HURRICANE_OF_LIGHT_ENTITY = register("hurricane_of_light_entity",
            EntityType.Builder.<HurricaneOfLightEntity>of(HurricaneOfLightEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<MercuryCageEntity>> MERCURY_CAGE_ENTITY = register("mercury_cage_entity",
            EntityType.Builder.<MercuryCageEntity>of(MercuryCageEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<MercuryPortalEntity>> MERCURY_PORTAL_ENTITY = register("mercury_portal_entity",
            EntityType.Builder.<MercuryPortalEntity>of(MercuryPortalEntity::new, MobCategory.MISC).sized(1.0F, 2.0F));
    /**
     * The id is space_rift_entity while the class is SpaceTearEntity, so search by the id when
     * matching data or commands.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpaceTearEntity>> SPACE_RIFT_ENTITY = register("space_rift_entity",
            EntityType.Builder.<SpaceTearEntity>of(SpaceTearEntity::new, MobCategory.MISC).sized(1.0F, 2.0F));
    /**
     * A 3.0 by 6.0 box reaches 1.5 blocks out on each side and 6 blocks up, the widest and tallest
     * among the effect types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TornadoEntity>> TORNADO_ENTITY = register("tornado_entity",
            EntityType.Builder.<TornadoEntity>of(TornadoEntity::new, MobCategory.MISC).sized(3.0F, 6.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<TwilightLightEntity>> TWILIGHT_LIGHT = register("twilight_light",
            EntityType.Builder.<TwilightLightEntity>of(TwilightLightEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<AreaPurificationSphereEntity>> AREA_PURIFICATION_SPHERE_ENTITY = register("area_purification_sphere_entity",
            EntityType.Builder.<AreaPurificationSphereEntity>of(AreaPurificationSphereEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * 0.4 is the narrowest width in the file, 0.2 out on each side of the position.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BindingChainEntity>> BINDING_CHAIN_ENTITY = register("binding_chain_entity",
            EntityType.Builder.<BindingChainEntity>of(BindingChainEntity::new, MobCategory.MISC).sized(0.4F, 0.4F));
    /**
     * A 0.2 height makes this the flattest box in the file, a plate one block across and a fifth
     * of a block thick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DepravedShadowEntity>> DEPRAVED_SHADOW_ENTITY = register("depraved_shadow_entity",
            EntityType.Builder.<DepravedShadowEntity>of(DepravedShadowEntity::new, MobCategory.MISC).sized(1.0F, 0.2F));
    /**
     * A 2.0 cube that reaches 1 block out on each side and 2 blocks up from its position.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpatialCageEntity>> SPATIAL_CAGE_ENTITY = register("spatial_cage_entity",
            EntityType.Builder.<SpatialCageEntity>of(SpatialCageEntity::new, MobCategory.MISC).sized(2.0F, 2.0F));

    /**
     * Types that have no entity class in this mod. They are registered so the effects keyed on them
     * resolve, but the game cannot create an entity of these types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Entity>> BLACK_HOLE_ENTITY = register("black_hole_entity",
            EntityType.Builder.<Entity>createNothing(MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<Entity>> GLOBE_OF_TWILIGHT_ENTITY = register("globe_of_twilight_entity",
            EntityType.Builder.<Entity>createNothing(MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<Entity>> SPEAR_OF_DAWN_ENTITY = register("spear_of_dawn_entity",
            EntityType.Builder.<Entity>createNothing(MobCategory.MISC).sized(1.0F, 1.0F));

    /**
     * The point a morphed entity looks at, for mobs to attack; it has only the base mob attributes
     * (see AttributeAdder).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EntityFakeTarget>> FAKE_TARGET = register("fake_target",
            EntityType.Builder.<EntityFakeTarget>of(EntityFakeTarget::new, MobCategory.MISC).sized(0.6F, 1.8F));

    /** Builds the type only when the registry fires; the name given to build is the registry id. */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        // The lambda captures the builder and calls build only when the registry event runs the
        // supplier. The same name is used as the registry path and as the string passed to build.
        // Names must be valid lowercase resource paths. A repeated name makes the deferred
        // register reject the second entry, which fails during class initialization. So every name
        // in this file must be distinct.
        return ENTITY_TYPES.register(name, () -> builder.build(name));
    }

    /**
     * Attributes of the living types that AttributeAdder does not list. The divination test bodies
     * are player mobs and share the player mob's attributes.
     */
    public static void addAttributes(EntityAttributeCreationEvent event) {
        // get() resolves here because this event fires after the entity registry has been filled.
        // The same call in a static initializer would fail, because no holder is bound at that
        // point.
        event.put(FLAME_TREANT.get(), FlameTreantMob.setAttributes());
        // Each put pairs one type with the attributes its class builds. A living type named
        // neither here nor in AttributeAdder has no default attributes, and the game fails when an
        // entity of that type is created. A new living type added above needs an entry in one of
        // the two places.
        event.put(LAWYER_CAT.get(), LawyerCatMob.setAttributes());
        event.put(QUETZACOATL.get(), QuetzacoatlEntity.setAttributes());
        // The player mob's attributes are built here first, then once more for each of the two
        // test bodies on the next lines, one call per type.
        event.put(PLAYER_MOB_ENTITY.get(), PlayerMobEntity.setAttributes());
        event.put(DIVINATION_TEST_ENTITY.get(), PlayerMobEntity.setAttributes());
        event.put(ANTI_DIVINATION_TEST_ENTITY.get(), PlayerMobEntity.setAttributes());
        // WEREWOLF is the last type handled here. The order of the puts does not matter, since
        // each one keys on a different type.
        event.put(WEREWOLF.get(), WerewolfEntity.setAttributes());
    }

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // Reading ENTITY_TYPES here guarantees the class has been initialized, so every holder
        // above is already queued. The deferred register refuses new entries once the registry
        // event has fired, so holders cannot be added lazily afterwards.
        ENTITY_TYPES.register(eventBus);
        // The event type is taken from the parameter of addAttributes.
        // EntityAttributeCreationEvent is posted on the mod bus, which is why this listener is
        // added to the bus passed in here and not to the game bus.
        eventBus.addListener(EntityInit::addAttributes);
    }
}
