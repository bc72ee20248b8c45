/*
 * Declares accessors and setters for three values kept together per holder: an exit block
 * position, an exit dimension key and a concealment UUID.
 */
package net.prinovan.lotm.capabilities.concealed_space;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IConcealedSpaceCapability {

    BlockPos exitConcealedSpace();

    ResourceKey<Level> exitDimensionConcealedSpace();

    UUID concealmentUUID();

    void setExitConcealedSpace(BlockPos exitConcealedSpace);

    void setExitDimensionConcealedSpace(ResourceKey<Level> exitDimension);

    void setConcealmentUUID(UUID uuid);

}
