/*
 * Builds one shared lookup table of sequence objects. Each static constant constructs a
 * SequenceClass subclass and passes it to register, which files it in REGISTRY under its getId
 * value and hands the same object back to be stored in the constant. The JVM runs these field
 * initializers once, top to bottom, when the class is first initialized, so REGISTRY must be
 * declared before the first register call. After initialization, getById resolves an id string to
 * the registered instance, or returns null when nothing is stored under it. A repeated id stops
 * initialization with an exception, so register never places a second object under an existing id.
 */
package net.prinovan.lotm.init;

import java.util.HashMap;
import java.util.Map;

import net.prinovan.lotm.beyonder.pathway.GenericSequence;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.beyonder.pathway.apothecary.ApothecarySequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.BeastTamerSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.BeautyGoddessSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.HighSummonerSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.LifeGiverSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.MoonSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.PotionsProfessorSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.ScarletScholarSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.ShamanKingSequence;
import net.prinovan.lotm.beyonder.pathway.apothecary.VampireSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.ApprenticeSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.AstrologerSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.DoorSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.KeyOfStarsSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.PlaneswalkerSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.ScribeSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.SecretsSorcererSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.TravelerSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.TrickmasterSequence;
import net.prinovan.lotm.beyonder.pathway.apprentice.WandererSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.ArbiterSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.BalancerSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.ChaosHunterSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.DisciplinaryPaladinSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.HandOfOrderSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.ImperativeMageSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.InterrogatorSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.JudgeSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.JusticiarSequence;
import net.prinovan.lotm.beyonder.pathway.arbiter.SheriffSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.AssassinSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessOfAfflictionsSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessOfApocalypseSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessOfCatastropheSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessOfDespairSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessOfPleasureSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessOfUnagingSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.DemonessSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.InstigatorSequence;
import net.prinovan.lotm.beyonder.pathway.assassin.WitchSequence;
import net.prinovan.lotm.beyonder.pathway.bard.BardSequence;
import net.prinovan.lotm.beyonder.pathway.bard.JusticeMentorSequence;
import net.prinovan.lotm.beyonder.pathway.bard.LightSupplicantSequence;
import net.prinovan.lotm.beyonder.pathway.bard.LightseekerSequence;
import net.prinovan.lotm.beyonder.pathway.bard.NotarySequence;
import net.prinovan.lotm.beyonder.pathway.bard.PriestOfLightSequence;
import net.prinovan.lotm.beyonder.pathway.bard.SolarHighPriestSequence;
import net.prinovan.lotm.beyonder.pathway.bard.SunSequence;
import net.prinovan.lotm.beyonder.pathway.bard.UnshadowedSequence;
import net.prinovan.lotm.beyonder.pathway.bard.WhiteAngelSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.CorpseCollectorSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.DeathConsulSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.DeathSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.FerrymanSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.GatekeeperSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.GravediggerSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.PaleEmperorSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.SpiritGuideSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.SpiritMediumSequence;
import net.prinovan.lotm.beyonder.pathway.corpsecollector.UndyingSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.AbyssSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.BlathererSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.BloodyArchdukeSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.CriminalSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.DemonSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.DesireApostleSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.DevilSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.FilthyMonarchSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.SerialKillerSequence;
import net.prinovan.lotm.beyonder.pathway.criminal.UnwingedAngelSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.ConquererSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.ConspirerSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.HunterSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.IronBloodedKnightSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.ProvokerSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.PyromaniacSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.ReaperSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.RedPriestSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.WarBishopSequence;
import net.prinovan.lotm.beyonder.pathway.hunter.WeatherWarlockSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.BarbarianSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.BaronOfCorruptionSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.BlackEmperorSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.BriberSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.DukeOfEntropySequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.EarlOfTheFallenSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.FrenziedMageSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.LawyerSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.MentorOfDisorderSequence;
import net.prinovan.lotm.beyonder.pathway.lawyer.PrinceOfAbolitionSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.CryptologistSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.DreamStealerSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.ErrorSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.MarauderSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.MentorOfDeceitSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.ParasiteSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.PrometheusSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.SwindlerSequence;
import net.prinovan.lotm.beyonder.pathway.marauder.TrojanHorseOfDestinySequence;
import net.prinovan.lotm.beyonder.pathway.marauder.WormOfTimeSequence;
import net.prinovan.lotm.beyonder.pathway.monster.CalamityPriestSequence;
import net.prinovan.lotm.beyonder.pathway.monster.ChaoswalkerSequence;
import net.prinovan.lotm.beyonder.pathway.monster.LuckyOneSequence;
import net.prinovan.lotm.beyonder.pathway.monster.MisfortuneMageSequence;
import net.prinovan.lotm.beyonder.pathway.monster.MonsterSequence;
import net.prinovan.lotm.beyonder.pathway.monster.RobotSequence;
import net.prinovan.lotm.beyonder.pathway.monster.SnakeOfMercurySequence;
import net.prinovan.lotm.beyonder.pathway.monster.SoothsayerSequence;
import net.prinovan.lotm.beyonder.pathway.monster.WheelOfFortuneSequence;
import net.prinovan.lotm.beyonder.pathway.monster.WinnerSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.ClairvoyantSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.ConstellationsMasterSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.HermitSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.KnowledgeEmperorSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.MeleeScholarSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.MysteryPryerSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.MysticologistSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.SageSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.ScrollsProfessorSequence;
import net.prinovan.lotm.beyonder.pathway.mysterypryer.WarlockSequence;
import net.prinovan.lotm.beyonder.pathway.planter.BiologistSequence;
import net.prinovan.lotm.beyonder.pathway.planter.ClassicalAlchemistSequence;
import net.prinovan.lotm.beyonder.pathway.planter.DesolateMatriarchSequence;
import net.prinovan.lotm.beyonder.pathway.planter.DoctorSequence;
import net.prinovan.lotm.beyonder.pathway.planter.DruidSequence;
import net.prinovan.lotm.beyonder.pathway.planter.HarvestPriestSequence;
import net.prinovan.lotm.beyonder.pathway.planter.MotherSequence;
import net.prinovan.lotm.beyonder.pathway.planter.NaturewalkerSequence;
import net.prinovan.lotm.beyonder.pathway.planter.PallbearerSequence;
import net.prinovan.lotm.beyonder.pathway.planter.PlanterSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.AbominationSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.AncientBaneSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.ChainedSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.DiscipleOfSilenceSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.LunaticSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.PrisonerSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.PuppetSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.WerewolfSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.WraithSequence;
import net.prinovan.lotm.beyonder.pathway.prisoner.ZombieSequence;
import net.prinovan.lotm.beyonder.pathway.reader.CognizerSequence;
import net.prinovan.lotm.beyonder.pathway.reader.DetectiveSequence;
import net.prinovan.lotm.beyonder.pathway.reader.MysticismMagisterSequence;
import net.prinovan.lotm.beyonder.pathway.reader.OmniscientEyeSequence;
import net.prinovan.lotm.beyonder.pathway.reader.PolymathSequence;
import net.prinovan.lotm.beyonder.pathway.reader.ProphetSequence;
import net.prinovan.lotm.beyonder.pathway.reader.ReaderSequence;
import net.prinovan.lotm.beyonder.pathway.reader.StudentOfRatiocinationSequence;
import net.prinovan.lotm.beyonder.pathway.reader.WhiteTowerSequence;
import net.prinovan.lotm.beyonder.pathway.reader.WisdomAngelSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.CalamitySequence;
import net.prinovan.lotm.beyonder.pathway.sailor.CataclysmicInterrerSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.FolkOfRageSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.OceanSongsterSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.SailorSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.SeaKingSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.SeafarerSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.ThunderGodSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.TyrantSequence;
import net.prinovan.lotm.beyonder.pathway.sailor.WindBlessedSequence;
import net.prinovan.lotm.beyonder.pathway.savant.AlchemistSequence;
import net.prinovan.lotm.beyonder.pathway.savant.AppraiserSequence;
import net.prinovan.lotm.beyonder.pathway.savant.ArcaneScholarSequence;
import net.prinovan.lotm.beyonder.pathway.savant.ArcheologistSequence;
import net.prinovan.lotm.beyonder.pathway.savant.ArtisanSequence;
import net.prinovan.lotm.beyonder.pathway.savant.AstronomerSequence;
import net.prinovan.lotm.beyonder.pathway.savant.IlluminatorSequence;
import net.prinovan.lotm.beyonder.pathway.savant.KnowledgeMagisterSequence;
import net.prinovan.lotm.beyonder.pathway.savant.ParagonSequence;
import net.prinovan.lotm.beyonder.pathway.savant.SavantSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.BlackNightSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.DarkAngelSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.HangedManSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.ListenerSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.ProfanePresbyterSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.RoseBishopSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.SecretsSupplicantSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.ShadowAsceticSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.ShepherdSequence;
import net.prinovan.lotm.beyonder.pathway.secretssupplicant.TrinityTemplarSequence;
import net.prinovan.lotm.beyonder.pathway.seer.AttendantOfMysteriesSequence;
import net.prinovan.lotm.beyonder.pathway.seer.BizarroSorcererSequence;
import net.prinovan.lotm.beyonder.pathway.seer.ClownSequence;
import net.prinovan.lotm.beyonder.pathway.seer.FacelessSequence;
import net.prinovan.lotm.beyonder.pathway.seer.FoolSequence;
import net.prinovan.lotm.beyonder.pathway.seer.MagicianSequence;
import net.prinovan.lotm.beyonder.pathway.seer.MarionettestSequence;
import net.prinovan.lotm.beyonder.pathway.seer.MiracleInvokerSequence;
import net.prinovan.lotm.beyonder.pathway.seer.ScholarOfYoreSequence;
import net.prinovan.lotm.beyonder.pathway.seer.SeerSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.DarknessSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.HorrorBishopSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.KnightOfMisfortuneSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.MidnightPoetSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.NightmareSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.NightwatcherSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.ServantOfConcealmentSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.SleeplessSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.SoulAssurerSequence;
import net.prinovan.lotm.beyonder.pathway.sleepless.SpiritWarlockSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.AuthorSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.DiscernerSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.DreamWeaverSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.DreamwalkerSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.HypnotistSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.ManipulatorSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.PsychiatristSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.SpectatorSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.TelepathistSequence;
import net.prinovan.lotm.beyonder.pathway.spectator.VisionarySequence;
import net.prinovan.lotm.beyonder.pathway.warrior.DawnPaladinSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.DemonHunterSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.GlorySequence;
import net.prinovan.lotm.beyonder.pathway.warrior.GuardianSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.HandOfGodSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.PugilistSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.SilverKnightSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.TwilightGiantSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.WarriorSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.WeaponMasterSequence;

