package net.prinovan.lotm.armor;

import net.minecraft.world.item.ArmorItem;
import net.prinovan.lotm.util.ModArmorMaterials;

/**
 * A piece of the armor of dawn, of the dawn material. A Dawn Paladin wearing it acts the part.
 */
public class DawnArmorItem extends ArmorItem {

    /**
     * The material is always DAWN; only the slot type and properties vary.
     */
    public DawnArmorItem(ArmorItem.Type type, Properties properties) {
        super(ModArmorMaterials.DAWN.holder(), type, properties);
    }
}
