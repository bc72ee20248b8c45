package net.prinovan.lotm.capabilities.honorific_name;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.init.AttachmentInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Honorific names: three to five lines an Angel (sequence 2 or stronger) sets for itself. Every
 * line but the last ends in ';', the last in '.'.
 */
public class HonorificUtils {
    public static final int MIN_LINES = 3;
    public static final int MAX_LINES = 5;
    public static final int MAX_LINE_LENGTH = 64;

    /** Sequences 0 to 2 may set an honorific name. */
    public static boolean canEdit(int sequence) {
        // Negative sequences are refused, as are 3 and above.
        return sequence >= 0 && sequence <= 2;
    }

    /** The lines as saved, whatever the entity's sequence now; empty when none were set. */
    public static List<String> getStoredLines(LivingEntity entity) {
        // getExisting is used, so reading never creates the attachment for an entity without one.
        return AttachmentInit.HONORIFIC_NAME.getExisting(entity)
                .map(data -> (List<String>) new ArrayList<>(data.getLines()))
                .orElseGet(ArrayList::new);
    }

    /**
     * The honorific name in force: the saved lines while the entity is a Beyonder at a sequence
     * that may hold one, otherwise an empty list.
     */
    public static List<String> getLines(LivingEntity entity) {
        // The stored lines outlast a drop below sequence 2 and are in force again once the entity
        // can edit.
        if (entity == null || !BeyonderUtil.isBeyonder(entity) || !canEdit(BeyonderUtil.getSequence(entity))) {
            return Collections.emptyList();
        }
        return getStoredLines(entity);
    }

    /**
     * Saves the lines with terminators, when the player may hold an honorific name and the lines
     * are valid: 3 to 5 of them, none blank or only punctuation, none too long, each passing
     * HonorificFilter. Returns whether they were saved.
     */
    public static boolean setLines(Player player, List<String> lines) {
        if (player == null || lines == null || !BeyonderUtil.isBeyonder(player)
                || !canEdit(BeyonderUtil.getSequence(player))) {
            return false;
        }
        if (lines.size() < MIN_LINES || lines.size() > MAX_LINES) return false;
        for (String line : lines) {
            // Length is checked on the raw line, before trimming. isBlank also catches the empty
            // line.
            if (line == null || line.isBlank() || line.length() > MAX_LINE_LENGTH
                    || !HonorificFilter.isAllowedTyped(line)) {
                return false;
            }
        }
        // Terminators are applied before the final check, since stripping can leave a line empty.
        List<String> finished = applyTerminators(lines);
        // For example, a line ";." strips to "" and comes back as ";" of length 1.
        for (String line : finished) {
            // A line of nothing but terminators is left with only its new one.
            if (line.length() <= 1) return false;
        }
        // getFrom creates the attachment if the player has none yet.
        AttachmentInit.HONORIFIC_NAME.getFrom(player).ifPresent(data -> data.setLines(finished));
        return true;
    }

    /**
     * Each line trimmed and stripped of its own trailing terminators, then ended with ';', the last
     * one with '.'. For example "The Fool, " and "Lord of Mysteries." become "The Fool;" and
     * "Lord of Mysteries.".
     */
    public static List<String> applyTerminators(List<String> lines) {
        List<String> result = new ArrayList<>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            // A null line is treated as empty and ends up as just its terminator.
            String line = lines.get(i) == null ? "" : lines.get(i).trim();
            int end = line.length();
            // Only trailing ';', '.' and ',' are stripped, while inner ones stay. For example,
            // "a;." becomes "a".
            while (end > 0 && ";.,".indexOf(line.charAt(end - 1)) >= 0) {
                end--;
            }
            // Trimmed again so spaces left before a stripped terminator go too, as "Sir ;" becomes
            // "Sir".
            line = line.substring(0, end).trim();
            // Room is kept for the terminator within the line length.
            if (line.length() > MAX_LINE_LENGTH - 1) line = line.substring(0, MAX_LINE_LENGTH - 1);
            result.add(line + (i == lines.size() - 1 ? "." : ";"));
        }
        return result;
    }
}
