package net.prinovan.lotm.armor;

import net.minecraft.world.item.ArmorItem;
import net.prinovan.lotm.util.ModArmorMaterials;

/**
 * Armor made of one of the mod's own materials (Solomon's Mask is one).
 */
public class SolomonArmorItem extends ArmorItem {

    /**
     * Unlike DawnArmorItem, the caller picks the material.
     */
    public SolomonArmorItem(ModArmorMaterials material, ArmorItem.Type type, Properties properties) {
        super(material.holder(), type, properties);
    }
}
