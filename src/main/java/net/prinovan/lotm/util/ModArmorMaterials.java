/*
 * Defines the mod's armor materials as enum constants, each holding per-piece defence, a
 * durability multiplier, enchantability, equip sound, toughness and knockback resistance.
 * createMaterial turns a constant into a vanilla ArmorMaterial, with zero defence for the BODY
 * type, an empty repair ingredient, and one texture layer under the lotm namespace. holder() looks
 * up the registered holder through ArmorMaterialInit, and is() compares two materials by registry
 * key. The static bonus methods give Dawn, Holy and Shadow extra armor and toughness that grow as
 * the wearer's sequence number falls.
 */
package net.prinovan.lotm.util;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.prinovan.lotm.init.ArmorMaterialInit;

public enum ModArmorMaterials {
    /**
     * The protection arrays and the tables below are read by ArmorItem.Type ordinal.
     */
    DAWN("dawn", 26, new int[]{3, 6, 8, 3}, 25, SoundEvents.ARMOR_EQUIP_GOLD, 2.0f, 1.0f),
    HOLY("holy", 30, new int[]{4, 7, 9, 4}, 25, SoundEvents.ARMOR_EQUIP_GOLD, 3.0f, 1.0f),
    SHADOW("shadow", 34, new int[]{4, 7, 9, 4}, 25, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0f, 1.0f),
    SILVER("silver", 15, new int[]{6, 12, 10, 7}, 9, SoundEvents.ARMOR_EQUIP_IRON, 4.0f, 0.5f),
    SOLOMONS_MASK("solomons_mask", 1000, new int[]{15, 15, 15, 15}, 9, SoundEvents.ARMOR_EQUIP_NETHERITE, 8.0f, 2.0f);

    private final String name;
    private final int durabilityMultiplier;
    private final int[] protectionAmounts;
    private final int enchantmentValue;
    private final Holder<SoundEvent> equipSound;
    private final float toughness;
    private final float knockbackResistance;

    /**
     * Durability is the base for the piece times the material multiplier. For DAWN, the ordinal-0
     * piece gets 11 * 26 = 286.
     */
    private static final int[] BASE_DURABILITY = {11, 15, 16, 13};
    private static final int[] MAX_DAWN_BONUS = {3, 7, 3, 4};
    private static final int[] MAX_HOLY_BONUS = {4, 8, 4, 5};
    private static final int[] MAX_SHADOW_BONUS = {4, 8, 4, 5};

    ModArmorMaterials(String name, int durabilityMultiplier, int[] protectionAmounts, int enchantmentValue,
                      Holder<SoundEvent> equipSound, float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protectionAmounts = protectionAmounts;
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    public int getDurabilityForType(ArmorItem.Type type) {
        return BASE_DURABILITY[type.ordinal()] * this.durabilityMultiplier;
    }

    public int getDefenseForType(ArmorItem.Type type) {
        return this.protectionAmounts[type.ordinal()];
    }

    public int getEnchantmentValue() {
        return this.enchantmentValue;
    }

    public Holder<SoundEvent> getEquipSound() {
        return this.equipSound;
    }

    public Ingredient getRepairIngredient() {
        return null;
    }

    public String getName() {
        // Namespaced form, unlike getSerializedName, which returns the bare name.
        return "lotm:" + this.name;
    }

    public float getToughness() {
        return this.toughness;
    }

    public float getKnockbackResistance() {
        return this.knockbackResistance;
    }

    public String getSerializedName() {
        return this.name;
    }

    public Holder<ArmorMaterial> holder() {
        return ArmorMaterialInit.holderOf(this);
    }

    public boolean is(Holder<ArmorMaterial> material) {
        // Compares the optional registry keys of the given holder and this constant's registered
        // holder.
        return material.unwrapKey().equals(this.holder().unwrapKey());
    }

    public ArmorMaterial createMaterial() {
        java.util.EnumMap<ArmorItem.Type, Integer> defense = new java.util.EnumMap<>(ArmorItem.Type.class);
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            defense.put(type, type == ArmorItem.Type.BODY ? 0 : this.getDefenseForType(type));
        }

        return new ArmorMaterial(
            defense,
            this.enchantmentValue,
            this.equipSound,
            () -> net.minecraft.world.item.crafting.Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("lotm", this.name))),
            this.toughness,
            this.knockbackResistance
        );
    }

    /**
     * Valid for sequences 0 to 6 and zero outside them, using integer division. With a maximum of
     * 7: sequence 0 gives 7, sequence 3 gives 7 - 21 / 6 = 4, and sequence 6 gives 0.
     */
    public static int getDawnArmorBonus(ArmorItem.Type type, int sequence) {
        if (sequence < 0 || sequence > 6) return 0;
        int maxBonus = MAX_DAWN_BONUS[type.ordinal()];
        return maxBonus - (sequence * maxBonus / 6);
    }

    /**
     * Falls linearly from 3.0 at sequence 0 to 0 at sequence 6, for example 1.5 at sequence 3.
     */
    public static float getDawnToughnessBonus(int sequence) {
        if (sequence < 0 || sequence > 6) return 0;
        float maxToughnessBonus = 3.0f;
        return maxToughnessBonus * (6 - sequence) / 6.0f;
    }

    /**
     * Valid for sequences 0 to 4. With a maximum of 8, sequence 2 gives 8 - 16 / 4 = 4, and
     * sequence 4 gives 0.
     */
    public static int getHolyArmorBonus(ArmorItem.Type type, int sequence) {
        if (sequence < 0 || sequence > 4) return 0;
        int maxBonus = MAX_HOLY_BONUS[type.ordinal()];
        return maxBonus - (sequence * maxBonus / 4);
    }

    /**
     * Simplifies to 4 - sequence within range, so sequence 1 gives 3.0.
     */
    public static float getHolyToughnessBonus(int sequence) {
        if (sequence < 0 || sequence > 4) return 0;
        float maxToughnessBonus = 4.0f;
        return maxToughnessBonus * (4 - sequence) / 4.0f;
    }

    /**
     * Uses the same range and formula as Holy, with the same maximum table values.
     */
    public static int getShadowArmorBonus(ArmorItem.Type type, int sequence) {
        if (sequence < 0 || sequence > 4) return 0;
        int maxBonus = MAX_SHADOW_BONUS[type.ordinal()];
        return maxBonus - (sequence * maxBonus / 4);
    }

    public static float getShadowToughnessBonus(int sequence) {
        if (sequence < 0 || sequence > 4) return 0;
        float maxToughnessBonus = 4.0f;
        return maxToughnessBonus * (4 - sequence) / 4.0f;
    }
}
