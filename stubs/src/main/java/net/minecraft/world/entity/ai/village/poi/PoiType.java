// Stand-in for the host's net.minecraft.world.entity.ai.village.poi.PoiType: a kind of point of interest (the block states it sits on, tickets and range).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
}