/**
 * Holds only static state, and nothing here creates an instance. Touching any member (a constant,
 * REGISTRY, getById or init) triggers class initialization, which runs all 221 register calls in
 * declaration order before the access completes. This happens because these constants are built by
 * method calls, so they are not compile-time constants that could be inlined into other classes.
 */
public class SequenceInit {

    /**
     * Keys are whatever getId returns for each registered object, and values are those same
     * objects. It is a plain HashMap, public and not wrapped, so getById also sees entries that
     * outside code writes directly. This declaration has to stay above every register line: static
     * initializers run in textual order, and if this field came later it would still be null when
     * the first register call ran, failing with a NullPointerException inside class
     * initialization.
     */
    public static final Map<String, SequenceClass> REGISTRY = new HashMap<>();

    // -------------------------------------------------------------------------
    // Factory
    // -------------------------------------------------------------------------

    private static SequenceClass register(SequenceClass sequence) {
        // The check comes before the put because HashMap.put would otherwise replace the earlier
        // object without complaint, leaving its constant pointing at an instance that getById no
        // longer returns. Example: if two classes both reported the id "x", the first line's
        // object would be stored, and the second line's call would reach the throw below instead
        // of overwriting.
        if (REGISTRY.containsKey(sequence.getId())) {
            // Thrown while static fields are being initialized, so the JVM wraps it in an
            // ExceptionInInitializerError at the first access to this class, and later accesses
            // fail with NoClassDefFoundError. The message carries only the clashing id, e.g.
            // "Duplicate Pathway ID: x". Finding the two declarations means searching for which
            // sequence classes return that string. The later of the two lines in declaration order
            // is the one that fails.
            throw new IllegalStateException("Duplicate Pathway ID: " + sequence.getId());
        }
        // getId is called again here rather than cached, so the key stored is whatever it returns
        // on this call. From this point the object is reachable through REGISTRY, and once the
        // assignment in the calling initializer finishes, also through its constant.
        REGISTRY.put(sequence.getId(), sequence);
        // Returning the argument itself lets each constant be declared and registered in one
        // expression. It also guarantees that the constant and the map value are the same object:
        // for any constant C, getById(C.getId()) == C as long as nothing replaces the entry.
        return sequence;
    }

