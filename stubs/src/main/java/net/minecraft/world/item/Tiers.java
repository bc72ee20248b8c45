// Stand-in for the host's net.minecraft.world.item.Tiers: the vanilla tool materials and their numbers.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Vanilla tool tiers; enchantment value and repair ingredient are kept without vanilla's getters,
 * and wood and stone repair with nothing instead of vanilla's tagged materials.
 */
public enum Tiers implements Tier {
    WOOD("incorrect_for_wooden_tool", 59, 2.0F, 0.0F, 15, () -> Ingredient.EMPTY),
    STONE("incorrect_for_stone_tool", 131, 4.0F, 1.0F, 5, () -> Ingredient.EMPTY),
    IRON("incorrect_for_iron_tool", 250, 6.0F, 2.0F, 14, () -> Ingredient.of(Items.IRON_INGOT)),
    DIAMOND("incorrect_for_diamond_tool", 1561, 8.0F, 3.0F, 10, () -> Ingredient.of(Items.DIAMOND)),
    GOLD("incorrect_for_gold_tool", 32, 12.0F, 0.0F, 22, () -> Ingredient.of(Items.GOLD_INGOT)),
    NETHERITE("incorrect_for_netherite_tool", 2031, 9.0F, 4.0F, 15, () -> Ingredient.of(Items.NETHERITE_INGOT));

    private final TagKey<Block> incorrectBlocksForDrops;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    private final Supplier<Ingredient> repairIngredient;

    Tiers(String incorrectTag, int uses, float speed, float damage, int enchantmentValue, Supplier<Ingredient> repairIngredient) {
        this.incorrectBlocksForDrops = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(incorrectTag));
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return incorrectBlocksForDrops;
    }
}
