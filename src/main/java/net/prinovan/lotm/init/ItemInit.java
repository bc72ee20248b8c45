/*
 * Declares every item of the mod as a static DeferredItem queued on one shared
 * DeferredRegister.Items, and builds nothing when the class loads: each supplier runs only when
 * the item registry fires. That is why suppliers can safely call get() on fluids, entity types and
 * parent abilities that exist only by then. Loading the class queues every entry in field order,
 * and register(IEventBus) hooks that queue to the mod bus. BlockInit adds its block items to the
 * same queue, so it must load before the item registry event, after which no entry can be added.
 * Most entries share single() for a stack size of one.
 */
package net.prinovan.lotm.init;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.armor.AngelWingsArmorItem;
import net.prinovan.lotm.armor.TinderArmorItem;
import net.prinovan.lotm.armor.WerewolfClawItem;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.block_item.CondensationChamberBlockItem;
import net.prinovan.lotm.blocks.stations.ritual_table.block.block_item.RitualTableBlockItem;
import net.prinovan.lotm.item.BeyonderAbilities.AllyMaker;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Blink;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.BlinkAfterimage;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.BlinkState;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Conceptualization;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.DoorConcealment;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.DoorMirage;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Exile;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.InvisibleHand;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Sealing;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.SpatialCage;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.SpiritVision;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Symbolization;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickBlackCurtain;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickBurning;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickElectricShock;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickEscapeTrick;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickFlash;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickFog;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickFreezing;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickLoudNoise;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickTelekenisis;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickTumble;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickWind;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.IceMagic;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.Instigation;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.MightyBlow;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.ShadowConcealment;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Amplification;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.AreaPurification;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.CleaveOfPurification;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.FireOfLight;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.FlaringSun;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyEquipment;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyEye;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyLightSummoning;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyOath;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.IncarnationOfOrder;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.JudgmentOfJustice;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.JusticeHalo;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.KingdomOfLight;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.LightAuthority;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.LightOfHoliness;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Nullification;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.PraiseTheSun;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Purification;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.PurificationHalo;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.RayOfTheSun;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.ServantOfFaith;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Singing;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SolarEnvoy;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SolarOath;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SpearOfLight;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SunHalo;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SunHolyWater;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SunManifestation;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SunlightTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Sunshine;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.UnshadowedDomain;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.UnshadowedSpear;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.AbsoluteDeath;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityAllDying;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityCharacteristics;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityEndpoint;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityGraveyardOfTheForgotten;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathSeal;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.Disguise;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DivineKingdomLandOfTheForgotten;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DoorToTheUnderworld;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.EnableDisableDeathGaze;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.GhastlyTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.HandsOfLifeAndDeath;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.InternalUnderworld;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.LanguageOfTheDead;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.NationOfTheDead;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.PallorAuthority;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.PallorWorld;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SoulControl;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SovereignOfSouls;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritChanneling;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritCommunication;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritSeizing;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SplitSoulResurrection;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SummonUnderworldHelpers;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UndeadControl;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UnderworldBattlefield;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UnderworldTraversal;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.DemonicAttributeFeastOfSuffering;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.DemonicAttributeLanguageOfFoulness;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.DemonicAttributePoisonousFlames;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.DemonicAttributeSlowness;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.DemonicAttributeToxicSmoke;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.DevilKnowledge;
import net.prinovan.lotm.item.BeyonderAbilities.Criminal.LanguageOfFoulness;
import net.prinovan.lotm.item.BeyonderAbilities.Lawyer.LawyerBribe;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.AbilityTheftAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.AttackStealingAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.Decryption;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ResourceAppraisal;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtMisdirectionAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtsTheftAbility;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.FalseProphecy;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.LuckFutureTelling;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.LuckManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.MisfortuneBestowal;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.MisfortuneManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.PsycheStorm;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Bane;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Berserk;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Binding;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.BlockPossession;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.CursingAura;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DecayControl;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DeviantForm;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Deviants;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DivineKingdomThornParadise;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DwellingSpace;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.EvilAbomination;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.IceManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ObjectControl;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Objectification;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.PartialTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Performance;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Poltergeist;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SharedPain;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SilentCurseBrewing;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SourceOfCurses;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SpiritInfluence;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.VengefulWraithsEntanglement;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WerewolfTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithInvisibility;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithShriek;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ZombieManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.AcidicRain;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.CalamityIncarnationStorm;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.CalamityIncarnationTornado;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.DestructiveWaterDrops;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.ExtremeColdness;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.MatterAccelerationEntities;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.MatterAccelerationSelf;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.MatterControl;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.OceanOfLightning;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.SailorLightTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.SirenSong;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.StarOfLightning;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.WaterManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.WindManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Darkness;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DarknessDomain;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DegenerateAndDeprave;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DepravityAuthority;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DivineKingdomWorldOfShadows;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.EnableDisableListening;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.EnableDisableShadowMelting;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodBomb;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodCloak;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodDevour;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodImmortality;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodMend;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodPile;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodServants;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Grazing;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.GrazingAuthorityAllConsuming;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityChange;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ProfaneLanguage;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Sacrifice;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowArmor;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowAscetic;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowCrush;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowCurse;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowEnclosure;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowManipulation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowOfDeprivation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowSubstitute;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowSummon;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.TrinityBody;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessDreamInvasion;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessDreamShaping;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessNightmareState;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessProjectileControl;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessRequiem;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSleepPerception;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSpiritCommanding;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSpiritSeizing;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Alteration;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Awe;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.ConsciousnessStroll;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Discern;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.DreamIntoReality;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionKingdom;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Frenzy;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.MindReading;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Placate;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.PsychologicalInvisibility;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.VirtualPersona;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.EyeOfDemonHunting;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.Gigantification;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.LightOfDawn;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.ProxyAuthority;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.SilverRapier;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.SkillRevoke;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.TwilightFreeze;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderResetPotion;
import net.prinovan.lotm.item.OtherItems.BloodItem;
import net.prinovan.lotm.item.OtherItems.CullOfSpiritualFleshSword;
import net.prinovan.lotm.item.OtherItems.DaggerItem;
import net.prinovan.lotm.item.OtherItems.FleshCloak;
import net.prinovan.lotm.item.OtherItems.HolyWaterBottle;
import net.prinovan.lotm.item.OtherItems.LuckyGoldCoin;
import net.prinovan.lotm.item.OtherItems.NotaryPaper;
import net.prinovan.lotm.item.OtherItems.PickaxeOfDawn;
import net.prinovan.lotm.item.OtherItems.PreparedCurse;
import net.prinovan.lotm.item.OtherItems.ShadowSaber;
import net.prinovan.lotm.item.OtherItems.ShroudOfSecrets;
import net.prinovan.lotm.item.OtherItems.SpearOfDawn;
import net.prinovan.lotm.item.OtherItems.SpearOfLightItem;
import net.prinovan.lotm.item.OtherItems.SpiritItems.EarthSpiritItem;
import net.prinovan.lotm.item.OtherItems.SpiritItems.FrostSpiritItem;
import net.prinovan.lotm.item.OtherItems.StrawDoll;
import net.prinovan.lotm.item.OtherItems.SwordOfDawn;
import net.prinovan.lotm.item.OtherItems.UnlockRecipeItem;
import net.prinovan.lotm.item.OtherItems.UnshadowedSpearItem;
import net.prinovan.lotm.item.OtherItems.WovenCurse;
import net.prinovan.lotm.item.SealedArtifacts.DeathKnell;
import net.prinovan.lotm.item.SealedArtifacts.SolomonsMask;
import net.prinovan.lotm.item.SealedArtifacts.SymphonyOfHatred;
import net.prinovan.lotm.networking.packet.DecayControlCycleC2S;
import net.prinovan.lotm.networking.packet.IceManipulationCycleC2S;
import net.prinovan.lotm.networking.packet.ObjectControlCycleC2S;
import net.prinovan.lotm.networking.packet.PoltergeistCycleC2S;
import net.prinovan.lotm.networking.packet.SourceOfCursesCycleC2S;
import net.prinovan.lotm.util.ModArmorMaterials;

/**
 * Registers every item of the mod under the "lotm" namespace: potions, recipe pages, ingredients,
 * spawn eggs, gear, and one item per ability. Each registry id is the field name in lower case.
 */
public class ItemInit {

    /**
     * All items below go through this register; it takes effect once register(IEventBus) has
     * attached it to the mod event bus. BlockInit adds its block items to it as well.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lotm");

    /** Abilities, artifacts and gear never stack. */
    private static Item.Properties single() {
        // Builds a fresh Properties on each call, so adding durability or attributes to one item's
        // Properties, as shadowArmor and SWORDOFSILVER do, never leaks into another item. Recipe
        // pages, ingredients, coins and spawn eggs pass new Item.Properties() instead and keep the
        // vanilla default stack size of 64.
        return new Item.Properties().stacksTo(1);
    }

    /** One piece of the shadow armor; its durability follows the material's table for that slot. */
    private static ArmorItem shadowArmor(ArmorItem.Type type) {
        // Called only from the four shadow armour suppliers below, so the material holder and
        // per-slot durability are read when the item registry fires, not when ItemInit loads. The
        // one type argument feeds both the ArmorItem slot and the durability lookup, so the slot
        // and the durability entry always match. SOLOMONS_MASK takes another path: it hands its
        // material to its own class rather than going through holder().
        return new ArmorItem(ModArmorMaterials.SHADOW.holder(), type,
                single().durability(ModArmorMaterials.SHADOW.getDurabilityForType(type)));
    }

    /**
     * The one potion item (pathway and sequence live in the stack's data), the reset potion and the
     * characteristic a Beyonder leaves behind.
     */
    public static final DeferredItem<Item> POTION = ITEMS.register("potion",
            () -> new BeyonderPotion(single()));
    /**
     * Queued right after POTION. Like every field here it is typed DeferredItem<Item>, so get()
     * returns a plain Item, and code that needs BeyonderResetPotion's own members has to cast. If
     * BlockInit touches ItemInit.ITEMS first, Java runs this class's whole static initializer
     * before BlockInit continues, so all entries declared here are queued ahead of any block item.
     */
    public static final DeferredItem<Item> BEYONDER_RESET_POTION = ITEMS.register("beyonder_reset_potion",
            () -> new BeyonderResetPotion(single()));
    /**
     * Built with single() like the two potions above, so two characteristics always sit in two
     * separate stacks of one.
     */
    public static final DeferredItem<Item> BEYONDER_CHARACTERISTIC = ITEMS.register("beyonder_characteristic",
            () -> new BeyonderCharacteristic(single()));