    // -------------------------------------------------------------------------
    // Lookup
    // -------------------------------------------------------------------------

    public static SequenceClass getById(String id) {
        // With null as the default this behaves like REGISTRY.get(id). An id that was never
        // registered, for example a misspelled one, yields null rather than an exception, so
        // callers must check the result. A null id also returns null unless some registered object
        // reported null as its id. Matching is by exact string equality, so differences in case or
        // surrounding whitespace count as different ids.
        return REGISTRY.getOrDefault(id, null);
    }

    // -------------------------------------------------------------------------
    // Pathway instances
    // -------------------------------------------------------------------------

    // --- Apprentice Tree (10) ---
    public static final SequenceClass APPRENTICE        = register(new ApprenticeSequence());
    /**
     * By the time this line runs, REGISTRY already holds the object built on the line above,
     * because each field initializer finishes, including its map insertion, before the next one
     * starts. If a constructor here threw, every constant after this point would stay unassigned
     * and the class would fail to initialize.
     */
    public static final SequenceClass TRICKMASTER       = register(new TrickmasterSequence());
    public static final SequenceClass ASTROLOGER        = register(new AstrologerSequence());
    public static final SequenceClass SCRIBE            = register(new ScribeSequence());
    public static final SequenceClass TRAVELER          = register(new TravelerSequence());
    public static final SequenceClass SECRETS_SORCERER  = register(new SecretsSorcererSequence());
    public static final SequenceClass WANDERER          = register(new WandererSequence());
    public static final SequenceClass PLANESWALKER      = register(new PlaneswalkerSequence());
    public static final SequenceClass KEY_OF_STARS      = register(new KeyOfStarsSequence());
    /**
     * Last of ten in this group, so if no earlier line threw, the map holds 10 entries after this
     * call. The grouping under a header is only visual: the map keeps no record of which group an
     * entry was declared in.
     */
    public static final SequenceClass DOOR              = register(new DoorSequence());

