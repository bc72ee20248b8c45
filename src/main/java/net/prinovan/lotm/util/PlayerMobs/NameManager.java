package net.prinovan.lotm.util.PlayerMobs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Hands out names for player mobs. A name that has been used is not handed out again until every
 * combination has been used, after which the pool starts over.
 */
public final class NameManager {

    public static final NameManager INSTANCE = new NameManager();

    private static final List<String> FIRST_NAMES = List.of(
            "Arthur", "Edmund", "Harold", "Victor", "Leonard", "Oswald", "Percival", "Ambrose",
            "Cedric", "Reginald", "Eleanor", "Margaret", "Beatrice", "Clara", "Evelyn", "Florence",
            "Harriet", "Isadora", "Josephine", "Lillian", "Rosalind", "Theodora", "Ursula", "Vivian");

    private static final List<String> LAST_NAMES = List.of(
            "Ashford", "Blackwood", "Carrow", "Dunmore", "Everly", "Fairchild", "Grimshaw", "Hawthorne",
            "Ingram", "Kingsley", "Lockhart", "Merriweather", "Northcote", "Pemberton", "Ravenscroft",
            "Sterling", "Thackeray", "Underwood", "Whitlock", "Yardley");

    private final Set<PlayerName> used = new HashSet<>();
    private final Random random = new Random();

    private NameManager() {
    }

    /** A name not yet used, chosen at random; the skin name is the name written without spaces. */
    public synchronized PlayerName getRandomName() {
        // The free list is rebuilt on every call from the 24 × 20 = 480 combinations.
        List<PlayerName> free = new ArrayList<>();
        for (String first : FIRST_NAMES) {
            for (String last : LAST_NAMES) {
                PlayerName name = new PlayerName(first + " " + last, first + last);
                if (!used.contains(name)) free.add(name);
            }
        }
        if (free.isEmpty()) {
            // Every combination is taken: start the pool over.
            used.clear();
            // This recurses at most once, because after the clear all 480 names are free.
            return getRandomName();
        }
        // Handing a name out does not mark it as used. Callers must call useName, or the same name
        // can come up again.
        return free.get(random.nextInt(free.size()));
    }

    /** Marks the name as taken. */
    public synchronized void useName(PlayerName name) {
        // Names not built here may be marked too. They only take a pool name when equal to it.
        if (name != null) used.add(name);
    }
}
