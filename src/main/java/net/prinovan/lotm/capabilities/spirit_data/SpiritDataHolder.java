/*
 * Captures a living entity as NBT so it can be stored and brought back later. A capture holds the
 * entity's full save data and a snapshot of its equipment and attributes, along with its name,
 * UUID, sequence, pathway id and optional soul owner. It also keeps either a spirit definition
 * (for LOTMSpirit) or a registry type id (for any other LivingEntity). Stored health can be raised
 * with heal, the entity rebuilt in a ServerLevel, and an icon chosen for display. serialize and
 * deserialize round-trip every field. A static icon map per pathway is built on first use and
 * shared by all instances.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class SpiritDataHolder {
    /**
     * Output of saveAsPassenger, including the entity type "id"; heal edits its Health value and
     * both recreate paths load from it.
     */
    private final CompoundTag entityData;
    private final String displayName;
    private final UUID spiritUUID;
    /**
     * Picks the rebuild path: true uses the stored type id, false expects the data to produce a
     * LOTMSpirit.
     */
    private final boolean isGenericEntity;
    /**
     * Empty for spirit captures; for generic ones it feeds both recreateGenericEntity and the
     * drop-based icon lookup.
     */
    private final String entityTypeId;
    private final LOTMSpiritDefinition definition;
    /**
     * Holds "Equipment" and "Attributes" lists built by buildSnapshot; heal reads the max-health
     * base from it.
     */
    private final CompoundTag entitySnapshot;
    private final int sequence;
    private final String pathwayId;
    private final UUID soulOwner;
    private static Map<BeyonderClass, Item> pathwayIconCache;

    /**
     * Spirit capture: keeps the spirit's definition and leaves the type id empty, so the rebuild
     * relies on the "id" inside entityData.
     */
    public SpiritDataHolder(LOTMSpirit spirit) {
        this.entityData = new CompoundTag();
        spirit.saveAsPassenger(this.entityData);
        this.displayName = spirit.getName().getString();
        this.spiritUUID = spirit.getUUID();
        this.isGenericEntity = false;
        this.entityTypeId = "";
        this.definition = spirit.definition;
        this.entitySnapshot = buildSnapshot(spirit);
        this.sequence = BeyonderUtil.getSequence(spirit);
        this.pathwayId = resolvePathwayId(spirit);
        this.soulOwner = readSoulOwner(spirit);
    }

    /**
     * Generic capture: no definition, and the registry key of the entity's type is stored, falling
     * back to "minecraft:pig" when no key is found.
     */
    public SpiritDataHolder(LivingEntity entity) {
        this.entityData = new CompoundTag();
        entity.saveAsPassenger(this.entityData);
        this.displayName = entity.getName().getString();
        this.spiritUUID = entity.getUUID();
        this.isGenericEntity = true;
        ResourceLocation entityTypeKey = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        this.entityTypeId = entityTypeKey != null ? entityTypeKey.toString() : "minecraft:pig";
        this.definition = null;
        this.entitySnapshot = buildSnapshot(entity);
        this.sequence = BeyonderUtil.getSequence(entity);
        this.pathwayId = resolvePathwayId(entity);
        this.soulOwner = readSoulOwner(entity);
    }

    /**
     * Used by deserialize; a null snapshot becomes an empty tag and a null pathway id becomes "",
     * so later reads never meet null there.
     */
    public SpiritDataHolder(CompoundTag entityData, String displayName, UUID spiritUUID, boolean isGenericEntity,
            String entityTypeId, LOTMSpiritDefinition definition, CompoundTag entitySnapshot,
            int sequence, String pathwayId, UUID soulOwner) {
        this.entityData = entityData;
        this.displayName = displayName;
        this.spiritUUID = spiritUUID;
        this.isGenericEntity = isGenericEntity;
        this.entityTypeId = entityTypeId;
        this.definition = definition;
        this.entitySnapshot = entitySnapshot != null ? entitySnapshot : new CompoundTag();
        this.sequence = sequence;
        this.pathwayId = pathwayId != null ? pathwayId : "";
        this.soulOwner = soulOwner;
    }

    /**
     * Returns null when the persistent data has no UUID under this key; getGroupKey only checks
     * whether the value is null, not which owner it holds.
     */
    private static UUID readSoulOwner(LivingEntity entity) {
        CompoundTag pd = entity.getPersistentData();
        return pd.hasUUID("corpseCollectorSoulOwner")
                ? pd.getUUID("corpseCollectorSoulOwner")
                : null;
    }

    /**
     * For each equipment slot that is not empty, writes {Slot, Item}. For each registered
     * attribute the entity has, writes its name, base value and modifiers (id, amount, operation
     * id). Attributes without a registry key are skipped. Only the argument is read, not this
     * holder's fields.
     */
    public CompoundTag buildSnapshot(LivingEntity living) {
        CompoundTag snapshot = new CompoundTag();

        ListTag equipmentTag = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = living.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.putString("Slot", slot.getName());
                CompoundTag itemTag = new CompoundTag();
                itemTag.merge(ItemNbt.saveStack(stack));
                slotTag.put("Item", itemTag);
                equipmentTag.add(slotTag);
            }
        }
        snapshot.put("Equipment", equipmentTag);

        ListTag attributeTag = new ListTag();
        for (Holder<Attribute> attributeHolder : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance instance = living.getAttribute(attributeHolder);
            if (instance == null) {
                continue;
            }

            ResourceLocation nameKey = attributeHolder.unwrapKey()
                    .map(ResourceKey::location)
                    .orElse(null);
            if (nameKey == null) {
                continue;
            }

            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Name", nameKey.toString());
            entryTag.putDouble("Base", instance.getBaseValue());

            ListTag modifierTag = new ListTag();
            for (AttributeModifier modifier : instance.getModifiers()) {
                CompoundTag modifierCompound = new CompoundTag();
                modifierCompound.putString("ModId", modifier.id().toString());
                modifierCompound.putDouble("Amount", modifier.amount());
                modifierCompound.putInt("Operation", modifier.operation().id());
                modifierTag.add(modifierCompound);
            }
            entryTag.put("Modifiers", modifierTag);
            attributeTag.add(entryTag);
        }
        snapshot.put("Attributes", attributeTag);
        return snapshot;
    }

    /**
     * Raises the saved Health and caps it at the snapshot's max: 15 + 10 with a max of 20 stores
     * 20. A missing Health key reads as 0, and a max of zero or less is treated as 20.
     */
    public void heal(float amount) {
        float currentHealth = entityData.getFloat("Health");
        float maxHealth = getSnapshotMaxHealth();
        if (maxHealth <= 0.0F) {
            maxHealth = 20.0F;
        }
        float healed = Math.min(currentHealth + amount, maxHealth);
        entityData.putFloat("Health", healed);
    }

    /**
     * Uses the base value only, so modifiers on max health are ignored; returns 20 when no
     * attribute entry has this exact name.
     */
    private float getSnapshotMaxHealth() {
        ListTag attributeTag = entitySnapshot.getList("Attributes", 10);
        for (int i = 0; i < attributeTag.size(); i++) {
            CompoundTag entryTag = attributeTag.getCompound(i);
            if ("minecraft:generic.max_health".equals(entryTag.getString("Name"))) {
                return (float) entryTag.getDouble("Base");
            }
        }
        return 20.0F;
    }

    /**
     * Returns the formatting's lowercase name, for example "gray" for ChatFormatting.GRAY.
     */
    public static String chatFormattingToJsonColor(ChatFormatting formatting) {
        return formatting.getName();
    }

    /**
     * Does nothing for generic captures, which have no definition.
     */
    public void interact(LivingEntity user) {
        if (definition == null) {
            return;
        }
        definition.interact(user);
    }

    public LivingEntity recreateStoredSpirit(ServerLevel level) {
        if (isGenericEntity()) {
            return recreateGenericEntity(level);
        }
        return recreateSpirit(level);
    }

    /**
     * Returns null for an empty type id, a type that cannot be found, or a result that is not a
     * LivingEntity. The entity is returned without being added to the level.
     */
    public LivingEntity recreateGenericEntity(ServerLevel level) {
        String typeId = getEntityTypeId();
        if (typeId.isEmpty()) {
            return null;
        }
        ResourceLocation resourceLocation = ResourceLocation.parse(typeId);
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(resourceLocation);
        if (entityType == null) {
            return null;
        }

        CompoundTag entityData = getEntityData();
        // Builds the entity from the saved tag; if that fails, a fresh entity of the stored type
        // is made, without the saved data.
        Entity entity = EntityType.create(entityData, level).orElse(null);
        if (entity == null) {
            entity = entityType.create(level);
        }

        if (!(entity instanceof LivingEntity living)) {
            return null;
        }

        // Pathway modifiers are applied before health is restored, so the cap below uses the max
        // health after those modifiers.
        BeyonderClass pathway = BeyonderUtil.getPathway(living);
        if (pathway != null) {
            pathway.applyAllModifiers(living, BeyonderUtil.getSequence(living));
        }

        // Caps the saved health at the current max: a saved 40 with an effective max of 30 sets
        // 30.
        if (entityData.contains("Health")) {
            AttributeInstance maxHealthAttr = living.getAttribute(Attributes.MAX_HEALTH);
            float effectiveMax = maxHealthAttr != null
                    ? (float) maxHealthAttr.getValue()
                    : living.getMaxHealth();
            float savedHealth = entityData.getFloat("Health");
            living.setHealth(Math.min(savedHealth, effectiveMax));
        }

        return living;
    }

    /**
     * Needs an "id" in the saved data and returns null unless the result is a LOTMSpirit. Saved
     * health is set as stored, with no cap against max health.
     */
    public LOTMSpirit recreateSpirit(ServerLevel level) {
        CompoundTag entityData = getEntityData();
        String entityId = entityData.getString("id");
        if (entityId.isEmpty()) {
            return null;
        }
        Entity entity = EntityType.create(entityData, level).orElse(null);
        if (entity instanceof LOTMSpirit lotmSpirit) {
            if (entityData.contains("Health")) {
                lotmSpirit.setHealth(entityData.getFloat("Health"));
            }
            return lotmSpirit;
        }
        return null;
    }

    /**
     * Returns the live tag rather than a copy, so changes made by callers and by heal stay with
     * this holder and are written by serialize.
     */
    public CompoundTag getEntityData() {
        return entityData;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPathwayId() {
        return pathwayId;
    }

    /**
     * Builds the key from the name, sequence, pathway and whether any soul owner is set, so
     * captures that agree on all four get the same key.
     */
    public String getGroupKey() {
        return OwnershipUtils.entityGroupKey(displayName, sequence, pathwayId, soulOwner != null);
    }

    public UUID getSpiritUUID() {
        return spiritUUID;
    }

    public UUID getSoulOwner() {
        return soulOwner;
    }

    public boolean isGenericEntity() {
        return isGenericEntity;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public LOTMSpiritDefinition getDefinition() {
        return definition;
    }

    public CompoundTag getEntitySnapshot() {
        return entitySnapshot;
    }

    /**
     * Generic captures always use gray.
     */
    public ChatFormatting getSpiritStyle() {
        if (definition != null) {
            return definition.getSpiritStyle();
        }
        return ChatFormatting.GRAY;
    }

    /**
     * Tries in order: the definition's icon, then for generic captures the cached drop of the
     * entity type at this sequence (air is ignored), then the pathway's icon. A soul lantern is
     * the final fallback, which non-generic captures without a definition always get.
     */
    public ItemStack getIcon() {
        if (definition != null) {
            return definition.getIconStack();
        }
        if (isGenericEntity) {
            if (!entityTypeId.isEmpty()) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entityTypeId));
                Item drop = type != null ? EntityDropCache.get(type, sequence) : null;
                if (drop != null && drop != Items.AIR) {
                    return new ItemStack(drop);
                }
            }
            BeyonderClass pathway = pathwayId.isEmpty() ? null
                    : BeyonderClassInit.getRegistry().get(ResourceLocation.parse(pathwayId));
            Item pathwayIcon = pathway != null ? pathwayIcons().get(pathway) : null;
            if (pathwayIcon != null) {
                return new ItemStack(pathwayIcon);
            }
        }
        return new ItemStack(Items.SOUL_LANTERN);
    }

    /**
     * Returns "" when the entity has no pathway or the pathway has no registry key; getIcon treats
     * "" as no pathway.
     */
    private static String resolvePathwayId(LivingEntity entity) {
        BeyonderClass pathway = BeyonderUtil.getPathway(entity);
        if (pathway == null) {
            return "";
        }
        ResourceLocation pathwayKey = BeyonderClassInit.getRegistry().getKey(pathway);
        return pathwayKey != null ? pathwayKey.toString() : "";
    }

    /**
     * Built on the first call and then reused. Pathways missing from this map give getIcon no
     * pathway icon, so the soul lantern is used.
     */
    private static Map<BeyonderClass, Item> pathwayIcons() {
        if (pathwayIconCache == null) {
            Map<BeyonderClass, Item> icons = new HashMap<>();
            icons.put(BeyonderClassInit.SEER.get(), Items.ENDER_EYE);
            icons.put(BeyonderClassInit.MONSTER.get(), Items.STRING);
            icons.put(BeyonderClassInit.SPECTATOR.get(), Items.ECHO_SHARD);
            icons.put(BeyonderClassInit.SAILOR.get(), Items.TRIDENT);
            icons.put(BeyonderClassInit.APPRENTICE.get(), Items.ENDER_PEARL);
            icons.put(BeyonderClassInit.MARAUDER.get(), Items.EMERALD);
            icons.put(BeyonderClassInit.SECRETSSUPPLICANT.get(), Items.ENCHANTED_BOOK);
            icons.put(BeyonderClassInit.BARD.get(), Items.GOAT_HORN);
            icons.put(BeyonderClassInit.READER.get(), Items.NETHER_STAR);
            icons.put(BeyonderClassInit.SLEEPLESS.get(), Items.PHANTOM_MEMBRANE);
            icons.put(BeyonderClassInit.WARRIOR.get(), Items.NETHERITE_SWORD);
            icons.put(BeyonderClassInit.HUNTER.get(), Items.BOW);
            icons.put(BeyonderClassInit.ASSASSIN.get(), Items.IRON_SWORD);
            icons.put(BeyonderClassInit.SAVANT.get(), Items.AMETHYST_SHARD);
            icons.put(BeyonderClassInit.MYSTERYPRYER.get(), Items.SPYGLASS);
            icons.put(BeyonderClassInit.CORPSECOLLECTOR.get(), Items.WITHER_SKELETON_SKULL);
            icons.put(BeyonderClassInit.LAWYER.get(), Items.PAPER);
            icons.put(BeyonderClassInit.APOTHECARY.get(), Items.BREWING_STAND);
            icons.put(BeyonderClassInit.PLANTER.get(), Items.OAK_SAPLING);
            icons.put(BeyonderClassInit.ARBITER.get(), Items.SHIELD);
            icons.put(BeyonderClassInit.PRISONER.get(), Items.CHAIN);
            icons.put(BeyonderClassInit.CRIMINAL.get(), Items.GUNPOWDER);
            pathwayIconCache = icons;
        }
        return pathwayIconCache;
    }

    public String getDescription() {
        if (definition != null) {
            return definition.getDescription();
        }
        return "";
    }

    public boolean hasPassive() {
        return definition != null && definition.hasPassive();
    }

    /**
     * Always writes DefinitionId, using "" for generic captures; SoulOwner is written only when it
     * is set.
     */
    public CompoundTag serialize() {
        CompoundTag compoundTag = new CompoundTag();
        compoundTag.put("EntityData", entityData);
        compoundTag.putString("DisplayName", displayName);
        compoundTag.putUUID("SpiritUUID", spiritUUID);
        compoundTag.putBoolean("IsGenericEntity", isGenericEntity);
        compoundTag.putString("EntityTypeId", entityTypeId);
        compoundTag.putString("DefinitionId", definition != null ? definition.getId() : "");
        compoundTag.put("EntitySnapshot", entitySnapshot);
        compoundTag.putInt("Sequence", sequence);
        compoundTag.putString("PathwayId", pathwayId);
        if (soulOwner != null) {
            compoundTag.putUUID("SoulOwner", soulOwner);
        }
        return compoundTag;
    }

    /**
     * Missing keys fall back to defaults: not generic, empty type id, empty snapshot, sequence 9,
     * empty pathway id and no soul owner. The definition is looked up by its stored id, which is
     * "" when none was saved.
     */
    public static SpiritDataHolder deserialize(CompoundTag tag) {
        CompoundTag entityData = tag.getCompound("EntityData");
        String displayName = tag.getString("DisplayName");
        UUID spiritUUID = tag.getUUID("SpiritUUID");
        boolean isGenericEntity = tag.contains("IsGenericEntity") && tag.getBoolean("IsGenericEntity");
        String entityTypeId = tag.contains("EntityTypeId") ? tag.getString("EntityTypeId") : "";
        LOTMSpiritDefinition definition = SpiritDefinitionInit.getById(tag.getString("DefinitionId"));
        CompoundTag entitySnapshot = tag.contains("EntitySnapshot") ? tag.getCompound("EntitySnapshot") : new CompoundTag();
        int sequence = tag.contains("Sequence") ? tag.getInt("Sequence") : 9;
        String pathwayId = tag.contains("PathwayId") ? tag.getString("PathwayId") : "";
        UUID soulOwner = tag.hasUUID("SoulOwner") ? tag.getUUID("SoulOwner") : null;
        return new SpiritDataHolder(entityData, displayName, spiritUUID, isGenericEntity, entityTypeId, definition,
                entitySnapshot, sequence, pathwayId, soulOwner);
    }

    /**
     * Identity is the captured entity's UUID alone; other must not be null.
     */
    public boolean isSameSpirit(SpiritDataHolder other) {
        return this.spiritUUID.equals(other.spiritUUID);
    }
}
