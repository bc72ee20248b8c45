package net.prinovan.lotm;

import com.mojang.logging.LogUtils;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import org.slf4j.Logger;

/**
 * The mod's entry point: the loader constructs it once with the mod event bus, and each part of
 * the mod hooks its registers and handlers in here.
 */
@Mod(LOTM.MOD_ID)
public class LOTM {
    public static final String MOD_ID = "lotm";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LOTM(IEventBus modEventBus, ModContainer modContainer) {
    }

    /**
     * The stack limit that the container mixins use: the container's own limit, raised to the
     * stack's count when an oversized stack is already held, so it is never cut down on placing
     * or merging.
     */
    public static int containerStackLimit(int limit, ItemStack stack) {
        return Math.max(limit, stack.getCount());
    }
}
