package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

/**
 * The souls an entity has grazed, in the order they were taken; each soul lends the abilities that
 * were chosen from it.
 */
public class GrazedAbilitiesCapability implements IGrazedAbilitiesCapability, INBTSerializable<CompoundTag> {
    private final List<GrazedSoulHolder> grazedSouls = new ArrayList<>();

    /** The live list, so GrazedUtils can clear it in place. */
    @Override
    public List<GrazedSoulHolder> getGrazedSouls() {
        return grazedSouls;
    }

    /** New souls go to the end; a soul whose UUID is already held is refused. */
    @Override
    public boolean addSoul(GrazedSoulHolder soul) {
        if (soul == null || hasSoul(soul.getSoulUUID())) {
            return false;
        }
        grazedSouls.add(soul);
        return true;
    }

    @Override
    public void removeSoul(UUID soulUUID) {
        // Removes every soul with this id. An unknown id does nothing.
        grazedSouls.removeIf(soul -> soul.getSoulUUID().equals(soulUUID));
    }

    @Override
    public boolean hasSoul(UUID soulUUID) {
        for (GrazedSoulHolder soul : grazedSouls) {
            if (soul.getSoulUUID().equals(soulUUID)) return true;
        }
        return false;
    }

    @Override
    public int getSoulCount() {
        return grazedSouls.size();
    }

    @Override
    public boolean hasAbility(Item ability) {
        for (GrazedSoulHolder soul : grazedSouls) {
            if (soul.getSelectedAbilities().contains(ability)) return true;
        }
        return false;
    }

    /** Every lent ability once, in soul order. */
    @Override
    public List<Item> getAllAbilities() {
        // The set drops abilities lent by more than one soul and keeps the first-seen order.
        Set<Item> abilities = new LinkedHashSet<>();
        for (GrazedSoulHolder soul : grazedSouls) {
            abilities.addAll(soul.getSelectedAbilities());
        }
        return new ArrayList<>(abilities);
    }

    /**
     * Name colour of a soul by its sequence: gold for a true god, light purple for angels, dark
     * purple for saints, aqua for the mid sequences and gray for the lowest.
     */
    public static ChatFormatting soulChatformatting(int sequence) {
        // The bounds are 0 or below gold, 1–2 light purple, 3–4 dark purple, 5–6 aqua, and 7 and
        // up gray.
        if (sequence <= 0) return ChatFormatting.GOLD;
        if (sequence <= 2) return ChatFormatting.LIGHT_PURPLE;
        if (sequence <= 4) return ChatFormatting.DARK_PURPLE;
        if (sequence <= 6) return ChatFormatting.AQUA;
        return ChatFormatting.GRAY;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag souls = new ListTag();
        for (GrazedSoulHolder soul : grazedSouls) {
            souls.add(soul.serialize());
        }
        // The key must match the one deserializeNBT reads.
        tag.put("GrazedSouls", souls);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Cleared first so loading replaces the list. Going through addSoul drops null and
        // duplicate souls, keeping the first of each id.
        grazedSouls.clear();
        ListTag souls = tag.getList("GrazedSouls", Tag.TAG_COMPOUND);
        for (int i = 0; i < souls.size(); i++) {
            addSoul(GrazedSoulHolder.deserialize(souls.getCompound(i)));
        }
    }
}
