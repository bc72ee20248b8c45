/*
 * Holds one grazed soul: its identity, pathway, sequence, chosen ability items, spirituality,
 * remaining lifetime in ticks, and a snapshot of the source entity. `serialize` and `deserialize`
 * convert it to and from NBT. Missing keys on load fall back to defaults, with the lifetime
 * derived from the sequence by `getLifetimeTicksForSequence`. The caller counts the lifetime down
 * one tick per `decrementTicks` call until `isExpired` reports zero. The static `buildSnapshot`
 * records an entity's equipment and attributes into a tag, and `applySnapshot` writes such a tag
 * back onto another entity.
 */
package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.ModifierIds;

public class GrazedSoulHolder {
    private final UUID soulUUID;
    private final String soulName;
    private final String pathway;
    /**
     * Stored as a private copy of the list passed in, but `getSelectedAbilities` returns this same
     * list, so callers who edit the returned list change the holder.
     */
    private final List<Item> selectedAbilities;
    private final int sequence;
    /**
     * Lifetime counter that `decrementTicks` holds at zero or above.
     */
    private int ticksRemaining;
    private int spirituality;
    private final CompoundTag entitySnapshot;
    private final String entityTypeId;

    /**
     * A null snapshot is replaced by an empty tag, so `serialize` and `applySnapshot` always have
     * a tag to work with.
     */
    public GrazedSoulHolder(UUID soulUUID, String soulName, String pathway, String entityTypeId, List<Item> selectedAbilities, int sequence, int spirituality, int ticksRemaining, CompoundTag entitySnapshot) {
        this.soulUUID = soulUUID;
        this.soulName = soulName;
        this.pathway = pathway;
        this.entityTypeId = entityTypeId;
        this.selectedAbilities = new ArrayList<>(selectedAbilities);
        this.sequence = sequence;
        this.spirituality = spirituality;
        this.ticksRemaining = ticksRemaining;
        this.entitySnapshot = entitySnapshot != null ? entitySnapshot : new CompoundTag();
    }

    /**
     * Same fields as the first constructor, but `entityTypeId` comes last; the two differ only in
     * argument order, so callers must match the order they intend.
     */
    public GrazedSoulHolder(UUID soulUUID, String soulName, String pathway, List<Item> selectedAbilities, int sequence, int spirituality, int ticksRemaining, CompoundTag entitySnapshot, String entityTypeId) {
        this.soulUUID = soulUUID;
        this.soulName = soulName;
        this.pathway = pathway;
        this.selectedAbilities = new ArrayList<>(selectedAbilities);
        this.sequence = sequence;
        this.spirituality = spirituality;
        this.ticksRemaining = ticksRemaining;
        this.entitySnapshot = entitySnapshot != null ? entitySnapshot : new CompoundTag();
        this.entityTypeId = entityTypeId;
    }

    /**
     * Starts a fresh soul with the full lifetime for its sequence and an empty snapshot.
     */
    public GrazedSoulHolder(UUID soulUUID, String soulName, String pathway, String entityTypeId, List<Item> selectedAbilities, int sequence, int spirituality) {
        this(soulUUID, soulName, pathway, entityTypeId, selectedAbilities, sequence, spirituality, getLifetimeTicksForSequence(sequence), new CompoundTag());
    }

    public String getPathway() {
        return pathway;
    }

    public UUID getSoulUUID() {
        return soulUUID;
    }

    public String getSoulName() {
        return soulName;
    }

    public List<Item> getSelectedAbilities() {
        return selectedAbilities;
    }

    public boolean isSameSoul(GrazedSoulHolder other) {
        // Identity is the UUID alone; name, pathway and abilities play no part in the comparison.
        return this.soulUUID.equals(other.soulUUID);
    }

    public int getSequence() {
        return sequence;
    }

