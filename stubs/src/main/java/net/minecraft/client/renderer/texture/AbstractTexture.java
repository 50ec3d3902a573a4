// Stand-in for Minecraft's AbstractTexture: base of textures; nothing is uploaded to a GPU.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {}
}
