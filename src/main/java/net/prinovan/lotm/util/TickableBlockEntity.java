package net.prinovan.lotm.util;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;

/**
 * Implemented by the mod's block entities that run logic every tick. Their blocks hand out
 * {@link #getTickerHelper} as the ticker, which calls {@link #tick()} on the block entity.
 */
public interface TickableBlockEntity {

    /**
     * Called once per game tick, and only on the server.
     */
    void tick();

    /**
     * The ticker for a block whose entity implements this interface. Every implementation keeps
     * its work on the server, so the client gets no ticker at all (null means "do not tick").
     */
    static <T extends BlockEntity> BlockEntityTicker<T> getTickerHelper(Level level) {
        if (level.isClientSide()) {
            return null;
        }
        return (tickerLevel, pos, state, blockEntity) -> {
            // The ticker is typed for any block entity, so an entity whose class does not
            // implement the interface is simply left alone.
            if (blockEntity instanceof TickableBlockEntity tickable) {
                tickable.tick();
            }
        };
    }
}
