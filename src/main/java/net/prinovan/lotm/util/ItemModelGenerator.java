/*
 * Generates item model JSON for the "lotm" namespace during data generation, where the provider
 * calls registerModels to build each listed item's model.
 */
package net.prinovan.lotm.util;

import net.minecraft.data.DataGenerator;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.registries.DeferredItem;
import net.prinovan.lotm.init.ItemInit;

public class ItemModelGenerator extends ItemModelProvider {

    public ItemModelGenerator(DataGenerator generator, ExistingFileHelper existingFileHelper) {
        super(generator.getPackOutput(), "lotm", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        dummyItem(ItemInit.DOLL);
    }

    private void dummyItem(DeferredItem<Item> deferredItem) {
        // The model is named by the item's registry path, and its parent is unchecked, so the
        // existing-file helper does not verify that builtin/generated exists.
        this.getBuilder(deferredItem.getId().getPath())
                .parent(new ModelFile.UncheckedModelFile("builtin/generated"));
    }
}
