/*
 * Loads the JEI plugin by class name and reads back the item-variant category. Its recipe list is
 * the potion stacks themselves, one per pathway and sequence pair. Laying a variant out puts that
 * potion into an output slot.
 */
package net.prinovan.lotm.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.load.PluginLoader;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.compat.JEI.ItemVariantCategory;
import net.prinovan.lotm.compat.JEI.LOTMJEIPlugin;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import org.junit.jupiter.api.Test;

/** Job 13: JEI, loading the plugin, shows each Beyonder potion of the creative tab as its own item variant. */
class JeiVariantsTest {

    @Test
    void itemVariantsShowEveryPotion() throws ReflectiveOperationException {
        TestHost.host();
        PluginLoader jei = new PluginLoader();
        jei.loadClasses(List.of(LOTMJEIPlugin.class.getName()));

        assertTrue(jei.getCategories().containsKey(ItemVariantCategory.TYPE));
        // Each variant is keyed by its pathway's sequence-9 id joined to its sequence number. A
        // repeated pathway and sequence pair would therefore make the set smaller than the list.
        List<ItemStack> variants = jei.getRecipes(ItemVariantCategory.TYPE);
        // Eight pathways in the potion tab, sequences 9 to 0, each pair once.
        Set<String> pairs = variants.stream()
                .map(s -> BeyonderPotion.getPathway(s).sequenceIds().get(9) + "_" + BeyonderPotion.getSequence(s)).collect(Collectors.toSet());
        // 80 is 8 pathways times 10 sequences. Equal list and set sizes show that no pair repeats.
        assertEquals(80, variants.size());
        assertEquals(80, pairs.size());
        // Bard at sequence 0 must be among the pairs, which shows the range reaches 0 and does not
        // stop at 9.
        assertTrue(pairs.contains(BeyonderClassInit.BARD.get().sequenceIds().get(9) + "_0"), pairs.toString());

        // The first variant is the sequence 9 potion, laid out as a POTION stack in an output
        // slot.
        List<PluginLoader.Slot> slots = jei.layOut(ItemVariantCategory.TYPE, variants.get(0));
        assertEquals(RecipeIngredientRole.OUTPUT, slots.get(0).role());
        assertTrue(slots.get(0).stacks().get(0).is(ItemInit.POTION.get()));
        assertEquals(9, BeyonderPotion.getSequence(slots.get(0).stacks().get(0)));
    }
}
