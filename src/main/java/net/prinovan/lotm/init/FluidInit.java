/*
 * Declares two custom fluids, purple sludge and darkness, under the "lotm" namespace through
 * deferred registers. Each fluid has a fluid type plus a source and a flowing fluid. A properties
 * builder links each fluid's type, source, flowing holder and block, so the game can switch
 * between its still and moving forms. Only purple sludge also gets a bucket. Nothing is registered
 * until register is given an event bus, which attaches both registers.
 */
package net.prinovan.lotm.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.prinovan.lotm.fluid.DarknessFluid;
import net.prinovan.lotm.fluid.DarknessFluidType;
import net.prinovan.lotm.fluid.PurpleSludgeFluid;
import net.prinovan.lotm.fluid.PurpleSludgeFluidType;

public class FluidInit {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
            NeoForgeRegistries.Keys.FLUID_TYPES, "lotm");

    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(
            BuiltInRegistries.FLUID, "lotm");

    /**
     * These settings are read through the fluid type: entities can't swim or boat in it, can drown
     * in it, and it puts out fire but doesn't hydrate.
     */
    public static final DeferredHolder<FluidType, FluidType> PURPLE_SLUDGE_TYPE = FLUID_TYPES.register(
            "purple_sludge", () -> new PurpleSludgeFluidType(FluidType.Properties.create()
                    .density(2400)
                    .viscosity(2400)
                    .temperature(300)
                    .canSwim(false)
                    .canDrown(true)
                    .canExtinguish(true)
                    .supportsBoating(false)
                    .canHydrate(false)
                    .lightLevel(2)));

    public static final DeferredHolder<Fluid, FlowingFluid> PURPLE_SLUDGE = FLUIDS.register("purple_sludge",
            () -> new PurpleSludgeFluid.Source(properties()));
    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_PURPLE_SLUDGE = FLUIDS.register("flowing_purple_sludge",
            () -> new PurpleSludgeFluid.Flowing(properties()));

    /**
     * Both suppliers call this, so each fluid gets its own Properties instance. PURPLE_SLUDGE and
     * FLOWING_PURPLE_SLUDGE can be named here while they are still being created because the
     * builder keeps the holders as suppliers and resolves them later.
     */
    private static BaseFlowingFluid.Properties properties() {
        return new BaseFlowingFluid.Properties(PURPLE_SLUDGE_TYPE, PURPLE_SLUDGE, FLOWING_PURPLE_SLUDGE)
                .block(BlockInit.PURPLE_SLUDGE_BLOCK)
                .bucket(ItemInit.PURPLE_SLUDGE_BUCKET);
    }

    public static final DeferredHolder<FluidType, FluidType> DARKNESS_TYPE = FLUID_TYPES.register(
            "darkness", () -> new DarknessFluidType(FluidType.Properties.create()
                    .density(3000)
                    .viscosity(6000)
                    .temperature(280)
                    .canSwim(false)
                    .canDrown(true)
                    .canExtinguish(true)
                    .supportsBoating(false)
                    .canHydrate(false)));

    public static final DeferredHolder<Fluid, FlowingFluid> DARKNESS = FLUIDS.register("darkness",
            () -> new DarknessFluid.Source(darknessProperties()));
    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_DARKNESS = FLUIDS.register("flowing_darkness",
            () -> new DarknessFluid.Flowing(darknessProperties()));

    /**
     * Same linking as properties() but with no bucket set, so no bucket item is tied to darkness.
     */
    private static BaseFlowingFluid.Properties darknessProperties() {
        return new BaseFlowingFluid.Properties(DARKNESS_TYPE, DARKNESS, FLOWING_DARKNESS)
                .block(BlockInit.DARKNESS_LIQUID);
    }

    /**
     * Paths with no namespace parse into the minecraft namespace, so these reuse the vanilla water
     * textures.
     */
    public static final ResourceLocation STILL_TEXTURE = ResourceLocation.parse("block/water_still");
    public static final ResourceLocation FLOW_TEXTURE = ResourceLocation.parse("block/water_flow");

    public static final ResourceLocation OVERLAY_TEXTURE = ResourceLocation.parse("block/water_overlay");

    public static final int TINT = 0xcc5e1b8c;

    /**
     * Both registers must be attached to the bus passed in; otherwise none of the holders above
     * ever resolve.
     */
    public static void register(IEventBus eventBus) {
        FLUID_TYPES.register(eventBus);
        FLUIDS.register(eventBus);
    }
}
