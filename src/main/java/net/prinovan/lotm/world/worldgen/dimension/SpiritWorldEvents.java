package net.prinovan.lotm.world.worldgen.dimension;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.world.worlddata.CrimsonMoonData;
import net.prinovan.lotm.world.worlddata.Sequence0Data;
import net.prinovan.lotm.world.worlddata.SpiritWorldContaminationData;
import net.prinovan.lotm.world.worlddata.StructureSpawnSavedData;
import net.prinovan.lotm.world.worlddata.WorldDeathLocation;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

/**
 * Hands the game's events to the spirit world's contamination of the overworld: chunks are
 * recorded as they load, spirit eaters come on the server tick, and soil breaks into spirit world
 * soil. The spirit world's own spawning and mob handling subscribe in SpiritWorldChunkGenerator.
 * The world's other saved data is handed its events here too: structure spawns waiting for their
 * chunk, the Sequence 0 seats' login clock, the crimson moon and where Beyonders died.
 */
@EventBusSubscriber(modid = "lotm")
public final class SpiritWorldEvents {
    private SpiritWorldEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Both saved-data handlers get the same load event, the contamination record first. Each
        // chooses for itself which chunks it acts on.
        SpiritWorldContaminationData.onChunkLoad(event);
        StructureSpawnSavedData.onChunkLoad(event);
    }

    /** Damage dealt in the spirit world by its buffed mobs (the handler sits on the generator). */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        SpiritWorldChunkGenerator.onLivingHurt(event);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // This event also fires for client levels. Crimson moon state is ticked only on server
        // levels.
        if (event.getLevel() instanceof ServerLevel level) {
            CrimsonMoonData.tick(level);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sequence0Data gets every login event. Only a ServerPlayer is sent the crimson moon
        // state.
        Sequence0Data.sequence0DataLogin(event);
        if (event.getEntity() instanceof ServerPlayer player) {
            CrimsonMoonData.syncTo(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Sequence0Data.sequence0DataLogout(event);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The crimson moon state is sent again on each dimension change, so the client stays
            // in step with the level the player is now in.
            CrimsonMoonData.syncTo(player);
        }
    }

    /** Last, so only a death that stood is recorded. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathStood(LivingDeathEvent event) {
        WorldDeathLocation.recordDeath(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        // Pre runs at the start of each server tick, before the levels tick.
        SpiritWorldContaminationData.spawnSpiritEaters(event);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        SpiritWorldContaminationData.onBlockBreak(event);
    }
}
