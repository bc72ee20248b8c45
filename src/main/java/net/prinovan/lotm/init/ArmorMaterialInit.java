package net.prinovan.lotm.init;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ArmorMaterial;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.util.ModArmorMaterials;

/**
 * Registers one armor material for each entry of ModArmorMaterials, under its serialized name in
 * the "lotm" namespace.
 */
public class ArmorMaterialInit {
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "lotm");

    /**
     * Keyed by the enum itself, so there is exactly one holder per material.
     */
    private static final Map<ModArmorMaterials, DeferredHolder<ArmorMaterial, ArmorMaterial>> HOLDERS =
            new EnumMap<>(ModArmorMaterials.class);

    static {
        // This runs at class load, before register(eventBus) can be called. DeferredRegister
        // rejects entries added after its registration event has fired.
        for (ModArmorMaterials material : ModArmorMaterials.values()) {
            // The serialized name becomes the registry path under "lotm". The factory runs only
            // when the registry fires.
            HOLDERS.put(material, ARMOR_MATERIALS.register(material.getSerializedName(), material::createMaterial));
        }
    }

    /**
     * The registry holder of a material. It may be taken before the registry fires (armor items
     * keep it and read it later), and it resolves once the materials are registered.
     */
    public static Holder<ArmorMaterial> holderOf(ModArmorMaterials material) {
        // Never null for an enum value, because the static block fills an entry for every value.
        return HOLDERS.get(material);
    }

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        ARMOR_MATERIALS.register(eventBus);
    }
}