    // --- Lawyer Tree (10) ---
    public static final SequenceClass LAWYER          = register(new LawyerSequence());
    /**
     * Within this group the lines start at LAWYER and end at BLACK_EMPEROR, while the Seer group
     * below runs from FOOL to SEER. Apart from duplicate detection, nothing in this class reads
     * declaration order, and a HashMap does not keep insertion order. Reordering these lines
     * therefore changes only which of two colliding lines throws.
     */
    public static final SequenceClass BARBARIAN       = register(new BarbarianSequence());
    public static final SequenceClass BRIBER          = register(new BriberSequence());
    public static final SequenceClass BARON_OF_CORRUPTION       = register(new BaronOfCorruptionSequence());
    public static final SequenceClass MENTOR_OF_DISORDER             = register(new MentorOfDisorderSequence());
    public static final SequenceClass EARL_OF_THE_FALLEN            = register(new EarlOfTheFallenSequence());
    public static final SequenceClass FRENZIED_MAGE         = register(new FrenziedMageSequence());
    public static final SequenceClass DUKE_OF_ENTROPY         = register(new DukeOfEntropySequence());
    public static final SequenceClass PRINCE_OF_ABOLITION         = register(new PrinceOfAbolitionSequence());
    /**
     * Completes the second group: 20 entries in total if nothing has thrown so far, and each of
     * them is also reachable through its constant.
     */
    public static final SequenceClass BLACK_EMPEROR = register(new BlackEmperorSequence());

    // --- Seer Tree (10) ---
    public static final SequenceClass FOOL                  = register(new FoolSequence());
    /**
     * Here the group's namesake, SEER, comes last rather than first as in the two groups above.
     * Any code that needs these entries in a sequence must impose its own order, because iterating
     * REGISTRY yields them in hash order, not in the order written here.
     */
    public static final SequenceClass ATTENDANT_OF_MYSTERIES               = register(new AttendantOfMysteriesSequence());
    public static final SequenceClass MIRACLE_INVOKER                 = register(new MiracleInvokerSequence());
    public static final SequenceClass SCHOLAR_OF_YORE                = register(new ScholarOfYoreSequence());
    public static final SequenceClass BIZARRO_SORCERER           = register(new BizarroSorcererSequence());
    public static final SequenceClass MARIONETTEST               = register(new MarionettestSequence());
    public static final SequenceClass FACELESS              = register(new FacelessSequence());
    public static final SequenceClass MAGICIAN                   = register(new MagicianSequence());
    public static final SequenceClass CLOWN                 = register(new ClownSequence());
    /**
     * 30 entries after this line, assuming no earlier failure; the seven groups that follow bring
     * the total to 100.
     */
    public static final SequenceClass SEER                  = register(new SeerSequence());

    // --- Spectator Tree (10) ---
    public static final SequenceClass VISIONARY             = register(new VisionarySequence());
    /**
     * Each constructor call here runs once per class initialization, so the registry reaches
     * exactly one instance of each sequence class. Constructing another instance elsewhere would
     * create a separate object that getById never returns.
     */
    public static final SequenceClass AUTHOR                = register(new AuthorSequence());
    public static final SequenceClass DISCERNER             = register(new DiscernerSequence());
    public static final SequenceClass DREAM_WEAVER          = register(new DreamWeaverSequence());
    public static final SequenceClass MANIPULATOR           = register(new ManipulatorSequence());
    public static final SequenceClass DREAMWALKER           = register(new DreamwalkerSequence());
    public static final SequenceClass HYPNOTIST             = register(new HypnotistSequence());
    public static final SequenceClass PSYCHIATRIST          = register(new PsychiatristSequence());
    public static final SequenceClass TELEPATHIST           = register(new TelepathistSequence());
    public static final SequenceClass SPECTATOR             = register(new SpectatorSequence());

    // --- Sailor Tree (10) ---
    public static final SequenceClass TYRANT                = register(new TyrantSequence());
    /**
     * Adding a sequence takes one import and one line of this form: the register call stores the
     * object and the assignment exposes it as a constant. Its id must differ from every id already
     * listed, or class initialization stops at the new line.
     */
    public static final SequenceClass THUNDER_GOD           = register(new ThunderGodSequence());
    public static final SequenceClass CALAMITY              = register(new CalamitySequence());
    public static final SequenceClass SEA_KING              = register(new SeaKingSequence());
    public static final SequenceClass CATACLYSMIC_INTERRER      = register(new CataclysmicInterrerSequence());
    public static final SequenceClass OCEAN_SONGSTER        = register(new OceanSongsterSequence());
    public static final SequenceClass WIND_BLESSED          = register(new WindBlessedSequence());
    public static final SequenceClass SEAFARER              = register(new SeafarerSequence());
    public static final SequenceClass FOLK_OF_RAGE            = register(new FolkOfRageSequence());
    public static final SequenceClass SAILOR                = register(new SailorSequence());

