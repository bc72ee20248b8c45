// Stand-in for the host's net.minecraft.client.renderer.texture.AbstractTexture: a texture the manager keeps (no GPU id is made).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    // No GPU memory to free.
    @Override
    public void close() {
    }
}
