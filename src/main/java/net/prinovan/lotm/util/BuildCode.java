/*
 * Turns a player's build (sequence, ability wheel and combination bindings) into a short typed
 * code and back. encode writes a header, a wheel section and a combinations section, separated by
 * dots and all in base-32 digits, then adds one checksum digit. The header holds the format
 * version, the sequence and a fingerprint of the ability list. Abilities are stored as their index
 * in a lazily built table of registered Ability items, and the fingerprint lets decode refuse
 * codes made against a different table. decode checks a code and rebuilds a Build, and apply cuts
 * that Build down to what the player may bind or cast before storing it.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.commands.AbilityRegisterCommand;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Ability;

public final class BuildCode {

    /**
     * The 32 digits in value order; I, L, O and U are left out so that valueOf can read them as
     * their look-alikes.
     */
    public static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    private static final int BITS = 5;
    private static final int MASK = (1 << BITS) - 1;

    /**
     * decode rejects any code whose first digit differs from this.
     */
    private static final int VERSION = 1;
    /**
     * Also used as the number of dot-separated sections a code must split into: header, wheel,
     * combinations and checksum.
     */
    private static final int HEADER_CHARS = 4;
    private static final int ABILITY_CHARS = 2;
    private static final int MODE_CHARS = 1;
    private static final int PAGE_GROUP_CHARS = 2;
    private static final int COMBINATION_MASK_CHARS = 7;
    private static final char SEPARATOR = '.';
    /**
     * Two digits hold 10 bits, so ability indices run from 0 to 1023; this value also masks the
     * fingerprint.
     */
    private static final int MAX_ABILITIES = (1 << (ABILITY_CHARS * BITS));

    /**
     * Built together on the first call to table() and never rebuilt; every method that reads them
     * calls table() first.
     */
    private static List<String> table;
    private static Map<String, Integer> places;

    /**
     * FNV-1a hash of the table, cut to 10 bits so it fits in two header digits.
     */
    private static int fingerprint;

    private BuildCode() {
    }

    public static class BadCode extends Exception {
        public BadCode(String message) {
            super(message);
        }
    }

    /**
     * wheel maps page (0-7) to slot (0-5) to an encoded slot string; combinations maps a
     * combination key to a full ability id.
     */
    public record Build(int sequence, Map<Integer, Map<Integer, String>> wheel, Map<String, String> combinations) {}

    /**
     * Counts from apply: entries kept versus entries dropped because the player cannot bind or
     * cast them.
     */
    public record Result(int wheelApplied, int wheelSkipped, int combinationsApplied, int combinationsSkipped) {

        public int skipped() {
            return wheelSkipped + combinationsSkipped;
        }

        public int applied() {
            return wheelApplied + combinationsApplied;
        }
    }

    /**
     * Collects the path of each registered Ability item in registration order, and a path's index
     * is its position in that order. Adding, removing or reordering abilities therefore shifts
     * indices, which the fingerprint detects. synchronized, so concurrent first calls build the
     * table only once.
     */
    public static synchronized List<String> table() {
        if (table != null) {
            return table;
        }
        List<String> paths = new ArrayList<>();
        Map<String, Integer> byPath = new HashMap<>();
        for (DeferredHolder<Item, ? extends Item> entry : ItemInit.ITEMS.getEntries()) {
            if (!(entry.get() instanceof Ability)) {
                continue;
            }
            String path = entry.getId().getPath();
            byPath.put(path, paths.size());
            paths.add(path);
        }
        // Only logged; the table is still built with every path.
        if (paths.size() > MAX_ABILITIES) {
            LOTM.LOGGER.error("Build codes can only name {} abilities and there are now {}; anything past the limit cannot be shared. Widen ABILITY_CHARS.", MAX_ABILITIES, paths.size());
        }
        table = List.copyOf(paths);
        places = Map.copyOf(byPath);
        fingerprint = fingerprintOf(paths);
        return table;
    }

    private static int fingerprintOf(List<String> paths) {
        int hash = 0x811C9DC5;
        for (String path : paths) {
            for (int i = 0; i < path.length(); i++) {
                hash = (hash ^ path.charAt(i)) * 0x01000193;
            }
            // The newline mixed in after each path keeps lists such as [ab, c] and [a, bc] from
            // hashing the same.
            hash = (hash ^ '\n') * 0x01000193;
        }
        // & binds looser than -, so this keeps the low 10 bits (hash & 1023); the int
        // multiplication wraps, which the hash relies on.
        return hash & MAX_ABILITIES - 1;
    }

    /**
     * Returns -1 for null, for ids outside the lotm namespace and for unknown paths; callers treat
     * a negative result as "leave this out".
     */
    private static int placeOf(String abilityId) {
        table();
        if (abilityId == null) {
            return -1;
        }
        // Example: "lotm:foo" gives path "foo", while "other:foo" gives null.
        String path = abilityId.startsWith("lotm:") ? abilityId.substring("lotm".length() + 1) : null;
        if (path == null) {
            return -1;
        }
        Integer place = places.get(path);
        return place == null ? -1 : place;
    }

    /**
     * Inverse of placeOf: an index outside the table gives null, and readers drop null entries.
     */
    private static String abilityAt(int place) {
        List<String> current = table();
        return place >= 0 && place < current.size() ? "lotm:" + current.get(place) : null;
    }

    public static String encode(ServerPlayer player) {
        return encode(new Build(BeyonderUtil.getSequence(player), SlotLoadout.getLoadout(player), AbilityRegisterCommand.getLoadout(player)));
    }

    /**
     * Layout is VSFF.wheel.combinations.C, where V is the version, S the sequence, FF the
     * fingerprint and C a checksum over everything before it, including the last dot.
     */
    public static String encode(Build build) {
        table();
        StringBuilder body = new StringBuilder();

        write(body, VERSION, 1);
        // The sequence is clamped to 0-31 so it fits in one digit; for example, -1 is written as
        // 0.
        write(body, Math.max(0, Math.min(MASK, build.sequence())), 1);
        write(body, fingerprint, HEADER_CHARS - 2);
        body.append(SEPARATOR);

        writeWheel(body, build.wheel());
        body.append(SEPARATOR);
        writeCombinations(body, build.combinations());
        body.append(SEPARATOR);

        // checksum returns 0-31, so a single ALPHABET digit holds it.
        return body + String.valueOf(ALPHABET.charAt(checksum(body)));
    }

    private static void writeWheel(StringBuilder body, Map<Integer, Map<Integer, String>> wheel) {
        // Pages outside 0-7, slots outside 0-5 and entries with unknown abilities are never
        // written; a page left with nothing is omitted entirely.
        for (int page = 0; page < 8; page++) {
            Map<Integer, String> slots = wheel.get(page);
            if (slots == null || slots.isEmpty()) {
                continue;
            }

            int mask = 0;
            for (int slot = 0; slot < 6; slot++) {
                String encoded = slots.get(slot);
                if (encoded != null && placeOf(SlotLoadout.abilityIdOf(encoded)) >= 0) {
                    mask |= 1 << slot;
                }
            }
            if (mask == 0) {
                continue;
            }

            // page and slot mask share one group: six mask bits below the page number
            write(body, page * 64 + mask, PAGE_GROUP_CHARS);
            for (int slot = 0; slot < 6; slot++) {
                if ((mask & (1 << slot)) == 0) {
                    continue;
                }
                String encoded = slots.get(slot);
                // Each set slot adds two digits of ability index and then one digit of mode
                // clamped to 0-31, in ascending slot order, which is the order readWheel reads
                // them back.
                write(body, placeOf(SlotLoadout.abilityIdOf(encoded)), ABILITY_CHARS);
                write(body, Math.max(0, Math.min(MASK, SlotLoadout.modeOf(encoded))), MODE_CHARS);
            }
        }
    }

    /**
     * Keeps only combination numbers 1-32 with a known ability; if two keys share a number, the
     * one iterated last takes that bit.
     */
    private static void writeCombinations(StringBuilder body, Map<String, String> combinations) {
        int mask = 0;
        String[] abilities = new String[32];
        for (Map.Entry<String, String> entry : combinations.entrySet()) {
            int number = AbilityRegisterCommand.combinationNumber(entry.getKey());
            if (number < 1 || number > 32 || placeOf(entry.getValue()) < 0) {
                continue;
            }
            // Number n sets bit n-1, because - binds tighter than <<.
            mask |= 1 << number - 1;
            abilities[number - 1] = entry.getValue();
        }

        // Seven digits give 35 bits, enough for the 32-bit mask, and write shifts with >>>, so
        // number 32 setting the sign bit still comes out right. The mask is written even when it
        // is zero, so this section is never empty.
        write(body, mask, COMBINATION_MASK_CHARS);
        for (int i = 0; i < abilities.length; i++) {
            if ((mask & 1 << i) != 0) {
                write(body, placeOf(abilities[i]), ABILITY_CHARS);
            }
        }
    }

    /**
     * Checks run in this order: non-empty, four sections, checksum, header length, version,
     * fingerprint. Only after all of them pass are the wheel and combinations parsed, and both of
     * those can throw as well.
     */
    public static Build decode(String code) throws BadCode {
        table();
        // Spaces, dashes and any other character that is not '.' or a readable digit are dropped
        // before any check.
        String cleaned = clean(code);
        if (cleaned.isEmpty()) {
            throw new BadCode("That is not a build code.");
        }

        // The -1 limit keeps trailing empty parts, so a code whose checksum is missing still
        // splits into four and then fails the length-1 test below.
        String[] sections = cleaned.split("\\.", -1);
        if (sections.length != HEADER_CHARS) {
            throw new BadCode("That build code is incomplete - it should have four parts separated by dots.");
        }

        // body is everything before the checksum digit, trailing dot included, which is exactly
        // what encode summed.
        String body = cleaned.substring(0, cleaned.length() - sections[HEADER_CHARS - 1].length());
        if (sections[HEADER_CHARS - 1].length() != 1 || valueOf(sections[HEADER_CHARS - 1].charAt(0)) != checksum(body)) {
            throw new BadCode("That build code was mistyped - check it and try again.");
        }

        Cursor header = new Cursor(sections[0]);
        if (header.remaining() != HEADER_CHARS) {
            throw new BadCode("That build code is malformed.");
        }
        int version = header.read(1);
        if (version != VERSION) {
            throw new BadCode("That build code was made by a different version of the mod.");
        }
        int sequence = header.read(1);
        // A mismatch means the ability table differs from the one the code was made with, so its
        // indices would name different abilities.
        if (header.read(2) != fingerprint) {
            throw new BadCode("That build code was made before the ability list changed, so it no longer means what it did. Ask for a fresh one.");
        }

        return new Build(sequence, readWheel(new Cursor(sections[1])), readCombinations(new Cursor(sections[2])));
    }

    private static Map<Integer, Map<Integer, String>> readWheel(Cursor cursor) throws BadCode {
        Map<Integer, Map<Integer, String>> wheel = new LinkedHashMap<>();
        while (cursor.remaining() > 0) {
            // The wheel section carries no count; groups are read until it runs out, and a group
            // cut short throws from read.
            int packed = cursor.read(PAGE_GROUP_CHARS);
            // Two digits can hold up to 1023, so page can reach 15; pages 8-15 are rejected below.
            int page = packed >> 6;
            int mask = packed & 0x3f;
            if (page < 0 || page >= 8) {
                throw new BadCode("That build code names a page that does not exist.");
            }

            Map<Integer, String> slots = new LinkedHashMap<>();
            for (int slot = 0; slot < 6; slot++) {
                if ((mask & 1 << slot) == 0) {
                    continue;
                }
                // An unknown index still consumes its three digits, so later slots stay aligned
                // and only this slot is dropped.
                String ability = abilityAt(cursor.read(ABILITY_CHARS));
                int mode = cursor.read(MODE_CHARS);
                if (ability != null) {
                    // Mode 0 comes back as the bare ability id, and any other mode as id#mode.
                    slots.put(slot, mode >= 1 ? ability + "#" + mode : ability);
                }
            }
            if (!slots.isEmpty()) {
                wheel.put(page, slots);
            }
        }
        return wheel;
    }

    private static Map<String, String> readCombinations(Cursor cursor) throws BadCode {
        Map<String, String> combinations = new LinkedHashMap<>();
        // An empty section gives no combinations, although encode always writes the seven mask
        // digits.
        if (cursor.remaining() == 0) {
            return combinations;
        }

        int mask = cursor.read(COMBINATION_MASK_CHARS);
        for (int i = 0; i < 32; i++) {
            if ((mask & 1 << i) == 0) {
                continue;
            }
            String ability = abilityAt(cursor.read(ABILITY_CHARS));
            // Numbers with no combination come back empty and are dropped, just as unknown
            // abilities are.
            String combination = AbilityRegisterCommand.findCombinationForNumber(i + 1);
            if (ability != null && !combination.isEmpty()) {
                combinations.put(combination, ability);
            }
        }

        // Leftover digits after the last listed ability mean the mask and the section disagree.
        if (cursor.remaining() > 0) {
            throw new BadCode("That build code has more in it than it says it does.");
        }
        return combinations;
    }

    /**
     * Keeps wheel entries whose ability id is in the player's bindable set, and combinations whose
     * ability is among the registry ids of the player's abilities, counting each entry kept or
     * dropped. The build's sequence is not used here.
     */
    public static Result apply(ServerPlayer player, Build build) {
        Set<String> bindable = SlotLoadout.getBindableAbilities(player);

        Map<Integer, Map<Integer, String>> wheel = new LinkedHashMap<>();
        int wheelApplied = 0;
        int wheelSkipped = 0;
        for (Map.Entry<Integer, Map<Integer, String>> pageEntry : build.wheel().entrySet()) {
            Map<Integer, String> slots = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> slotEntry : pageEntry.getValue().entrySet()) {
                if (bindable.contains(SlotLoadout.abilityIdOf(slotEntry.getValue()))) {
                    slots.put(slotEntry.getKey(), slotEntry.getValue());
                    wheelApplied++;
                } else {
                    wheelSkipped++;
                }
            }
            if (!slots.isEmpty()) {
                wheel.put(pageEntry.getKey(), slots);
            }
        }

        Set<String> castable = new HashSet<>();
        // Registry keys become "namespace:path" strings so they compare with the ids that decode
        // produces.
        for (Item item : BeyonderUtil.getAbilities(player)) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if (key != null) {
                castable.add(key.toString());
            }
        }
        Map<String, String> combinations = new LinkedHashMap<>();
        int combinationsApplied = 0;
        int combinationsSkipped = 0;
        for (Map.Entry<String, String> entry : build.combinations().entrySet()) {
            if (castable.contains(entry.getValue())) {
                combinations.put(entry.getKey(), entry.getValue());
                combinationsApplied++;
            } else {
                combinationsSkipped++;
            }
        }

        // Both loadouts are written from the filtered maps, even when every entry was skipped.
        SlotLoadout.setLoadout(player, wheel);
        AbilityRegisterCommand.setLoadout(player, combinations);
        return new Result(wheelApplied, wheelSkipped, combinationsApplied, combinationsSkipped);
    }

    /**
     * Reads fixed-width digit groups from one section, left to right; at only moves forward.
     */
    private static final class Cursor {

        private final String text;
        private int at;

        private Cursor(String text) {
            this.text = text;
        }

        private int remaining() {
            return text.length() - at;
        }

        private int read(int chars) throws BadCode {
            if (remaining() < chars) {
                throw new BadCode("That build code is cut short.");
            }
            int value = 0;
            for (int i = 0; i < chars; i++) {
                int digit = valueOf(text.charAt(at++));
                if (digit < 0) {
                    throw new BadCode("That build code has a character in it that does not belong.");
                }
                // Example: reading "49" as two digits gives 4*32+9 = 137.
                value = value << BITS | digit;
            }
            return value;
        }
    }

    /**
     * Writes value as chars digits, most significant first; bits above chars*5 are not written.
     */
    private static void write(StringBuilder body, int value, int chars) {
        for (int i = chars - 1; i >= 0; i--) {
            body.append(ALPHABET.charAt(value >>> BITS * i & MASK));
        }
    }

    private static int valueOf(char c) {
        char upper = Character.toUpperCase(c);
        return switch (upper) {
            case 'O' -> ALPHABET.indexOf('0');
            case 'I', 'L' -> ALPHABET.indexOf('1');
            case 'U' -> ALPHABET.indexOf('V');
            default -> ALPHABET.indexOf(upper);
        };
    }

    /**
     * Kept characters are left unchanged, so lowercase and look-alike letters reach checksum and
     * Cursor, which both map them through valueOf.
     */
    private static String clean(String code) {
        StringBuilder cleaned = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == SEPARATOR || valueOf(c) >= 0) {
                cleaned.append(c);
            }
        }
        return cleaned.toString();
    }

    /**
     * Weighted sum mod 32: each digit is multiplied by its 1-based position, and dots add nothing
     * but still take up a position. Swapping two adjacent digits that differ changes the sum by
     * their difference (1-31), so such a swap is always caught. Example: "12" sums to 1*1+2*2 = 5,
     * giving digit '5'.
     */
    private static int checksum(CharSequence body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            int value = valueOf(body.charAt(i));
            if (value >= 0) {
                sum += value * (i + 1);
            }
        }
        return sum & MASK;
    }
}
