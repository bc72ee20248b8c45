/*
 * Delays a position lookup: schedule stores a timer and joins the regular loop, and each server
 * tick counts the timer down. On expiry the layer removes itself and, for a player on the Corpse
 * Collector pathway, stores a safe overworld position under corpseCollectorNextDeathPos.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.CorpseCollector.CorpseCollectorTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

// FUNCTION ID -> "ReincarnationChunkPreloadEventID"
public class ReincarnationChunkPreloadLayer implements IFunction {

    public static final int PRELOAD_DELAY_TICKS = 100;

    /**
     * Calling this again while already scheduled restarts the countdown from the full delay.
     */
    public static void schedule(LivingEntity entity) {
        entity.getPersistentData().putInt("reincarnationPreloadTimer", PRELOAD_DELAY_TICKS);
        EventManager.addToRegularLoop(entity, EFunctions.REINCARNATION_CHUNK_PRELOAD.get());
    }

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        CompoundTag nbt = entity.getPersistentData();
        int timer = nbt.getInt("reincarnationPreloadTimer");
        // With a timer of 100, the work runs on the 100th tick: 99 decrements reach 1, and the
        // tick that sees 1 falls through. A missing timer reads 0 and also falls through at once.
        if (timer > 1) {
            nbt.putInt("reincarnationPreloadTimer", timer - 1);
            return;
        }
        
        // Cleanup happens before the checks below, so the layer leaves the loop even when the
        // entity is not an eligible player or no overworld is found.
        nbt.remove("reincarnationPreloadTimer");
        EventManager.removeFromRegularLoop(entity, EFunctions.REINCARNATION_CHUNK_PRELOAD.get());

        if (!(entity instanceof Player) || !BeyonderUtil.currentPathwayMatchesNoException(entity, BeyonderClassInit.CORPSECOLLECTOR.get())) return;
        ServerLevel overworld = entity.level().getServer() != null ? entity.level().getServer().getLevel(Level.OVERWORLD) : null;
        if (overworld == null) return;

        BlockPos safePos = CorpseCollectorTickLayer.findSafeOverworldPosition(entity, overworld);
        nbt.putLong("corpseCollectorNextDeathPos", safePos.asLong());
    }

    @Override
    public String getID() {
        return "ReincarnationChunkPreloadEventID";
    }
}