    /**
     * Recipe pages, one a pathway and sequence; using one teaches that potion recipe.
     */
    public static final DeferredItem<Item> SPECTATOR_9_RECIPE = ITEMS.register("spectator_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 9));
    /**
     * Recipe pages take new Item.Properties() rather than single(), so identical pages stack to
     * 64. UnlockRecipeItem gets the pathway as a lower-case string and the sequence as an int;
     * here that is "spectator" and 8. The same sequence number appears three times on each entry
     * (field, id and argument), and nothing ties them together but matching text.
     */
    public static final DeferredItem<Item> SPECTATOR_8_RECIPE = ITEMS.register("spectator_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 8));
    public static final DeferredItem<Item> SPECTATOR_7_RECIPE = ITEMS.register("spectator_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 7));
    /**
     * The pathway string is written out in full on every page. Nothing in this class derives it
     * from the field or the id, so a page whose string is misspelt still registers under its
     * intended id.
     */
    public static final DeferredItem<Item> SPECTATOR_6_RECIPE = ITEMS.register("spectator_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 6));
    public static final DeferredItem<Item> SPECTATOR_5_RECIPE = ITEMS.register("spectator_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 5));
    /**
     * Sequence 4 of the Spectator pages. The fields are declared from 9 down to 0, which is also
     * their registration order.
     */
    public static final DeferredItem<Item> SPECTATOR_4_RECIPE = ITEMS.register("spectator_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 4));
    public static final DeferredItem<Item> SPECTATOR_3_RECIPE = ITEMS.register("spectator_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 3));
    /**
     * Sequence 2. Reordering these declarations changes only the registration order, not the
     * pathway or the number each page carries.
     */
    public static final DeferredItem<Item> SPECTATOR_2_RECIPE = ITEMS.register("spectator_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 2));
    public static final DeferredItem<Item> SPECTATOR_1_RECIPE = ITEMS.register("spectator_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 1));
    /**
     * Sequence 0 is passed as an ordinary int, the same as any other sequence, so UnlockRecipeItem
     * receives it like the rest.
     */
    public static final DeferredItem<Item> SPECTATOR_0_RECIPE = ITEMS.register("spectator_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "spectator", 0));
    /**
     * The Warrior block starts here with the same pattern: a lower-case pathway string and
     * sequences counting down from 9.
     */
    public static final DeferredItem<Item> WARRIOR_9_RECIPE = ITEMS.register("warrior_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 9));
    public static final DeferredItem<Item> WARRIOR_8_RECIPE = ITEMS.register("warrior_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 8));
    public static final DeferredItem<Item> WARRIOR_7_RECIPE = ITEMS.register("warrior_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 7));
    public static final DeferredItem<Item> WARRIOR_6_RECIPE = ITEMS.register("warrior_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 6));
    public static final DeferredItem<Item> WARRIOR_5_RECIPE = ITEMS.register("warrior_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 5));
    /**
     * Warrior sequence 4. Each page is its own registry entry, so pages of different sequences
     * never stack with each other, even within one pathway.
     */
    public static final DeferredItem<Item> WARRIOR_4_RECIPE = ITEMS.register("warrior_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 4));
    public static final DeferredItem<Item> WARRIOR_3_RECIPE = ITEMS.register("warrior_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 3));
    public static final DeferredItem<Item> WARRIOR_2_RECIPE = ITEMS.register("warrior_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 2));
    public static final DeferredItem<Item> WARRIOR_1_RECIPE = ITEMS.register("warrior_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 1));
    /**
     * Warrior sequence 0, the last of the ten Warrior pages.
     */
    public static final DeferredItem<Item> WARRIOR_0_RECIPE = ITEMS.register("warrior_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "warrior", 0));
    /**
     * The Apprentice pages use the string "apprentice", the same word as the id prefix and the
     * package that holds the Apprentice ability classes.
     */
    public static final DeferredItem<Item> APPRENTICE_9_RECIPE = ITEMS.register("apprentice_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 9));
    public static final DeferredItem<Item> APPRENTICE_8_RECIPE = ITEMS.register("apprentice_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 8));
    public static final DeferredItem<Item> APPRENTICE_7_RECIPE = ITEMS.register("apprentice_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 7));
    public static final DeferredItem<Item> APPRENTICE_6_RECIPE = ITEMS.register("apprentice_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 6));
    public static final DeferredItem<Item> APPRENTICE_5_RECIPE = ITEMS.register("apprentice_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 5));
    /**
     * Apprentice sequence 4. Only the int argument and the number in the name separate this page
     * from its neighbours.
     */
    public static final DeferredItem<Item> APPRENTICE_4_RECIPE = ITEMS.register("apprentice_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 4));
    public static final DeferredItem<Item> APPRENTICE_3_RECIPE = ITEMS.register("apprentice_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 3));
    public static final DeferredItem<Item> APPRENTICE_2_RECIPE = ITEMS.register("apprentice_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 2));
    public static final DeferredItem<Item> APPRENTICE_1_RECIPE = ITEMS.register("apprentice_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 1));
    /**
     * Apprentice sequence 0.
     */
    public static final DeferredItem<Item> APPRENTICE_0_RECIPE = ITEMS.register("apprentice_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "apprentice", 0));
    /**
     * The Monster pages pass "monster" and follow the same 9-to-0 layout as the blocks above.
     */
    public static final DeferredItem<Item> MONSTER_9_RECIPE = ITEMS.register("monster_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 9));
    public static final DeferredItem<Item> MONSTER_8_RECIPE = ITEMS.register("monster_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 8));
    public static final DeferredItem<Item> MONSTER_7_RECIPE = ITEMS.register("monster_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 7));
    public static final DeferredItem<Item> MONSTER_6_RECIPE = ITEMS.register("monster_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 6));
    public static final DeferredItem<Item> MONSTER_5_RECIPE = ITEMS.register("monster_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 5));
    /**
     * Monster sequence 4.
     */
    public static final DeferredItem<Item> MONSTER_4_RECIPE = ITEMS.register("monster_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 4));
    public static final DeferredItem<Item> MONSTER_3_RECIPE = ITEMS.register("monster_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 3));
    public static final DeferredItem<Item> MONSTER_2_RECIPE = ITEMS.register("monster_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 2));
    public static final DeferredItem<Item> MONSTER_1_RECIPE = ITEMS.register("monster_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 1));
    /**
     * Monster sequence 0.
     */
    public static final DeferredItem<Item> MONSTER_0_RECIPE = ITEMS.register("monster_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "monster", 0));
    /**
     * The Sailor pages pass "sailor".
     */
    public static final DeferredItem<Item> SAILOR_9_RECIPE = ITEMS.register("sailor_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 9));
    public static final DeferredItem<Item> SAILOR_8_RECIPE = ITEMS.register("sailor_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 8));
    public static final DeferredItem<Item> SAILOR_7_RECIPE = ITEMS.register("sailor_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 7));
    public static final DeferredItem<Item> SAILOR_6_RECIPE = ITEMS.register("sailor_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 6));
    public static final DeferredItem<Item> SAILOR_5_RECIPE = ITEMS.register("sailor_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 5));
    /**
     * Sailor sequence 4.
     */
    public static final DeferredItem<Item> SAILOR_4_RECIPE = ITEMS.register("sailor_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 4));
    public static final DeferredItem<Item> SAILOR_3_RECIPE = ITEMS.register("sailor_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 3));
    public static final DeferredItem<Item> SAILOR_2_RECIPE = ITEMS.register("sailor_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 2));
    public static final DeferredItem<Item> SAILOR_1_RECIPE = ITEMS.register("sailor_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 1));
    /**
     * Sailor sequence 0.
     */
    public static final DeferredItem<Item> SAILOR_0_RECIPE = ITEMS.register("sailor_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "sailor", 0));
    /**
     * Two-word pathways keep the underscore inside the string, so "corpse_collector" is spelt
     * exactly like the id prefix rather than like the CorpseCollector package name.
     */
    public static final DeferredItem<Item> CORPSE_COLLECTOR_9_RECIPE = ITEMS.register("corpse_collector_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 9));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_8_RECIPE = ITEMS.register("corpse_collector_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 8));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_7_RECIPE = ITEMS.register("corpse_collector_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 7));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_6_RECIPE = ITEMS.register("corpse_collector_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 6));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_5_RECIPE = ITEMS.register("corpse_collector_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 5));
    /**
     * Corpse Collector sequence 4.
     */
    public static final DeferredItem<Item> CORPSE_COLLECTOR_4_RECIPE = ITEMS.register("corpse_collector_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 4));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_3_RECIPE = ITEMS.register("corpse_collector_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 3));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_2_RECIPE = ITEMS.register("corpse_collector_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 2));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_1_RECIPE = ITEMS.register("corpse_collector_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 1));
    /**
     * Corpse Collector sequence 0.
     */
    public static final DeferredItem<Item> CORPSE_COLLECTOR_0_RECIPE = ITEMS.register("corpse_collector_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "corpse_collector", 0));
    /**
     * "secrets_supplicant" is another two-word pathway string with its underscore kept, matching
     * the id prefix.
     */
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_9_RECIPE = ITEMS.register("secrets_supplicant_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 9));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_8_RECIPE = ITEMS.register("secrets_supplicant_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 8));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_7_RECIPE = ITEMS.register("secrets_supplicant_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 7));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_6_RECIPE = ITEMS.register("secrets_supplicant_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 6));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_5_RECIPE = ITEMS.register("secrets_supplicant_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 5));
    /**
     * Secrets Supplicant sequence 4.
     */
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_4_RECIPE = ITEMS.register("secrets_supplicant_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 4));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_3_RECIPE = ITEMS.register("secrets_supplicant_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 3));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_2_RECIPE = ITEMS.register("secrets_supplicant_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 2));
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_1_RECIPE = ITEMS.register("secrets_supplicant_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 1));
    /**
     * Secrets Supplicant sequence 0.
     */
    public static final DeferredItem<Item> SECRETS_SUPPLICANT_0_RECIPE = ITEMS.register("secrets_supplicant_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "secrets_supplicant", 0));
    /**
     * The Bard pages pass "bard".
     */
    public static final DeferredItem<Item> BARD_9_RECIPE = ITEMS.register("bard_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 9));
    public static final DeferredItem<Item> BARD_8_RECIPE = ITEMS.register("bard_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 8));
    public static final DeferredItem<Item> BARD_7_RECIPE = ITEMS.register("bard_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 7));
    public static final DeferredItem<Item> BARD_6_RECIPE = ITEMS.register("bard_6_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 6));
    public static final DeferredItem<Item> BARD_5_RECIPE = ITEMS.register("bard_5_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 5));
    /**
     * Bard sequence 4.
     */
    public static final DeferredItem<Item> BARD_4_RECIPE = ITEMS.register("bard_4_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 4));
    public static final DeferredItem<Item> BARD_3_RECIPE = ITEMS.register("bard_3_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 3));
    public static final DeferredItem<Item> BARD_2_RECIPE = ITEMS.register("bard_2_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 2));
    public static final DeferredItem<Item> BARD_1_RECIPE = ITEMS.register("bard_1_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 1));
    /**
     * Bard sequence 0.
     */
    public static final DeferredItem<Item> BARD_0_RECIPE = ITEMS.register("bard_0_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "bard", 0));
    /**
     * The Prisoner pages pass "prisoner", the same pathway the alias items near the end of the
     * class take as BeyonderClassInit.PRISONER; here it is a string, there a constant.
     */
    public static final DeferredItem<Item> PRISONER_9_RECIPE = ITEMS.register("prisoner_9_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "prisoner", 9));
    public static final DeferredItem<Item> PRISONER_8_RECIPE = ITEMS.register("prisoner_8_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "prisoner", 8));
    /**
     * Prisoner sequence 7.
     */
    public static final DeferredItem<Item> PRISONER_7_RECIPE = ITEMS.register("prisoner_7_recipe",
            () -> new UnlockRecipeItem(new Item.Properties(), "prisoner", 7));

    /**
     * Brewing ingredients: gathered materials first, then parts taken from creatures.
     */
    public static final DeferredItem<Item> HARD_LIQUOR = ITEMS.register("hard_liquor",
            () -> new Item(new Item.Properties()));
    /**
     * An item of its own, separate from the midnight_beauty block item that BlockInit registers in
     * this same register. The two ids differ, so they never collide.
     */
    public static final DeferredItem<Item> MIDNIGHT_BEAUTY_PETALS = ITEMS.register("midnight_beauty_petals",
            () -> new Item(new Item.Properties()));
    /**
     * The raw strand and the hydrosol on the next line are two unrelated registry entries; nothing
     * here turns one into the other.
     */
    public static final DeferredItem<Item> GOAT_BEARD_STRAND = ITEMS.register("goat_beard_strand",
            () -> new Item(new Item.Properties()));
    /**
     * A plain Item with default Properties, stacking to 64, with no behaviour of its own.
     */
    public static final DeferredItem<Item> GOAT_BEARD_HYDROSOL = ITEMS.register("goat_beard_hydrosol",
            () -> new Item(new Item.Properties()));
    /**
     * Separate from the illusion_crystal_ore block item that BlockInit adds; the ore block and
     * this crystal have different ids.
     */
    public static final DeferredItem<Item> ILLUSION_CRYSTAL = ITEMS.register("illusion_crystal",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item; it has no behaviour of its own in this class.
     */
    public static final DeferredItem<Item> ANCIENT_WELL_WATER = ITEMS.register("ancient_well_water",
            () -> new Item(new Item.Properties()));
    /**
     * Shares nothing with the unbreakable spirit-world blocks in BlockInit except the name; this
     * is an ordinary stackable item.
     */
    public static final DeferredItem<Item> SPIRIT_WORLD_SOIL = ITEMS.register("spirit_world_soil",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item with the default stack size.
     */
    public static final DeferredItem<Item> PURE_WATER = ITEMS.register("pure_water",
            () -> new Item(new Item.Properties()));
    /**
     * Spirit eaters also have a spawn egg further down, SPIRIT_EATER_SPAWN_EGG; the two are
     * independent entries.
     */
    public static final DeferredItem<Item> SPIRIT_EATER_STOMACH_POUCH = ITEMS.register("spirit_eater_stomach_pouch",
            () -> new Item(new Item.Properties()));
    /**
     * Deep sea marlins have a spawn egg below as well; this blood is a plain item with no link to
     * the entity in this class.
     */
    public static final DeferredItem<Item> DEEP_SEA_MARLINS_BLOOD = ITEMS.register("deep_sea_marlins_blood",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> HORNBEAM_ESSENTIALS_OIL = ITEMS.register("hornbeam_essentials_oil",
            () -> new Item(new Item.Properties()));
    /**
     * Lavos squids get a spawn egg below; this is an independent plain item.
     */
    public static final DeferredItem<Item> LAVOS_SQUID_BLOOD = ITEMS.register("lavos_squid_blood",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> STRING_GRASS_POWDER = ITEMS.register("string_grass_powder",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> RED_CHESTNUT_FLOWER = ITEMS.register("red_chestnut_flower",
            () -> new Item(new Item.Properties()));
    /**
     * The path gem_devouring_worm is used twice: once here in the item registry and once by
     * EntityInit.GEM_DEVOURING_WORM for an entity type. Registries are separate, so the same path
     * does not clash, but the field names match across classes.
     */
    public static final DeferredItem<Item> GEM_DEVOURING_WORM = ITEMS.register("gem_devouring_worm",
            () -> new Item(new Item.Properties()));
    /**
     * A plain item, unrelated in code to the SHADOWLESS_DEMONIC_WOLF entity its spawn egg uses.
     */
    public static final DeferredItem<Item> SHADOWLESS_DEMONIC_WOLF_HEART = ITEMS.register("shadowless_demonic_wolf_heart",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> ASMANN_BRAIN = ITEMS.register("asmann_brain",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item, independent of the FLAME_TREANT spawn egg below.
     */
    public static final DeferredItem<Item> HEARTWOOD_OF_A_FLAME_TREANT = ITEMS.register("heartwood_of_a_flame_treant",
            () -> new Item(new Item.Properties()));
    /**
     * One of three dragon brain items, next to adult and elderly mind dragon brains. All three are
     * separate ids, while only one dragon spawn egg is registered.
     */
    public static final DeferredItem<Item> DREAM_DRAGON_BRAIN = ITEMS.register("dream_dragon_brain",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> ELDERLY_MIND_DRAGON_BRAIN = ITEMS.register("elderly_mind_dragon_brain",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> ADULT_MIND_DRAGON_BRAIN = ITEMS.register("adult_mind_dragon_brain",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> WANDERING_SKIN = ITEMS.register("wandering_skin",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> INTERDIMENSIONAL_HUNTER_BRAIN = ITEMS.register("interdimensional_hunter_brain",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> MANHAL_FISH_EYE = ITEMS.register("manhal_fish_eye",
            () -> new Item(new Item.Properties()));
    /**
     * Phoenix eye and planeswalker phoenix eye are separate ids, just as the two phoenix spawn
     * eggs are.
     */
    public static final DeferredItem<Item> PHOENIX_EYE = ITEMS.register("phoenix_eye",
            () -> new Item(new Item.Properties()));
    /**
     * A plain material item.
     */
    public static final DeferredItem<Item> PLANESWALKER_PHOENIX_EYE = ITEMS.register("planeswalker_phoenix_eye",
            () -> new Item(new Item.Properties()));
    /**
     * The only ingredient with a class of its own; it still takes default Properties rather than
     * single().
     */
    public static final DeferredItem<Item> BLOOD_ITEM = ITEMS.register("blood_item",
            () -> new BloodItem(new Item.Properties()));

    /**
     * Coins, tools and other items, the two station block items and the purple sludge bucket.
     */
    public static final DeferredItem<Item> COIN = ITEMS.register("coin",
            () -> new Item(new Item.Properties()));
    /**
     * Three coins are registered: COIN and this one as bare items, and LUCKYGOLDCOIN below with
     * its own class.
     */
    public static final DeferredItem<Item> BRONZE_COIN = ITEMS.register("bronze_coin",
            () -> new Item(new Item.Properties()));
    /**
     * A bare item with default Properties.
     */
    public static final DeferredItem<Item> ASTROLABE = ITEMS.register("astrolabe",
            () -> new Item(new Item.Properties()));
    /**
     * SEPARATE_WORM_OF_STAR near the end of the class is a different id and is built with
     * single(); this one stacks to 64.
     */
    public static final DeferredItem<Item> WORM_OF_STAR = ITEMS.register("worm_of_star",
            () -> new Item(new Item.Properties()));
    /**
     * A bare item. Its id has no separators, so anything that names it must spell it
     * abilityicontab.
     */
    public static final DeferredItem<Item> ABILITYICONTAB = ITEMS.register("abilityicontab",
            () -> new Item(new Item.Properties()));
    /**
     * Unrelated to STRAW_DOLL below, which has its own class and does not stack.
     */
    public static final DeferredItem<Item> DOLL = ITEMS.register("doll",
            () -> new Item(new Item.Properties()));
    /**
     * Default Properties, so bottles stack to 64, unlike the SUN_HOLY_WATER ability item, which is
     * built with single().
     */
    public static final DeferredItem<Item> HOLY_WATER_BOTTLE = ITEMS.register("holy_water_bottle",
            () -> new HolyWaterBottle(new Item.Properties()));
    /**
     * A bare item with default Properties.
     */
    public static final DeferredItem<Item> CONCEALED_BUNDLE = ITEMS.register("concealed_bundle",
            () -> new Item(new Item.Properties()));
    /**
     * A bare item. It is separate from the DOOR_CONCEALMENT and CREATE_CONCEALED_SPACE ability
     * items.
     */
    public static final DeferredItem<Item> CONCEALED_DOOR = ITEMS.register("concealed_door",
            () -> new Item(new Item.Properties()));
    /**
     * Has its own class but default Properties, so it stacks like the plain coins.
     */
    public static final DeferredItem<Item> LUCKYGOLDCOIN = ITEMS.register("luckygoldcoin",
            () -> new LuckyGoldCoin(new Item.Properties()));
    /**
     * Has its own class and default Properties.
     */
    public static final DeferredItem<Item> NOTARY_PAPER = ITEMS.register("notary_paper",
            () -> new NotaryPaper(new Item.Properties()));
    /**
     * PREPARED_CURSE and WOVEN_CURSE take default Properties, while STRAW_DOLL is built with
     * single().
     */
    public static final DeferredItem<Item> PREPARED_CURSE = ITEMS.register("prepared_curse",
            () -> new PreparedCurse(new Item.Properties()));
    /**
     * Has its own class and default Properties.
     */
    public static final DeferredItem<Item> WOVEN_CURSE = ITEMS.register("woven_curse",
            () -> new WovenCurse(new Item.Properties()));
    /**
     * Built with single(), so each doll is its own stack.
     */
    public static final DeferredItem<Item> STRAW_DOLL = ITEMS.register("straw_doll",
            () -> new StrawDoll(single()));
    /**
     * Built with single().
     */
    public static final DeferredItem<Item> SHROUD_OF_SECRETS = ITEMS.register("shroud_of_secrets",
            () -> new ShroudOfSecrets(single()));
    /**
     * The item form of a frost spirit, built with single(); the entity comes from
     * FROST_SPIRIT_SPAWN_EGG, a separate entry.
     */
    public static final DeferredItem<Item> FROST_SPIRIT_ITEM = ITEMS.register("frost_spirit_item",
            () -> new FrostSpiritItem(single()));
    /**
     * Built with single(), separate from EARTH_SPIRIT_SPAWN_EGG.
     */
    public static final DeferredItem<Item> EARTH_SPIRIT_ITEM = ITEMS.register("earth_spirit_item",
            () -> new EarthSpiritItem(single()));
    /**
     * Shares its name with the block. BlockInit registers that block through registerBlockOnly, so
     * this is the only item named condensation_chamber. Had it used registerBlock, this register
     * would hold two entries under one name, and NeoForge rejects duplicate names with an
     * exception.
     */
    public static final DeferredItem<Item> CONDENSATION_CHAMBER = ITEMS.register("condensation_chamber",
            () -> new CondensationChamberBlockItem(new Item.Properties()));
    /**
     * The same arrangement as the condensation chamber: BlockInit leaves this name free for
     * RitualTableBlockItem. POTION_CAULDRON, by contrast, gets the plain block item that
     * registerBlock makes.
     */
    public static final DeferredItem<Item> RITUAL_TABLE = ITEMS.register("ritual_table",
            () -> new RitualTableBlockItem(new Item.Properties()));
    /**
     * The fluid is read inside the supplier because BucketItem needs the Fluid itself. Fluids are
     * registered before items, so PURPLE_SLUDGE is bound by then. craftRemainder leaves an empty
     * vanilla bucket in the grid when the bucket is used as a crafting ingredient, and the stack
     * is capped at one.
     */
    public static final DeferredItem<Item> PURPLE_SLUDGE_BUCKET = ITEMS.register("purple_sludge_bucket",
            () -> new BucketItem(FluidInit.PURPLE_SLUDGE.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /**
     * Spawn eggs. Each egg takes its entity type when the item is built, so entity types are
     * registered before items (as the game orders its registries).
     */
    public static final DeferredItem<Item> GEM_DEVOURING_WORM_SPAWN_EGG = ITEMS.register("gem_devouring_worm_spawn_egg",
            () -> new SpawnEggItem(EntityInit.GEM_DEVOURING_WORM.get(), 0x6B4F2A, 0x3FD1C4, new Item.Properties()));
    /**
     * SpawnEggItem takes the entity type followed by two 0xRRGGBB colours: the egg's base colour,
     * then its spot colour. It needs the EntityType itself, not a holder, so get() is called
     * inside the supplier; at field initialisation the entity would still be unbound and get()
     * would throw.
     */
    public static final DeferredItem<Item> SHADOWLESS_DEMONIC_WOLF_SPAWN_EGG = ITEMS.register("shadowless_demonic_wolf_spawn_egg",
            () -> new SpawnEggItem(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), 0x1A1A1A, 0x7A0000, new Item.Properties()));
    /**
     * The SpawnEggItem constructor wants an EntityType of a Mob, so each type passed to an egg
     * here must be declared as a Mob type in EntityInit. Vanilla keeps one egg for each entity
     * type in a static map, and no entity type appears twice in this list.
     */
    public static final DeferredItem<Item> ASMANN_SPAWN_EGG = ITEMS.register("asmann_spawn_egg",
            () -> new SpawnEggItem(EntityInit.ASMANN.get(), 0x4A3B5C, 0xC9B37E, new Item.Properties()));
    /**
     * The only dragon egg, built from EntityInit.DRAGON.
     */
    public static final DeferredItem<Item> DRAGON_SPAWN_EGG = ITEMS.register("dragon_spawn_egg",
            () -> new SpawnEggItem(EntityInit.DRAGON.get(), 0x2E7D32, 0xB71C1C, new Item.Properties()));
    /**
     * Spawns EntityInit.DEEP_SEA_MARLIN. Default Properties, so eggs stack to 64.
     */
    public static final DeferredItem<Item> DEEP_SEA_MARLIN_SPAWN_EGG = ITEMS.register("deep_sea_marlin_spawn_egg",
            () -> new SpawnEggItem(EntityInit.DEEP_SEA_MARLIN.get(), 0x0D3B66, 0x9CC3E6, new Item.Properties()));
    /**
     * Spawns EntityInit.INTERDIMENSIONAL_HUNTER.
     */
    public static final DeferredItem<Item> INTERDIMENSIONAL_HUNTER_SPAWN_EGG = ITEMS.register("interdimensional_hunter_spawn_egg",
            () -> new SpawnEggItem(EntityInit.INTERDIMENSIONAL_HUNTER.get(), 0x311B92, 0xE0E0E0, new Item.Properties()));
    /**
     * The id says wandering_spawn_egg for EntityInit.WANDERING; the matching ingredient is
     * wandering_skin.
     */
    public static final DeferredItem<Item> WANDERING_SPAWN_EGG = ITEMS.register("wandering_spawn_egg",
            () -> new SpawnEggItem(EntityInit.WANDERING.get(), 0x5D4037, 0xD7CCC8, new Item.Properties()));
    /**
     * Spawns EntityInit.LAWYER_CAT. There is no other lawyer item in this class except the
     * LAWYER_BRIBE ability.
     */
    public static final DeferredItem<Item> LAWYER_CAT_SPAWN_EGG = ITEMS.register("lawyer_cat_spawn_egg",
            () -> new SpawnEggItem(EntityInit.LAWYER_CAT.get(), 0x212121, 0xFFD54F, new Item.Properties()));
    /**
     * Spawns EntityInit.BONE_WYVERN.
     */
    public static final DeferredItem<Item> BONE_WYVERN_SPAWN_EGG = ITEMS.register("bone_wyvern_spawn_egg",
            () -> new SpawnEggItem(EntityInit.BONE_WYVERN.get(), 0xE8E2D0, 0x4E4A40, new Item.Properties()));
    /**
     * Spawns EntityInit.FLAME_TREANT.
     */
    public static final DeferredItem<Item> FLAME_TREANT_SPAWN_EGG = ITEMS.register("flame_treant_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLAME_TREANT.get(), 0x4E342E, 0xFF6F00, new Item.Properties()));
    /**
     * The name is spelt quetzacoatl in both the field and the id, and the entity field uses the
     * same spelling.
     */
    public static final DeferredItem<Item> QUETZACOATL_SPAWN_EGG = ITEMS.register("quetzacoatl_spawn_egg",
            () -> new SpawnEggItem(EntityInit.QUETZACOATL.get(), 0x1B5E20, 0xFFEB3B, new Item.Properties()));
    /**
     * Spawns EntityInit.MANHAL_FISH.
     */
    public static final DeferredItem<Item> MANHAL_FISH_SPAWN_EGG = ITEMS.register("manhal_fish_spawn_egg",
            () -> new SpawnEggItem(EntityInit.MANHAL_FISH.get(), 0x006064, 0xFFAB40, new Item.Properties()));
    /**
     * Spawns EntityInit.FLAPJACK_OCTOPUS.
     */
    public static final DeferredItem<Item> FLAPJACK_OCTOPUS_SPAWN_EGG = ITEMS.register("flapjack_octopus_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLAPJACK_OCTOPUS.get(), 0xF48FB1, 0x880E4F, new Item.Properties()));
    /**
     * Spawns EntityInit.LAVOS_SQUID.
     */
    public static final DeferredItem<Item> LAVOS_SQUID_SPAWN_EGG = ITEMS.register("lavos_squid_spawn_egg",
            () -> new SpawnEggItem(EntityInit.LAVOS_SQUID.get(), 0xBF360C, 0xFFCC80, new Item.Properties()));
    /**
     * Spawns EntityInit.PLANESWALKER_PHOENIX, a separate entity type from PHOENIX on the next
     * entry.
     */
    public static final DeferredItem<Item> PLANESWALKER_PHOENIX_SPAWN_EGG = ITEMS.register("planeswalker_phoenix_spawn_egg",
            () -> new SpawnEggItem(EntityInit.PLANESWALKER_PHOENIX.get(), 0x4A148C, 0x80DEEA, new Item.Properties()));
    /**
     * Spawns EntityInit.PHOENIX.
     */
    public static final DeferredItem<Item> PHOENIX_SPAWN_EGG = ITEMS.register("phoenix_spawn_egg",
            () -> new SpawnEggItem(EntityInit.PHOENIX.get(), 0xD84315, 0xFFD600, new Item.Properties()));
    /**
     * Spawns EntityInit.GIANT_SKELETON.
     */
    public static final DeferredItem<Item> GIANT_SKELETON_SPAWN_EGG = ITEMS.register("giant_skeleton_spawn_egg",
            () -> new SpawnEggItem(EntityInit.GIANT_SKELETON.get(), 0xC1C1C1, 0x494949, new Item.Properties()));
    /**
     * Spawns EntityInit.GIANT_ZOMBIE.
     */
    public static final DeferredItem<Item> GIANT_ZOMBIE_SPAWN_EGG = ITEMS.register("giant_zombie_spawn_egg",
            () -> new SpawnEggItem(EntityInit.GIANT_ZOMBIE.get(), 0x00AFAF, 0x799C65, new Item.Properties()));
    /**
     * The first of five flesh creature eggs, each naming its own EntityInit type.
     */
    public static final DeferredItem<Item> FLESH_BLOB_SPAWN_EGG = ITEMS.register("flesh_blob_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLESH_BLOB.get(), 0xA33B3B, 0x5C1010, new Item.Properties()));
    /**
     * Spawns EntityInit.FLESH_SERVANT. The FLESH_AND_BLOOD_SERVANTS ability item is a separate
     * entry.
     */
    public static final DeferredItem<Item> FLESH_SERVANT_SPAWN_EGG = ITEMS.register("flesh_servant_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLESH_SERVANT.get(), 0xB04545, 0x3B0A0A, new Item.Properties()));
    /**
     * Spawns EntityInit.FLESH_CENTAUR.
     */
    public static final DeferredItem<Item> FLESH_CENTAUR_SPAWN_EGG = ITEMS.register("flesh_centaur_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLESH_CENTAUR.get(), 0x9E2F2F, 0xE57373, new Item.Properties()));
    /**
     * Spawns EntityInit.FLESH_SPIDER.
     */
    public static final DeferredItem<Item> FLESH_SPIDER_SPAWN_EGG = ITEMS.register("flesh_spider_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLESH_SPIDER.get(), 0x8E2424, 0x2B0505, new Item.Properties()));
    /**
     * Spawns EntityInit.FLESH_MAW.
     */
    public static final DeferredItem<Item> FLESH_MAW_SPAWN_EGG = ITEMS.register("flesh_maw_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLESH_MAW.get(), 0xC62828, 0x4A0404, new Item.Properties()));
    /**
     * Spawns EntityInit.BLACK_DREAM_TAPIR.
     */
    public static final DeferredItem<Item> BLACK_DREAM_TAPIR_SPAWN_EGG = ITEMS.register("black_dream_tapir_spawn_egg",
            () -> new SpawnEggItem(EntityInit.BLACK_DREAM_TAPIR.get(), 0x0B0B0B, 0x7E57C2, new Item.Properties()));
    /**
     * Spawns EntityInit.SCOUTING_SPIRIT.
     */
    public static final DeferredItem<Item> SCOUTING_SPIRIT_SPAWN_EGG = ITEMS.register("scouting_spirit_spawn_egg",
            () -> new SpawnEggItem(EntityInit.SCOUTING_SPIRIT.get(), 0xB3E5FC, 0x0277BD, new Item.Properties()));
    /**
     * Spawns EntityInit.EARTH_SPIRIT; EARTH_SPIRIT_ITEM above is a different item.
     */
    public static final DeferredItem<Item> EARTH_SPIRIT_SPAWN_EGG = ITEMS.register("earth_spirit_spawn_egg",
            () -> new SpawnEggItem(EntityInit.EARTH_SPIRIT.get(), 0x795548, 0x8BC34A, new Item.Properties()));
    /**
     * Spawns EntityInit.FROST_SPIRIT.
     */
    public static final DeferredItem<Item> FROST_SPIRIT_SPAWN_EGG = ITEMS.register("frost_spirit_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FROST_SPIRIT.get(), 0xE1F5FE, 0x4FC3F7, new Item.Properties()));
    /**
     * The field and id say fire_spirit, but the entity comes from EntityInit.FLAME_SPIRIT.
     * Renaming one side does not rename the other.
     */
    public static final DeferredItem<Item> FIRE_SPIRIT_SPAWN_EGG = ITEMS.register("fire_spirit_spawn_egg",
            () -> new SpawnEggItem(EntityInit.FLAME_SPIRIT.get(), 0xFF5722, 0xFFEB3B, new Item.Properties()));
    /**
     * Spawns EntityInit.SPIRIT_EATER; the last egg in the list.
     */
    public static final DeferredItem<Item> SPIRIT_EATER_SPAWN_EGG = ITEMS.register("spirit_eater_spawn_egg",
            () -> new SpawnEggItem(EntityInit.SPIRIT_EATER.get(), 0x263238, 0x9E9E9E, new Item.Properties()));

    /**
     * Weapons, armor, curios and sealed artifacts.
     */
    public static final DeferredItem<Item> DAGGER = ITEMS.register("dagger",
            () -> new DaggerItem(Tiers.IRON, single()));
    /**
     * ShadowSaber gets the Netherite tier and the same 3 and -2.4f offsets that SWORDOFSILVER
     * passes to SwordItem.createAttributes; how they become damage and speed is up to
     * ShadowSaber's own class. The dagger above gets only a tier, so any damage and speed it has
     * are set inside DaggerItem.
     */
    public static final DeferredItem<Item> SHADOW_SABER = ITEMS.register("shadow_saber",
            () -> new ShadowSaber(Tiers.NETHERITE, 3, -2.4f, single()));
    /**
     * Same tier and offsets as the shadow saber, with a class of its own.
     */
    public static final DeferredItem<Item> CULL_OF_SPIRITUAL_FLESH_SWORD = ITEMS.register("cull_of_spiritual_flesh_sword",
            () -> new CullOfSpiritualFleshSword(Tiers.NETHERITE, 3, -2.4f, single()));
    /**
     * A vanilla SwordItem whose attributes come from createAttributes. Iron's damage bonus of 2
     * plus the 3 passed here gives a +5 modifier, so with the player's base 1 a hit deals 6. The
     * -2.4 speed modifier against the base 4.0 gives 1.6 attacks a second. The sword also takes
     * its durability and repair material from Tiers.IRON.
     */
    public static final DeferredItem<Item> SWORDOFSILVER = ITEMS.register("swordofsilver",
            () -> new SwordItem(Tiers.IRON, single().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4f))));
    /**
     * Each of the four shadow pieces passes only its ArmorItem.Type; material and durability come
     * from shadowArmor.
     */
    public static final DeferredItem<Item> SHADOW_HELMET = ITEMS.register("shadow_helmet",
            () -> shadowArmor(ArmorItem.Type.HELMET));
    /**
     * Chestplate slot; durability comes from ModArmorMaterials.SHADOW's entry for CHESTPLATE.
     */
    public static final DeferredItem<Item> SHADOW_CHESTPLATE = ITEMS.register("shadow_chestplate",
            () -> shadowArmor(ArmorItem.Type.CHESTPLATE));
    /**
     * Leggings slot.
     */
    public static final DeferredItem<Item> SHADOW_LEGGINGS = ITEMS.register("shadow_leggings",
            () -> shadowArmor(ArmorItem.Type.LEGGINGS));
    /**
     * Boots slot.
     */
    public static final DeferredItem<Item> SHADOW_BOOTS = ITEMS.register("shadow_boots",
            () -> shadowArmor(ArmorItem.Type.BOOTS));
    /**
     * Occupies the helmet slot. Unlike the shadow pieces, the material is handed over as the
     * ModArmorMaterials constant itself and no durability is set here, so SolomonsMask's class
     * decides both.
     */
    public static final DeferredItem<Item> SOLOMONS_MASK = ITEMS.register("solomons_mask",
            () -> new SolomonsMask(ModArmorMaterials.SOLOMONS_MASK, ArmorItem.Type.HELMET, single()));
    /**
     * TinderArmorItem receives only single(); what it equips and protects is set inside that
     * class.
     */
    public static final DeferredItem<Item> TINDER = ITEMS.register("tinder",
            () -> new TinderArmorItem(single()));
    /**
     * The thrown spear's item, separate from the UNSHADOWED_SPEAR ability entry in the Bard
     * section; the two ids differ only by the _thrown suffix.
     */
    public static final DeferredItem<Item> UNSHADOWED_SPEAR_THROWN = ITEMS.register("unshadowed_spear_thrown",
            () -> new UnshadowedSpearItem(single()));
    /**
     * Likewise separate from the SPEAR_OF_LIGHT ability entry.
     */
    public static final DeferredItem<Item> SPEAR_OF_LIGHT_THROWN = ITEMS.register("spear_of_light_thrown",
            () -> new SpearOfLightItem(single()));
    /**
     * A gear item distinct from the FLESH_AND_BLOOD_CLOAK ability entry.
     */
    public static final DeferredItem<Item> FLESH_CLOAK = ITEMS.register("flesh_cloak",
            () -> new FleshCloak(single()));
    /**
     * AngelWingsArmorItem receives only single().
     */
    public static final DeferredItem<Item> ANGEL_WINGS = ITEMS.register("angel_wings",
            () -> new AngelWingsArmorItem(single()));
    /**
     * Distinct from the WEREWOLF_TRANSFORMATION ability entry.
     */
    public static final DeferredItem<Item> WEREWOLF_CLAW = ITEMS.register("werewolf_claw",
            () -> new WerewolfClawItem(single()));
    /**
     * One of three dawn gear items. The LIGHT_OF_DAWN ability in the Warrior section is a separate
     * entry.
     */
    public static final DeferredItem<Item> SWORD_OF_DAWN = ITEMS.register("sword_of_dawn",
            () -> new SwordOfDawn(single()));
    /**
     * Dawn gear, built with single().
     */
    public static final DeferredItem<Item> SPEAR_OF_DAWN = ITEMS.register("spear_of_dawn",
            () -> new SpearOfDawn(single()));
    /**
     * Dawn gear, built with single().
     */
    public static final DeferredItem<Item> PICKAXE_OF_DAWN = ITEMS.register("pickaxe_of_dawn",
            () -> new PickaxeOfDawn(single()));
    /**
     * A sealed artifact; the id is written without separators as deathknell.
     */
    public static final DeferredItem<Item> DEATHKNELL = ITEMS.register("deathknell",
            () -> new DeathKnell(single()));
    /**
     * A sealed artifact whose id is symphonyofhatred, with no separators.
     */
    public static final DeferredItem<Item> SYMPHONYOFHATRED = ITEMS.register("symphonyofhatred",
            () -> new SymphonyOfHatred(single()));

    /**
     * Abilities of the Apprentice pathway.
     */
    public static final DeferredItem<Item> CONCEPTUALIZATION = ITEMS.register("conceptualization",
            () -> new Conceptualization(single()));
    /**
     * Separate from the plain CONCEALED_DOOR item and the CREATE_CONCEALED_SPACE entry near the
     * end.
     */
    public static final DeferredItem<Item> DOOR_CONCEALMENT = ITEMS.register("door_concealment",
            () -> new DoorConcealment(single()));
    /**
     * The id is invisiblehand, without an underscore, even though the class name has two words.
     */
    public static final DeferredItem<Item> INVISIBLEHAND = ITEMS.register("invisiblehand",
            () -> new InvisibleHand(single()));
    /**
     * Each ability entry hands single() to its class, and that class decides what using it does.
     */
    public static final DeferredItem<Item> SEALING = ITEMS.register("sealing",
            () -> new Sealing(single()));
    /**
     * An Apprentice ability built with single().
     */
    public static final DeferredItem<Item> SPIRIT_VISION = ITEMS.register("spirit_vision",
            () -> new SpiritVision(single()));
    /**
     * An Apprentice ability built with single().
     */
    public static final DeferredItem<Item> SYMBOLIZATION = ITEMS.register("symbolization",
            () -> new Symbolization(single()));
    /**
     * Only three trick abilities are in this section; the other eight Trick classes are registered
     * in the final group of the class.
     */
    public static final DeferredItem<Item> TRICKESCAPETRICK = ITEMS.register("trickescapetrick",
            () -> new TrickEscapeTrick(single()));
    /**
     * Id trickfreezing, without separators, like every trick id.
     */
    public static final DeferredItem<Item> TRICKFREEZING = ITEMS.register("trickfreezing",
            () -> new TrickFreezing(single()));
    /**
     * Id trickwind.
     */
    public static final DeferredItem<Item> TRICKWIND = ITEMS.register("trickwind",
            () -> new TrickWind(single()));

    /**
     * Abilities of the Assassin pathway.
     */
    public static final DeferredItem<Item> ICE_MAGIC = ITEMS.register("ice_magic",
            () -> new IceMagic(single()));
    /**
     * An Assassin ability built with single().
     */
    public static final DeferredItem<Item> INSTIGATION = ITEMS.register("instigation",
            () -> new Instigation(single()));
    /**
     * An Assassin ability built with single().
     */
    public static final DeferredItem<Item> MIGHTY_BLOW = ITEMS.register("mighty_blow",
            () -> new MightyBlow(single()));
    /**
     * An Assassin ability built with single().
     */
    public static final DeferredItem<Item> SHADOW_CONCEALMENT = ITEMS.register("shadow_concealment",
            () -> new ShadowConcealment(single()));

    /**
     * Abilities of the Bard pathway.
     */
    public static final DeferredItem<Item> AMPLIFICATION = ITEMS.register("amplification",
            () -> new Amplification(single()));
    /**
     * Area purification, purification and purification halo are three separate ids with three
     * classes.
     */
    public static final DeferredItem<Item> AREA_PURIFICATION = ITEMS.register("area_purification",
            () -> new AreaPurification(single()));
    /**
     * An ability entry. Its enchantment key, EnchantmentInit.CLEAVE_OF_PURIFICATION_ENCHANTMENT,
     * is a data key and not an item.
     */
    public static final DeferredItem<Item> CLEAVE_OF_PURIFICATION = ITEMS.register("cleave_of_purification",
            () -> new CleaveOfPurification(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> FIRE_OF_LIGHT = ITEMS.register("fire_of_light",
            () -> new FireOfLight(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> FLARING_SUN = ITEMS.register("flaring_sun",
            () -> new FlaringSun(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> HOLY_EQUIPMENT = ITEMS.register("holy_equipment",
            () -> new HolyEquipment(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> HOLY_EYE = ITEMS.register("holy_eye",
            () -> new HolyEye(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> HOLY_LIGHT_SUMMONING = ITEMS.register("holy_light_summoning",
            () -> new HolyLightSummoning(single()));
    /**
     * Holy oath here and SOLAR_OATH in the final group are separate entries.
     */
    public static final DeferredItem<Item> HOLY_OATH = ITEMS.register("holy_oath",
            () -> new HolyOath(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> INCARNATION_OF_ORDER = ITEMS.register("incarnation_of_order",
            () -> new IncarnationOfOrder(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> JUDGMENT_OF_JUSTICE = ITEMS.register("judgment_of_justice",
            () -> new JudgmentOfJustice(single()));
    /**
     * Justice halo, purification halo and SUN_HALO in the final group are three separate entries.
     */
    public static final DeferredItem<Item> JUSTICE_HALO = ITEMS.register("justice_halo",
            () -> new JusticeHalo(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> KINGDOM_OF_LIGHT = ITEMS.register("kingdom_of_light",
            () -> new KingdomOfLight(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> LIGHT_AUTHORITY = ITEMS.register("light_authority",
            () -> new LightAuthority(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> PURIFICATION = ITEMS.register("purification",
            () -> new Purification(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> PURIFICATION_HALO = ITEMS.register("purification_halo",
            () -> new PurificationHalo(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> RAY_OF_THE_SUN = ITEMS.register("ray_of_the_sun",
            () -> new RayOfTheSun(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> SERVANT_OF_FAITH = ITEMS.register("servant_of_faith",
            () -> new ServantOfFaith(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> SINGING = ITEMS.register("singing",
            () -> new Singing(single()));
    /**
     * The ability entry; SPEAR_OF_LIGHT_THROWN in the gear section is a different item with a
     * different class.
     */
    public static final DeferredItem<Item> SPEAR_OF_LIGHT = ITEMS.register("spear_of_light",
            () -> new SpearOfLight(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> SUNSHINE = ITEMS.register("sunshine",
            () -> new Sunshine(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> SUN_MANIFESTATION = ITEMS.register("sun_manifestation",
            () -> new SunManifestation(single()));
    /**
     * A Bard ability built with single().
     */
    public static final DeferredItem<Item> UNSHADOWED_DOMAIN = ITEMS.register("unshadowed_domain",
            () -> new UnshadowedDomain(single()));
    /**
     * The ability entry; UNSHADOWED_SPEAR_THROWN is the separate gear item.
     */
    public static final DeferredItem<Item> UNSHADOWED_SPEAR = ITEMS.register("unshadowed_spear",
            () -> new UnshadowedSpear(single()));

    /**
     * Abilities of the Corpse Collector pathway.
     */
    public static final DeferredItem<Item> ABSOLUTE_DEATH = ITEMS.register("absolute_death",
            () -> new AbsoluteDeath(single()));
    /**
     * Death Authority is split into four entries (all dying, characteristics, endpoint,
     * graveyard), each with its own class and id.
     */
    public static final DeferredItem<Item> DEATH_AUTHORITY_ALL_DYING = ITEMS.register("death_authority_all_dying",
            () -> new DeathAuthorityAllDying(single()));
    /**
     * A Death Authority entry.
     */
    public static final DeferredItem<Item> DEATH_AUTHORITY_CHARACTERISTICS = ITEMS.register("death_authority_characteristics",
            () -> new DeathAuthorityCharacteristics(single()));
    /**
     * A Death Authority entry.
     */
    public static final DeferredItem<Item> DEATH_AUTHORITY_ENDPOINT = ITEMS.register("death_authority_endpoint",
            () -> new DeathAuthorityEndpoint(single()));
    /**
     * A Death Authority entry with the longest id in this section.
     */
    public static final DeferredItem<Item> DEATH_AUTHORITY_GRAVEYARD_OF_THE_FORGOTTEN = ITEMS.register("death_authority_graveyard_of_the_forgotten",
            () -> new DeathAuthorityGraveyardOfTheForgotten(single()));
    /**
     * The id is death_gaze, but the class is EnableDisableDeathGaze. LISTENING and SHADOW_MELTING
     * use the same EnableDisable naming.
     */
    public static final DeferredItem<Item> DEATH_GAZE = ITEMS.register("death_gaze",
            () -> new EnableDisableDeathGaze(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> DEATH_SEAL = ITEMS.register("death_seal",
            () -> new DeathSeal(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> DISGUISE = ITEMS.register("disguise",
            () -> new Disguise(single()));
    /**
     * The ability item. BlockInit.DIVINE_KINGDOM_BLOCK is a block with its own block item under
     * another id.
     */
    public static final DeferredItem<Item> DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN = ITEMS.register("divine_kingdom_land_of_the_forgotten",
            () -> new DivineKingdomLandOfTheForgotten(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> DOOR_TO_THE_UNDERWORLD = ITEMS.register("door_to_the_underworld",
            () -> new DoorToTheUnderworld(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> GHASTLY_TRANSFORMATION = ITEMS.register("ghastly_transformation",
            () -> new GhastlyTransformation(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> HANDS_OF_LIFE_AND_DEATH = ITEMS.register("hands_of_life_and_death",
            () -> new HandsOfLifeAndDeath(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> INTERNAL_UNDERWORLD = ITEMS.register("internal_underworld",
            () -> new InternalUnderworld(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> LANGUAGE_OF_THE_DEAD = ITEMS.register("language_of_the_dead",
            () -> new LanguageOfTheDead(single()));
    /**
     * The id nation_of_the_dead belongs to this ability, while BlockInit's registerBlock adds a
     * separate nation_of_the_dead_block item to this same register, so the two never clash.
     */
    public static final DeferredItem<Item> NATION_OF_THE_DEAD = ITEMS.register("nation_of_the_dead",
            () -> new NationOfTheDead(single()));
    /**
     * Pallor authority and pallor world are separate entries.
     */
    public static final DeferredItem<Item> PALLOR_AUTHORITY = ITEMS.register("pallor_authority",
            () -> new PallorAuthority(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> PALLOR_WORLD = ITEMS.register("pallor_world",
            () -> new PallorWorld(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> SOUL_CONTROL = ITEMS.register("soul_control",
            () -> new SoulControl(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> SOVEREIGN_OF_SOULS = ITEMS.register("sovereign_of_souls",
            () -> new SovereignOfSouls(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> SPIRIT_CHANNELING = ITEMS.register("spirit_channeling",
            () -> new SpiritChanneling(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> SPIRIT_COMMUNICATION = ITEMS.register("spirit_communication",
            () -> new SpiritCommunication(single()));
    /**
     * Separate from SLEEPLESS_SPIRIT_SEIZING, which has its own id and class.
     */
    public static final DeferredItem<Item> SPIRIT_SEIZING = ITEMS.register("spirit_seizing",
            () -> new SpiritSeizing(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> SPLIT_SOUL_RESURRECTION = ITEMS.register("split_soul_resurrection",
            () -> new SplitSoulResurrection(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> UNDEAD_CONTROL = ITEMS.register("undead_control",
            () -> new UndeadControl(single()));
    /**
     * A Corpse Collector ability built with single().
     */
    public static final DeferredItem<Item> UNDERWORLD_BATTLEFIELD = ITEMS.register("underworld_battlefield",
            () -> new UnderworldBattlefield(single()));
    /**
     * SUMMON_UNDERWORLD_HELPERS, also a Corpse Collector class, is registered in the final group
     * instead of here.
     */
    public static final DeferredItem<Item> UNDERWORLD_TRAVERSAL = ITEMS.register("underworld_traversal",
            () -> new UnderworldTraversal(single()));

    /**
     * Abilities of the Criminal pathway.
     */
    public static final DeferredItem<Item> DEMONIC_ATTRIBUTE_FEAST_OF_SUFFERING = ITEMS.register("demonic_attribute_feast_of_suffering",
            () -> new DemonicAttributeFeastOfSuffering(single()));
    /**
     * Five demonic attribute entries, each with its own class.
     */
    public static final DeferredItem<Item> DEMONIC_ATTRIBUTE_LANGUAGE_OF_FOULNESS = ITEMS.register("demonic_attribute_language_of_foulness",
            () -> new DemonicAttributeLanguageOfFoulness(single()));
    /**
     * A demonic attribute entry.
     */
    public static final DeferredItem<Item> DEMONIC_ATTRIBUTE_POISONOUS_FLAMES = ITEMS.register("demonic_attribute_poisonous_flames",
            () -> new DemonicAttributePoisonousFlames(single()));
    /**
     * A demonic attribute entry.
     */
    public static final DeferredItem<Item> DEMONIC_ATTRIBUTE_SLOWNESS = ITEMS.register("demonic_attribute_slowness",
            () -> new DemonicAttributeSlowness(single()));
    /**
     * A demonic attribute entry.
     */
    public static final DeferredItem<Item> DEMONIC_ATTRIBUTE_TOXIC_SMOKE = ITEMS.register("demonic_attribute_toxic_smoke",
            () -> new DemonicAttributeToxicSmoke(single()));
    /**
     * A Criminal ability built with single().
     */
    public static final DeferredItem<Item> DEVIL_KNOWLEDGE = ITEMS.register("devil_knowledge",
            () -> new DevilKnowledge(single()));
    /**
     * Separate from DEMONIC_ATTRIBUTE_LANGUAGE_OF_FOULNESS above; the two ids and classes are
     * unrelated in this class.
     */
    public static final DeferredItem<Item> LANGUAGE_OF_FOULNESS = ITEMS.register("language_of_foulness",
            () -> new LanguageOfFoulness(single()));

    /**
     * Abilities of the Lawyer pathway.
     */
    public static final DeferredItem<Item> LAWYER_BRIBE = ITEMS.register("lawyer_bribe",
            () -> new LawyerBribe(single()));

    /**
     * Abilities of the Marauder pathway.
     */
    public static final DeferredItem<Item> ABILITY_THEFT = ITEMS.register("ability_theft",
            () -> new AbilityTheftAbility(single()));
    /**
     * Marauder class names end in Ability, but the ids drop that suffix, so this is
     * attack_stealing.
     */
    public static final DeferredItem<Item> ATTACK_STEALING = ITEMS.register("attack_stealing",
            () -> new AttackStealingAbility(single()));
    /**
     * Id thoughts_theft for ThoughtsTheftAbility.
     */
    public static final DeferredItem<Item> THOUGHTS_THEFT = ITEMS.register("thoughts_theft",
            () -> new ThoughtsTheftAbility(single()));
    /**
     * Id thought_misdirection for ThoughtMisdirectionAbility. DECRYPTION and RESOURCE_APPRAISAL
     * from the same package are registered in the final group.
     */
    public static final DeferredItem<Item> THOUGHT_MISDIRECTION = ITEMS.register("thought_misdirection",
            () -> new ThoughtMisdirectionAbility(single()));

    /**
     * Abilities of the Monster pathway.
     */
    public static final DeferredItem<Item> FALSE_PROPHECY = ITEMS.register("false_prophecy",
            () -> new FalseProphecy(single()));
    /**
     * LUCK_MANIPULATION, also a Monster class, is registered in the final group.
     */
    public static final DeferredItem<Item> LUCK_FUTURE_TELLING = ITEMS.register("luck_future_telling",
            () -> new LuckFutureTelling(single()));
    /**
     * The id is misfortunebestowal, without an underscore, while misfortune_manipulation below
     * keeps one.
     */
    public static final DeferredItem<Item> MISFORTUNEBESTOWAL = ITEMS.register("misfortunebestowal",
            () -> new MisfortuneBestowal(single()));
    /**
     * A Monster ability built with single().
     */
    public static final DeferredItem<Item> MISFORTUNE_MANIPULATION = ITEMS.register("misfortune_manipulation",
            () -> new MisfortuneManipulation(single()));
    /**
     * Id psychestorm; MIND_STORM in the final group is a separate plain item.
     */
    public static final DeferredItem<Item> PSYCHESTORM = ITEMS.register("psychestorm",
            () -> new PsycheStorm(single()));

    /**
     * Abilities of the Prisoner pathway.
     */
    public static final DeferredItem<Item> BANE = ITEMS.register("bane",
            () -> new Bane(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> BERSERK = ITEMS.register("berserk",
            () -> new Berserk(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> BINDING = ITEMS.register("binding",
            () -> new Binding(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> BLOCK_POSSESSION = ITEMS.register("block_possession",
            () -> new BlockPossession(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> CURSING_AURA = ITEMS.register("cursing_aura",
            () -> new CursingAura(single()));
    /**
     * Parent of the aura_of_decay and sludge_creation alias items below, which reach it through
     * DECAY_CONTROL.get() once registration has run.
     */
    public static final DeferredItem<Item> DECAY_CONTROL = ITEMS.register("decay_control",
            () -> new DecayControl(single()));
    /**
     * Deviants and deviant form are separate entries.
     */
    public static final DeferredItem<Item> DEVIANTS = ITEMS.register("deviants",
            () -> new Deviants(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> DEVIANT_FORM = ITEMS.register("deviant_form",
            () -> new DeviantForm(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> DIVINE_KINGDOM_THORN_PARADISE = ITEMS.register("divine_kingdom_thorn_paradise",
            () -> new DivineKingdomThornParadise(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> DWELLING_SPACE = ITEMS.register("dwelling_space",
            () -> new DwellingSpace(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> EVIL_ABOMINATION = ITEMS.register("evil_abomination",
            () -> new EvilAbomination(single()));
    /**
     * Parent of the ice_wall, ice_floor and icicles alias items.
     */
    public static final DeferredItem<Item> ICE_MANIPULATION = ITEMS.register("ice_manipulation",
            () -> new IceManipulation(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> OBJECTIFICATION = ITEMS.register("objectification",
            () -> new Objectification(single()));
    /**
     * Parent of the three object_control_ alias items.
     */
    public static final DeferredItem<Item> OBJECT_CONTROL = ITEMS.register("object_control",
            () -> new ObjectControl(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> PARTIAL_TRANSFORMATION = ITEMS.register("partial_transformation",
            () -> new PartialTransformation(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> PERFORMANCE = ITEMS.register("performance",
            () -> new Performance(single()));
    /**
     * Parent of poltergeist_attack and poltergeist_restrict.
     */
    public static final DeferredItem<Item> POLTERGEIST = ITEMS.register("poltergeist",
            () -> new Poltergeist(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> SHARED_PAIN = ITEMS.register("shared_pain",
            () -> new SharedPain(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> SILENT_CURSE_BREWING = ITEMS.register("silent_curse_brewing",
            () -> new SilentCurseBrewing(single()));
    /**
     * Parent of the four source_of_curses_ alias items.
     */
    public static final DeferredItem<Item> SOURCE_OF_CURSES = ITEMS.register("source_of_curses",
            () -> new SourceOfCurses(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> SPIRIT_INFLUENCE = ITEMS.register("spirit_influence",
            () -> new SpiritInfluence(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> TRANSFIGURATION_CURSE = ITEMS.register("transfiguration_curse",
            () -> new TransfigurationCurse(single()));
    /**
     * A Prisoner ability built with single().
     */
    public static final DeferredItem<Item> VENGEFUL_WRAITHS_ENTANGLEMENT = ITEMS.register("vengeful_wraiths_entanglement",
            () -> new VengefulWraithsEntanglement(single()));
    /**
     * Separate from the WEREWOLF_CLAW gear item.
     */
    public static final DeferredItem<Item> WEREWOLF_TRANSFORMATION = ITEMS.register("werewolf_transformation",
            () -> new WerewolfTransformation(single()));
    /**
     * Three wraith entries (invisibility, shriek, transformation), each with its own class.
     */
    public static final DeferredItem<Item> WRAITH_INVISIBILITY = ITEMS.register("wraith_invisibility",
            () -> new WraithInvisibility(single()));
    /**
     * A wraith entry.
     */
    public static final DeferredItem<Item> WRAITH_SHRIEK = ITEMS.register("wraith_shriek",
            () -> new WraithShriek(single()));
    /**
     * A wraith entry.
     */
    public static final DeferredItem<Item> WRAITH_TRANSFORMATION = ITEMS.register("wraith_transformation",
            () -> new WraithTransformation(single()));
    /**
     * The last Prisoner ability in this section.
     */
    public static final DeferredItem<Item> ZOMBIE_MANIPULATION = ITEMS.register("zombie_manipulation",
            () -> new ZombieManipulation(single()));

    /**
     * Abilities of the Sailor pathway.
     */
    public static final DeferredItem<Item> ACIDIC_RAIN = ITEMS.register("acidic_rain",
            () -> new AcidicRain(single()));
    /**
     * The field and id say tsunami, but the class is CalamityIncarnationStorm.
     * CALAMITY_INCARNATION_TORNADO and the plain CALAMITYINCARNATION entry are two more separate
     * ids.
     */
    public static final DeferredItem<Item> CALAMITY_INCARNATION_TSUNAMI = ITEMS.register("calamity_incarnation_tsunami",
            () -> new CalamityIncarnationStorm(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> DESTRUCTIVE_WATER_DROPS = ITEMS.register("destructive_water_drops",
            () -> new DestructiveWaterDrops(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> EXTREME_COLDNESS = ITEMS.register("extreme_coldness",
            () -> new ExtremeColdness(single()));
    /**
     * The id is light_transformation with no pathway prefix; the class is
     * SailorLightTransformation. SUNLIGHT_TRANSFORMATION in the final group is a different entry.
     */
    public static final DeferredItem<Item> LIGHT_TRANSFORMATION = ITEMS.register("light_transformation",
            () -> new SailorLightTransformation(single()));
    /**
     * Matter acceleration is split into an entities entry and a self entry with separate classes.
     */
    public static final DeferredItem<Item> MATTER_ACCELERATION_ENTITIES = ITEMS.register("matter_acceleration_entities",
            () -> new MatterAccelerationEntities(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> MATTER_ACCELERATION_SELF = ITEMS.register("matter_acceleration_self",
            () -> new MatterAccelerationSelf(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> MATTER_CONTROL = ITEMS.register("matter_control",
            () -> new MatterControl(single()));
    /**
     * Ocean and star of lightning are separate classes; SAILOR_LIGHTNING in the final group is a
     * plain item.
     */
    public static final DeferredItem<Item> OCEAN_OF_LIGHTNING = ITEMS.register("ocean_of_lightning",
            () -> new OceanOfLightning(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> SIREN_SONG = ITEMS.register("siren_song",
            () -> new SirenSong(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> STAR_OF_LIGHTNING = ITEMS.register("star_of_lightning",
            () -> new StarOfLightning(single()));
    /**
     * A Sailor ability built with single().
     */
    public static final DeferredItem<Item> WATER_MANIPULATION = ITEMS.register("water_manipulation",
            () -> new WaterManipulation(single()));
    /**
     * The last Sailor ability in this section.
     */
    public static final DeferredItem<Item> WIND_MANIPULATION = ITEMS.register("wind_manipulation",
            () -> new WindManipulation(single()));

    /**
     * Abilities of the Secrets Supplicant pathway.
     */
    public static final DeferredItem<Item> DARKNESS = ITEMS.register("darkness",
            () -> new Darkness(single()));
    /**
     * The darkness ability. BlockInit.DARKNESS_LIQUID is a fluid block under the id
     * darkness_liquid, with no item of its own.
     */
    public static final DeferredItem<Item> DARKNESS_DOMAIN = ITEMS.register("darkness_domain",
            () -> new DarknessDomain(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> DEGENERATE_AND_DEPRAVE = ITEMS.register("degenerate_and_deprave",
            () -> new DegenerateAndDeprave(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> DEPRAVITY_AUTHORITY = ITEMS.register("depravity_authority",
            () -> new DepravityAuthority(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> DIVINE_KINGDOM_WORLD_OF_SHADOWS = ITEMS.register("divine_kingdom_world_of_shadows",
            () -> new DivineKingdomWorldOfShadows(single()));
    /**
     * A flesh and blood entry built with single().
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_BOMB = ITEMS.register("flesh_and_blood_bomb",
            () -> new FleshAndBloodBomb(single()));
    /**
     * The ability entry; FLESH_CLOAK is the separate gear item.
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_CLOAK = ITEMS.register("flesh_and_blood_cloak",
            () -> new FleshAndBloodCloak(single()));
    /**
     * The id says devouring, but the class is FleshAndBloodDevour.
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_DEVOURING = ITEMS.register("flesh_and_blood_devouring",
            () -> new FleshAndBloodDevour(single()));
    /**
     * A flesh and blood entry.
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_IMMORTALITY = ITEMS.register("flesh_and_blood_immortality",
            () -> new FleshAndBloodImmortality(single()));
    /**
     * A flesh and blood entry.
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_MEND = ITEMS.register("flesh_and_blood_mend",
            () -> new FleshAndBloodMend(single()));
    /**
     * A flesh and blood entry; FLESH_SERVANT_SPAWN_EGG is unrelated in this class.
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_SERVANTS = ITEMS.register("flesh_and_blood_servants",
            () -> new FleshAndBloodServants(single()));
    /**
     * The id says softening, but the class is FleshAndBloodPile.
     */
    public static final DeferredItem<Item> FLESH_AND_BLOOD_SOFTENING = ITEMS.register("flesh_and_blood_softening",
            () -> new FleshAndBloodPile(single()));
    /**
     * GRAZING, the plain grazing ability, is registered in the final group.
     */
    public static final DeferredItem<Item> GRAZING_AUTHORITY_ALL_CONSUMING = ITEMS.register("grazing_authority_all_consuming",
            () -> new GrazingAuthorityAllConsuming(single()));
    /**
     * Id listening, class EnableDisableListening.
     */
    public static final DeferredItem<Item> LISTENING = ITEMS.register("listening",
            () -> new EnableDisableListening(single()));
    /**
     * Mutation authority is split into change and monster creation entries.
     */
    public static final DeferredItem<Item> MUTATION_AUTHORITY_CHANGE = ITEMS.register("mutation_authority_change",
            () -> new MutationAuthorityChange(single()));
    /**
     * A Mutation Authority entry.
     */
    public static final DeferredItem<Item> MUTATION_AUTHORITY_MONSTER_CREATION = ITEMS.register("mutation_authority_monster_creation",
            () -> new MutationAuthorityMonsterCreation(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> PROFANE_LANGUAGE = ITEMS.register("profane_language",
            () -> new ProfaneLanguage(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> SACRIFICE = ITEMS.register("sacrifice",
            () -> new Sacrifice(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> SEED_OF_FILTH = ITEMS.register("seed_of_filth",
            () -> new SeedOfFilth(single()));
    /**
     * The shadow armor ability, separate from the four shadow_ armour pieces in the gear section,
     * which share no class with it.
     */
    public static final DeferredItem<Item> SHADOW_ARMOR = ITEMS.register("shadow_armor",
            () -> new ShadowArmor(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_ASCETIC = ITEMS.register("shadow_ascetic",
            () -> new ShadowAscetic(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_CRUSH = ITEMS.register("shadow_crush",
            () -> new ShadowCrush(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_CURSE = ITEMS.register("shadow_curse",
            () -> new ShadowCurse(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_ENCLOSURE = ITEMS.register("shadow_enclosure",
            () -> new ShadowEnclosure(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_MANIPULATION = ITEMS.register("shadow_manipulation",
            () -> new ShadowManipulation(single()));
    /**
     * Id shadow_melting, class EnableDisableShadowMelting.
     */
    public static final DeferredItem<Item> SHADOW_MELTING = ITEMS.register("shadow_melting",
            () -> new EnableDisableShadowMelting(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_OF_DEPRIVATION = ITEMS.register("shadow_of_deprivation",
            () -> new ShadowOfDeprivation(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_SUBSTITUTE = ITEMS.register("shadow_substitute",
            () -> new ShadowSubstitute(single()));
    /**
     * A shadow entry built with single().
     */
    public static final DeferredItem<Item> SHADOW_SUMMON = ITEMS.register("shadow_summon",
            () -> new ShadowSummon(single()));
    /**
     * A Secrets Supplicant ability built with single().
     */
    public static final DeferredItem<Item> SIN_BEARING = ITEMS.register("sin_bearing",
            () -> new SinBearing(single()));
    /**
     * The last Secrets Supplicant ability in this section.
     */
    public static final DeferredItem<Item> TRINITY_BODY = ITEMS.register("trinity_body",
            () -> new TrinityBody(single()));

    /**
     * Abilities of the Sleepless pathway.
     */
    public static final DeferredItem<Item> DREAM_INVASION = ITEMS.register("dream_invasion",
            () -> new SleeplessDreamInvasion(single()));
    /**
     * Sleepless ids drop the sleepless_ prefix for dream_invasion, dream_shaping, nightmare_state
     * and spirit_commanding, and keep it for the other four, while every class name has it.
     */
    public static final DeferredItem<Item> DREAM_SHAPING = ITEMS.register("dream_shaping",
            () -> new SleeplessDreamShaping(single()));
    /**
     * Id nightmare_state; the plain NIGHTMARE item in the final group is a separate id.
     */
    public static final DeferredItem<Item> NIGHTMARE_STATE = ITEMS.register("nightmare_state",
            () -> new SleeplessNightmareState(single()));
    /**
     * A Sleepless ability that keeps the prefix in its id.
     */
    public static final DeferredItem<Item> SLEEPLESS_PROJECTILE_CONTROL = ITEMS.register("sleepless_projectile_control",
            () -> new SleeplessProjectileControl(single()));
    /**
     * A Sleepless ability that keeps the prefix in its id.
     */
    public static final DeferredItem<Item> SLEEPLESS_REQUIEM = ITEMS.register("sleepless_requiem",
            () -> new SleeplessRequiem(single()));
    /**
     * A Sleepless ability that keeps the prefix in its id.
     */
    public static final DeferredItem<Item> SLEEPLESS_SLEEP_PERCEPTION = ITEMS.register("sleepless_sleep_perception",
            () -> new SleeplessSleepPerception(single()));
    /**
     * Keeps the prefix, which separates it from the Corpse Collector spirit_seizing id.
     */
    public static final DeferredItem<Item> SLEEPLESS_SPIRIT_SEIZING = ITEMS.register("sleepless_spirit_seizing",
            () -> new SleeplessSpiritSeizing(single()));
    /**
     * Id spirit_commanding without the prefix.
     */
    public static final DeferredItem<Item> SPIRIT_COMMANDING = ITEMS.register("spirit_commanding",
            () -> new SleeplessSpiritCommanding(single()));

    /**
     * Abilities of the Spectator pathway.
     */
    public static final DeferredItem<Item> ALTERATION = ITEMS.register("alteration",
            () -> new Alteration(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> AWE = ITEMS.register("awe",
            () -> new Awe(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> CONSCIOUSNESS_STROLL = ITEMS.register("consciousness_stroll",
            () -> new ConsciousnessStroll(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> DISCERN = ITEMS.register("discern",
            () -> new Discern(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> DREAM_INTO_REALITY = ITEMS.register("dream_into_reality",
            () -> new DreamIntoReality(single()));
    /**
     * Envision kingdom and envision location have classes; ENVISION_LIFE in the final group is a
     * plain item.
     */
    public static final DeferredItem<Item> ENVISION_KINGDOM = ITEMS.register("envision_kingdom",
            () -> new EnvisionKingdom(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> ENVISION_LOCATION = ITEMS.register("envision_location",
            () -> new EnvisionLocation(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> FRENZY = ITEMS.register("frenzy",
            () -> new Frenzy(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> HYPNOSIS = ITEMS.register("hypnosis",
            () -> new Hypnosis(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> MIND_READING = ITEMS.register("mind_reading",
            () -> new MindReading(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> PLACATE = ITEMS.register("placate",
            () -> new Placate(single()));
    /**
     * A Spectator ability built with single().
     */
    public static final DeferredItem<Item> PSYCHOLOGICAL_INVISIBILITY = ITEMS.register("psychological_invisibility",
            () -> new PsychologicalInvisibility(single()));
    /**
     * The last Spectator ability in this section.
     */
    public static final DeferredItem<Item> VIRTUAL_PERSONA = ITEMS.register("virtual_persona",
            () -> new VirtualPersona(single()));

    /**
     * Abilities of the Warrior pathway.
     */
    public static final DeferredItem<Item> EYE_OF_DEMON_HUNTING = ITEMS.register("eye_of_demon_hunting",
            () -> new EyeOfDemonHunting(single()));
    /**
     * A Warrior ability built with single().
     */
    public static final DeferredItem<Item> GIGANTIFICATION = ITEMS.register("gigantification",
            () -> new Gigantification(single()));
    /**
     * The ability entry, separate from the three dawn gear items.
     */
    public static final DeferredItem<Item> LIGHT_OF_DAWN = ITEMS.register("light_of_dawn",
            () -> new LightOfDawn(single()));
    /**
     * A Warrior ability built with single().
     */
    public static final DeferredItem<Item> PROXY_AUTHORITY = ITEMS.register("proxy_authority",
            () -> new ProxyAuthority(single()));
    /**
     * The rapier ability is not the swordofsilver item; they have different classes.
     */
    public static final DeferredItem<Item> SILVER_RAPIER = ITEMS.register("silver_rapier",
            () -> new SilverRapier(single()));
    /**
     * A Warrior ability built with single().
     */
    public static final DeferredItem<Item> SKILL_REVOKE = ITEMS.register("skill_revoke",
            () -> new SkillRevoke(single()));
    /**
     * The last Warrior ability in this section.
     */
    public static final DeferredItem<Item> TWILIGHT_FREEZE = ITEMS.register("twilight_freeze",
            () -> new TwilightFreeze(single()));

    /**
     * Shape items of the moded Prisoner abilities: using one pins that shape on its parent and
     * runs the parent, left click cycles the parent's shapes.
     */
    public static final DeferredItem<Item> AURA_OF_DECAY = ITEMS.register("aura_of_decay",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 6, 150, 100, () -> DECAY_CONTROL.get(), 2, DecayControlCycleC2S::new,
                    "Aura of Decay", "Toggle a ring of rot around you that withers what stands in it."));
    /**
     * ModeAliasItem takes the Prisoner pathway constant and three numbers, then a supplier of its
     * parent ability. The next number counts up from 2 across the aliases of one parent: 2 for
     * aura_of_decay and 3 here. The parent is passed as a lambda, so DECAY_CONTROL.get() runs only
     * when the alias calls it, after items are bound. The packet is given as a constructor
     * reference, a factory rather than a built packet.
     */
    public static final DeferredItem<Item> SLUDGE_CREATION = ITEMS.register("sludge_creation",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 6, 150, 600, () -> DECAY_CONTROL.get(), 3, DecayControlCycleC2S::new,
                    "Sludge Creation", "Heave sludge up out of the ground and flood it outwards."));
    /**
     * Ice wall and ice floor share their first two numbers, 6 and 80, and differ in the third, 160
     * against 200. The parent is ICE_MANIPULATION, and the cycle packet type matches that parent.
     */
    public static final DeferredItem<Item> ICE_WALL = ITEMS.register("ice_wall",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 6, 80, 160, () -> ICE_MANIPULATION.get(), 2, IceManipulationCycleC2S::new,
                    "Ice Wall", "Raise a wall of ice in front of you."));
    /**
     * The second ice alias, counted 3.
     */
    public static final DeferredItem<Item> ICE_FLOOR = ITEMS.register("ice_floor",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 6, 80, 200, () -> ICE_MANIPULATION.get(), 3, IceManipulationCycleC2S::new,
                    "Ice Floor", "Freeze the ground around you into a sheet of ice."));
    /**
     * Icicles passes 5 where its two siblings pass 6, keeps 80, and passes 120. It is counted 4,
     * the highest of the ice aliases.
     */
    public static final DeferredItem<Item> ICICLES = ITEMS.register("icicles",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 5, 80, 120, () -> ICE_MANIPULATION.get(), 4, IceManipulationCycleC2S::new,
                    "Icicles", "Hurl a volley of ice shards at everything hostile nearby."));
    /**
     * The object control aliases all pass 0 and 800 and differ in the third number: 600 here, 400
     * for seize, 900 for hostile world. The name and description are plain English strings, not
     * language keys.
     */
    public static final DeferredItem<Item> OBJECT_CONTROL_DISARM = ITEMS.register("object_control_disarm",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 0, 800, 600, () -> OBJECT_CONTROL.get(), 2, ObjectControlCycleC2S::new,
                    "Disarm", "Make a target's armor throw itself off."));
    /**
     * The second object control alias, counted 3.
     */
    public static final DeferredItem<Item> OBJECT_CONTROL_SEIZE = ITEMS.register("object_control_seize",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 0, 800, 400, () -> OBJECT_CONTROL.get(), 3, ObjectControlCycleC2S::new,
                    "Seize", "Take hold of the objects a target carries."));
    /**
     * The third object control alias, counted 4.
     */
    public static final DeferredItem<Item> OBJECT_CONTROL_HOSTILE = ITEMS.register("object_control_hostile",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 0, 800, 900, () -> OBJECT_CONTROL.get(), 4, ObjectControlCycleC2S::new,
                    "Hostile World", "Turn every object around a target against them."));
    /**
     * Both poltergeist aliases pass 4 and 150 and differ only in the third number (140 against
     * 180), the count (2 and 3) and their text.
     */
    public static final DeferredItem<Item> POLTERGEIST_ATTACK = ITEMS.register("poltergeist_attack",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 4, 150, 140, () -> POLTERGEIST.get(), 2, PoltergeistCycleC2S::new,
                    "Attack", "Send the bound objects at a target."));
    /**
     * The second poltergeist alias.
     */
    public static final DeferredItem<Item> POLTERGEIST_RESTRICT = ITEMS.register("poltergeist_restrict",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 4, 150, 180, () -> POLTERGEIST.get(), 3, PoltergeistCycleC2S::new,
                    "Restrict", "Make a target's own clothes pull tight around them."));
    /**
     * All four source of curses aliases pass the same 3, 200 and 1200. Only the count (2 to 5) and
     * the two strings set them apart.
     */
    public static final DeferredItem<Item> SOURCE_OF_CURSES_AFFLICTION = ITEMS.register("source_of_curses_affliction",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 3, 200, 1200, () -> SOURCE_OF_CURSES.get(), 2, SourceOfCursesCycleC2S::new,
                    "Affliction", "The thread carries sickness to the one on its other end."));
    /**
     * Counted 3 under SOURCE_OF_CURSES.
     */
    public static final DeferredItem<Item> SOURCE_OF_CURSES_RUIN = ITEMS.register("source_of_curses_ruin",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 3, 200, 1200, () -> SOURCE_OF_CURSES.get(), 3, SourceOfCursesCycleC2S::new,
                    "Ruin", "The thread carries ruin to the one on its other end."));
    /**
     * Counted 4 under SOURCE_OF_CURSES.
     */
    public static final DeferredItem<Item> SOURCE_OF_CURSES_ANCHOR = ITEMS.register("source_of_curses_anchor",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 3, 200, 1200, () -> SOURCE_OF_CURSES.get(), 4, SourceOfCursesCycleC2S::new,
                    "Anchor", "The thread anchors the one on its other end in place."));
    /**
     * Counted 5, the highest count of any alias in this class.
     */
    public static final DeferredItem<Item> SOURCE_OF_CURSES_HOLLOWING = ITEMS.register("source_of_curses_hollowing",
            () -> new ModeAliasItem(single(), BeyonderClassInit.PRISONER, 3, 200, 1200, () -> SOURCE_OF_CURSES.get(), 5, SourceOfCursesCycleC2S::new,
                    "Hollowing", "The thread hollows out the one on its other end."));

    /** Calamity Incarnation (Tornado), reached by left click from the storm. */
    public static final DeferredItem<Item> CALAMITY_INCARNATION_TORNADO = ITEMS.register("calamity_incarnation_tornado",
            () -> new CalamityIncarnationTornado(single()));

    /**
     * Abilities and items named by other code, in one list; those with no class of their own in
     * this mod are plain single items, so the abilities that name them can compare, list and cool
     * them down.
     */
    public static final DeferredItem<Item> ALLY_MAKER = ITEMS.register("ally_maker",
            () -> new AllyMaker(single()));
    /**
     * A bare Item built with single(). Using it runs only vanilla Item behaviour, which does
     * nothing for an item with no food or equipment data.
     */
    public static final DeferredItem<Item> APPLY_MANIPULATION = ITEMS.register("apply_manipulation",
            () -> new Item(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> BATTLE_HYPNOTISM = ITEMS.register("battle_hypnotism",
            () -> new Item(single()));
    /**
     * Blink, its afterimage and its state are three entries with three classes.
     */
    public static final DeferredItem<Item> BLINK = ITEMS.register("blink",
            () -> new Blink(single()));
    /**
     * The id blinkafterimage has no underscore, while blink_state keeps one.
     */
    public static final DeferredItem<Item> BLINKAFTERIMAGE = ITEMS.register("blinkafterimage",
            () -> new BlinkAfterimage(single()));
    /**
     * One of the three blink entries.
     */
    public static final DeferredItem<Item> BLINK_STATE = ITEMS.register("blink_state",
            () -> new BlinkState(single()));
    /**
     * A bare item whose id is written without separators. It is distinct from
     * calamity_incarnation_tsunami and calamity_incarnation_tornado.
     */
    public static final DeferredItem<Item> CALAMITYINCARNATION = ITEMS.register("calamityincarnation",
            () -> new Item(single()));
    /**
     * A bare item, id createdoor.
     */
    public static final DeferredItem<Item> CREATEDOOR = ITEMS.register("createdoor",
            () -> new Item(single()));
    /**
     * A bare item, distinct from the CONCEALED_DOOR and CONCEALED_BUNDLE materials.
     */
    public static final DeferredItem<Item> CREATE_CONCEALED_SPACE = ITEMS.register("create_concealed_space",
            () -> new Item(single()));
    /**
     * A Marauder class registered here rather than in the Marauder section.
     */
    public static final DeferredItem<Item> DECRYPTION = ITEMS.register("decryption",
            () -> new Decryption(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> DIMENSIONAL_SIGHT = ITEMS.register("dimensional_sight",
            () -> new Item(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> DOOR_LAYERING = ITEMS.register("door_layering",
            () -> new Item(single()));
    /**
     * An Apprentice class registered in this group.
     */
    public static final DeferredItem<Item> DOOR_MIRAGE = ITEMS.register("door_mirage",
            () -> new DoorMirage(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> DRAGON_BREATH = ITEMS.register("dragon_breath",
            () -> new Item(single()));
    /**
     * Dream walking and dream weaving are bare items, unlike the Sleepless dream entries, which
     * have classes.
     */
    public static final DeferredItem<Item> DREAM_WALKING = ITEMS.register("dream_walking",
            () -> new Item(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> DREAM_WEAVING = ITEMS.register("dream_weaving",
            () -> new Item(single()));
    /**
     * A bare item, unlike the two envision entries in the Spectator section.
     */
    public static final DeferredItem<Item> ENVISION_LIFE = ITEMS.register("envision_life",
            () -> new Item(single()));
    /**
     * An Apprentice class registered in this group.
     */
    public static final DeferredItem<Item> EXILE = ITEMS.register("exile",
            () -> new Exile(single()));
    /**
     * The grazing ability with its own class, separate from GRAZING_AUTHORITY_ALL_CONSUMING.
     */
    public static final DeferredItem<Item> GRAZING = ITEMS.register("grazing",
            () -> new Grazing(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> GUIDANCE = ITEMS.register("guidance",
            () -> new Item(single()));
    /**
     * A Bard class registered in this group.
     */
    public static final DeferredItem<Item> LIGHT_OF_HOLINESS = ITEMS.register("light_of_holiness",
            () -> new LightOfHoliness(single()));
    /**
     * A Monster class registered in this group.
     */
    public static final DeferredItem<Item> LUCK_MANIPULATION = ITEMS.register("luck_manipulation",
            () -> new LuckManipulation(single()));
    /**
     * Manipulate emotion and manipulate fondness are both bare items.
     */
    public static final DeferredItem<Item> MANIPULATE_EMOTION = ITEMS.register("manipulate_emotion",
            () -> new Item(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> MANIPULATE_FONDNESS = ITEMS.register("manipulate_fondness",
            () -> new Item(single()));
    /**
     * A bare item; the id is written as one word.
     */
    public static final DeferredItem<Item> MERCURYLIQUEFICATION = ITEMS.register("mercuryliquefication",
            () -> new Item(single()));
    /**
     * A bare item, separate from the psychestorm ability.
     */
    public static final DeferredItem<Item> MIND_STORM = ITEMS.register("mind_storm",
            () -> new Item(single()));
    /**
     * A bare item, separate from nightmare_state.
     */
    public static final DeferredItem<Item> NIGHTMARE = ITEMS.register("nightmare",
            () -> new Item(single()));
    /**
     * A Bard class registered in this group.
     */
    public static final DeferredItem<Item> NULLIFICATION = ITEMS.register("nullification",
            () -> new Nullification(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> PLAGUE_STORM = ITEMS.register("plague_storm",
            () -> new Item(single()));
    /**
     * A Bard class registered in this group.
     */
    public static final DeferredItem<Item> PRAISE_THE_SUN = ITEMS.register("praise_the_sun",
            () -> new PraiseTheSun(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> PURE_WHITE_RAY = ITEMS.register("pure_white_ray",
            () -> new Item(single()));
    /**
     * A Marauder class registered in this group.
     */
    public static final DeferredItem<Item> RESOURCE_APPRAISAL = ITEMS.register("resource_appraisal",
            () -> new ResourceAppraisal(single()));
    /**
     * A bare item, separate from the ocean_of_lightning and star_of_lightning abilities.
     */
    public static final DeferredItem<Item> SAILOR_LIGHTNING = ITEMS.register("sailor_lightning",
            () -> new Item(single()));
    /**
     * A bare item whose id is one word.
     */
    public static final DeferredItem<Item> SCRIBEABILITIES = ITEMS.register("scribeabilities",
            () -> new Item(single()));
    /**
     * A bare item built with single(), while the worm_of_star material above stacks to 64.
     */
    public static final DeferredItem<Item> SEPARATE_WORM_OF_STAR = ITEMS.register("separate_worm_of_star",
            () -> new Item(single()));
    /**
     * A Bard class registered in this group.
     */
    public static final DeferredItem<Item> SOLAR_ENVOY = ITEMS.register("solar_envoy",
            () -> new SolarEnvoy(single()));
    /**
     * A Bard class, separate from HOLY_OATH.
     */
    public static final DeferredItem<Item> SOLAR_OATH = ITEMS.register("solar_oath",
            () -> new SolarOath(single()));
    /**
     * An Apprentice class registered in this group.
     */
    public static final DeferredItem<Item> SPATIAL_CAGE = ITEMS.register("spatial_cage",
            () -> new SpatialCage(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> SPATIAL_TEARING = ITEMS.register("spatial_tearing",
            () -> new Item(single()));
    /**
     * A Corpse Collector class registered here rather than in its pathway section.
     */
    public static final DeferredItem<Item> SUMMON_UNDERWORLD_HELPERS = ITEMS.register("summon_underworld_helpers",
            () -> new SummonUnderworldHelpers(single()));
    /**
     * A Bard class, distinct from the Sailor light_transformation entry.
     */
    public static final DeferredItem<Item> SUNLIGHT_TRANSFORMATION = ITEMS.register("sunlight_transformation",
            () -> new SunlightTransformation(single()));
    /**
     * A Bard class registered in this group.
     */
    public static final DeferredItem<Item> SUN_HALO = ITEMS.register("sun_halo",
            () -> new SunHalo(single()));
    /**
     * A Bard class built with single(), separate from the stackable holy_water_bottle.
     */
    public static final DeferredItem<Item> SUN_HOLY_WATER = ITEMS.register("sun_holy_water",
            () -> new SunHolyWater(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> TELEPORTATION = ITEMS.register("teleportation",
            () -> new Item(single()));
    /**
     * Travelersdoor and travelersdoorhome are two bare items with one-word ids.
     */
    public static final DeferredItem<Item> TRAVELERSDOOR = ITEMS.register("travelersdoor",
            () -> new Item(single()));
    /**
     * A bare single item.
     */
    public static final DeferredItem<Item> TRAVELERSDOORHOME = ITEMS.register("travelersdoorhome",
            () -> new Item(single()));
    /**
     * The first of eight trick classes registered in this group; the other three tricks are in the
     * Apprentice section.
     */
    public static final DeferredItem<Item> TRICKBLACKCURTAIN = ITEMS.register("trickblackcurtain",
            () -> new TrickBlackCurtain(single()));
    /**
     * A trick class, id trickburning.
     */
    public static final DeferredItem<Item> TRICKBURNING = ITEMS.register("trickburning",
            () -> new TrickBurning(single()));
    /**
     * A trick class, id trickelectricshock.
     */
    public static final DeferredItem<Item> TRICKELECTRICSHOCK = ITEMS.register("trickelectricshock",
            () -> new TrickElectricShock(single()));
    /**
     * A trick class, id trickflash.
     */
    public static final DeferredItem<Item> TRICKFLASH = ITEMS.register("trickflash",
            () -> new TrickFlash(single()));
    /**
     * A trick class, id trickfog.
     */
    public static final DeferredItem<Item> TRICKFOG = ITEMS.register("trickfog",
            () -> new TrickFog(single()));
    /**
     * A trick class, id trickloudnoise.
     */
    public static final DeferredItem<Item> TRICKLOUDNOISE = ITEMS.register("trickloudnoise",
            () -> new TrickLoudNoise(single()));
    /**
     * The spelling telekenisis runs through the field, the id and the class name alike.
     */
    public static final DeferredItem<Item> TRICKTELEKENISIS = ITEMS.register("tricktelekenisis",
            () -> new TrickTelekenisis(single()));
    /**
     * The last entry queued by this class.
     */
    public static final DeferredItem<Item> TRICKTUMBLE = ITEMS.register("tricktumble",
            () -> new TrickTumble(single()));

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // Hooks the register to the bus so that, when items are registered, the queued suppliers
        // run in queue order. NeoForge refuses a second call on the same register and throws on
        // any ITEMS.register after the item registry event. That means ItemInit and BlockInit both
        // have to be loaded before then. At that point BlockInit's blocks, FluidInit's fluid and
        // EntityInit's entity types must already be bound, because several suppliers call get() on
        // them.
        ITEMS.register(eventBus);
    }
}
