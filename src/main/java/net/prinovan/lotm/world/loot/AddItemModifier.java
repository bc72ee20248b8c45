/*
 * Decodes a loot-modifier entry into its conditions and a registered item, and on each roll that
 * the base class lets through, adds one stack of that item to the generated loot. The codec built
 * here is also what codec() returns, so the same field names are used to read and write the entry.
 */
package net.prinovan.lotm.world.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds one of an item to a loot roll when all its conditions pass. Written in loot-modifier JSON as
 * {"type": "lotm:add_item", "conditions": [...], "item": "namespace:item"}.
 */
public class AddItemModifier extends LootModifier {

    /** An item id that is not registered is an error, not air. */
    private static final Codec<Item> ITEM_CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> BuiltInRegistries.ITEM.containsKey(id)
                    ? DataResult.success(BuiltInRegistries.ITEM.get(id))
                    : DataResult.error(() -> "Unknown item: " + id),
            item -> BuiltInRegistries.ITEM.getKey(item));

    /**
     * Both fields are required, so a missing "conditions" or "item" key, or an unknown item id,
     * fails the whole entry instead of giving a modifier with defaults.
     */
    public static final MapCodec<AddItemModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            IGlobalLootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(modifier -> modifier.conditions),
            ITEM_CODEC.fieldOf("item").forGetter(modifier -> modifier.item)
    ).apply(instance, AddItemModifier::new));

    /**
     * Set when the entry is decoded; through CODEC it is always a registered item, because
     * ITEM_CODEC fails otherwise.
     */
    private final Item item;

    public AddItemModifier(LootItemCondition[] conditions, Item item) {
        super(conditions);
        this.item = item;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A new stack of count one is made on each roll, so rolls never share a stack; the list is
        // changed in place and then returned.
        generatedLoot.add(new ItemStack(item));
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
