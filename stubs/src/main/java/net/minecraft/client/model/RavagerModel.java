// Stand-in for the host's net.minecraft.client.model.RavagerModel: the ravager's model over its baked part tree
// (the stand-in has no vanilla ravager geometry; the tree is what the layer set holds).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Ravager;

public class RavagerModel extends HierarchicalModel<Ravager> {
    private final ModelPart root;

    public RavagerModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(Ravager entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only turns the head, skipped if missing, unlike the game.
        root.getAnyDescendantWithName("head").ifPresent(head -> {
            head.xRot = headPitch * ((float) Math.PI / 180F);
            head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        });
    }
}
