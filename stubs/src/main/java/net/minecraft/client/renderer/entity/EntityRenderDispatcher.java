// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer of each
// entity type, made from the providers registered through EntityRenderersEvent (player renderers for players),
// and the camera the entities are drawn for. An entity type with no registered provider gets a renderer that
// draws nothing and names the type's conventional texture path; for a living entity that is a living entity
// renderer whose model has no parts.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<Boolean, PlayerRenderer> playerRenderers;
    private final Map<net.minecraft.client.resources.PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> skinMap = new HashMap<>();
    public Camera camera;
    private Quaternionf cameraOrientation = new Quaternionf();
    private Level level;
    public Entity crosshairPickEntity;

    public EntityRenderDispatcher(Minecraft minecraft, Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        this.minecraft = minecraft;
        this.providers = providers;
    }

    public EntityRendererProvider.Context context() {
        return new EntityRendererProvider.Context(this, minecraft.getItemRenderer(), minecraft.getBlockRenderer(),
                minecraft.getResourceManager(), minecraft.getEntityModels(), minecraft.getModelManager(), minecraft.font);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            if (playerRenderers == null) makePlayerRenderers();
            // Player renderers are keyed by whether the skin model is slim and are made on first
            // use; the game keys them by skin model and builds them on resource reload.
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model() == net.minecraft.client.resources.PlayerSkin.Model.SLIM);
        }
        EntityType<?> type = entity.getType();
        // A renderer for a type with no provider is made on first lookup and kept, so whether it
        // is a living renderer follows the first entity of that type looked up; the game returns
        // null for such a type.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(type, t -> makeRenderer(t, entity instanceof LivingEntity));
    }

    private void makePlayerRenderers() {
        playerRenderers = new HashMap<>();
        playerRenderers.put(false, new PlayerRenderer(context(), false));
        playerRenderers.put(true, new PlayerRenderer(context(), true));
        skinMap.clear();
        skinMap.put(net.minecraft.client.resources.PlayerSkin.Model.WIDE, playerRenderers.get(false));
        skinMap.put(net.minecraft.client.resources.PlayerSkin.Model.SLIM, playerRenderers.get(true));
    }

    private EntityRenderer<?> makeRenderer(EntityType<?> type, boolean living) {
        EntityRendererProvider<?> provider = providers.get(type);
        if (provider != null) return provider.create(context());
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        ResourceLocation texture = id == null ? null : id.withPath("textures/entity/" + id.getPath() + ".png");
        if (living) {
            EntityModel<LivingEntity> model = new EntityModel<>(RenderType::entityCutoutNoCull) {
                @Override
                public void setupAnim(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                }

                @Override
                public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
                }
            };
            return new LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>(context(), model, 0.5F) {
                @Override
                public ResourceLocation getTextureLocation(LivingEntity entity) {
                    return texture;
                }
            };
        }
        return new EntityRenderer<Entity>(context()) {
            @Override
            public ResourceLocation getTextureLocation(Entity entity) {
                return texture;
            }
        };
    }

    public void prepare(Level level, Camera camera, Entity crosshairPickEntity) {
        this.level = level;
        this.camera = camera;
        this.cameraOrientation = camera.rotation();
        this.crosshairPickEntity = crosshairPickEntity;
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return getRenderer(entity).shouldRender(entity, frustum, camX, camY, camZ);
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Only the renderer's own drawing is done here; the game's dispatcher also draws shadows,
        // fire and debug hitboxes and reports a failure as a crash.
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    public double distanceToSqr(Entity entity) {
        // With no camera, the distance is measured from the origin.
        return camera == null ? entity.position().lengthSqr() : camera.getPosition().distanceToSqr(entity.position());
    }

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        return getRenderer(entity).getPackedLightCoords(entity, partialTick);
    }

    public void setLevel(Level level) {
        // A null level leaves the camera in place here; the game's dispatcher also clears its
        // camera then.
        this.level = level;
    }

    /** Makes every registered type's renderer and the player renderers afresh from the providers. */
    public void onResourceManagerReload() {
        // Takes no resource manager here, unlike the game's method, which is given one.
        renderers.clear();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : providers.entrySet()) {
            try {
                renderers.put(e.getKey(), e.getValue().create(context()));
            } catch (RuntimeException ex) {
                throw new IllegalStateException("Failed to create renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getKey()), ex);
            }
        }
        makePlayerRenderers();
    }

    /** The renderers made from registered providers, by entity type. */
    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return java.util.Collections.unmodifiableMap(renderers);
    }

    /** The player renderer of each skin model. */
    public Map<net.minecraft.client.resources.PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() {
        if (playerRenderers == null) makePlayerRenderers();
        return java.util.Collections.unmodifiableMap(skinMap);
    }
}