    public int getSpirituality() {
        return spirituality;
    }
    public CompoundTag getEntitySnapshot() {
        return entitySnapshot;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public int getTicksRemaining() {
        return ticksRemaining;
    }

    public void setSpirituality(int spirituality) {
        this.spirituality = spirituality;
    }

    /**
     * Abilities are saved as registry ids in string form, so they survive a reload as long as the
     * items stay registered under the same ids.
     */
    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("SoulUUID", soulUUID);
        tag.putString("SoulName", soulName);
        tag.putString("SoulPathway", pathway);
        tag.putInt("SoulSequence", sequence);
        tag.putInt("SoulSpirituality", spirituality);
        tag.putInt("TicksRemaining", ticksRemaining);
        tag.put("EntitySnapshot", entitySnapshot);
        tag.putString("EntityTypeId", entityTypeId);
        var abilitiesList = new ListTag();
        for (Item ability : selectedAbilities) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(ability);
            abilitiesList.add(StringTag.valueOf(key.toString()));
        }
        tag.put("SelectedAbilities", abilitiesList);
        return tag;
    }

    /**
     * A tag missing optional keys still loads: pathway defaults to "Seer", sequence to 9,
     * spirituality to 0, the snapshot to empty, the entity type to "minecraft:player", and the
     * ticks to the full lifetime of the resolved sequence.
     */
    public static GrazedSoulHolder deserialize(CompoundTag tag) {
        UUID soulUUID = tag.getUUID("SoulUUID");
        String soulName = tag.getString("SoulName");
        String pathway = tag.contains("SoulPathway") ? tag.getString("SoulPathway") : "Seer";
        int sequence = tag.contains("SoulSequence") ? tag.getInt("SoulSequence") : 9;
        int spirituality = tag.contains("SoulSpirituality") ? tag.getInt("SoulSpirituality") : 0;
        int ticksRemaining = tag.contains("TicksRemaining") ? tag.getInt("TicksRemaining") : getLifetimeTicksForSequence(sequence);
        CompoundTag entitySnapshot = tag.contains("EntitySnapshot") ? tag.getCompound("EntitySnapshot") : new CompoundTag();
        java.util.List<Item> abilities = new java.util.ArrayList<>();
        // Reads the list as string tags (type 8), matching the `StringTag` entries that
        // `serialize` writes.
        var abilitiesList = tag.getList("SelectedAbilities", 8);
        for (Tag t : abilitiesList) {
            ResourceLocation loc = ResourceLocation.parse(t.getAsString());
            // Each stored id is resolved through the item registry and added without checking what
            // the lookup returned.
            Item item = BuiltInRegistries.ITEM.get(loc);
            abilities.add(item);
        }

        String entityTypeId = tag.contains("EntityTypeId") ? tag.getString("EntityTypeId") : "minecraft:player";
        return new GrazedSoulHolder(soulUUID, soulName, pathway, entityTypeId, abilities, sequence, spirituality, ticksRemaining, entitySnapshot);
    }

    public void decrementTicks() {
        // Clamped so repeated calls after expiry leave the counter at 0 and do not go negative.
        this.ticksRemaining = Math.max(0, this.ticksRemaining - 1);
    }

    public boolean isExpired() {
        // Uses `<=` so a holder built with a zero or negative lifetime counts as expired at once.
        return this.ticksRemaining <= 0;
    }

    /**
     * Ticks are divided by 20 with remainders dropped; for example, 72000 ticks gives 3600 s,
     * printed as "1h 0m 0s", and 42000 ticks gives 2100 s, printed as "35m 0s".
     */
    public String getFormattedTimeRemaining() {
        int totalSeconds = this.ticksRemaining / 20;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Lower sequence numbers live longer: sequence 0 gives 3000000 ticks, which formats as 41h 40m
     * 0s. Sequence 9, and any value outside 0–8, gives 24000 ticks.
     */
    public static int getLifetimeTicksForSequence(int sequence) {
        return switch (sequence) {
            case 0 -> 3000000;
            case 1 -> 1440000;
            case 2 -> 960000;
            case 3 -> 480000;
            case 4 -> 288000;
            case 5 -> 156000;
            case 6 -> 108000;
            case 7 -> 72000;
            case 8 -> 42000;
            default -> 24000;
        };
    }

    /**
     * Captures every non-empty equipment slot, hands included, plus every registered attribute the
     * entity has, with its base value and each modifier's id, amount and operation id.
     */
    public static CompoundTag buildSnapshot(LivingEntity living) {
        CompoundTag snapshot = new CompoundTag();
        ListTag armorList = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack itemInSlot = living.getItemBySlot(slot);
            if (!itemInSlot.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.putString("Slot", slot.getName());
                CompoundTag itemTag = new CompoundTag();
                itemTag.merge(ItemNbt.saveStack(itemInSlot));
                slotTag.put("Item", itemTag);
                armorList.add(slotTag);
            }
        }

        snapshot.put("Equipment", armorList);

        ListTag attributeList = new ListTag();
        for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance != null) {
                CompoundTag attrTag = new CompoundTag();
                // An attribute holder without a registry key cannot be named in the tag, so it is
                // skipped.
                ResourceLocation attrKey = attribute.unwrapKey().map(ResourceKey::location).orElse(null);
                if (attrKey == null) continue;
                attrTag.putString("Name", attrKey.toString());
                attrTag.putDouble("Base", instance.getBaseValue());
                ListTag modifierList = new ListTag();
                for (AttributeModifier modifier : instance.getModifiers()) {
                    CompoundTag modTag = new CompoundTag();
                    modTag.putString("ModId", modifier.id().toString());
                    modTag.putDouble("Amount", modifier.amount());
                    modTag.putInt("Operation", modifier.operation().id());
                    modifierList.add(modTag);
                }
                attrTag.put("Modifiers", modifierList);
                attributeList.add(attrTag);
            }
        }
        snapshot.put("Attributes", attributeList);

        return snapshot;
    }

    /**
     * Applies the snapshot on top of the target's current state. Slots not in the tag keep their
     * items, and the target's existing modifiers are never removed.
     */
    public static void applySnapshot(CompoundTag snapshot, LivingEntity target) {
        if (snapshot.contains("Equipment")) {
            ListTag armorList = snapshot.getList("Equipment", 10);
            for (int i = 0; i < armorList.size(); i++) {
                CompoundTag slotTag = armorList.getCompound(i);
                String slotName = slotTag.getString("Slot");
                ItemStack item = ItemNbt.parseStack(slotTag.getCompound("Item"));
                // The slot is matched by the name stored in `buildSnapshot`; an unrecognised name
                // is ignored.
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (slot.getName().equals(slotName)) {
                        target.setItemSlot(slot, item);
                        break;
                    }
                }
            }
        }

        if (snapshot.contains("Attributes")) {
            ListTag attributeList = snapshot.getList("Attributes", 10);
            for (int i = 0; i < attributeList.size(); i++) {
                CompoundTag attrTag = attributeList.getCompound(i);
                ResourceLocation attrKey = ResourceLocation.parse(attrTag.getString("Name"));
                Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(attrKey).orElse(null);
                if (attribute == null) continue;
                AttributeInstance instance = target.getAttribute(attribute);
                if (instance == null) continue;
                // The base value is overwritten outright, while modifiers below are only added.
                instance.setBaseValue(attrTag.getDouble("Base"));
                ListTag modifierList = attrTag.getList("Modifiers", 10);
                for (int j = 0; j < modifierList.size(); j++) {
                    CompoundTag modTag = modifierList.getCompound(j);
                    AttributeModifier modifier = new AttributeModifier(
                            ResourceLocation.parse(modTag.getString("ModId")),
                            modTag.getDouble("Amount"),
                            AttributeModifier.Operation.BY_ID.apply(modTag.getInt("Operation"))
                    );
                    // Skips a modifier the target already has under the derived id, so applying
                    // the same snapshot twice does not stack modifiers.
                    if (!instance.hasModifier(ModifierIds.of(modifier))) {
                        instance.addPermanentModifier(modifier);
                    }
                }
            }
        }
    }
}
