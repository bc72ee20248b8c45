// Stand-in for the host's net.minecraft.client.renderer.block.model.ItemOverrides: an item model's per-stack
// model overrides; EMPTY keeps the model as it is.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    protected ItemOverrides() {
    }
}