    // --- Marauder Tree (10) ---
    public static final SequenceClass ERROR                = register(new ErrorSequence());
    /**
     * Constant names such as ERROR and WORM_OF_TIME have no effect on lookups. getById keys on the
     * string each object reports from getId, so renaming a field changes Java references only,
     * never the map contents.
     */
    public static final SequenceClass WORM_OF_TIME                = register(new WormOfTimeSequence());
    public static final SequenceClass TROJAN_HORSE_OF_DESTINY           = register(new TrojanHorseOfDestinySequence());
    public static final SequenceClass MENTOR_OF_DECEIT             = register(new MentorOfDeceitSequence());
    public static final SequenceClass PARASITE           = register(new ParasiteSequence());
    public static final SequenceClass DREAM_STEALER              = register(new DreamStealerSequence());
    public static final SequenceClass PROMETHEUS             = register(new PrometheusSequence());
    public static final SequenceClass CRYPTOLOGIST          = register(new CryptologistSequence());
    public static final SequenceClass SWINDLER                = register(new SwindlerSequence());
    public static final SequenceClass MARAUDER              = register(new MarauderSequence());

    // --- SecretsSupplicant Tree (10) ---
    public static final SequenceClass HANGED_MAN                = register(new HangedManSequence());
    /**
     * Final fields guarantee that each constant keeps referring to the object registered on its
     * line. They do not freeze that object, so any state it exposes is shared by every holder of
     * the constant and every caller of getById, since both reach the same instance.
     */
    public static final SequenceClass DARK_ANGEL                = register(new DarkAngelSequence());
    public static final SequenceClass PROFANE_PRESBYTER         = register(new ProfanePresbyterSequence());
    public static final SequenceClass TRINITY_TEMPLAR           = register(new TrinityTemplarSequence());
    public static final SequenceClass BLACK_NIGHT               = register(new BlackNightSequence());
    public static final SequenceClass SHEPHERD                  = register(new ShepherdSequence());
    public static final SequenceClass ROSE_BISHOP               = register(new RoseBishopSequence());
    public static final SequenceClass SHADOW_ASCETIC            = register(new ShadowAsceticSequence());
    public static final SequenceClass LISTENER                  = register(new ListenerSequence());
    public static final SequenceClass SECRETS_SUPPLICANT        = register(new SecretsSupplicantSequence());

    // --- Bard Tree (10) ---
    public static final SequenceClass SUN               = register(new SunSequence());
    /**
     * Deleting one of these lines removes both the constant and the map entry. getById for that id
     * would then return null, and any code naming the constant would no longer compile, which
     * makes compile errors a quick way to find direct users.
     */
    public static final SequenceClass WHITE_ANGEL                = register(new WhiteAngelSequence());
    public static final SequenceClass LIGHTSEEKER                 = register(new LightseekerSequence());
    public static final SequenceClass JUSTICE_MENTOR            = register(new JusticeMentorSequence());
    public static final SequenceClass UNSHADOWED           = register(new UnshadowedSequence());
    public static final SequenceClass PRIEST_OF_LIGHT             = register(new PriestOfLightSequence());
    public static final SequenceClass NOTARY              = register(new NotarySequence());
    public static final SequenceClass SOLAR_HIGH_PRIEST                = register(new SolarHighPriestSequence());
    public static final SequenceClass LIGHT_SUPPLICANT                = register(new LightSupplicantSequence());
    public static final SequenceClass BARD                  = register(new BardSequence());

    // --- Reader Tree (10) ---
    public static final SequenceClass WHITE_TOWER           = register(new WhiteTowerSequence());
    /**
     * Evaluation order for each line is fixed: the constructor runs first, then register checks
     * and stores the new object, then the field is assigned. A sequence constructor that itself
     * reads a constant of this class during initialization sees null for any constant declared
     * further down, since those initializers have not run yet.
     */
    public static final SequenceClass OMNISCIENT_EYE        = register(new OmniscientEyeSequence());
    public static final SequenceClass WISDOM_ANGEL          = register(new WisdomAngelSequence());
    public static final SequenceClass COGNIZER              = register(new CognizerSequence());
    public static final SequenceClass PROPHET               = register(new ProphetSequence());
    public static final SequenceClass MYSTICISM_MAGISTER    = register(new MysticismMagisterSequence());
    public static final SequenceClass POLYMATH              = register(new PolymathSequence());
    public static final SequenceClass DETECTIVE             = register(new DetectiveSequence());
    public static final SequenceClass STUDENT_OF_RATIOCINATION = register(new StudentOfRatiocinationSequence());
    public static final SequenceClass READER                = register(new ReaderSequence());

