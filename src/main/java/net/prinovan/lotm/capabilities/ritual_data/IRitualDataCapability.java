/*
 * Declares per-player ritual state: a set of sequence ids whose rituals are complete, and a
 * countdown value stored per sequence id.
 */
package net.prinovan.lotm.capabilities.ritual_data;

import java.util.HashMap;
import java.util.HashSet;

public interface IRitualDataCapability {
    HashSet<String> ritualsDone();
    HashMap<String, Integer> ritualsTimer();
    void setRitualDone(String sequence);
    void removeRitualDone(String sequence);
    void setRitualTimer(String sequence, int timer);
    void removeRitualTimer(String sequence);
}
