/*
 * Keeps a player's honorific lines in order and saves them under "Lines" as a list of string tags;
 * loading clears the list first, so it replaces the lines rather than adding to them.
 */
package net.prinovan.lotm.capabilities.honorific_name;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

/**
 * A player's honorific name as saved: its lines in order, terminators included.
 */
public class HonorificNameData implements INBTSerializable<CompoundTag> {
    private final List<String> lines = new ArrayList<>();

    /**
     * The live list, so a caller's changes are saved with it.
     */
    public List<String> getLines() {
        return lines;
    }

    /**
     * Copies the new lines in, so later changes to newLines do not reach the saved name.
     */
    public void setLines(List<String> newLines) {
        lines.clear();
        lines.addAll(newLines);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (String line : lines) {
            list.add(StringTag.valueOf(line));
        }
        tag.put("Lines", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        lines.clear();
        // A missing Lines entry reads as an empty list, which leaves no lines.
        ListTag list = tag.getList("Lines", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            lines.add(list.getString(i));
        }
    }
}
