// Stand-in for the host's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: the renderer of
// each block entity type, made from the providers registered through EntityRenderersEvent, and drawing of a
// block entity at its place relative to the camera.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    public Camera camera;
    public Level level;

    public BlockEntityRenderDispatcher(Minecraft minecraft, Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        this.minecraft = minecraft;
        this.providers = providers;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        // A type's renderer is made on its first lookup and kept, a null included for a type with
        // no provider; the game builds all of them on resource reload.
        if (!renderers.containsKey(type)) {
            BlockEntityRendererProvider<?> provider = providers.get(type);
            renderers.put(type, provider == null ? null : provider.create(new BlockEntityRendererProvider.Context(this,
                    minecraft.getBlockRenderer(), minecraft.getItemRenderer(), minecraft.getEntityRenderDispatcher(),
                    minecraft.getEntityModels(), minecraft.font)));
        }
        return (BlockEntityRenderer<E>) renderers.get(type);
    }

    public void prepare(Level level, Camera camera) {
        this.level = level;
        this.camera = camera;
    }

    /** Draws the block entity, if its type has a renderer and it is in view distance; true if drawn. */
    public <E extends BlockEntity> boolean render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null || !blockEntity.hasLevel()) return false;
        // With no camera, positions are taken from the origin and the distance test is skipped.
        Vec3 cam = camera == null ? Vec3.ZERO : camera.getPosition();
        if (camera != null && !renderer.shouldRender(blockEntity, cam)) return false;
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.pushPose();
        poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        int light = blockEntity.getLevel() != null ? LevelRenderer.getLightColor(blockEntity.getLevel(), pos) : 0xF000F0;
        renderer.render(blockEntity, partialTick, poseStack, bufferSource, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        return true;
    }
}