    // --- Sleepless Tree (10) ---
    public static final SequenceClass DARKNESS                  = register(new DarknessSequence());
    /**
     * If a constructor in this group threw, the exception would abort class initialization just as
     * a duplicate id does. The JVM reports ExceptionInInitializerError once and
     * NoClassDefFoundError on every later attempt to use SequenceInit, so one failing line
     * disables the entire registry.
     */
    public static final SequenceClass KNIGHT_OF_MISFORTUNE      = register(new KnightOfMisfortuneSequence());
    public static final SequenceClass SERVANT_OF_CONCEALMENT    = register(new ServantOfConcealmentSequence());
    public static final SequenceClass HORROR_BISHOP             = register(new HorrorBishopSequence());
    public static final SequenceClass NIGHTWATCHER              = register(new NightwatcherSequence());
    public static final SequenceClass SPIRIT_WARLOCK            = register(new SpiritWarlockSequence());
    public static final SequenceClass SOUL_ASSURER              = register(new SoulAssurerSequence());
    public static final SequenceClass NIGHTMARE                 = register(new NightmareSequence());
    public static final SequenceClass MIDNIGHT_POET             = register(new MidnightPoetSequence());
    public static final SequenceClass SLEEPLESS                 = register(new SleeplessSequence());

    // --- Warrior Tree (10) ---
    public static final SequenceClass TWILIGHT_GIANT            = register(new TwilightGiantSequence());
    /**
     * The Warrior group takes the running total from 100 to 110 entries. To check a suspected
     * missing registration, compare REGISTRY.size() after initialization with 221, one per
     * register call. A duplicate would have thrown rather than shrinking that count.
     */
    public static final SequenceClass HAND_OF_GOD               = register(new HandOfGodSequence());
    public static final SequenceClass GLORY                     = register(new GlorySequence());
    public static final SequenceClass SILVER_KNIGHT             = register(new SilverKnightSequence());
    public static final SequenceClass DEMON_HUNTER              = register(new DemonHunterSequence());
    public static final SequenceClass GUARDIAN                   = register(new GuardianSequence());
    public static final SequenceClass DAWN_PALADIN              = register(new DawnPaladinSequence());
    public static final SequenceClass WEAPON_MASTER             = register(new WeaponMasterSequence());
    public static final SequenceClass PUGILIST                  = register(new PugilistSequence());
    public static final SequenceClass WARRIOR                   = register(new WarriorSequence());

    // --- Hunter Tree (10) ---
    public static final SequenceClass RED_PRIEST                = register(new RedPriestSequence());
    /**
     * Reading any of these constants from another class, for example HUNTER, is enough to trigger
     * the whole registration, since the fields are assigned at runtime. There is no way to obtain
     * one group's objects without constructing all 221.
     */
    public static final SequenceClass CONQUERER                 = register(new ConquererSequence());
    public static final SequenceClass WEATHER_WARLOCK           = register(new WeatherWarlockSequence());
    public static final SequenceClass WAR_BISHOP                = register(new WarBishopSequence());
    public static final SequenceClass IRON_BLOODED_KNIGHT       = register(new IronBloodedKnightSequence());
    public static final SequenceClass REAPER                    = register(new ReaperSequence());
    public static final SequenceClass CONSPIRER                 = register(new ConspirerSequence());
    public static final SequenceClass PYROMANIAC                = register(new PyromaniacSequence());
    public static final SequenceClass PROVOKER                  = register(new ProvokerSequence());
    public static final SequenceClass HUNTER                    = register(new HunterSequence());

    // --- Assassin Tree (10) ---
    public static final SequenceClass DEMONESS                  = register(new DemonessSequence());
    /**
     * Seven of the ten names in this group begin with DEMONESS. The ids that keep them apart come
     * from each class's getId, not from these field names, so similar names here give no
     * protection against two classes reporting the same id.
     */
    public static final SequenceClass DEMONESS_OF_APOCALYPSE    = register(new DemonessOfApocalypseSequence());
    public static final SequenceClass DEMONESS_OF_CATASTROPHE   = register(new DemonessOfCatastropheSequence());
    public static final SequenceClass DEMONESS_OF_UNAGING       = register(new DemonessOfUnagingSequence());
    public static final SequenceClass DEMONESS_OF_DESPAIR       = register(new DemonessOfDespairSequence());
    public static final SequenceClass DEMONESS_OF_AFFLICTIONS   = register(new DemonessOfAfflictionsSequence());
    public static final SequenceClass DEMONESS_OF_PLEASURE      = register(new DemonessOfPleasureSequence());
    public static final SequenceClass WITCH                     = register(new WitchSequence());
    public static final SequenceClass INSTIGATOR                = register(new InstigatorSequence());
    public static final SequenceClass ASSASSIN                  = register(new AssassinSequence());

    // --- Savant Tree (10) ---
    public static final SequenceClass PARAGON                   = register(new ParagonSequence());
    /**
     * REGISTRY starts at HashMap's default capacity and resizes several times as the 221 entries
     * arrive. All of that happens during class initialization, so later lookups pay no growth
     * cost.
     */
    public static final SequenceClass ILLUMINATOR               = register(new IlluminatorSequence());
    public static final SequenceClass KNOWLEDGE_MAGISTER        = register(new KnowledgeMagisterSequence());
    public static final SequenceClass ARCANE_SCHOLAR            = register(new ArcaneScholarSequence());
    public static final SequenceClass ALCHEMIST                 = register(new AlchemistSequence());
    public static final SequenceClass ASTRONOMER                = register(new AstronomerSequence());
    public static final SequenceClass ARTISAN                   = register(new ArtisanSequence());
    public static final SequenceClass APPRAISER                 = register(new AppraiserSequence());
    public static final SequenceClass ARCHEOLOGIST              = register(new ArcheologistSequence());
    public static final SequenceClass SAVANT                    = register(new SavantSequence());

