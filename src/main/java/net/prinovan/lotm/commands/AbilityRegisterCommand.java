package net.prinovan.lotm.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * The X/O combination loadout: each five-character code of X and O fires one registered ability.
 * There are 32 codes, numbered 1 to 32 by reading X as 0 and O as 1 (XXXXX is 1, OOOOO is 32).
 * The loadout is kept in the player's persistent data, code to ability id.
 */
public class AbilityRegisterCommand {

    private static final String LOADOUT_KEY = "LOTMAbilityCombinations";
    private static final int COMBINATION_LENGTH = 5;
    /**
     * Two marks in each of five places gives 2^5 = 32 codes.
     */
    private static final int COMBINATIONS = 1 << COMBINATION_LENGTH;

    /** Five characters, each X or O. */
    public static boolean isValidCombination(String combination) {
        if (combination == null || combination.length() != COMBINATION_LENGTH) {
            return false;
        }
        for (int i = 0; i < COMBINATION_LENGTH; i++) {
            char c = combination.charAt(i);
            if (c != 'X' && c != 'O') {
                return false;
            }
        }
        return true;
    }

    /** The code's number from 1 to 32, or 0 for anything that is not a code. */
    public static int combinationNumber(String combination) {
        if (!isValidCombination(combination)) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < COMBINATION_LENGTH; i++) {
            // Reads the code as a binary number with the first character highest. XOXXO is 01001,
            // which is 9.
            value = value << 1 | (combination.charAt(i) == 'O' ? 1 : 0);
        }
        // Adding one makes the numbers run from 1 to 32 and leaves 0 free to mean "not a code".
        // XOXXO is therefore code 10.
        return value + 1;
    }

    /** The code numbered 1 to 32, or an empty string outside that range. */
    public static String findCombinationForNumber(int number) {
        if (number < 1 || number > COMBINATIONS) {
            return "";
        }
        int value = number - 1;
        StringBuilder combination = new StringBuilder();
        // Writes the highest bit first, the reverse of combinationNumber. Number 10 gives value 9,
        // bits 01001, and so "XOXXO".
        for (int i = COMBINATION_LENGTH - 1; i >= 0; i--) {
            combination.append((value >> i & 1) == 1 ? 'O' : 'X');
        }
        return combination.toString();
    }

    /** Code to ability id; invalid codes found in the data are left out. */
    public static Map<String, String> getLoadout(Player player) {
        Map<String, String> loadout = new LinkedHashMap<>();
        // getCompound gives an empty compound when the key is absent, so a player with no saved
        // loadout gets an empty map.
        CompoundTag stored = player.getPersistentData().getCompound(LOADOUT_KEY);
        for (String combination : stored.getAllKeys()) {
            if (isValidCombination(combination)) {
                loadout.put(combination, stored.getString(combination));
            }
        }
        return loadout;
    }

    /** Replaces the whole loadout; invalid codes and empty ids are dropped. */
    public static void setLoadout(Player player, Map<String, String> combinations) {
        // The compound is built fresh, so any code not in the given map is removed rather than
        // kept from before.
        CompoundTag stored = new CompoundTag();
        for (Map.Entry<String, String> entry : combinations.entrySet()) {
            if (isValidCombination(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                stored.putString(entry.getKey(), entry.getValue());
            }
        }
        player.getPersistentData().put(LOADOUT_KEY, stored);
    }
}
