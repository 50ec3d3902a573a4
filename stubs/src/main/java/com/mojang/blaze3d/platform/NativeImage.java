// Stand-in for Minecraft's NativeImage: an RGBA image held in a java.awt BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final int width;
    private final int height;
    private BufferedImage image;

    /**
     * The format and useCalloc arguments are ignored here; the pixels always live in a Java ARGB
     * BufferedImage, not in native memory as in Minecraft.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) throw new IOException("Not a readable image");
        BufferedImage argb = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return new NativeImage(argb);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** Scales the rectangle (x, y, w, h) of this image to fill all of dest. */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage dest) {
        if (image == null || dest.image == null) throw new IllegalStateException("Image is closed");
        Graphics2D g = dest.image.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, dest.width, dest.height, x, y, x + w, y + h, null);
        g.dispose();
    }

    @Override
    public void close() { image = null; }
}
