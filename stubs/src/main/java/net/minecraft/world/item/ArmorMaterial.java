// Stand-in for the host's net.minecraft.world.item.ArmorMaterial: an armor material's defense per piece, toughness,
// knockback resistance, enchantability, equip sound, repair ingredient and texture layers.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
                            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness,
                            float knockbackResistance) {

    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }

    /** A texture layer of the armor model. */
    public record Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
        public Layer(ResourceLocation assetName) {
            this(assetName, "", false);
        }
    }
}
