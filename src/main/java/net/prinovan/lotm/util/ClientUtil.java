/*
 * Client-side helpers called from packet handlers, render hooks and client events: they write
 * synced values into the client data holders and the local player, tint the screen, draw morphs
 * and possessed blocks in place of their owners, run Photon effects and shake the camera. The
 * effect code is the largest part: playFXOnEntity, playLinkFX and tickEntityFX each build an
 * EntityFXRunner that owns one FXRuntime and one FXScaler. Timed runners are kept in ENTITY_FX by
 * entity id and effect id, and each one removes itself when its entity dies or its deadline
 * passes. tickEntityFX clears that map whenever the client level changes. Camera shake keeps its
 * peak, start tick and end tick in static fields; addCameraShake sets them and applyCameraShake
 * reads them each frame.
 */
package net.prinovan.lotm.util;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.client.fx.FXRuntime;
import com.lowdragmc.photon.client.fx.IEffectExecutor;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.beam.BeamEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunctionConfig;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.configurator.NumberFunctionConfigurator;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.light.LightObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.armor.FleshCloakArmorItem;
import net.prinovan.lotm.armor.Renderers.FleshCloakArmorRenderer;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.blocks.DimensionalSight.DimensionalTileEntity;
import net.prinovan.lotm.capabilities.sleep_data.SleepDataProvider;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.client.fx.FXGenerator;
import net.prinovan.lotm.client.render.DemonHuntingMarks;
import net.prinovan.lotm.entity.BeamEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.LuckFutureTelling;
import net.prinovan.lotm.networking.packet.ForceLookPacketS2C;
import net.prinovan.lotm.util.ClientData.ClientBlockPossessionData;
import net.prinovan.lotm.util.ClientData.ClientFleshCloakData;
import net.prinovan.lotm.util.ClientData.ClientGigantificationData;
import net.prinovan.lotm.util.ClientData.ClientGrayscaleData;
import net.prinovan.lotm.util.ClientData.ClientLookData;
import net.prinovan.lotm.util.ClientData.ClientProphecyData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ClientData.ClientShadowWorldData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.ClientData.ClientWraithData;
import net.prinovan.lotm.util.Morph.Capabilities.IMorphCapability;
import net.prinovan.lotm.util.Morph.Capabilities.MorphCapabilities;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import virtuoel.pehkui.api.ScaleTypes;

public class ClientUtil {

    /**
     * Returns false while no client level is loaded, because the brewing rules are read from that
     * level.
     */
    public static boolean isClientPotionIngredient(ItemStack itemStack) {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.potionBrewing().isIngredient(itemStack);
    }

    /**
     * Null whenever no client level is loaded, such as on the title screen.
     */
    public static @Nullable RegistryAccess clientRegistryAccess() {
        var conn = Minecraft.getInstance();
        return conn.level != null ? conn.level.registryAccess() : null;
    }

    /**
     * Sequence numbers count down here, so the test "<= 4" covers sequences 4 through 0 of the
     * PRISONER pathway.
     */
    public static boolean localPlayerIsEvilSpirit() {
        BeyonderClass pathway = ClientSequenceData.getPathway();
        return pathway == BeyonderClassInit.PRISONER.get() && ClientSequenceData.getCurrentSequence() <= 4;
    }

    /**
     * How opaque a spirit looks to the local player, capped at 1. It is full below local sequence
     * 6 or with spirit vision on, and 0.04 with no pathway. Otherwise the local pathway's
     * spirituality for its current sequence, times 0.2, is divided by a threshold chosen by the
     * spirit's sequence, and then by 0.75. Example: local spirituality 3000 gives 600; against a
     * sequence 7 spirit (1200) the ratio is 0.5, and 0.5 / 0.75 is about 0.67.
     */
    public static float getSpiritAlpha(LOTMSpirit spirit) {
        int localSeq = ClientSequenceData.getCurrentSequence();

        if (localSeq < 6) return 1.0f;
        if (ClientSpiritVisionData.getSpiritVision()) return 1.0f;

        var localPathway = ClientSequenceData.getPathway();
        if (localPathway == null) return 0.04f;

        int spiritSeq = spirit.getCurrentSequence();
        // Spirit sequences outside 0 to 8, including 9 and negative values, take the default of
        // 1000.
        float maxSpiritualityCheck = switch (spiritSeq) {
            case 0 -> 50000f;
            case 1 -> 30000f;
            case 2 -> 20000f;
            case 3 -> 12000f;
            case 4 -> 8000f;
            case 5 -> 3000f;
            case 6 -> 1800f;
            case 7 -> 1200f;
            case 8 -> 700f;
            default -> 1000f;
        };

        // Indexes the pathway's spirituality list by sequence number, so the list must have an
        // entry at localSeq; by this point localSeq is 6 or higher.
        float localSpirituality = localPathway.spiritualityLevels().get(localSeq) * 0.2f;
        float localPowerRatio = localSpirituality / maxSpiritualityCheck;
        // Dividing by 0.75 means that three quarters of the threshold already yields full opacity;
        // Math.min then caps anything above.
        float alpha = localPowerRatio / 0.75f; // Threshold at 0.75

        return Math.min(alpha, 1.0f);
    }

