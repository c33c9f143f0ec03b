package com.mathworks.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Double buffering for a component's paint: startRender gives a Graphics on an image the size of
 * the component, and finishRender copies that image onto the real Graphics. The image is kept and
 * reused until the component's size changes.
 */
public class Offscreen {
    private Component fComponent;
    private Image fImage;
    private Graphics fGraphics;

    public Offscreen(Component component) {
        fComponent = component;
    }

    /**
     * Returns a Graphics for the offscreen image, set up with the clip, colour and font of g, or
     * null when the component has no size or no image can be made (then nothing should be painted).
     */
    public Graphics startRender(Graphics g) {
        Dimension size = fComponent.getSize();
        if (size.width <= 0 || size.height <= 0) {
            return null;
        }
        if (fImage == null || fImage.getWidth(null) != size.width || fImage.getHeight(null) != size.height) {
            if (fImage != null) {
                fImage.flush();
            }
            fImage = fComponent.createImage(size.width, size.height);
            if (fImage == null) {
                return null;
            }
        }
        fGraphics = fImage.getGraphics();
        Rectangle clip = g.getClipBounds();
        if (clip != null) {
            fGraphics.setClip(clip.x, clip.y, clip.width, clip.height);
        }
        fGraphics.setColor(g.getColor());
        fGraphics.setFont(g.getFont());
        return fGraphics;
    }

    /** Copies the image painted since startRender onto g. */
    public void finishRender(Graphics g) {
        if (fGraphics != null) {
            fGraphics.dispose();
            fGraphics = null;
        }
        if (fImage != null) {
            g.drawImage(fImage, 0, 0, null);
        }
    }
}
