// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoArmorRenderer: the humanoid armour model of an
// animated armour item; prepForRender says who wears which stack in which slot and copies the wearer's pose,
// then renderToBuffer draws the GeckoLib model.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected HumanoidModel<?> baseModel;
    protected Entity currentEntity;
    protected ItemStack currentStack;
    protected EquipmentSlot currentSlot;
    protected MultiBufferSource bufferSource;
    protected float partialTick;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public long getInstanceId(T animatable) {
        return GeoItem.getOrAssignId(currentStack);
    }

    /** Says what is worn, by whom and where, and takes the wearer's model pose. */
    @SuppressWarnings("unchecked")
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        if (entity == null || slot == null || baseModel == null) return;
        this.baseModel = baseModel;
        this.currentEntity = entity;
        this.currentStack = stack;
        this.animatable = (T) stack.getItem();
        this.currentSlot = slot;
        ((HumanoidModel) baseModel).copyPropertiesTo(this);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        if (animatable == null) return;
        // Unless a subclass sets bufferSource, every render type draws into the buffer passed in.
        // GeckoLib instead takes the game's own buffer source and picks the buffer by render type.
        MultiBufferSource source = bufferSource != null ? bufferSource : renderType -> buffer;
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable, this));
        // partialTick is never assigned in this stub, so it stays 0 unless a subclass sets it.
        // GeckoLib passes the frame's partial tick into rendering and animation.
        RenderType renderType = getRenderType(animatable, getTextureLocation(animatable), source, partialTick);
        poseStack.pushPose();
        preRender(poseStack, animatable, baked, source, buffer, false, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, baked, renderType, source, buffer, false, partialTick, packedLight, packedOverlay, colour);
        postRender(poseStack, animatable, baked, source, buffer, false, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) {
            AnimationState<T> state = new AnimationState<>(animatable, 0, 0, partialTick, false);
            state.setData(DataTickets.ENTITY, currentEntity);
            state.setData(DataTickets.ITEMSTACK, currentStack);
            state.setData(DataTickets.EQUIPMENT_SLOT, currentSlot);
            this.model.handleAnimations(animatable, getInstanceId(animatable), state, partialTick);
        }
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }
}