    /**
     * A smooth look only stores the target rotation and raises the smooth flag, so the turning
     * happens wherever ClientLookData is read. Otherwise the rotation is set at once and the flag
     * is cleared. The packet is ignored when there is no local player.
     */
    public static void handleForceLook(ForceLookPacketS2C packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            if (packet.isSmooth()) {
                ClientLookData.setTargetRotation(packet.getYaw(), packet.getPitch());
                ClientLookData.setSmoothLooking(true);
            } else {
                ForceLookPacketS2C.setPlayerRotation(mc.player, packet.getYaw(), packet.getPitch());
                ClientLookData.setSmoothLooking(false);
            }
        }
    }

    /**
     * Replaces the block entity's own block with air. Flag 3 combines the neighbour-update and
     * client-notify flags of Level.setBlock. Nothing happens while the block entity has no level.
     */
    public static void removeDimensionalSight(DimensionalTileEntity dimensionalTileEntity) {
        if (dimensionalTileEntity.getLevel() != null) {
            dimensionalTileEntity.getLevel().setBlock(
                    dimensionalTileEntity.getBlockPos(),
                    Blocks.AIR.defaultBlockState(),
                    3
            );
        }
    }

    /**
     * Covers the GUI-scaled screen with translucent layers of one colour, only while
     * ClientGrayscaleData is active with intensity above zero. Base alpha is intensity * 180;
     * above 0.3 a layer at half that alpha is added, and above 0.7 another at a third. Example:
     * intensity 0.8 gives alphas 144, 72 and 48. The components are packed as 0xRRGGBB without
     * masking, so each must lie in 0 to 255.
     */
    public static void renderColorOverlayUsingGUI(GuiGraphics guiGraphics, int r, int g, int b) {
        if (!ClientGrayscaleData.isActive()) return;
        if (guiGraphics == null) return;
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        float intensity = ClientGrayscaleData.getCurrentIntensity();
        if (intensity <= 0) return;
        int baseAlpha = (int)(intensity * 180);
        int darkColor = (r << 16) | (g << 8) | b;
        if (intensity > 0.7f) {
            guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | darkColor);
            guiGraphics.fill(0, 0, width, height, ((baseAlpha/2) << 24) | darkColor);
            guiGraphics.fill(0, 0, width, height, ((baseAlpha/3) << 24) | darkColor);
        } else if (intensity > 0.3f) {
            guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | darkColor);
            guiGraphics.fill(0, 0, width, height, ((baseAlpha/2) << 24) | darkColor);
        } else {
            guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | darkColor);
        }
    }

    /**
     * Uses the same layering and thresholds as renderColorOverlayUsingGUI, but with fixed greys.
     * At high intensity the base layer is the darkest (0x101010) and each fainter layer above it
     * is lighter (0x202020, then 0x404040).
     */
    public static void renderGrayscaleUsingGUI(GuiGraphics guiGraphics) {
        if (!ClientGrayscaleData.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        float intensity = ClientGrayscaleData.getCurrentIntensity();
        if (intensity <= 0) return;
        int baseAlpha = (int)(intensity * 180);
        if (intensity > 0.7f) {
            guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | 0x101010);
            guiGraphics.fill(0, 0, width, height, ((baseAlpha/2) << 24) | 0x202020);
            guiGraphics.fill(0, 0, width, height, ((baseAlpha/3) << 24) | 0x404040);
        } else if (intensity > 0.3f) {
            guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | 0x202020);
            guiGraphics.fill(0, 0, width, height, ((baseAlpha/2) << 24) | 0x404040);
        } else {
            guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | 0x303030);
        }
    }

    /**
     * Draws one dark grey fill with alpha intensity * 200. Intensity is clamped to 1 first, so the
     * alpha never exceeds 200. It does not check ClientGrayscaleData; the caller supplies the
     * intensity.
     */
    public static void renderPallorWorldGrayscale(GuiGraphics guiGraphics, float intensity) {
        if (guiGraphics == null || intensity <= 0) return;
        intensity = Math.min(1.0f, intensity);
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        int baseAlpha = (int)(intensity * 200);
        guiGraphics.fill(0, 0, width, height, (baseAlpha << 24) | 0x202020);
    }

    /**
     * Draws two or three full-window quads with the position-colour shader instead of GuiGraphics.
     * The quads span the raw window width and height, not the GUI-scaled size, through a fresh
     * identity PoseStack. Per-layer alpha is intensity * 0.2, so at intensity 1 the first two
     * layers each have 0.2 and the optional third has 0.1.
     */
    public static void renderLayeredGrayscale() {
        if (!ClientGrayscaleData.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getWidth();
        int height = mc.getWindow().getHeight();
        float intensity = ClientGrayscaleData.getCurrentIntensity();
        if (intensity <= 0) return;
        // Blending has to be on for the vertex alpha to show. It is switched off again at the end
        // whatever its state was before.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator = Tesselator.getInstance();
        PoseStack poseStack = new PoseStack();
        Matrix4f matrix = poseStack.last().pose();
        float baseAlpha = intensity * 0.2f;
        // Each layer needs its own begin and buildOrThrow pair, because building ends the builder.
        // The z values -90, -89 and -88 stack the layers in that order.
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, 0, height, -90.0F).setColor(0.2f, 0.2f, 0.2f, baseAlpha);
        builder.addVertex(matrix, width, height, -90.0F).setColor(0.2f, 0.2f, 0.2f, baseAlpha);
        builder.addVertex(matrix, width, 0, -90.0F).setColor(0.2f, 0.2f, 0.2f, baseAlpha);
        builder.addVertex(matrix, 0, 0, -90.0F).setColor(0.2f, 0.2f, 0.2f, baseAlpha);
        BufferUploader.drawWithShader(builder.buildOrThrow());
        builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, 0, height, -89.0F).setColor(0.5f, 0.5f, 0.5f, baseAlpha);
        builder.addVertex(matrix, width, height, -89.0F).setColor(0.5f, 0.5f, 0.5f, baseAlpha);
        builder.addVertex(matrix, width, 0, -89.0F).setColor(0.5f, 0.5f, 0.5f, baseAlpha);
        builder.addVertex(matrix, 0, 0, -89.0F).setColor(0.5f, 0.5f, 0.5f, baseAlpha);
        BufferUploader.drawWithShader(builder.buildOrThrow());
        // The third and lightest layer only appears above intensity 0.5, at half the base alpha.
        if (intensity > 0.5f) {
            builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            builder.addVertex(matrix, 0, height, -88.0F).setColor(0.8f, 0.8f, 0.8f, baseAlpha * 0.5f);
            builder.addVertex(matrix, width, height, -88.0F).setColor(0.8f, 0.8f, 0.8f, baseAlpha * 0.5f);
            builder.addVertex(matrix, width, 0, -88.0F).setColor(0.8f, 0.8f, 0.8f, baseAlpha * 0.5f);
            builder.addVertex(matrix, 0, 0, -88.0F).setColor(0.8f, 0.8f, 0.8f, baseAlpha * 0.5f);
            BufferUploader.drawWithShader(builder.buildOrThrow());
        }
        RenderSystem.disableBlend();
    }

    /**
     * Created lazily on the first flesh-cloak render and reused for every player after that;
     * prepForRender points it at the current player on each call.
     */
    private static FleshCloakArmorRenderer fleshCloakRenderer;

    /**
     * Runs after the vanilla player render and draws the flesh cloak model over any player whose
     * UUID is flagged in ClientFleshCloakData. The renderer is prepared with a fresh FLESH_CLOAK
     * stack in the chest slot against the player renderer's own model. It is drawn into an
     * entityTranslucent buffer in opaque white with no overlay. pushPose and popPose keep any
     * transform the cloak renderer applies from leaking into later rendering.
     */
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
        if (!ClientFleshCloakData.getFleshCloak(player.getUUID())) {
            return;
        }

        if (fleshCloakRenderer == null) {
            fleshCloakRenderer = new FleshCloakArmorRenderer();
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource bufferSource = event.getMultiBufferSource();
        int packedLight = event.getPackedLight();
        float partialTicks = event.getPartialTick();

        ItemStack fleshItem = new ItemStack(ItemInit.FLESH_CLOAK.get());

        PlayerRenderer renderer = (PlayerRenderer) event.getRenderer();
        HumanoidModel<?> model = renderer.getModel();

        poseStack.pushPose();

        fleshCloakRenderer.prepForRender(player, fleshItem,
                EquipmentSlot.CHEST, model);

        RenderType renderType;
        var item = ItemInit.FLESH_CLOAK.get();
        // The cast throws ClassCastException if FLESH_CLOAK is not a FleshCloakArmorItem.
        renderType = RenderType.entityTranslucent(
                fleshCloakRenderer.getTextureLocation(
                        (FleshCloakArmorItem) item));

        VertexConsumer vertexConsumer = bufferSource.getBuffer(renderType);
        fleshCloakRenderer.renderToBuffer(poseStack, vertexConsumer, packedLight,
                OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(1.0f, 1.0f, 1.0f, 1.0f));

        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    public static void handleSleepSync(float sleepPercentage) {
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            SleepDataProvider.SLEEP_DATA.getFrom(player).ifPresent(cap ->
                    cap.setSleepPercentage(sleepPercentage)
            );
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void syncWraithForm(boolean isWraith, UUID uuid, int timer) {
        ClientWraithData.setWraith(isWraith, uuid, timer);
        Player player = Minecraft.getInstance().player;
        if (player != null && player.getUUID().equals(uuid)) {
            player.getPersistentData().putBoolean("wraithForm", isWraith);
            player.noPhysics = isWraith;
            player.setNoGravity(isWraith);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static boolean isFirstPersonSelfRender(Player player) {
        final Minecraft mc = Minecraft.getInstance();
        return player == mc.getCameraEntity()
                && mc.options.getCameraType().isFirstPerson()
                && !(mc.screen instanceof AbstractContainerScreen);
    }

    @SuppressWarnings("unchecked")
    @OnlyIn(Dist.CLIENT)
    public static <T extends LivingEntity & GeoAnimatable,
            E extends LivingEntity> boolean renderMorphInPlaceOf(LivingEntity ent, PoseStack stack,
                                                                 MultiBufferSource buff, int light,
                                                                 float partialTicks) {
        final IMorphCapability morph = MorphCapabilities.MORPH.getFrom(ent).orElse(null);
        if (morph == null || morph.getMorph() == null) {
            return false;
        }

        Entity morphEntity = morph.getMorph();

        if (morphEntity instanceof LivingEntity) {
            LivingEntity wrapped = (LivingEntity) morphEntity;

            final EntityRenderer<? super E> renderer = Minecraft.getInstance()
                    .getEntityRenderDispatcher().getRenderer((E) wrapped);
            // The yaw is read before MorphUtil.sync runs, so it uses the morph's rotation from
            // before this call's sync.
            final float entYaw = Mth.lerp(partialTicks, wrapped.yRotO, wrapped.getYRot());

            MorphUtil.sync(wrapped, ent);

            // The isLoaded test comes first, so the GeoEntityRenderer instanceof check is never
            // evaluated when GeckoLib is absent.
            if (ModList.get().isLoaded("geckolib") && renderer instanceof GeoEntityRenderer) {
                ((GeoEntityRenderer<T>) renderer).render((T) wrapped, entYaw, partialTicks, stack, buff, light);
                return true;
            }

            renderer.render((E) wrapped, entYaw, partialTicks, stack, buff, light);
            return true;
        } else {
            final EntityRenderer<? super Entity> renderer = Minecraft.getInstance()
                    .getEntityRenderDispatcher().getRenderer(morphEntity);
            final float entYaw = Mth.lerp(partialTicks, morphEntity.yRotO, morphEntity.getYRot());
            MorphUtil.syncNonLiving(morphEntity, ent);
            renderer.render(morphEntity, entYaw, partialTicks, stack, buff, light);
            return true;
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void syncObjectifiedItem(boolean objectified, UUID player, ItemStack morphedStack){
        ClientLevel level = Minecraft.getInstance().level;
        Entity e = level != null ? MorphUtil.getEntityByUUID(level, player) : null;
        if (!(e instanceof LivingEntity))
            return;
        final IMorphCapability morph = MorphCapabilities.MORPH.getFrom((LivingEntity) e).orElse(null);
        if (morph != null && morph.getMorph() instanceof ItemEntity) {
            ((ItemEntity) morph.getMorph()).setItem(objectified ? morphedStack : ItemStack.EMPTY);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void syncBlockPossession(boolean possessed, UUID player, int blockState, int time) {
        ClientBlockPossessionData.setPossessed(possessed, player, blockState, time);
    }

    @OnlyIn(Dist.CLIENT)
    public static void renderPossessedBlock(Player player, PoseStack poseStack, MultiBufferSource buffer, float partialTicks) {
        // Block.stateById returns air for an unknown id, so an unmapped id falls into the air
        // check below.
        BlockState blockState = Block.stateById(ClientBlockPossessionData.getBlockStateId(player.getUUID()));
        if (blockState.isAir() || blockState.getRenderShape() != RenderShape.MODEL) return;
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        poseStack.pushPose();
        // Negated because Minecraft's body yaw turns the opposite way from Axis.YP rotation.
        float yaw = -Mth.lerp(partialTicks, player.yBodyRotO, player.yBodyRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.translate(-0.5, 0, -0.5);
        BakedModel model = blockRenderer.getBlockModel(blockState);
        // The same seed, taken from the player's block position, is used for the render types and
        // for tesselateBlock, which reseeds its random source with it. A block with random model
        // variants therefore keeps one variant while the player stays in that block. The false
        // argument turns off face culling, so every face is drawn.
        long seed = blockState.getSeed(player.blockPosition());
        for (RenderType renderType : model.getRenderTypes(blockState, RandomSource.create(seed), ModelData.EMPTY)) {
            VertexConsumer vertexConsumer = buffer.getBuffer(renderType);
            blockRenderer.getModelRenderer().tesselateBlock(player.level(), model, blockState, player.blockPosition(), poseStack, vertexConsumer, false, RandomSource.create(), seed, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, renderType);
        }
        poseStack.popPose();
    }

    /**
     * Works like syncWraithForm, but always for the local player with no uuid check, and it stores
     * the flag as "sleeplessNightMareState".
     */
    public static void syncNightmareState(boolean isSoul) {
        Player player = Minecraft.getInstance().player;
        if (player != null){
            CompoundTag compoundTag = player.getPersistentData();
            compoundTag.putBoolean("sleeplessNightMareState", isSoul);
            player.noPhysics = isSoul;
            player.setNoGravity(isSoul);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static boolean castsNoShadow(Entity entity) {
        if (entity instanceof Player player) {
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            return holder.getCurrentClass() == BeyonderClassInit.BARD.get() && holder.getSequence() <= 4;
        }
        if (entity instanceof PlayerMobEntity playerMob)
            return playerMob.getCurrentPathway() == BeyonderClassInit.BARD.get() && playerMob.getCurrentSequence() <= 4;
        if (entity instanceof LOTMob lotmob)
            return lotmob.getCurrentPathway() == BeyonderClassInit.BARD.get() && lotmob.getCurrentSequence() <= 4;
        return false;
    }

    /**
     * Written only by setRenderingScreen. Nothing in this class resets it, so it keeps the last
     * value set.
     */
    private static boolean renderingScreen;

    @OnlyIn(Dist.CLIENT)
    public static boolean isRenderingScreen() {
        return renderingScreen;
    }

    @OnlyIn(Dist.CLIENT)
    public static void setRenderingScreen(boolean renderingScreen) {
        ClientUtil.renderingScreen = renderingScreen;
    }


    @OnlyIn(Dist.CLIENT)
    public static void setShadowWorld(boolean shadowWorld) {
        ClientShadowWorldData.setInside(shadowWorld);
    }

    // Effect IDs that already had their one-time "no Photon effect yet" note logged.
    private static final Set<ResourceLocation> MISSING_FX = new HashSet<>();

    // Running effects per entity id, keyed by effect id.
    private static final Map<Integer, Map<ResourceLocation, EntityFXRunner>> ENTITY_FX = new HashMap<>();

    // Entities with a mapped effect, waiting for it to be started on the next tick.
    private static final List<Entity> PENDING_ENTITY_FX = new ArrayList<>();

    /**
     * Set as soon as exportFXIfAsked first sees the title screen, so the export decision is made
     * only once per game session.
     */
    private static boolean fxExportChecked;

    // The level entity fx was last running in. Whenever a different level is loaded the previous
    // level's entity fx are removed
    @Nullable
    private static ClientLevel fxLevel;

    /**
     * Finds a Photon effect, logging once per id when there is none.
     */
    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static FX getFX(ResourceLocation effect) {
        FX fx = FXHelper.getFX(effect);
        // Set.add returns true only the first time an id is added, which limits logging to one
        // line per id. The set is never cleared.
        if (fx == null && MISSING_FX.add(effect)) {
            LOTM.LOGGER.info("No Photon effect at assets/{}/fx/{}.fx yet", effect.getNamespace(), effect.getPath());
        }
        return fx;
    }

    @OnlyIn(Dist.CLIENT)
    public static void playFXOnEntity(ResourceLocation effect, Entity entity) {
        playFXOnEntity(effect, entity, LOTMFX.Anchor.EYE, 1, 1, 0);
    }

    /**
     * Resolves the entity by id and plays the effect on it; does nothing if the entity is not in
     * the level.
     */
    @OnlyIn(Dist.CLIENT)
    public static void playFXOnEntity(ResourceLocation effect, int entityId, LOTMFX.Anchor anchor, float scale, float radius, int lifespan, boolean scaleWithEntity) {
        // Without a level, or if the id is not present in it, the call does nothing.
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(entityId);
        if (entity != null) playFXOnEntity(effect, entity, anchor, scale, radius, lifespan, scaleWithEntity);
    }

    @OnlyIn(Dist.CLIENT)
    public static void playFXOnEntity(ResourceLocation effect, Entity entity, LOTMFX.Anchor anchor,
                                      float scale, float radius, int lifespan) {
        // scaleWithEntity false: the given scale and radius are used as they are, not multiplied
        // by the entity's size.
        playFXOnEntity(effect, entity, anchor, scale, radius, lifespan, false);
    }

    /**
     * Follows the entity until lifespan ticks run out; a negative lifespan removes it, and
     * calling again refreshes the time a running effect stays on with a fresh scale/radius.
     */
    @SuppressWarnings("deprecation")
    @OnlyIn(Dist.CLIENT)
    public static void playFXOnEntity(ResourceLocation effect, Entity entity, LOTMFX.Anchor anchor,
                                      float scale, float radius, int lifespan,
                                      boolean scaleWithEntity) {
        Map<ResourceLocation, EntityFXRunner> attached = ENTITY_FX.computeIfAbsent(entity.getId(), id -> new HashMap<>());
        EntityFXRunner running = attached.get(effect);
        if (running != null && running.finished()) {
            attached.remove(effect);
            running = null;
        }
        if (lifespan < 0) {
            if (running != null) {
                running.stop();
                attached.remove(effect);
            }
            return;
        }
        if (running != null && lifespan > 0) {
            running.refresh(scale, radius, lifespan);
            return;
        }
        // No effect is looked up or started on a dead entity.
        FX fx = entity.isAlive() ? getFX(effect) : null;
        if (fx == null) return;
        var runner = new EntityFXRunner(entity, null, anchor, scale, radius, lifespan);
        // Set before start, because start's first frame update already reads followSize.
        runner.followSize = scaleWithEntity;
        runner.start(fx);
        // Only timed runners are stored; the refresh and removal branches above look them up here.
        if (lifespan > 0) attached.put(effect, runner);
    }

    /** An in-world beam between two entities, stopping once {@code lifespan} ticks run out. */
    @OnlyIn(Dist.CLIENT)
    public static void playLinkFX(ResourceLocation effect, int fromId, int toId, int lifespan) {
        ClientLevel level = Minecraft.getInstance().level;
        Entity from = level == null ? null : level.getEntity(fromId);
        Entity to = level == null ? null : level.getEntity(toId);
        FX fx = from == null || to == null ? null : getFX(effect);
        if (fx == null) return;
        // The first number function gives the distance between the two entities' centres divided
        // by from's Pehkui base scale (floored at 0.01). The runner multiplies a def's sizes by
        // that same scale, so they cancel: 6 blocks apart at scale 2 gives 3, and the runner turns
        // that back into 6. The end point is re-read each frame from to's interpolated centre, so
        // the beam tracks to as it moves. The predicate keeps the effect shown only while to is
        // alive.
        LOTMFX.EntityFX def = new LOTMFX.EntityFX(e -> effect, LOTMFX.Anchor.CENTER,
                e -> e.position().add(0, e.getBbHeight() / 2f, 0)
                        .distanceTo(to.position().add(0, to.getBbHeight() / 2f, 0))
                        / Math.max(0.01, ScaleTypes.BASE.getScaleData(e).getScale()),
                e -> 1.0, e -> 1.0,
                (e, partial) -> to.getPosition(partial).add(0, to.getBbHeight() / 2f, 0),
                e -> to.isAlive(), null);
        var runner = new EntityFXRunner(from, def, LOTMFX.Anchor.CENTER, 1, 1, Math.max(1, lifespan));
        runner.start(fx);
        ENTITY_FX.computeIfAbsent(from.getId(), id -> new HashMap<>()).put(effect, runner);
    }

    @OnlyIn(Dist.CLIENT)
    public static void registerFXCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        FXGenerator.registerCommands(dispatcher);
    }

    /**
     * Dev tool: once the title screen is shown, with the {@code LOTM_EXPORT_FX} environment
     * variable set and outside a production build, exports the Photon effects through
     * {@link FXGenerator} and then stops the game.
     */
    @OnlyIn(Dist.CLIENT)
    public static void exportFXIfAsked() {
        Minecraft minecraft = Minecraft.getInstance();
        // Waits until the loading overlay is gone and the title screen is up. The flag is set
        // before the environment test, so later calls return at the first check.
        if (fxExportChecked || minecraft.getOverlay() != null
                || !(minecraft.screen instanceof TitleScreen)) {
            return;
        }
        fxExportChecked = true;
        if (FMLEnvironment.production
                || System.getenv("LOTM_EXPORT_FX") == null) {
            return;
        }
        try {
            int count = FXGenerator.exportAll();
            LOTM.LOGGER.info("Exported {} Photon effects", count);
        } catch (Exception e) {
            LOTM.LOGGER.error("Failed to export the Photon effects", e);
        }
        // The game stops whether the export succeeded or failed.
        minecraft.stop();
    }

    /** Queues an entity for having its mapped effect played on it next tick, if one is mapped. */
    @OnlyIn(Dist.CLIENT)
    public static void queueEntityFX(Entity entity) {
        // Only entity types with a mapping are queued. The effect itself is chosen at tick time
        // through def.fx, so an entity that dies in between is skipped there.
        if (LOTMFX.entityFX().containsKey(entity.getType())) PENDING_ENTITY_FX.add(entity);
    }

    /**
     * Plays the queued entity fx. On a level change, drops all tracked fx, illusory marks and
     * queued entities of other levels first.
     */
    @OnlyIn(Dist.CLIENT)
    public static void tickEntityFX() {
        // Levels are compared by identity, so leaving a world (null) or switching dimension counts
        // as a change. On a change the runners are only dropped from ENTITY_FX; stop() is not
        // called on them here.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != fxLevel) {
            fxLevel = level;
            ENTITY_FX.clear();
            ILLUSORY_ENTITIES.clear();
            PENDING_ENTITY_FX.removeIf(pending -> pending.level() != level);
        }
        if (PENDING_ENTITY_FX.isEmpty()) return;
        // The loop runs over a copy, and the queue is cleared afterwards, so each queued entity
        // gets at most one attempt.
        for (Entity entity : List.copyOf(PENDING_ENTITY_FX)) {
            LOTMFX.EntityFX def = LOTMFX.entityFX().get(entity.getType());
            ResourceLocation effect = entity.isAlive() && def != null ? def.fx().apply(entity) : null;
            FX fx = effect == null ? null : getFX(effect);
            // Started with scale and radius 1 and lifespan 0, so the runner has no deadline and is
            // not stored. The def supplies the sizes and the position on every frame.
            if (fx != null) new EntityFXRunner(entity, def, def.anchor(), 1, 1, 0).start(fx);
        }
        PENDING_ENTITY_FX.clear();
    }

    // Ids of entities rendered illusory; an id is dropped once its entity is found removed.
    private static final Set<Integer> ILLUSORY_ENTITIES = new HashSet<>();

    /**
     * Marks an entity to be rendered illusory: translucent.
     */
    @OnlyIn(Dist.CLIENT)
    public static void markIllusory(int entityId) {
        ILLUSORY_ENTITIES.add(entityId);
    }

    /**
     * A multi-buffer-source that makes draws of a marked entity translucent with reduced alpha.
     * Unmarked entities get the given source back unchanged.
     */
    @OnlyIn(Dist.CLIENT)
    public static MultiBufferSource illusoryBuffer(Entity entity, MultiBufferSource wrapped) {
        // The isEmpty test is a quick exit for the usual case where nothing is marked.
        if (ILLUSORY_ENTITIES.isEmpty() || !ILLUSORY_ENTITIES.contains(entity.getId())) return wrapped;
        // Removed entities are dropped from the set the next time a render asks for them.
        if (entity.isRemoved()) {
            ILLUSORY_ENTITIES.remove(entity.getId());
            return wrapped;
        }
        // The entity's texture is drawn as entityTranslucent so the lowered alpha actually blends,
        // and that one type replaces every render type requested. Without a texture the requested
        // types are kept and only the alpha is lowered. The factor 0.3 turns an alpha of 255 into
        // 76.
        ResourceLocation texture = Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(entity).getTextureLocation(entity);
        var translucent = texture == null ? null : RenderType.entityTranslucent(texture);
        return renderType -> new FadedConsumer(wrapped.getBuffer(
                translucent != null ? translucent : renderType), 0.3f);
    }

    /** A vertex consumer whose alpha is scaled, for anything vanilla draws illusory. */
    @OnlyIn(Dist.CLIENT)
    private record FadedConsumer(VertexConsumer delegate, float alpha) implements VertexConsumer {
        /**
         * Only setColor changes data. Every override returns the wrapper, not the delegate, so
         * chained calls keep passing through it. The interface's default combined methods call
         * these overrides, so their colour is faded as well.
         */
        @Override public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // The cast truncates: 255 * 0.3 = 76.5 becomes 76.
            delegate.setColor(r, g, b, (int) (a * alpha));
            return this;
        }
        @Override public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }
        @Override public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }
        @Override public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }
        @Override public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }

    /**
     * Plays an effect at a fixed world position, not tied to any entity.
     */
    @OnlyIn(Dist.CLIENT)
    public static void playFXAt(ResourceLocation effect, Vec3 position) {
        // Vec3.ZERO fails the direction-length test below, so the effect keeps its authored
        // orientation. Scale, radius and length are 1, and the delay is 0.
        playFXAt(effect, position, Vec3.ZERO, 1, 1, 1, 0);
    }

    /**
     * Plays an effect at a fixed world position, not tied to any entity.
     *
     * @param direction which way is up for the effect, when it is not straight up.
     * @param scale     size relative to the effect's own.
     * @param radius    width given to the "#radius"-style objects.
     * @param length    height given to the "#length"-style objects.
     * @param delay     ticks before it emits anything.
     */
    @SuppressWarnings("deprecation")
    @OnlyIn(Dist.CLIENT)
    public static void playFXAt(ResourceLocation effect, Vec3 position, Vec3 direction,
                                 float scale, float radius, float length, int delay) {
        ClientLevel level = Minecraft.getInstance().level;
        // Nothing plays without a level or when the effect is missing.
        FX fx = level == null ? null : getFX(effect);
        if (fx == null) return;
        var runtime = fx.createRuntime();
        runtime.getRoot().updatePos(position.toVector3f());
        // A direction with squared length at or below 1e-6 (about 0.001 long) counts as none,
        // which also keeps pointUp from normalising a zero vector.
        if (direction.lengthSqr() > 1e-6) {
            runtime.getRoot().updateRotation(pointUp(direction));
        }
        // PointFXExecutor supplies only the level; the position and rotation were set on the root
        // before emitting.
        runtime.emit(new PointFXExecutor(level), delay);

        // In first person close to the effect, its "#glare" objects are removed so they don't
        // flood the view.
        Minecraft mc = Minecraft.getInstance();
        // 6.25 is 2.5 squared, so this applies within 2.5 blocks of the player's body centre. The
        // root itself is never removed, and the loop runs over a copy while objects are being
        // removed.
        if (mc.getCameraEntity() == mc.player && mc.player != null && mc.options.getCameraType().isFirstPerson()
                && mc.player.position().add(0, mc.player.getBbHeight() / 2f, 0)
                .distanceToSqr(position) < 6.25) {
            for (var object : List.copyOf(runtime.objects.values())) {
                if (object != runtime.root && object.getName() != null
                        && object.getName().contains("#glare")) {
                    object.remove(true);
                }
            }
        }

        // The scaler is applied once and not kept, so a fixed-position effect keeps these sizes
        // for its whole life.
        var scaler = new FXScaler(runtime);
        scaler.apply(scale, radius, length);
    }

    /** A rotation mapping +Y to the given direction: the least spin carrying one onto the other. */
    @OnlyIn(Dist.CLIENT)
    private static Quaternionf pointUp(Vec3 direction) {
        // Callers only pass directions with squared length above 1e-6, so the normalisation always
        // has a non-zero vector.
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), direction.normalize().toVector3f());
    }

    /** Runs an effect from a fixed spot rather than an entity: just a level to play in. */
    @OnlyIn(Dist.CLIENT)
    private record PointFXExecutor(ClientLevel level) implements IEffectExecutor {
        @Override
        public Level getLevel() {
            return level;
        }
    }

    /**
     * Remembers each sub-object's authored scale, emitter shape and position and re-applies them
     * for a given scale, radius and length, driven by name tags ("#radius", "#length", "#area",
     * "#span", "#tip"). Also drops "#detail" objects unless particles are set to ALL and "#fine"
     * objects at MINIMAL, and collects the "#core" and "#ground" objects.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class FXScaler {
        private final FXRuntime runtime;
        /**
         * Authored local scale of every "#radius" or "#length" object.
         */
        private final Map<IFXObject, Vector3f> authoredScale = new HashMap<>();
        /**
         * Authored emitter shape scale of the "#area"/"#span" emitters; their shape position is
         * kept below.
         */
        private final Map<ParticleEmitter, Vector3f> authoredShape = new HashMap<>();
        /**
         * Authored shape position of the "#area" and "#span" emitters; apply only uses it for
         * "#span".
         */
        private final Map<ParticleEmitter, Vector3f> authoredShapePos = new HashMap<>();
        /**
         * Authored local position of each "#tip" object.
         */
        private final Map<IFXObject, Vector3f> authoredPos = new HashMap<>();

        // Objects hidden when viewed from inside ("#core").
        private final List<IFXObject> core = new ArrayList<>();

        // Objects shown only while the entity is on or just above the ground ("#ground").
        private final List<IFXObject> ground = new ArrayList<>();
        /**
         * Starts true, matching objects visible as authored, so the first showGround(true) does
         * nothing.
         */
        private boolean groundShown = true;

        /**
         * NaN compares unequal to every value, itself included, so the first apply always runs.
         */
        private float lastScale = Float.NaN, lastRadius = Float.NaN, lastLength = Float.NaN;

        FXScaler(FXRuntime runtime) {
            this.runtime = runtime;
            // "#detail" objects only show with particles set to ALL, "#fine" objects are dropped
            // at MINIMAL.
            ParticleStatus particleStatus = Minecraft.getInstance().options.particles().get();
            // Authored values are read once, so every apply() scales from the same baseline
            // instead of compounding the previous call's stretch.
            var rng = RandomSource.create();
            // The objects are iterated over a copy, because remove(true) can change the runtime's
            // object map. Shape values are sampled once with get(rng, 0): a constant stays the
            // same, while a random range becomes one fixed random sample that serves as the
            // baseline.
            for (IFXObject child : List.copyOf(runtime.objects.values())) {
                if (child == runtime.root) continue;
                String name = child.getName() == null ? "" : child.getName();
                // && binds tighter than ||, so an object is removed if it is "#detail" at anything
                // but ALL, or "#fine" at MINIMAL. At DECREASED, "#detail" is removed and "#fine"
                // kept. Removed objects are never recorded, so they are never scaled, faded or
                // toggled.
                if (name.contains("#detail") && particleStatus != ParticleStatus.ALL
                        || name.contains("#fine") && particleStatus == ParticleStatus.MINIMAL) {
                    child.remove(true);
                } else {
                    if (name.contains("#radius") || name.contains("#length")) {
                        // Both need the same "stretch this object" handling, so grouped for apply().
                        authoredScale.put(child, new Vector3f(child.transform().localScale()));
                    }
                    if ((name.contains("#area") || name.contains("#span"))
                            && child instanceof ParticleEmitter emitter) {
                        authoredShape.put(emitter, emitter.config.shape.getScale().get(rng, 0));
                        authoredShapePos.put(emitter, emitter.config.shape.getPosition().get(rng, 0));
                    }
                    if (name.contains("#tip")) {
                        // The height of its position follows the length.
                        authoredPos.put(child, new Vector3f(child.transform().localPosition()));
                    }
                    if (name.contains("#core")) core.add(child);
                    if (name.contains("#ground")) ground.add(child);
                }
            }
        }

        /**
         * Scales the root by scale; "#radius" objects follow the radius, "#length" objects' and
         * "#tip" positions' height the length, both relative to the root scale.
         */
        void apply(float scale, float radius, float length) {
            // Radius and length are divided by the scale, so it is kept above zero.
            scale = Math.max(scale, 0.01f);
            // External per-tick callers re-apply unchanged values every frame: skip the redundant
            // transform churn when nothing actually changed.
            if (scale == lastScale && radius == lastRadius && length == lastLength) return;
            // Each value is remembered only after it passes the unchanged check, so a repeated
            // call with the same arguments returns early.
            lastScale = scale;
            lastRadius = radius;
            lastLength = length;
            runtime.getRoot().updateScale(new Vector3f(scale));
            // Children inherit the root's scale, so their factors are taken relative to it.
            // Example: scale 2 and radius 3 give radiusScale 1.5, and a "#radius" child ends up at
            // 2 * 1.5 = 3 times its authored size.
            float radiusScale = radius / scale;
            float lengthScale = length / scale;
            for (var entry : authoredScale.entrySet()) {
                String name = entry.getKey().getName();
                Vector3f s = new Vector3f(entry.getValue());
                // An object tagged both ways is first scaled by the radius on every axis, then its
                // height is scaled again by the length.
                if (name.contains("#radius")) s.mul(radiusScale);
                if (name.contains("#length")) s.y *= lengthScale;
                entry.getKey().transform().localScale(s);
            }
            // "#area" stretches the emitter shape by the radius, "#span" its height by the length;
            // with both, the radius only applies across.
            for (var entry : authoredShape.entrySet()) {
                String name = entry.getKey().getName();
                Vector3f s = new Vector3f(entry.getValue());
                // With both tags, x and z follow the radius and y follows the length only. "#area"
                // alone scales all three axes by the radius.
                if (name.contains("#area") && name.contains("#span")) {
                    s.x *= radiusScale;
                    s.z *= radiusScale;
                } else if (name.contains("#area")) {
                    s.mul(radiusScale);
                }
                if (name.contains("#span")) s.y *= lengthScale;
                // Written to the emitter's runtime shape while the baseline came from its config,
                // so each apply starts again from the authored values.
                entry.getKey().runtime().shape.scale
                        .set(new NumberFunction3(s.x, s.y, s.z));
                if (name.contains("#span")) {
                    // Only the height of a "#span" shape's position is stretched, so the emitter
                    // area grows along its length from the same base.
                    Vector3f position = new Vector3f(authoredShapePos.get(entry.getKey()));
                    position.y *= lengthScale;
                    entry.getKey().runtime().shape.position
                            .set(new NumberFunction3(position.x, position.y, position.z));
                }
            }
            for (var entry : authoredPos.entrySet()) {
                Vector3f p = new Vector3f(entry.getValue());
                p.y *= lengthScale;
                entry.getKey().transform().localPosition(p);
            }
            // Covers every object, tagged or not: beam widths, trail width curves and, when
            // PHOTON_LIGHTS is set, light ranges are all multiplied by widthScale. PhotonLights is
            // only called when the flag is set, so LightObject code stays out of this path on
            // older Photon.
            for (IFXObject child : runtime.objects.values()) {
                if (child instanceof BeamEmitter beam) {
                    beam.runtime().width.set(ScaledNumber.of(beam.getConfig().getWidth(), widthScale(child, scale, radius)));
                } else if (child instanceof TrailEmitter trail) {
                    // Scales the whole width curve, so the taper stays.
                    trail.runtime().widthOverTrail.set(
                            ScaledNumber.of(trail.config.getWidthOverTrail(), widthScale(child, scale, radius)));
                } else if (PHOTON_LIGHTS) {
                    // Light ranges scale along with the effect.
                    PhotonLights.scaleRange(child, widthScale(child, scale, radius));
                }
            }
        }

        /**
         * Checked in order, so "#thick" wins over "#fixed", and "#fixed" over "#radius". Example:
         * radius 0.5 gives 2 for "#thick", 1 for "#fixed" and 0.5 for "#radius"; any other object
         * gets the root scale.
         */
        private static float widthScale(IFXObject child, float scale, float radius) {
            if (child.getName() != null && child.getName().contains("#thick")) return radius * 4;
            if (child.getName() != null && child.getName().contains("#fixed")) return 1;
            return child.getName() != null && child.getName().contains("#radius") ? radius : scale;
        }

        /** Shows or hides the {@code #ground} objects: they only belong with the entity standing. */
        void showGround(boolean shown) {
            // Returns early when nothing would change, so setSelfVisible is not called on every
            // frame.
            if (shown == groundShown || ground.isEmpty()) return;
            groundShown = shown;
            for (IFXObject child : ground) child.setSelfVisible(shown);
        }

        // Last applied body and tip alpha.
        private float lastAlpha = 1, lastTipAlpha = 1;

        /**
         * Sets the alpha of the emitters' color; with two values, "#tip" emitters take the second.
         */
        void fade(float alpha) {
            fade(alpha, alpha);
        }

        /**
         * Sets every emitter's colour to white with the chosen alpha, which replaces any colour
         * multiplier the emitter had before. The change check skips work when the same pair is
         * applied frame after frame.
         */
        void fade(float alpha, float tip) {
            if (alpha == lastAlpha && tip == lastTipAlpha) return;
            lastAlpha = alpha;
            lastTipAlpha = tip;
            for (IFXObject child : runtime.objects.values()) {
                if (child instanceof Emitter emitter) {
                    boolean tipPiece = child.getName() != null && child.getName().contains("#tip");
                    emitter.setRGBAColor(new Vector4f(1, 1, 1, tipPiece ? tip : alpha));
                }
            }
        }

        void hideCore(boolean hidden) {
            // Runs without a change check, once per call.
            for (IFXObject object : core) object.setSelfVisible(!hidden);
        }
    }

    /**
     * Whether Photon 2.2.8 or newer is installed; light ranges are only scaled then.
     */
    private static final boolean PHOTON_LIGHTS = ModList.get()
            .getModContainerById("photon")
            .map(mod -> mod.getModInfo().getVersion()
                    .compareTo(new DefaultArtifactVersion("2.2.8")) >= 0)
            .orElse(false);

    /** Light range scaling, only called when {@link #PHOTON_LIGHTS} is set. */
    private static final class PhotonLights {
        /**
         * Objects that are not lights are ignored. The range wraps the config's range, so scaling
         * again replaces the factor instead of multiplying it.
         */
        static void scaleRange(IFXObject object, float scale) {
            if (object instanceof LightObject light) {
                light.runtime().range.set(ScaledNumber.of(light.config.getRange(), scale));
            }
        }
    }

    /**
     * A number function multiplied by a constant factor.
     */
    @OnlyIn(Dist.CLIENT)
    private record ScaledNumber(NumberFunction base, float scale) implements NumberFunction {
        static ScaledNumber of(NumberFunction base, float scale) {
            // Always over the original, never over a previous wrapper, so repeated scaling
            // doesn't compound.
            return new ScaledNumber(base instanceof ScaledNumber again ? again.base() : base, scale);
        }

        @Override
        public Number get(float process, Supplier<Float> seed) {
            // Example: a base of 2.0 with scale 1.5 yields 3.0. The seed is passed through, so a
            // random base still varies as it would unwrapped.
            return base.get(process, seed).floatValue() * scale;
        }

        @Override
        public NumberFunction copy() {
            return new ScaledNumber(base.copy(), scale);
        }

        /**
         * Empty body: the wrapper keeps no config of its own to load.
         */
        public void loadConfig(NumberFunctionConfig config) {}

        /**
         * Empty body: there is nothing of its own to edit.
         */
        public void createConfigurator(NumberFunctionConfigurator father) {}
    }

    /**
     * Drives one effect on an entity: moves, turns and scales it with the entity and stops it
     * when the entity dies or its time runs out.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class EntityFXRunner implements IEffectExecutor {
        private final Entity entity;
        // Null uses the given anchor, scale and radius.
        @Nullable
        private final LOTMFX.EntityFX def;
        private final LOTMFX.Anchor anchor;
        private float scale, radius;
        /**
         * The game tick after which the effect stops, or -1 for no deadline.
         */
        private long until;
        private FXRuntime runtime;
        private FXScaler scaler;
        /**
         * Set once by stop(); it keeps destroy from running twice.
         */
        private boolean stopped;
        // Multiplies scale and radius by the entity's own size.
        private boolean followSize;

        EntityFXRunner(Entity entity, @Nullable LOTMFX.EntityFX def, LOTMFX.Anchor anchor,
                       float scale, float radius, int lifespan) {
            this.entity = entity;
            this.def = def;
            this.anchor = anchor;
            this.scale = scale;
            this.radius = radius;
            // Example: game time 500 with lifespan 20 gives 520. The tick check uses >, so the
            // effect runs through tick 520 and stops at 521. A lifespan of 0 or less means no
            // deadline.
            this.until = lifespan > 0 ? entity.level().getGameTime() + lifespan : -1;
        }

        /**
         * The position is set before emitting, so the effect appears at the entity. The scaler is
         * built on the emitted runtime. One frame update at partial tick 1 then applies sizes,
         * rotation and visibility before the first render.
         */
        void start(FX fx) {
            runtime = fx.createRuntime();
            runtime.getRoot().updatePos(anchor.at(entity, 1).toVector3f());
            runtime.emit(this, 0);
            scaler = new FXScaler(runtime);
            updateFXObjectFrame(runtime.getRoot(), 1);
        }

        /**
         * The anchor, def and followSize stay as they were. The new scale and radius reach the
         * objects on the next frame update, when FXScaler.apply sees the changed values.
         */
        void refresh(float scale, float radius, int lifespan) {
            this.scale = scale;
            this.radius = radius;
            this.until = entity.level().getGameTime() + lifespan;
        }

        /**
         * Only destroys the runtime; removing the runner from ENTITY_FX is left to the caller.
         */
        void stop() {
            if (!stopped) {
                stopped = true;
                runtime.destroy(false);
            }
        }

        /**
         * A null runtime means start has not run yet.
         */
        boolean finished() {
            return stopped || runtime == null || !runtime.isValid();
        }

        @Override
        public Level getLevel() {
            return entity.level();
        }

        @Override
        public void updateFXObjectTick(IFXObject fxObject) {
            // Photon calls this for every object, but only the root passes, so the checks run once
            // per tick.
            if (runtime == null || fxObject != runtime.getRoot() || stopped) return;
            if (!entity.isAlive() || until >= 0 && entity.level().getGameTime() > until) {
                stop();
                var attached = ENTITY_FX.get(entity.getId());
                if (attached != null) {
                    // Removed by identity, since EntityFXRunner does not override equals, so a
                    // newer runner stored under the same key stays. The entity's inner map is
                    // dropped once it is empty.
                    attached.values().remove(this);
                    if (attached.isEmpty()) ENTITY_FX.remove(entity.getId());
                }
            }
        }

        @Override
        public void updateFXObjectFrame(IFXObject fxObject, float partialTicks) {
            // Position comes from def.at when the def has one, otherwise from the anchor.
            if (runtime == null || fxObject != runtime.getRoot() || stopped || !entity.isAlive()) return;
            Vec3 position = def != null && def.at() != null
                    ? def.at().apply(entity, partialTicks) : anchor.at(entity, partialTicks);
            runtime.getRoot().updatePos(position.toVector3f());
            // Only EYE_LOOK and FEET_FACING turn with the entity, using head yaw for living
            // entities. Pitch is applied only for EYE_LOOK, so FEET_FACING stays level.
            if (anchor == LOTMFX.Anchor.EYE_LOOK || anchor == LOTMFX.Anchor.FEET_FACING) {
                float yaw = entity instanceof LivingEntity living
                        ? Mth.rotLerp(partialTicks, living.yHeadRotO, living.yHeadRot)
                        : entity.getViewYRot(partialTicks);
                float pitch = anchor == LOTMFX.Anchor.EYE_LOOK ? entity.getViewXRot(partialTicks) : 0;
                // Minecraft yaw runs the other way round from the rotation here, hence -yaw.
                runtime.getRoot().updateRotation(new org.joml.Quaternionf()
                        .rotateY((float) Math.toRadians(-yaw))
                        .rotateX((float) Math.toRadians(pitch)));
            }
            // followSize multiplies the given scale and radius by the entity's size. A def
            // replaces both with its own functions times that size, so followSize has no effect
            // when a def is present. Length is never multiplied. Example: def scale 2 on an entity
            // at scale 1.5 gives 3.
            float s = scale, r = radius;
            float length = 1;
            // The entity's own size scale.
            float own = ScaleTypes.BASE.getScaleData(entity).getScale(partialTicks);
            if (followSize) {
                s *= own;
                r *= own;
            }
            if (def != null) {
                s = (float) def.scale().applyAsDouble(entity) * own;
                r = (float) def.radius().applyAsDouble(entity) * own;
                length = (float) def.length().applyAsDouble(entity);
                // The end point sets the length and the rotation. A turn function, when present,
                // runs afterwards and replaces that rotation.
                if (def.end() != null) {
                    // Effects with an end point: the length covers the gap to it and the effect
                    // points toward it.
                    Vec3 delta = def.end().apply(entity, partialTicks).subtract(position);
                    length = (float) delta.length();
                    if (delta.lengthSqr() > 1e-6) {
                        runtime.getRoot().updateRotation(pointUp(delta));
                    }
                }
                if (def.turn() != null) {
                    runtime.getRoot().updateRotation(def.turn().apply(entity, partialTicks));
                }
                if (def.shown().test(entity)) {
                    runtime.getRoot().setSelfVisible(true);
                } else {
                    runtime.getRoot().setSelfVisible(false);
                }
            }
            scaler.apply(s, r, length);
            // "#ground" objects show while the entity is on the ground or anything collides within
            // 0.75 blocks below its box. At 0.5 blocks above a floor they stay visible; at 1 block
            // up they are hidden.
            scaler.showGround(entity.onGround()
                    || !entity.level().noCollision(entity, entity.getBoundingBox().move(0, -0.75, 0)));

            // Hide the "#core" objects while viewing in first person from the entity itself or
            // from the owner of a beam.
            Minecraft minecraft = Minecraft.getInstance();
            Entity camera = minecraft.getCameraEntity();
            boolean fromInside = camera != null && minecraft.options.getCameraType().isFirstPerson()
                    && (camera == entity
                            || entity instanceof BeamEntity beam && beam.getOwner() == camera);
            scaler.hideCore(fromInside);

            // Fade a beam when viewed from inside it (keeping the tip), or by half when the eye
            // is near its origin.
            if (entity instanceof BeamEntity beam && camera != null) {
                // Squared distances are compared. Example: a beam of size 2 has a 6-block radius,
                // compared as 36. Viewed from inside, the body fades to 0.12 while "#tip" emitters
                // stay at 1. Only BeamEntity effects are faded.
                double safe = 4 + beam.getSize();
                if (fromInside) {
                    scaler.fade(0.12f, 1);
                } else {
                    scaler.fade(camera.getEyePosition(partialTicks).distanceToSqr(position) < safe * safe
                            ? 0.5f : 1);
                }
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void addDemonHuntingMark(int targetEntityID, double x, double y, double z, int targetSequence) {
        DemonHuntingMarks.add(targetEntityID, x, y, z, targetSequence);
    }

    @OnlyIn(Dist.CLIENT)
    public static void setOwnSpirituality(double spirituality) {
        // Nothing is stored while there is no local player.
        if (Minecraft.getInstance().player != null) {
            BeyonderHolderAttacher.getHolderUnwrap(Minecraft.getInstance().player).setClientSpirituality(spirituality);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void startGigantificationOutline(int entityId, float from, float to,
                                                   int ticks, boolean twilight) {
        // Starts only when the id resolves to a living entity in the current level.
        if (Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.getEntity(entityId) instanceof net.minecraft.world.entity.LivingEntity living) {
            ClientGigantificationData.start(living, from, to, ticks, twilight);
        }
    }

    /**
     * Copies a build code to the clipboard and reports it on an open loadout screen, in chat
     * otherwise. An empty code is a failure whose {@code message} is shown instead.
     */
    @OnlyIn(Dist.CLIENT)
    public static void handleBuildCode(String code, boolean imported, String message) {
        // An empty code means failure. The clipboard is written only when a keyboard handler
        // exists, and otherwise the code is put into the feedback text.
        Minecraft mc = Minecraft.getInstance();
        boolean copied = false;
        if (!code.isEmpty() && mc.keyboardHandler != null) {
            mc.keyboardHandler.setClipboard(code);
            copied = true;
        }
        String feedback = !code.isEmpty()
                ? (copied ? "Build code copied to your clipboard." : "Build code: " + code)
                : message;

        // The two loadout screens get the success flag and the feedback. Otherwise the feedback
        // goes to chat in gold, with the code on its own grey line. With neither screen open and
        // no player, nothing is shown.
        if (mc.screen instanceof net.prinovan.lotm.screen.SlotLoadoutScreen screen) {
            screen.onBuildCode(!code.isEmpty(), imported, feedback);
        } else if (mc.screen instanceof net.prinovan.lotm.screen.AbilityLoadoutScreen screen) {
            screen.onBuildCode(!code.isEmpty(), imported, feedback);
        } else if (mc.player != null) {
            mc.player.sendSystemMessage(
                    net.minecraft.network.chat.Component.literal(feedback)
                            .withStyle(net.minecraft.ChatFormatting.GOLD));
            if (!code.isEmpty()) {
                // The code itself on a line of its own.
                mc.player.sendSystemMessage(
                        net.minecraft.network.chat.Component.literal(code)
                                .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        }
    }

    /** This instance's clipboard as text, for pasting a build code back in. */
    @OnlyIn(Dist.CLIENT)
    public static String clipboard() {
        Minecraft mc = Minecraft.getInstance();
        // Empty when there is no keyboard handler.
        return mc.keyboardHandler == null ? "" : mc.keyboardHandler.getClipboard();
    }

    /**
     * Shakes the camera with an amplitude of 1.2 * (amplifier + 1) degrees: 1.2 at amplifier 0 and
     * 3.6 at 2. Yaw and pitch each sum two sines for a peak of up to 1.5 times that; roll uses 0.6
     * times it. Time is game time plus partial tick, so the motion is smooth between ticks. With t
     * = ticks * 0.9, the slowest yaw term repeats about every 4.1 ticks.
     */
    public static void applyScreenShake(ViewportEvent.ComputeCameraAngles event, int amplifier) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double ticks = mc.level.getGameTime() + event.getPartialTick();
        double t = ticks * 0.9;
        float intensity = 1.2f * (amplifier + 1);
        event.setYaw(event.getYaw() + (float)(Math.sin(t * 1.7) + Math.sin(t * 3.1) * 0.5) * intensity);
        event.setPitch(event.getPitch() + (float)(Math.cos(t * 2.3) + Math.sin(t * 4.3) * 0.5) * intensity);
        event.setRoll(event.getRoll() + (float)Math.sin(t * 2.9) * intensity * 0.6f);
    }

    /**
     * Peak strength, plus the ticks the current shake started and ends. An end at or before the
     * start means no shake is running.
     */
    private static float cameraShakePeak;
    private static long cameraShakeStart;
    private static long cameraShakeEnd;

    private static float cameraShakeNow(long gameTime, float partialTick) {
        // The end <= start test also covers the initial state where both are 0, so the division
        // below never divides by zero. Example: start 100, end 120, peak 4; at tick 110 with
        // partial 0.5, (120 - 110 - 0.5) / 20 = 0.475, giving 1.9.
        if (gameTime >= cameraShakeEnd || cameraShakeEnd <= cameraShakeStart) return 0.0f;
        float timeLeft = (cameraShakeEnd - gameTime - partialTick) / (cameraShakeEnd - cameraShakeStart);
        return cameraShakePeak * Mth.clamp(timeLeft, 0.0f, 1.0f);
    }

    /**
     * Starts a camera shake that fades out over the given ticks. A weaker shake cannot replace
     * a stronger one that is still running.
     */
    public static void addCameraShake(float strength, int ticks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || ticks <= 0 || strength <= 0.0f) return;
        long now = mc.level.getGameTime();
        // Compares against the current, faded strength, not the peak. A shake of peak 4 halfway
        // through is at 2, so a new shake of 2.5 replaces it. An equal strength also restarts the
        // shake.
        if (strength >= cameraShakeNow(now, 0.0f)) {
            cameraShakePeak = strength;
            cameraShakeStart = now;
            cameraShakeEnd = now + ticks;
        }
    }

    /**
     * Decaying shake: sums several out-of-phase sines on each angle at different speeds so the
     * result reads as continuous turbulence instead of a single visible oscillation. Peak
     * amplitude is set by {@link #addCameraShake} and fades linearly to zero over the shake's
     * duration. Adds to each angle rather than replacing it.
     */
    @SuppressWarnings("deprecation")
    public static void applyCameraShake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Below 0.001 nothing is added.
        float intensity = cameraShakeNow(mc.level.getGameTime(), (float) event.getPartialTick());
        if (intensity <= 0.001f) return;
        // The 1.1 factor and the sine speeds differ from applyScreenShake's, so the two shakes do
        // not move in step when both run.
        double t = (mc.level.getGameTime() + event.getPartialTick()) * 1.1;
        event.setYaw(event.getYaw() + (float)(Math.sin(t * 1.9) + Math.sin(t * 3.7) * 0.5) * intensity);
        event.setPitch(event.getPitch() + (float)(Math.cos(t * 2.6) + Math.sin(t * 4.9) * 0.5) * intensity);
        event.setRoll(event.getRoll() + (float)Math.sin(t * 3.3) * intensity * 0.5f);
    }

    // apply prophecy to client data
    public static void resolveProphecies(List<LuckFutureTelling.ProphecyEntry> entries) {
        // A maximum of 0 or less means no cap; with a maximum of 3 and 5 entries only the first 3
        // are kept.
        int max = ClientConfigs.SHOW_PROPHECY_AMOUNT.get();
        net.minecraft.server.packs.resources.ResourceManager rm =
                net.minecraft.client.Minecraft.getInstance().getResourceManager();
        List<Object> out = new ArrayList<>();
        for (LuckFutureTelling.ProphecyEntry e : entries) {
            if (max > 0 && out.size() >= max) break;
            // An entry becomes its resource location when that resource exists in the client's
            // resource manager, and its message otherwise, so the stored list mixes both kinds of
            // object.
            if (e.location() != null && rm.getResource(e.location()).isPresent()) {
                out.add(e.location());
            } else {
                out.add(e.message());
            }
        }
        ClientProphecyData.setMessage(out);
    }

}
