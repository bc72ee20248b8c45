package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.world.worlddata.SpiritWorldChunkMapper;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

/**
 * Loop layer of a traversal into or out of the Spirit World (asked for by SpiritWorldTraversalC2S):
 * it makes the crossing while "spiritWorldTraversal" is set and leaves the loop once the traversal
 * is over or was broken off (Binding clears it).
 */
public class SpiritWorldTraversalLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        // A value of 0 or below, or a missing key, means there is nothing to cross. The layer
        // leaves without teleporting.
        if (tag.getInt("spiritWorldTraversal") <= 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.SPIRIT_WORLD_TRAVERSAL_TICK.get());
            return;
        }
        // The crossing is made on the first loop tick after the request, and the traversal ends.
        tag.putInt("spiritWorldTraversal", 0);
        // The hurt amount is reset along with the traversal flag.
        tag.putInt("spiritWorldTraversalHurtAmount", 0);
        // State is cleared and the layer removed before crossing. A crossing that returns early
        // (no Spirit World, no mapping) then ends the traversal rather than retrying every tick.
        EventManager.removeFromRegularLoop(living, EFunctions.SPIRIT_WORLD_TRAVERSAL_TICK.get());
        cross(living);
    }

    /**
     * Into the Spirit World at the place SpiritWorldChunkMapper maps the current position to (on
     * its first open air, as the wraith's escape lands), or out of it to the dimension and place
     * the Spirit World position maps back to.
     */
    private static void cross(LivingEntity living) {
        // Teleporting needs a server level and its server.
        if (!(living.level() instanceof ServerLevel level) || level.getServer() == null) return;
        MinecraftServer server = level.getServer();
        // The direction follows the current dimension: anywhere else goes in, the Spirit World
        // goes out.
        if (level.dimension() != DimensionInit.SPIRIT_WORLD_LEVEL_KEY) {
            ServerLevel spiritWorld = server.getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
            if (spiritWorld == null) return;
            BlockPos from = living.blockPosition();
            BlockPos target = SpiritWorldChunkMapper.overworldBlockToSpiritWorld(from, from.getY(),
                    SpiritWorldChunkMapper.effectiveBorderLimit(living));
            // The mapped target is clamped so it cannot land outside the Spirit World's border.
            target = SpiritWorldChunkMapper.clampToWorldBorder(spiritWorld, target);
            double surfaceY = SpiritWorldChunkMapper.findSurfaceY(living, target.getX(), target.getZ(), DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
            // A negative surface means none was found, and the original Y is kept. Otherwise the
            // entity stands one block above the surface.
            int y = surfaceY >= 0 ? (int) surfaceY + 1 : from.getY();
            // The +0.5 centres the entity on the block. An empty relative-flag set makes all
            // coordinates absolute, and facing is kept.
            living.teleportTo(spiritWorld, target.getX() + 0.5, y, target.getZ() + 0.5, Set.of(), living.getYRot(), living.getXRot());
        } else {
            SpiritWorldChunkMapper.DimensionMapping mapping = SpiritWorldChunkMapper.getTeleportTarget(living, living.blockPosition());
            ServerLevel to = mapping == null ? null : server.getLevel(mapping.dimension);
            // With no mapping or no such level the entity stays put. A player gets the reason on
            // the action bar.
            if (to == null) {
                if (living instanceof Player player) {
                    player.displayClientMessage(Component.literal("There is no ground on the other side to step out onto.")
                            .withStyle(ChatFormatting.YELLOW), true);
                }
                return;
            }
            living.teleportTo(to, mapping.blockPos.getX() + 0.5, mapping.blockPos.getY(), mapping.blockPos.getZ() + 0.5,
                    Set.of(), living.getYRot(), living.getXRot());
        }
        // Cleared so a fall built up before the teleport does no damage on arrival.
        living.fallDistance = 0;
    }

    @Override
    public String getID() {
        return "SpiritWorldTraversalEventID";
    }
}
