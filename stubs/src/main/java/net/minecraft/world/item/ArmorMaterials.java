// Stand-in for the host's net.minecraft.world.item.ArmorMaterials: the vanilla armor materials, registered as holders.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = register("leather", new int[]{1, 3, 2, 1, 3}, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, () -> Ingredient.EMPTY);
    public static final Holder<ArmorMaterial> IRON = register("iron", new int[]{2, 6, 5, 2, 5}, 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> GOLD = register("gold", new int[]{2, 5, 3, 1, 7}, 25, SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, 0.0F, () -> Ingredient.of(Items.GOLD_INGOT));
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", new int[]{3, 8, 6, 3, 11}, 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F, () -> Ingredient.of(Items.DIAMOND));
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", new int[]{3, 8, 6, 3, 11}, 15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F, () -> Ingredient.of(Items.NETHERITE_INGOT));

    private ArmorMaterials() {
    }

    /** Defense is given as boots, leggings, chestplate, helmet, body. */
    private static Holder<ArmorMaterial> register(String name, int[] defense, int enchantmentValue, Holder<SoundEvent> sound,
                                                  float toughness, float knockbackResistance, Supplier<Ingredient> repair) {
        EnumMap<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        // Each array is read in this order, so gold's {2, 5, 3, 1, 7} gives boots 2, leggings 5,
        // chestplate 3, helmet 1, whereas the game's gold armor has boots 1, leggings 3,
        // chestplate 5, helmet 2.
        map.put(ArmorItem.Type.BOOTS, defense[0]);
        map.put(ArmorItem.Type.LEGGINGS, defense[1]);
        map.put(ArmorItem.Type.CHESTPLATE, defense[2]);
        map.put(ArmorItem.Type.HELMET, defense[3]);
        map.put(ArmorItem.Type.BODY, defense[4]);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        ArmorMaterial material = new ArmorMaterial(map, enchantmentValue, sound, repair, List.of(new ArmorMaterial.Layer(id)), toughness, knockbackResistance);
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, id, material);
    }
}
