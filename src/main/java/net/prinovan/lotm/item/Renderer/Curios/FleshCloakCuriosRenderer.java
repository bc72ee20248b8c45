/*
 * Draws a FleshCloakArmorItem worn in a Curios slot by reusing the armor renderer that draws the
 * cloak as a chest piece. Each render call checks the stack's item and takes the entity's humanoid
 * model if it has one. It then prepares the one shared armor renderer for the chest slot and draws
 * it inside its own pushed pose, using a fixed offset and scale. The pose constants are the only
 * place to tune where the cloak sits in the slot.
 */
package net.prinovan.lotm.item.Renderer.Curios;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.armor.FleshCloakArmorItem;
import net.prinovan.lotm.armor.Renderers.FleshCloakArmorRenderer;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class FleshCloakCuriosRenderer implements ICurioRenderer {
    /**
     * One instance serves every render call, so it is prepared again with the current entity and
     * stack on each call before it draws.
     */
    private final FleshCloakArmorRenderer armorRenderer = new FleshCloakArmorRenderer();

    // Adjust these for positioning and sizing in the curio slot
    private static final double OFFSET_X = 0.0;
    private static final double OFFSET_Y = 0.0;
    private static final double OFFSET_Z = 0.03;  // Slightly in front of the entity
    private static final float SCALE = 1.0f;

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack,
                                                                          RenderLayerParent<T, M> renderLayerParent, MultiBufferSource multiBufferSource,
                                                                          int light, float limbSwing, float limbSwingAmount, float partialTicks,
                                                                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Other items are ignored; the pattern binding supplies the item used below to look up the
        // texture and render type.
        if (!(stack.getItem() instanceof FleshCloakArmorItem fleshCloak)) return;


        LivingEntity entity = slotContext.entity();
        // Stays null when the parent's model is not a HumanoidModel, and is passed on as null in
        // that case.
        HumanoidModel<?> humanoidModel = null;
        M baseModel = renderLayerParent.getModel();
        if (baseModel instanceof HumanoidModel) {
            humanoidModel = (HumanoidModel<?>) baseModel;
        }

        // Prepare the armor renderer
        armorRenderer.prepForRender(entity, stack, EquipmentSlot.CHEST, humanoidModel);

        // Pushed so the offset and scale below apply only to this draw; popPose at the end
        // restores the stack for later layers.
        poseStack.pushPose();

        poseStack.translate(OFFSET_X, OFFSET_Y, OFFSET_Z);

        poseStack.scale(SCALE, SCALE, SCALE);

        // Render the armor using the renderer
        armorRenderer.renderToBuffer(
                poseStack,
                multiBufferSource.getBuffer(armorRenderer.getRenderType(fleshCloak, armorRenderer.getTextureLocation(fleshCloak), multiBufferSource, partialTicks)),
                light,
                OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F)
        );

        poseStack.popPose();
    }
}
