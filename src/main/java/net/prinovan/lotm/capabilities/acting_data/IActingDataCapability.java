package net.prinovan.lotm.capabilities.acting_data;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Access contract for per-sequence acting data. The four getters expose the backing maps, and the
 * setters replace the value stored for one sequence key.
 */
public interface IActingDataCapability {
    HashMap<String, Integer> digestionPoints();
    HashMap<String, Integer> immersionPercentage();
    HashMap<String, HashSet<Integer>> unlockedDigestionDescription();
    HashMap<String, HashSet<Integer>> unlockedImmersionDescription();

    //sets the number of total digestionPercentage of a sequenceId specifically.
    void setDigestionPoints(String sequence, int points);
    void setImmersionPercentage(String sequence, int percentage);

    /**
     * Replaces the whole set of unlocked description IDs for a sequence instead of adding to it.
     */
    void setUnlockedDigestionDescription(String sequence, HashSet<Integer> ids);
    void setUnlockedImmersionDescription(String sequence, HashSet<Integer> ids);
}
