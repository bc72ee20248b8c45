package net.prinovan.lotm.init;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.beyonder.ApothecaryClass;
import net.prinovan.lotm.beyonder.ApprenticeClass;
import net.prinovan.lotm.beyonder.ArbiterClass;
import net.prinovan.lotm.beyonder.AssassinClass;
import net.prinovan.lotm.beyonder.BardClass;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.beyonder.CriminalClass;
import net.prinovan.lotm.beyonder.HunterClass;
import net.prinovan.lotm.beyonder.LawyerClass;
import net.prinovan.lotm.beyonder.MarauderClass;
import net.prinovan.lotm.beyonder.MonsterClass;
import net.prinovan.lotm.beyonder.MysteryPryerClass;
import net.prinovan.lotm.beyonder.PlanterClass;
import net.prinovan.lotm.beyonder.PrisonerClass;
import net.prinovan.lotm.beyonder.ReaderClass;
import net.prinovan.lotm.beyonder.SailorClass;
import net.prinovan.lotm.beyonder.SavantClass;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.beyonder.SeerClass;
import net.prinovan.lotm.beyonder.SleeplessClass;
import net.prinovan.lotm.beyonder.SpectatorClass;
import net.prinovan.lotm.beyonder.WarriorClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;

/**
 * The custom registry of the 22 pathways under the key lotm:beyonder_class. Each pathway is one
 * shared instance, so code compares pathways with ==. The registry path of a pathway (for example
 * "secrets_supplicant") is its name in saved data, packets and commands.
 */
public class BeyonderClassInit {