    // --- MysteryPryer Tree (10) ---
    public static final SequenceClass HERMIT                    = register(new HermitSequence());
    /**
     * getById runs in expected constant time however many groups are listed, since HashMap hashes
     * the id string. Adding groups grows memory use, not per-lookup work.
     */
    public static final SequenceClass KNOWLEDGE_EMPEROR         = register(new KnowledgeEmperorSequence());
    public static final SequenceClass SAGE                      = register(new SageSequence());
    public static final SequenceClass CLAIRVOYANT               = register(new ClairvoyantSequence());
    public static final SequenceClass MYSTICOLOGIST             = register(new MysticologistSequence());
    public static final SequenceClass CONSTELLATIONS_MASTER     = register(new ConstellationsMasterSequence());
    public static final SequenceClass SCROLLS_PROFESSOR         = register(new ScrollsProfessorSequence());
    public static final SequenceClass WARLOCK                   = register(new WarlockSequence());
    public static final SequenceClass MELEE_SCHOLAR             = register(new MeleeScholarSequence());
    public static final SequenceClass MYSTERY_PRYER             = register(new MysteryPryerSequence());

    // --- CorpseCollector Tree (10) ---
    public static final SequenceClass DEATH                     = register(new DeathSequence());
    /**
     * register returns SequenceClass, so each constant has the base type even though its object is
     * a specific subclass. Code that needs subclass methods must cast, and a wrong cast fails at
     * runtime with ClassCastException.
     */
    public static final SequenceClass PALE_EMPEROR              = register(new PaleEmperorSequence());
    public static final SequenceClass DEATH_CONSUL              = register(new DeathConsulSequence());
    public static final SequenceClass FERRYMAN                  = register(new FerrymanSequence());
    public static final SequenceClass UNDYING                   = register(new UndyingSequence());
    public static final SequenceClass GATEKEEPER                = register(new GatekeeperSequence());
    public static final SequenceClass SPIRIT_GUIDE              = register(new SpiritGuideSequence());
    public static final SequenceClass SPIRIT_MEDIUM             = register(new SpiritMediumSequence());
    public static final SequenceClass GRAVEDIGGER               = register(new GravediggerSequence());
    public static final SequenceClass CORPSE_COLLECTOR          = register(new CorpseCollectorSequence());

    // --- Apothecary Tree (10) ---
    public static final SequenceClass MOON                      = register(new MoonSequence());
    /**
     * Each of these assignments completes only after its register call has returned. So whenever
     * one of these constants is non-null, its object is already in the map; this group ends at 170
     * entries.
     */
    public static final SequenceClass BEAUTY_GODDESS            = register(new BeautyGoddessSequence());
    public static final SequenceClass LIFE_GIVER                = register(new LifeGiverSequence());
    public static final SequenceClass HIGH_SUMMONER             = register(new HighSummonerSequence());
    public static final SequenceClass SHAMAN_KING               = register(new ShamanKingSequence());
    public static final SequenceClass SCARLET_SCHOLAR           = register(new ScarletScholarSequence());
    public static final SequenceClass POTIONS_PROFESSOR         = register(new PotionsProfessorSequence());
    public static final SequenceClass VAMPIRE                   = register(new VampireSequence());
    public static final SequenceClass BEAST_TAMER               = register(new BeastTamerSequence());
    public static final SequenceClass APOTHECARY                = register(new ApothecarySequence());

    // --- Planter Tree (10) ---
    public static final SequenceClass MOTHER                    = register(new MotherSequence());
    /**
     * The JVM performs class initialization once, under its own lock, so other threads that first
     * touch SequenceInit wait until all these lines finish and then see the completed map and
     * constants. Writes made to REGISTRY after that point get no such guarantee, because a HashMap
     * has no synchronization of its own.
     */
    public static final SequenceClass NATUREWALKER              = register(new NaturewalkerSequence());
    public static final SequenceClass DESOLATE_MATRIARCH        = register(new DesolateMatriarchSequence());
    public static final SequenceClass PALLBEARER               = register(new PallbearerSequence());
    public static final SequenceClass CLASSICAL_ALCHEMIST       = register(new ClassicalAlchemistSequence());
    public static final SequenceClass DRUID                    = register(new DruidSequence());
    public static final SequenceClass BIOLOGIST                = register(new BiologistSequence());
    public static final SequenceClass HARVEST_PRIEST            = register(new HarvestPriestSequence());
    public static final SequenceClass DOCTOR                   = register(new DoctorSequence());
    public static final SequenceClass PLANTER                  = register(new PlanterSequence());

