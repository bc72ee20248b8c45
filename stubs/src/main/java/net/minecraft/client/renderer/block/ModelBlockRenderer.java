// Stand-in for the host's net.minecraft.client.renderer.block.ModelBlockRenderer: puts a block model's quads
// into a vertex consumer (each quad's four corners, moved by the pose; the stand-in reads positions from the
// quad data as the game packs it: x, y, z as float bits at the start of each 8-int vertex).
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    /**
     * Level, pos and checkSides are ignored, so no face is culled and no light, tint or texture
     * coordinates are set, unlike the game.
     */
    public void tesselateBlock(BlockGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                               VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay,
                               ModelData modelData, RenderType renderType) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction side : Direction.values()) {
            random.setSeed(seed);
            quads.addAll(model.getQuads(state, side, random, modelData, renderType));
        }
        random.setSeed(seed);
        quads.addAll(model.getQuads(state, null, random, modelData, renderType));
        PoseStack.Pose pose = poseStack.last();
        for (BakedQuad quad : quads) {
            int[] v = quad.getVertices();
            for (int i = 0; i + 2 < v.length && i / 8 < 4; i += 8) {
                consumer.addVertex(pose, Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2]))
                        .setColor(0xFFFFFFFF).setOverlay(packedOverlay);
            }
        }
    }
}
