// Stand-in for the host's net.minecraft.client.renderer.LightTexture: packing of block and sky light (0..15) into one int.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
