// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLivingEvent: posted (Post) after a living entity renderer has drawn its entity.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * The stub keeps only the entity, pose stack and buffer source; NeoForge's event also carries the
 * renderer, partial tick and packed light, and has a cancellable Pre.
 */
public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final LivingEntity entity;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;

    protected RenderLivingEvent(LivingEntity entity, PoseStack poseStack, MultiBufferSource multiBufferSource) {
        this.entity = entity;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(LivingEntity entity, PoseStack poseStack, MultiBufferSource multiBufferSource) {
            super(entity, poseStack, multiBufferSource);
        }
    }
}
