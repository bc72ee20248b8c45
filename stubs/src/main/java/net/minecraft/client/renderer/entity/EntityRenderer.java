// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderer: draws one entity type (the
// stand-in's renderers emit vertices into the given buffers; nothing reaches a screen).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected static final float NAMETAG_SCALE = 0.025F;
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public final int getPackedLightCoords(T entity, float partialTick) {
        BlockPos pos = BlockPos.containing(entity.getEyePosition(partialTick));
        return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return entity.level().getBrightness(LightLayer.SKY, pos);
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    /** In render distance, and in view unless it opts out of culling. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRender(camX, camY, camZ)) return false;
        if (entity.noCulling) return true;
        AABB box = entity.getBoundingBoxForCulling().inflate(0.5);
        if (box.hasNaN() || box.getSize() == 0.0) {
            box = new AABB(entity.getX() - 2.0, entity.getY() - 2.0, entity.getZ() - 2.0, entity.getX() + 2.0, entity.getY() + 2.0, entity.getZ() + 2.0);
        }
        return frustum.isVisible(box);
    }

    public Vec3 getRenderOffset(T entity, float partialTick) {
        return Vec3.ZERO;
    }

    /** The name tag, when the entity shows one. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The game posts NeoForge's RenderNameTagEvent before this check, so listeners can force
        // or hide the tag; no event is posted here.
        if (shouldShowName(entity)) {
            renderNameTag(entity, entity.getDisplayName(), poseStack, bufferSource, packedLight, partialTick);
        }
    }

    protected boolean shouldShowName(T entity) {
        return entity.isCustomNameVisible() && entity.hasCustomName();
    }

    /** Each renderer names its own texture. */
    public ResourceLocation getTextureLocation(T entity) {
        // The game declares this method abstract; here a renderer that does not override it fails
        // only when this is called.
        throw new UnsupportedOperationException(getClass().getName() + " names no texture");
    }

    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        double distance = entityRenderDispatcher.distanceToSqr(entity);
        if (distance > 4096.0) return;
        Vec3 attachment = new Vec3(0.0, entity.getBbHeight() + 0.5, 0.0);
        poseStack.pushPose();
        poseStack.translate(attachment.x, attachment.y, attachment.z);
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.scale(NAMETAG_SCALE, -NAMETAG_SCALE, NAMETAG_SCALE);
        float x = -font.width(displayName) / 2.0F;
        // For a sneaking entity the game draws this pass as NORMAL and skips the next one; it also
        // passes a background colour taken from the text-background opacity option, where this
        // passes 0.
        font.drawInBatch(displayName, x, 0.0F, 0x20FFFFFF, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        font.drawInBatch(displayName, x, 0.0F, -1, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.NORMAL, 0, packedLight);
        poseStack.popPose();
    }
}
