package net.prinovan.lotm.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The darkness writes its blocks without telling clients (DarknessFluid.UPDATE), so every change
 * that shows is passed on here: the block now at the position is sent to the players watching it.
 */
public final class DarknessBroadcast {

    private DarknessBroadcast() {
    }

    public static void changed(ServerLevel level, BlockPos pos) {
        BlockState now = level.getBlockState(pos);
        // The previous state is not known here, so the current one is passed as both old and new.
        // This only brings the clients' copy up to date.
        level.sendBlockUpdated(pos, now, now, Block.UPDATE_CLIENTS);
    }
}