    public static final ResourceKey<Registry<BeyonderClass>> BEYONDER_CLASS_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("lotm", "beyonder_class"));

    public static final DeferredRegister<BeyonderClass> BEYONDER_CLASS = DeferredRegister.create(BEYONDER_CLASS_KEY, "lotm");

    /**
     * Made by the DeferredRegister, so it joins the game's registries when register is called with
     * the mod bus. The holders below resolve once the registration event has filled it.
     */
    public static final Registry<BeyonderClass> REGISTRY = BEYONDER_CLASS.makeRegistry(builder -> {});

    /**
     * These paths are the saved names of pathways. Renaming one leaves stored data naming the old
     * path with nothing to resolve to.
     */
    public static final DeferredHolder<BeyonderClass, SeerClass> SEER = BEYONDER_CLASS.register("seer", SeerClass::new);
    public static final DeferredHolder<BeyonderClass, SpectatorClass> SPECTATOR = BEYONDER_CLASS.register("spectator", SpectatorClass::new);
    public static final DeferredHolder<BeyonderClass, WarriorClass> WARRIOR = BEYONDER_CLASS.register("warrior", WarriorClass::new);
    public static final DeferredHolder<BeyonderClass, ApprenticeClass> APPRENTICE = BEYONDER_CLASS.register("apprentice", ApprenticeClass::new);
    public static final DeferredHolder<BeyonderClass, MarauderClass> MARAUDER = BEYONDER_CLASS.register("marauder", MarauderClass::new);
    public static final DeferredHolder<BeyonderClass, SecretsSupplicantClass> SECRETSSUPPLICANT = BEYONDER_CLASS.register("secrets_supplicant", SecretsSupplicantClass::new);
    public static final DeferredHolder<BeyonderClass, ApothecaryClass> APOTHECARY = BEYONDER_CLASS.register("apothecary", ApothecaryClass::new);
    public static final DeferredHolder<BeyonderClass, LawyerClass> LAWYER = BEYONDER_CLASS.register("lawyer", LawyerClass::new);
    public static final DeferredHolder<BeyonderClass, BardClass> BARD = BEYONDER_CLASS.register("bard", BardClass::new);
    public static final DeferredHolder<BeyonderClass, ReaderClass> READER = BEYONDER_CLASS.register("reader", ReaderClass::new);
    public static final DeferredHolder<BeyonderClass, SleeplessClass> SLEEPLESS = BEYONDER_CLASS.register("sleepless", SleeplessClass::new);
    public static final DeferredHolder<BeyonderClass, HunterClass> HUNTER = BEYONDER_CLASS.register("hunter", HunterClass::new);
    public static final DeferredHolder<BeyonderClass, AssassinClass> ASSASSIN = BEYONDER_CLASS.register("assassin", AssassinClass::new);
    public static final DeferredHolder<BeyonderClass, PlanterClass> PLANTER = BEYONDER_CLASS.register("planter", PlanterClass::new);
    public static final DeferredHolder<BeyonderClass, SavantClass> SAVANT = BEYONDER_CLASS.register("savant", SavantClass::new);
    public static final DeferredHolder<BeyonderClass, ArbiterClass> ARBITER = BEYONDER_CLASS.register("arbiter", ArbiterClass::new);
    public static final DeferredHolder<BeyonderClass, MysteryPryerClass> MYSTERYPRYER = BEYONDER_CLASS.register("mystery_pryer", MysteryPryerClass::new);
    public static final DeferredHolder<BeyonderClass, CriminalClass> CRIMINAL = BEYONDER_CLASS.register("criminal", CriminalClass::new);
    public static final DeferredHolder<BeyonderClass, MonsterClass> MONSTER = BEYONDER_CLASS.register("monster", MonsterClass::new);
    public static final DeferredHolder<BeyonderClass, PrisonerClass> PRISONER = BEYONDER_CLASS.register("prisoner", PrisonerClass::new);
    public static final DeferredHolder<BeyonderClass, CorpseCollectorClass> CORPSECOLLECTOR = BEYONDER_CLASS.register("corpse_collector", CorpseCollectorClass::new);
    public static final DeferredHolder<BeyonderClass, SailorClass> SAILOR = BEYONDER_CLASS.register("sailor", SailorClass::new);

    /**
     * One shared unseeded Random, so random picks differ between runs.
     */
    private static final Random RANDOM = new Random();

    public static Registry<BeyonderClass> getRegistry() {
        return REGISTRY;
    }

    /**
     * Every registered pathway in registration order, as a new list the caller may change.
     */
    public static List<BeyonderClass> getAllPathways() {
        // This is a copy, so callers can reorder or filter it without affecting the registry.
        List<BeyonderClass> pathways = new ArrayList<>();
        for (BeyonderClass pathway : REGISTRY) {
            pathways.add(pathway);
        }
        return pathways;
    }

    /**
     * Looks a pathway up by its registry path ("secrets_supplicant") or full id
     * ("lotm:secrets_supplicant"). The match ignores case, and underscores may be left out, so
     * "SecretsSupplicant" finds the same pathway. Empty for a null or unknown name.
     */
    public static Optional<BeyonderClass> getBeyonderClassByName(String name) {
        // Blank input is rejected before trimming, which would otherwise leave an empty name to
        // match.
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }
        // Locale.ROOT keeps lowercasing the same under every default locale, including ones like
        // Turkish that lower "I" to a dotless i.
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        // A colon marks a full id, which is matched exactly without underscore folding. A
        // malformed id makes tryParse return null, so the result is empty rather than an
        // exception.
        if (wanted.indexOf(':') >= 0) {
            ResourceLocation id = ResourceLocation.tryParse(wanted);
            return id == null ? Optional.empty() : Optional.ofNullable(REGISTRY.get(id));
        }
        // Spaces are dropped as well, so "secrets supplicant" and "SecretsSupplicant" both fold to
        // "secretssupplicant".
        String squashed = wanted.replace("_", "").replace(" ", "");
        for (BeyonderClass pathway : REGISTRY) {
            ResourceLocation key = REGISTRY.getKey(pathway);
            // Entries with no key cannot be matched by name, so they are skipped.
            if (key == null) continue;
            String path = key.getPath();
            // The first match in registration order wins. If two paths folded to the same string,
            // the later one could only be found by its exact path.
            if (path.equals(wanted) || path.replace("_", "").equals(squashed)) {
                return Optional.of(pathway);
            }
        }
        return Optional.empty();
    }

    /**
     * A pathway with abilities at more than one sequence is counted as working; pathways that only
     * give the shared sequence 9 item are skipped. Falls back to any pathway if none qualifies,
     * and gives null only while the registry is still empty.
     */
    public static BeyonderClass getRandomWorkingPathway() {
        List<BeyonderClass> working = new ArrayList<>();
        for (BeyonderClass pathway : REGISTRY) {
            // The key set of getItems is the set of sequences that have items. A pathway with
            // items at a single sequence counts 1 and is skipped.
            Set<Integer> sequencesWithItems = new HashSet<>(pathway.getItems(null).keySet());
            if (sequencesWithItems.size() > 1) {
                working.add(pathway);
            }
        }
        // With no working pathway, the whole registry is the pool. An empty pool returns null
        // instead of calling nextInt(0), which would throw.
        List<BeyonderClass> pool = working.isEmpty() ? getAllPathways() : working;
        return pool.isEmpty() ? null : pool.get(RANDOM.nextInt(pool.size()));
    }

    public static void register(IEventBus eventBus) {
        BEYONDER_CLASS.register(eventBus);
    }
}