    // --- Arbiter Tree (10) ---
    public static final SequenceClass JUSTICIAR                 = register(new JusticiarSequence());
    /**
     * 180 entries at the start of this group and 190 at its end. Because register never replaces
     * entries, the final size equals the number of register calls that completed.
     */
    public static final SequenceClass HAND_OF_ORDER             = register(new HandOfOrderSequence());
    public static final SequenceClass BALANCER                  = register(new BalancerSequence());
    public static final SequenceClass CHAOS_HUNTER              = register(new ChaosHunterSequence());
    public static final SequenceClass IMPERATIVE_MAGE           = register(new ImperativeMageSequence());
    public static final SequenceClass DISCIPLINARY_PALADIN      = register(new DisciplinaryPaladinSequence());
    public static final SequenceClass JUDGE                     = register(new JudgeSequence());
    public static final SequenceClass INTERROGATOR              = register(new InterrogatorSequence());
    public static final SequenceClass SHERIFF                   = register(new SheriffSequence());
    public static final SequenceClass ARBITER                   = register(new ArbiterSequence());

    // --- Prisoner Tree (10) ---
    public static final SequenceClass CHAINED                   = register(new ChainedSequence());
    /**
     * If some getId returned null, HashMap would accept it as a key, and getById(null) would then
     * return that object. A second null id would be caught by containsKey and would throw like any
     * other duplicate.
     */
    public static final SequenceClass ABOMINATION               = register(new AbominationSequence());
    public static final SequenceClass ANCIENT_BANE              = register(new AncientBaneSequence());
    public static final SequenceClass DISCIPLE_OF_SILENCE       = register(new DiscipleOfSilenceSequence());
    public static final SequenceClass PUPPET                    = register(new PuppetSequence());
    public static final SequenceClass WRAITH                    = register(new WraithSequence());
    public static final SequenceClass ZOMBIE                    = register(new ZombieSequence());
    public static final SequenceClass WEREWOLF                  = register(new WerewolfSequence());
    public static final SequenceClass LUNATIC                   = register(new LunaticSequence());
    public static final SequenceClass PRISONER                  = register(new PrisonerSequence());

    // --- Criminal Tree (10) ---
    public static final SequenceClass ABYSS                     = register(new AbyssSequence());
    /**
     * When this group ends the map holds 210 entries, and only the Monster group and GENERIC
     * remain after it.
     */
    public static final SequenceClass FILTHY_MONARCH            = register(new FilthyMonarchSequence());
    public static final SequenceClass BLOODY_ARCHDUKE           = register(new BloodyArchdukeSequence());
    public static final SequenceClass BLATHERER                 = register(new BlathererSequence());
    public static final SequenceClass DEMON                     = register(new DemonSequence());
    public static final SequenceClass DESIRE_APOSTLE            = register(new DesireApostleSequence());
    public static final SequenceClass DEVIL                     = register(new DevilSequence());
    public static final SequenceClass SERIAL_KILLER             = register(new SerialKillerSequence());
    public static final SequenceClass UNWINGED_ANGEL            = register(new UnwingedAngelSequence());
    public static final SequenceClass CRIMINAL                  = register(new CriminalSequence());

    // --- Monster Tree (10) ---
    public static final SequenceClass WHEEL_OF_FORTUNE          = register(new WheelOfFortuneSequence());
    /**
     * This is the last full group. A collision between an id here and any earlier id is reported
     * on the line in this group, because earlier lines have already stored their ids and the later
     * line's containsKey check is the one that fails.
     */
    public static final SequenceClass SNAKE_OF_MERCURY          = register(new SnakeOfMercurySequence());
    public static final SequenceClass SOOTHSAYER                = register(new SoothsayerSequence());
    public static final SequenceClass CHAOSWALKER               = register(new ChaoswalkerSequence());
    public static final SequenceClass MISFORTUNE_MAGE           = register(new MisfortuneMageSequence());
    public static final SequenceClass WINNER                    = register(new WinnerSequence());
    public static final SequenceClass CALAMITY_PRIEST           = register(new CalamityPriestSequence());
    public static final SequenceClass LUCKY_ONE                 = register(new LuckyOneSequence());
    public static final SequenceClass ROBOT                     = register(new RobotSequence());
    /**
     * Closes the Monster group at 220 entries. The GENERIC registration that follows is the 221st
     * and last, so its id must also be distinct from every id in all 22 groups.
     */
    public static final SequenceClass MONSTER                   = register(new MonsterSequence());

    // --- Generic ---
    public static final SequenceClass GENERIC                  = register(new GenericSequence());

    /**
     * The empty body is enough, because invoking a static method is one of the events that forces
     * the JVM to initialize SequenceInit. Calling init() runs every register line at a moment the
     * caller chooses instead of at the first incidental use. A second call does nothing, since
     * class initialization happens only once. A duplicate id or a constructor failure surfaces as
     * an error at the first call.
     */
    public static void init() {}
}
