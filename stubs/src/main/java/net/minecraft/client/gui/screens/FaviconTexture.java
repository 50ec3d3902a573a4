// Stand-in for Minecraft's FaviconTexture: a world's 64x64 icon registered with the TextureManager.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.Locale;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class FaviconTexture implements AutoCloseable {
    private final TextureManager textureManager;
    private final Identifier location;
    private boolean uploaded;

    private FaviconTexture(TextureManager textureManager, Identifier location) {
        this.textureManager = textureManager;
        this.location = location;
    }

    public static FaviconTexture forWorld(TextureManager tm, String worldName) {
        String safe = worldName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
        // Minecraft also puts a hash of the full world name into this path, but this stub does
        // not, so two worlds whose names sanitize alike get the same location.
        return new FaviconTexture(tm, Identifier.withDefaultNamespace("worlds/" + safe + "/icon"));
    }

    /** Registers a copy of the image, so the caller may close it afterwards. */
    public void upload(NativeImage image) {
        if (image.getWidth() != 64 || image.getHeight() != 64) {
            throw new IllegalArgumentException("Icon must be 64x64, got " + image.getWidth() + "x" + image.getHeight());
        }
        NativeImage copy = new NativeImage(NativeImage.Format.RGBA, 64, 64, false);
        image.resizeSubRectTo(0, 0, 64, 64, copy);
        textureManager.register(location, new DynamicTexture(location::toString, copy));
        uploaded = true;
    }

    public Identifier textureLocation() { return uploaded ? location : null; }

    public void clear() {
        if (uploaded) {
            textureManager.release(location);
            uploaded = false;
        }
    }

    @Override
    public void close() { clear(); }
}
