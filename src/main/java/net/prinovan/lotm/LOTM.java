package net.prinovan.lotm;

import com.mojang.logging.LogUtils;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.prinovan.lotm.attributes.ModAttributes;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulationCache;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.caps.MoneyHolderAttacher;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.client.ClientSetup;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ArmorMaterialInit;
import net.prinovan.lotm.init.AttachmentInit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.CreativeTabInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.FluidInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.MenuInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.init.RecipeInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.util.CapabilitySyncer.core.CapabilityAttacher;
import net.prinovan.lotm.util.effect.ModEffects;
import net.prinovan.lotm.world.loot.ModLootModifier;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;
import org.slf4j.Logger;

/**
 * The mod's entry point: the loader constructs it once with the mod event bus, and each part of
 * the mod hooks its registers and handlers in here.
 */
@Mod(LOTM.MOD_ID)
public class LOTM {
    /**
     * Must match the namespace used by the registers and resource paths. Several classes write
     * "lotm" directly instead of reading this constant.
     */
    public static final String MOD_ID = "lotm";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once during mod loading, before any registry event fires, so each call here only hooks
     * listeners and fills deferred registers.
     */
    public LOTM(IEventBus modEventBus, ModContainer modContainer) {
        // Registers are filled when the registration events fire, in the host's registry order.
        ModAttributes.register(modEventBus);
        ParticleInit.register(modEventBus);
        ModEffects.register(modEventBus);
        AttachmentInit.register(modEventBus);
        BeyonderHolderAttacher.register();
        ArmorMaterialInit.register(modEventBus);
        FluidInit.register(modEventBus);
        BlockInit.register(modEventBus);
        EntityInit.register(modEventBus);
        ItemInit.register(modEventBus);
        BlockEntityInit.register(modEventBus);
        MenuInit.register(modEventBus);
        CreativeTabInit.register(modEventBus);
        RecipeInit.register(modEventBus);
        BeyonderClassInit.register(modEventBus);
        DimensionInit.register(modEventBus);
        ModLootModifier.register(modEventBus);

        MoneyHolderAttacher.register();
        CapabilityAttacher.register(modEventBus);
        ManipulationCache.registerEvents();
        LOTMNetworkHandler.register(modEventBus);
        EventManager.register(modEventBus);

        // The common config is loaded on both sides. The client config is loaded only on a client.
        modContainer.registerConfig(ModConfig.Type.COMMON, Configs.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfigs.SPEC);
        // This checks the physical side, so ClientSetup and the client classes it reaches are
        // loaded only on a client, never on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            ClientSetup.register(modEventBus);
        }
    }

    /**
     * The stack limit that the container mixins use: the container's own limit, raised to the
     * stack's count when an oversized stack is already held, so it is never cut down on placing
     * or merging.
     */
    public static int containerStackLimit(int limit, ItemStack stack) {
        // Example: a limit of 64 with a stack of 100 gives 100, and with a stack of 10 it stays
        // 64.
        return Math.max(limit, stack.getCount());
    }
}
