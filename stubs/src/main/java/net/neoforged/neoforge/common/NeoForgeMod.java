// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForgeMod: NeoForge's own attributes, registered in BuiltInRegistries.ATTRIBUTE when this class loads.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class NeoForgeMod {
    public static final String MOD_ID = "neoforge";

    public static final Holder<Attribute> SWIM_SPEED = register("swim_speed",
            new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D).setSyncable(true));
    public static final Holder<Attribute> NAMETAG_DISTANCE = register("nametag_distance",
            new RangedAttribute("neoforge.name_tag_distance", 64.0D, 0.0D, 64.0D).setSyncable(true));
    public static final Holder<Attribute> CREATIVE_FLIGHT = register("creative_flight",
            new RangedAttribute("neoforge.creative_flight", 0.0D, 0.0D, 1.0D).setSyncable(true));

    private NeoForgeMod() {
    }

    /**
     * Registers straight into the built-in registry when the class first loads, where NeoForge
     * uses a deferred register during registration; touching any field registers all three.
     */
    private static Holder<Attribute> register(String name, Attribute attribute) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath(MOD_ID, name), attribute);
    }
}
