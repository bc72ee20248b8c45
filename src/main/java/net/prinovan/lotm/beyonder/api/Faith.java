package net.prinovan.lotm.beyonder.api;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.prinovan.lotm.init.BeyonderClassInit;

/**
 * The pathway an NPC believes in. Each faith is named by its pathway's registry path (for example
 * "secrets_supplicant"), which is how it is saved and sent; NONE has an empty name, so a missing
 * saved value reads back as NONE.
 */
public enum Faith {
    /**
     * NONE has to stay first: random() skips index 0 to leave it out, and its null supplier is
     * what makes getPathway return null.
     */
    NONE("", null),
    /**
     * Each ::get reads its BeyonderClassInit field when the enum loads, but calls get() only when
     * getPathway is asked.
     */
    SEER("seer", BeyonderClassInit.SEER::get),
    SPECTATOR("spectator", BeyonderClassInit.SPECTATOR::get),
    WARRIOR("warrior", BeyonderClassInit.WARRIOR::get),
    APPRENTICE("apprentice", BeyonderClassInit.APPRENTICE::get),
    MARAUDER("marauder", BeyonderClassInit.MARAUDER::get),
    SECRETSSUPPLICANT("secrets_supplicant", BeyonderClassInit.SECRETSSUPPLICANT::get),
    APOTHECARY("apothecary", BeyonderClassInit.APOTHECARY::get),
    LAWYER("lawyer", BeyonderClassInit.LAWYER::get),
    BARD("bard", BeyonderClassInit.BARD::get),
    READER("reader", BeyonderClassInit.READER::get),
    SLEEPLESS("sleepless", BeyonderClassInit.SLEEPLESS::get),
    HUNTER("hunter", BeyonderClassInit.HUNTER::get),
    ASSASSIN("assassin", BeyonderClassInit.ASSASSIN::get),
    PLANTER("planter", BeyonderClassInit.PLANTER::get),
    SAVANT("savant", BeyonderClassInit.SAVANT::get),
    ARBITER("arbiter", BeyonderClassInit.ARBITER::get),
    MYSTERYPRYER("mystery_pryer", BeyonderClassInit.MYSTERYPRYER::get),
    CRIMINAL("criminal", BeyonderClassInit.CRIMINAL::get),
    MONSTER("monster", BeyonderClassInit.MONSTER::get),
    PRISONER("prisoner", BeyonderClassInit.PRISONER::get),
    CORPSECOLLECTOR("corpse_collector", BeyonderClassInit.CORPSECOLLECTOR::get),
    SAILOR("sailor", BeyonderClassInit.SAILOR::get);

    private final String pathwayName;
    @Nullable
    private final Supplier<BeyonderClass> pathway;

    Faith(String pathwayName, @Nullable Supplier<BeyonderClass> pathway) {
        this.pathwayName = pathwayName;
        this.pathway = pathway;
    }

    public String getPathwayName() {
        return pathwayName;
    }

    /** The pathway believed in; null for NONE. */
    @Nullable
    public BeyonderClass getPathway() {
        return pathway == null ? null : pathway.get();
    }

    /** NONE for a null, empty or unknown name. The match ignores case. */
    public static Faith byPathwayName(@Nullable String name) {
        if (name == null || name.isEmpty()) return NONE;
        for (Faith faith : values()) {
            // The first match in declaration order wins; for example "SEER" and "seer" both give
            // SEER.
            if (faith != NONE && faith.pathwayName.equalsIgnoreCase(name)) return faith;
        }
        return NONE;
    }

    /** The faith in the given pathway, found through its registry name; NONE for null. */
    public static Faith fromPathway(@Nullable BeyonderClass pathway) {
        if (pathway == null) return NONE;
        // Only the path is matched, so the namespace is dropped; a null key gives NONE.
        ResourceLocation key = BeyonderClassInit.getRegistry().getKey(pathway);
        return key == null ? NONE : byPathwayName(key.getPath());
    }

    /** Any faith but NONE, each equally likely. */
    public static Faith random(RandomSource random) {
        Faith[] all = values();
        // With 23 faiths, nextInt(22) gives 0 to 21, and adding 1 gives 1 to 22, so index 0 (NONE)
        // is never drawn.
        return all[1 + random.nextInt(all.length - 1)];
    }
}
