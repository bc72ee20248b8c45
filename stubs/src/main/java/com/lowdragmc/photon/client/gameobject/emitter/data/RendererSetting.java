// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting: an emitter's
// materials and culling box.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import java.util.ArrayList;
import java.util.List;

import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

public class RendererSetting {
    protected final List<MaterialSetting> materials = new ArrayList<>();
    protected final Cull cull = new Cull();

    public RendererSetting() {
        materials.add(new MaterialSetting(new TextureMaterial(ResourceLocation.fromNamespaceAndPath("photon", "textures/particle/circle.png"))));
    }

    public List<MaterialSetting> getMaterials() {
        return materials;
    }

    public Cull getCull() {
        return cull;
    }

    public static class Cull extends ToggleGroup {
        private AABB cullBox = new AABB(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5);

        public void setCullBox(AABB cullBox) {
            this.cullBox = cullBox;
        }
    }
}
