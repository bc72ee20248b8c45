/*
 * Toggles a set of shadow armor on a living entity and keeps it working while worn. Turning it on
 * saves the entity's current armor into persistent data, equips four enchanted shadow pieces, sets
 * scale 1.5 and registers shadowArmorTickEvent in the regular event loop. Turning it off, a
 * missing piece or an expired grace timer runs restoreArmor together with
 * removeShadowArmorAttributes. The persistent keys shadowArmorOn, shadowStoredArmorData and
 * shadowArmorTimer carry the state between these calls. Once a second the tick handler refreshes
 * sequence-scaled armor and toughness modifiers, and shadowArmorDamageEvent halves large hits at a
 * durability cost.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.ModArmorMaterials;
import net.prinovan.lotm.util.ModifierIds;

import org.jetbrains.annotations.NotNull;

public class ShadowArmor extends SimpleAbilityItem {
    public ShadowArmor(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 4, 400, 40);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // While the armor is on, the base checks are skipped, so dismissing does not depend on
        // them. Cooldown and spirituality are still charged on both the turning-on and the
        // turning-off use.
        if (!player.getPersistentData().getBoolean("shadowArmorOn") && !checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        useSpirituality(player);
        storeAndPutArmor(player);
        return InteractionResult.SUCCESS;
    }

    public static void storeAndPutArmor(LivingEntity livingEntity) {
        // Client calls return at once, so equipment and persistent data change only on the server.
        if (livingEntity.level().isClientSide()) return;
        CompoundTag persistentData = livingEntity.getPersistentData();
        boolean isShadowArmorOn = persistentData.getBoolean("shadowArmorOn");
        // An entity that cannot currently use the ability gets a grace timer of 20. The tick
        // handler lowers it by one per check and dismisses the armor on the check that reads zero,
        // so 20 runs down over 20 checks and the 21st restores the armor. The timer is also
        // written on the dismiss path.
        if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.SHADOW_ARMOR.get())) {
            persistentData.putInt("shadowArmorTimer", 20);
        }
        if (!isShadowArmorOn) {
            // Only non-empty armor slots are saved. Each entry is the slot index merged with the
            // saved stack, so restoreArmor knows where to put the item back.
            CompoundTag armorData = new CompoundTag();
            ListTag armorItems = new ListTag();
            for (EquipmentSlot slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET
            }) {
                ItemStack armorStack = livingEntity.getItemBySlot(slot);
                if (!armorStack.isEmpty()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.putInt("shadowArmorSlot", slot.getIndex());
                    slotTag.merge(ItemNbt.saveStack(armorStack));
                    armorItems.add(slotTag);
                    // The slot is cleared after saving, so until restoreArmor runs the original
                    // item exists only in persistent data.
                    livingEntity.setItemSlot(slot, ItemStack.EMPTY);
                }
            }
            // All four shadow pieces are equipped whichever slots held armor, giving the complete
            // set that hasFullShadowArmor requires.
            livingEntity.setItemSlot(EquipmentSlot.HEAD, createEnchantedArmor(ItemInit.SHADOW_HELMET.get().getDefaultInstance()));
            livingEntity.setItemSlot(EquipmentSlot.CHEST, createEnchantedArmor(ItemInit.SHADOW_CHESTPLATE.get().getDefaultInstance()));
            livingEntity.setItemSlot(EquipmentSlot.LEGS, createEnchantedArmor(ItemInit.SHADOW_LEGGINGS.get().getDefaultInstance()));
            livingEntity.setItemSlot(EquipmentSlot.FEET, createEnchantedArmor(ItemInit.SHADOW_BOOTS.get().getDefaultInstance()));
            armorData.put("shadowArmorItems", armorItems);
            persistentData.put("shadowStoredArmorData", armorData);
            // The flag is set only after the items are stored, and the tick handler is registered
            // last. That handler is what later notices a missing piece or an expired timer.
            persistentData.putBoolean("shadowArmorOn", true);
            BeyonderUtil.setTargetScale(livingEntity, 1.5f);
            EventManager.addToRegularLoop(livingEntity, EFunctions.SHADOW_ARMOR_TICK.get());
        } else {
            // Dismissing puts the stored items back through restoreArmor and then strips the
            // attribute modifiers in a separate call, since restoreArmor leaves them in place.
            restoreArmor(livingEntity);
            removeShadowArmorAttributes(livingEntity);
        }
    }

    public static void restoreArmor(LivingEntity livingEntity) {
        CompoundTag persistentData = livingEntity.getPersistentData();
        // The tick handler is unregistered first, so after this call later ticks no longer check
        // the set or refresh modifiers for this entity.
        EventManager.removeFromRegularLoop(livingEntity, EFunctions.SHADOW_ARMOR_TICK.get());
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            ItemStack currentArmor = livingEntity.getItemBySlot(slot);
            // Only shadow pieces are removed. Any other item in an armor slot stays there unless a
            // stored item is placed into the same slot below.
            if (!currentArmor.isEmpty() && (currentArmor.is(ItemInit.SHADOW_HELMET.get()) ||
                    currentArmor.is(ItemInit.SHADOW_CHESTPLATE.get()) ||
                    currentArmor.is(ItemInit.SHADOW_LEGGINGS.get()) ||
                    currentArmor.is(ItemInit.SHADOW_BOOTS.get()))) {
                livingEntity.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        if (persistentData.contains("shadowStoredArmorData")) {
            CompoundTag armorData = persistentData.getCompound("shadowStoredArmorData");
            // Type 10 is the NBT id for compound tags, matching how each slot entry was written.
            ListTag armorItems = armorData.getList("shadowArmorItems", 10);
            for (int i = 0; i < armorItems.size(); i++) {
                CompoundTag slotTag = armorItems.getCompound(i);
                int slotIndex = slotTag.getInt("shadowArmorSlot");
                ItemStack armorStack = ItemNbt.parseStack(slotTag);
                // Slot indexes are mapped back through BeyonderUtil.armorSlot. An entry whose
                // index maps to null is skipped, and its item is not put back.
                EquipmentSlot slot = BeyonderUtil.armorSlot(slotIndex);
                if (slot != null) {
                    livingEntity.setItemSlot(slot, armorStack);
                }
            }
            // The stored data is removed once restored, so a second restoreArmor call has nothing
            // to put back again.
            persistentData.remove("shadowStoredArmorData");
        }
        // These lines run even with no stored data, so calling restoreArmor on an entity that
        // never wore the set still leaves the flag false and the scale at 1.0.
        persistentData.putBoolean("shadowArmorOn", false);
        BeyonderUtil.setTargetScale(livingEntity, 1.0f);
    }

    // Modifier ids for the per-slot armor and toughness bonuses, passed through ModifierIds.
    private static final java.util.UUID HELMET_ARMOR_UUID =
            java.util.UUID.fromString("2f5a3c7e-1b04-4d92-8a63-0c7e5f14d381");
    private static final java.util.UUID CHESTPLATE_ARMOR_UUID =
            java.util.UUID.fromString("6b19d84a-7c2f-4e51-9d08-3a6b2c95e472");
    private static final java.util.UUID LEGGINGS_ARMOR_UUID =
            java.util.UUID.fromString("8c73e0b5-4d96-4a17-b25c-9e17d3a86f53");
    private static final java.util.UUID BOOTS_ARMOR_UUID =
            java.util.UUID.fromString("a4d82f16-93b7-4c68-8e19-5f2c47b0d964");
    private static final java.util.UUID HELMET_TOUGHNESS_UUID =
            java.util.UUID.fromString("c2e4b071-58da-4f39-9714-6b83e2c15a75");
    private static final java.util.UUID CHESTPLATE_TOUGHNESS_UUID =
            java.util.UUID.fromString("d873a5c2-6e1b-4082-a35d-7c94f0b26e86");
    private static final java.util.UUID LEGGINGS_TOUGHNESS_UUID =
            java.util.UUID.fromString("e91c6b43-720d-4193-b46e-8da5c1937f97");
    private static final java.util.UUID BOOTS_TOUGHNESS_UUID =
            java.util.UUID.fromString("f02d7c54-831e-42a4-c57f-9eb6d2048a18");

    /** Apply transient ARMOR + ARMOR_TOUGHNESS modifiers for every
     *  Shadow Armor piece the entity is wearing, scaled by sequence. */
    private static void updateShadowArmorAttributes(LivingEntity entity) {
        // The sequence is read once and used for every piece. Old modifiers are stripped first
        // because an attribute throws when asked to add a modifier whose id it already holds.
        // Stripping also drops bonuses for pieces no longer worn.
        int sequence = BeyonderUtil.getSequence(entity);
        // First, remove any existing modifiers
        removeShadowArmorAttributes(entity);
        // Apply new modifiers for each piece of Shadow Armor
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the four humanoid armor slots are checked. Each matching piece uses its own
            // per-slot id, so a full set stacks four armor and four toughness modifiers.
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack armorPiece = entity.getItemBySlot(slot);
                if (armorPiece.getItem() instanceof ArmorItem armorItem &&
                        ModArmorMaterials.SHADOW.is(armorItem.getMaterial())) {
                    // Add armor bonus based on sequence and armor type
                    int armorBonus = ModArmorMaterials.getShadowArmorBonus(armorItem.getType(), sequence);
                    // A bonus of zero or less for this sequence and armor type adds no modifier.
                    if (armorBonus > 0) {
                        UUID armorModifierUUID = getArmorUUIDForSlot(slot);
                        AttributeModifier armorModifier = new AttributeModifier(
                                ModifierIds.of(armorModifierUUID),
                                armorBonus,
                                AttributeModifier.Operation.ADD_VALUE
                        );
                        // ADD_VALUE adds the bonus as a flat amount. Transient modifiers are not
                        // saved with the entity, which is why the tick handler reapplies them each
                        // second.
                        AttributeInstance armorAttribute = entity.getAttribute(Attributes.ARMOR);
                        if (armorAttribute != null) {
                            armorAttribute.addTransientModifier(armorModifier);
                        }
                    }
                    // Add toughness bonus based on sequence
                    float toughnessBonus = ModArmorMaterials.getShadowToughnessBonus(sequence);
                    // Toughness depends only on sequence, so every shadow piece adds the same
                    // amount and a full set adds four times the per-piece value.
                    if (toughnessBonus > 0) {
                        UUID toughnessModifierUUID = getToughnessUUIDForSlot(slot);
                        AttributeModifier toughnessModifier = new AttributeModifier(
                                ModifierIds.of(toughnessModifierUUID),
                                toughnessBonus,
                                AttributeModifier.Operation.ADD_VALUE
                        );
                        AttributeInstance toughnessAttribute = entity.getAttribute(Attributes.ARMOR_TOUGHNESS);
                        if (toughnessAttribute != null) {
                            toughnessAttribute.addTransientModifier(toughnessModifier);
                        }
                    }
                }
            }
        }
    }

    /**
     * Strip every shadow-armor-owned ARMOR / ARMOR_TOUGHNESS
     * transient modifier.
     */
    public static void removeShadowArmorAttributes(LivingEntity entity) {
        // Removing an id that is not applied does nothing, so this can run whether or not any
        // bonus is currently present.
        AttributeInstance armorAttribute = entity.getAttribute(Attributes.ARMOR);
        if (armorAttribute != null) {
            armorAttribute.removeModifier(ModifierIds.of(HELMET_ARMOR_UUID));
            armorAttribute.removeModifier(ModifierIds.of(CHESTPLATE_ARMOR_UUID));
            armorAttribute.removeModifier(ModifierIds.of(LEGGINGS_ARMOR_UUID));
            armorAttribute.removeModifier(ModifierIds.of(BOOTS_ARMOR_UUID));
        }
        AttributeInstance toughnessAttribute = entity.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughnessAttribute != null) {
            toughnessAttribute.removeModifier(ModifierIds.of(HELMET_TOUGHNESS_UUID));
            toughnessAttribute.removeModifier(ModifierIds.of(CHESTPLATE_TOUGHNESS_UUID));
            toughnessAttribute.removeModifier(ModifierIds.of(LEGGINGS_TOUGHNESS_UUID));
            toughnessAttribute.removeModifier(ModifierIds.of(BOOTS_TOUGHNESS_UUID));
        }
    }

    /** Get the armor UUID for a specific slot */
    private static UUID getArmorUUIDForSlot(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> HELMET_ARMOR_UUID;
            case CHEST -> CHESTPLATE_ARMOR_UUID;
            case LEGS -> LEGGINGS_ARMOR_UUID;
            case FEET -> BOOTS_ARMOR_UUID;
            // Callers only pass humanoid armor slots, so this branch is reached only by other
            // slots, which throw.
            default -> throw new IllegalArgumentException("Invalid armor slot: " + slot);
        };
    }

    /** Get the toughness UUID for a specific slot */
    private static UUID getToughnessUUIDForSlot(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> HELMET_TOUGHNESS_UUID;
            case CHEST -> CHESTPLATE_TOUGHNESS_UUID;
            case LEGS -> LEGGINGS_TOUGHNESS_UUID;
            case FEET -> BOOTS_TOUGHNESS_UUID;
            default -> throw new IllegalArgumentException("Invalid armor slot: " + slot);
        };
    }

    public static boolean hasFullShadowArmor(LivingEntity entity) {
        if (entity == null) return false;
        // Every humanoid armor slot must hold an ArmorItem of the shadow material. An empty slot
        // or any other item returns false at once, so a mixed set counts as no set.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack itemStack = entity.getItemBySlot(slot);
                if (itemStack.getItem() instanceof ArmorItem armor) {
                    // The empty branch means a matching piece simply moves on to the next slot.
                    if (ModArmorMaterials.SHADOW.is(armor.getMaterial())) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }


    public static void shadowArmorTickEvent(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Work is done on the server once every 20 ticks, which is one second at the normal tick
        // rate. The grace timer is counted in these steps.
        if (entity.tickCount % 20 == 0 && !entity.level().isClientSide()) {
            boolean shouldCountTimer = !BeyonderUtil.canUseAbility(entity, ItemInit.SHADOW_ARMOR.get());
            int shadowArmorTimer = entity.getPersistentData().getInt("shadowArmorTimer");
            // The timer is read before it is lowered, so a value of 1 becomes 0 on this pass and
            // the armor is dismissed on the next one.
            if (shouldCountTimer && shadowArmorTimer >= 1) {
                entity.getPersistentData().putInt("shadowArmorTimer", shadowArmorTimer - 1);
            }
            // While the ability is usable, the timer is neither lowered nor checked, so it pauses
            // rather than resets.
            if (shouldCountTimer && shadowArmorTimer == 0) {
                restoreArmor(entity);
                removeShadowArmorAttributes(entity);
                // Returning here skips the full-set check, since restoreArmor has already removed
                // the shadow pieces.
                return;
            }
            // With the full set worn, the modifiers are rebuilt and the 1.5 scale is set again
            // each second. Losing or swapping any piece dismisses the set and returns the stored
            // armor.
            if (hasFullShadowArmor(entity)) {
                updateShadowArmorAttributes(entity);
                BeyonderUtil.setTargetScale(entity, 1.5f);
            } else {
                restoreArmor(entity);
                removeShadowArmorAttributes(entity);
            }
        }
    }

    public static void shadowArmorDamageEvent(LivingDamageEvent.Pre event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // Any entity wearing the full set is affected, whether or not it turned the armor on
        // through this item.
        if (!hasFullShadowArmor(entity)) return;
        // Example: with 20 max health the threshold is 5. A hit of 4 passes unchanged, while a hit
        // of 12 is cut to 6 and costs each piece max(1, 3) = 3 durability.
        float damage = event.getNewDamage();
        // Only trigger if damage is more than 25% of max health
        if (damage <= entity.getMaxHealth() * 0.25f) return;
        // Reduce damage by half
        event.setNewDamage(damage / 2);
        // Durability loss per piece: a quarter of the incoming damage, at least 1
        int durabilityCost = Math.max(1, (int)(damage / 4));
        // Damage each piece of Shadow Armor
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            ItemStack armorPiece = entity.getItemBySlot(slot);
            if (armorPiece.getItem() instanceof ArmorItem armorItem &&
                    ModArmorMaterials.SHADOW.is(armorItem.getMaterial())) {
                // The cost comes from the damage before halving and is capped at the piece's max
                // durability. hurtAndBreak applies the Unbreaking III added by
                // createEnchantedArmor and breaks the piece in that slot when its durability runs
                // out.
                armorPiece.hurtAndBreak(
                        Math.min(durabilityCost, armorPiece.getMaxDamage()),
                        entity,
                        slot
                );
            }
        }
    }

    private static ItemStack createEnchantedArmor(ItemStack armor) {
        EnchantmentInit.enchant(armor, Enchantments.PROTECTION, 1);
        EnchantmentInit.enchant(armor, Enchantments.UNBREAKING, 3);
        if (armor.getItem() instanceof ArmorItem armorItem && armorItem.getType() == ArmorItem.Type.BOOTS) {
            EnchantmentInit.enchant(armor, Enchantments.FEATHER_FALLING, 3);
        }
        return armor;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, store your current armor away and clad yourself in condensed shadow. Any hit that would deal more than a quarter of your max health is halved, though the armor wears down twice as fast for it. While worn, your body swells to one and a half times its size. Use again to dismiss the armor."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("2").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Only give it priority if we don't have shadow armor on and there is a target
        if (!livingEntity.getPersistentData().getBoolean("shadowArmorOn") && target != null) {
            return 100;
        }
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }
}
