package net.prinovan.lotm.world.worldgen.dimension;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.world.worlddata.SpiritWorldContaminationData;

/**
 * Hands the game's events to the spirit world's contamination of the overworld: chunks are
 * recorded as they load, spirit eaters come on the server tick, and soil breaks into spirit world
 * soil. The spirit world's own spawning and mob handling subscribe in SpiritWorldChunkGenerator.
 */
@EventBusSubscriber(modid = "lotm")
public final class SpiritWorldEvents {
    private SpiritWorldEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        SpiritWorldContaminationData.onChunkLoad(event);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        SpiritWorldContaminationData.spawnSpiritEaters(event);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        SpiritWorldContaminationData.onBlockBreak(event);
    }
}
