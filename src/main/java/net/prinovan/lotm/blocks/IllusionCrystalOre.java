/*
 * An ore block that drops itself when broken with a Silk Touch tool and one illusion crystal item
 * otherwise.
 */
package net.prinovan.lotm.blocks;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.ItemInit;

public class IllusionCrystalOre extends Block {
    public IllusionCrystalOre(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // With no tool in the loot context, the crystal is dropped.
        ItemStack tool = builder.getOptionalParameter(LootContextParams.TOOL);
        if (tool != null && tool.isEnchanted()) {
            // The Silk Touch level is read through EnchantmentInit. Any level above zero drops the
            // ore block itself, while an enchanted tool without Silk Touch still gets the crystal.
            int silkTouchLevel = EnchantmentInit.getLevel(tool, Enchantments.SILK_TOUCH);
            if (silkTouchLevel > 0) {
                return Collections.singletonList(new ItemStack(this));
            }
        }
        return Collections.singletonList(new ItemStack((ItemLike) ItemInit.ILLUSION_CRYSTAL.get(), 1));
    }
}
